/*
 * Activity that searches either posts or users by a typed keyword and shows the results in one
 * ListView, where each row's buttons open profiles, comments, images and sharing, and send likes
 * or follow changes. Each request goes out through GlobalUtils.GetJSONDate with the shared handler
 * and a message code, and the handler receives the reply text as msg.obj under that code: 1 for
 * post search, 2 for user search and follow changes, 3 for likes. Row listeners treat the clicked
 * view's id as the row's index in the current result list. onResume copies a changed comment count
 * back into the row last opened for comments, and onDestroy drops the lists and image caches.
 */
package com.prinorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.SearchFriendListAdapter;
import com.adapter.SearchWeiBoListAdapter;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.LikeResponse;
import com.sydalor.SearchFriendDatalist;
import com.sydalor.SearchFriendResponse;
import com.sydalor.SearchWeiBoDatalist;
import com.sydalor.SearchWeiBoResponse;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchWeiBo extends Activity {
	
private static final String tag = "SearchWeiBo";

	Button backButton;
	Button sendWeiBoButton;
	ListView listView;
	EditText editText;
	RadioGroup radioGroup;
	RadioButton radioButton0;
	InputMethodManager im;
	SearchWeiBoListAdapter searchWeiBoListAdapter = null;
	SearchFriendListAdapter searchFriendListAdapter = null;
	ArrayList<SearchWeiBoDatalist> myWeiBoDatalists = null;
	ArrayList<SearchFriendDatalist> myFriendDatalists = null;
	/**
	 * Search kind picked by the radio group: 0 searches posts, 1 searches users; it also selects
	 * the reply code (type + 1).
	 */
	int type;
	/**
	 * Row whose comment screen was opened last; -1 means no comment screen is pending, and
	 * onResume resets it to -1 after use.
	 */
	int curCommentBtnIndex = -1;
	/**
	 * Row of the latest like tap, read when the code 3 reply arrives; a second tap before that
	 * reply overwrites it, so the count is added to the later row.
	 */
	int curLikeBtnIndex;
	
	/**
	 * Order matches the dialog's "which" index: 0 shares to Sina Weibo, 1 to the WeChat timeline,
	 * and 2 has no branch, so it just closes the dialog.
	 */
	CharSequence[] items = { "分享到新浪微博", "分享到微信朋友圈", "取消" };
	
	// IWXAPI 是第三方app和微信通信的openApi接口
    IWXAPI api;
    // APP_ID 替换为你的应用从官方网站申请到的合法appID
    private final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * Created while the activity is constructed on the main thread, so every reply is handled on
	 * the UI thread where the list and adapters can be touched.
	 */
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	
        	if (msg.what == 1)
        	{
        		//用于隐藏输入法
        		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        		
        		SearchWeiBoResponse searchWeiBoResponse = new SearchWeiBoResponse();
        		String textString = (String)msg.obj;
        		// The response object is filled from the raw reply text before its dataList is
        		// checked.
        		GlobalUtils.convertSingleObject(searchWeiBoResponse, textString);
        		
        		// A missing or empty result list leaves the previous results and adapter on
        		// screen.
        		if (searchWeiBoResponse.dataList != null && searchWeiBoResponse.dataList.length > 0)
        		{
        			if (myWeiBoDatalists != null)
        				myWeiBoDatalists.clear();
        			// A fresh list and adapter replace the old ones instead of refreshing them in
        			// place; the old adapter's image cache is reset first.
        			myWeiBoDatalists = new ArrayList<SearchWeiBoDatalist>();
					if (searchWeiBoListAdapter != null)
						searchWeiBoListAdapter.resetImageCache();
					myWeiBoDatalists.addAll(Arrays.asList(searchWeiBoResponse.dataList));
					searchWeiBoListAdapter = new SearchWeiBoListAdapter(SearchWeiBo.this, myWeiBoDatalists, onClickImageViewListener, onClicCommentkListener, onClickLikeListener, onClickShareListener, onClickHeadListener);
        		    // Post rows are drawn without dividers, user rows with a 1-pixel divider.
        		    listView.setDividerHeight(0);
        		    listView.setAdapter(searchWeiBoListAdapter);
        		}
        	}
        	else if (msg.what == 2)
        	{
        		//用于隐藏输入法
        		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        		
        		SearchFriendResponse searchFriendResponse = new SearchFriendResponse();
        		String textString = (String)msg.obj;
        		GlobalUtils.convertSingleObject(searchFriendResponse, textString);
        		
        		// Code 2 also carries replies to follow and unfollow requests; such a reply
        		// changes the list only if it parses to a non-empty dataList.
        		if (searchFriendResponse.dataList != null && searchFriendResponse.dataList.length > 0)
        		{
        			if (myFriendDatalists != null)
        				myFriendDatalists.clear();
        			myFriendDatalists = new ArrayList<SearchFriendDatalist>();
					if (searchFriendListAdapter != null)
						searchFriendListAdapter.resetImageCache();
					myFriendDatalists.addAll(Arrays.asList(searchFriendResponse.dataList));
					searchFriendListAdapter = new SearchFriendListAdapter(SearchWeiBo.this, myFriendDatalists, onClickAttentionListener);
        		    listView.setDividerHeight(1);
        		    listView.setAdapter(searchFriendListAdapter);
        		}
        	}
        	else if (msg.what == 3 && myWeiBoDatalists != null)//点赞返回（界面关闭后的不要）
        	{
        		// Only reached while myWeiBoDatalists is non-null, so a like reply that arrives
        		// after onDestroy is dropped.
        		LikeResponse likeResponse = new LikeResponse();
        		String textString = (String)msg.obj;
        		GlobalUtils.convertSingleObject(likeResponse, textString);
        		
        		// Status 0 counts as a new like; any other status is reported as already liked and
        		// the count is unchanged.
        		if (likeResponse.status == 0)
        		{
        			// An empty likenum counts as 0, so "" becomes "1" and "7" becomes "8";
        			// non-numeric text would throw NumberFormatException.
        			int likeNum = Integer.valueOf(myWeiBoDatalists.get(curLikeBtnIndex).likenum.equals("") ? "0" : myWeiBoDatalists.get(curLikeBtnIndex).likenum) + 1;
        			myWeiBoDatalists.get(curLikeBtnIndex).likenum = String.valueOf(likeNum);
        			if (searchWeiBoListAdapter != null)
        				searchWeiBoListAdapter.notifyDataSetChanged();
        		}
        		else
        		{
        			Toast.makeText(SearchWeiBo.this, "您已赞过！", Toast.LENGTH_SHORT).show();
        		}
        	}
     	}     
    };
	
    //点某个头像
	View.OnClickListener onClickHeadListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intentTemp = new Intent(SearchWeiBo.this, OtherUserCenter.class);
			// The view id is the row index, so the profile opened belongs to that row's author.
			intentTemp.putExtra("userid", myWeiBoDatalists.get(v.getId()).userid);
			intentTemp.putExtra("backActivity", 1);
			SearchWeiBo.this.startActivity(intentTemp);
	    	SearchWeiBo.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	
	//点发表按钮
	View.OnClickListener onClickSendListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intentTemp = new Intent(SearchWeiBo.this, SendWeiBo.class);
			intentTemp.putExtra("backactivity", 1);
			SearchWeiBo.this.startActivity(intentTemp);
	    	SearchWeiBo.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	
	//点分享按钮
	View.OnClickListener onClickShareListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Captured as final so the dialog callback, which runs later, still knows which row
			// was shared.
			final int index = v.getId();
			new AlertDialog.Builder(SearchWeiBo.this)
			.setTitle("分享")
			.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					//分享到新浪微博
					if (which == 0) {
						Intent intent = new Intent(SearchWeiBo.this, TempShareToSina.class);
						intent.putExtra("backactivity", 1);
						intent.putExtra("text", myWeiBoDatalists.get(index).content);
						// Attaches the cached bitmap of the row's first photo, looked up by that
						// photo's URL in the current adapter's cache.
						if (myWeiBoDatalists.get(index).photoList != null && myWeiBoDatalists.get(index).photoList.length > 0)
							intent.putExtra("image", searchWeiBoListAdapter.imageCache.get(myWeiBoDatalists.get(index).photoList[0].imageurl));
				        startActivity(intent);
					}
					//分享到微信朋友圈
					else if (which == 1) {
						String text = myWeiBoDatalists.get(index).content;
						WXTextObject textObj = new WXTextObject();
				        textObj.text = text;
				 
				        // The message starts as text; if the first photo is already cached it is
				        // sent as an image instead, and description still keeps the text.
				        WXMediaMessage msg = new WXMediaMessage(textObj);
				        msg.mediaObject = textObj;
				        
				        // 发送文本信息
				        msg.description = text;
				        
				        //添加图片信息
				        if (myWeiBoDatalists.get(index).photoList != null && myWeiBoDatalists.get(index).photoList.length > 0
				        		&& searchWeiBoListAdapter.imageCache.get(myWeiBoDatalists.get(index).photoList[0].imageurl) != null)	// 图片还没下载时分享文字
						{
				        	WXImageObject imgObj = new WXImageObject(searchWeiBoListAdapter.imageCache.get(myWeiBoDatalists.get(index).photoList[0].imageurl));
				            msg.mediaObject = imgObj;
						}
				        // 发送的信息 1 为朋友圈   0为朋友
				        SendMessageToWX.Req req = new SendMessageToWX.Req();
				        // The current time in milliseconds gives each request its own transaction
				        // string.
				        req.transaction = String.valueOf(System.currentTimeMillis());
				        req.message = msg;
				        // WXSceneTimeline posts to the WeChat timeline rather than to a single
				        // chat.
				        req.scene = SendMessageToWX.Req.WXSceneTimeline;
				        api.sendReq(req);
					}
				}
			}).show();
		}
	};
	
	//点赞按钮
	View.OnClickListener onClickLikeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			curLikeBtnIndex = v.getId();
			// Sends the like with reply code 3; the count is updated only when the handler gets a
			// success status.
			GlobalUtils.GetJSONDate(handler, 3, GlobalParams.getLikeURL(myWeiBoDatalists.get(curLikeBtnIndex).id, GlobalParams.loginUserInfo.oauth_token, GlobalParams.loginUserInfo.oauth_token_secret));
		}
	};
	
	//点评论按钮
	View.OnClickListener onClicCommentkListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Saved so onResume, after the comment screen closes, knows which row's comment count
			// to update.
			curCommentBtnIndex = v.getId();
			
			Intent intentTemp = new Intent(SearchWeiBo.this, Comment.class);
	        intentTemp.putExtra("commentid", myWeiBoDatalists.get(curCommentBtnIndex).id);
	        intentTemp.putExtra("backactivity", 3);
	        SearchWeiBo.this.startActivity(intentTemp);
	    	SearchWeiBo.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	
	//点图片容器
	View.OnClickListener onClickImageViewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(SearchWeiBo.this, ShowImage.class);
			// The image view's tag holds the image URL as a String, which ShowImage receives as
			// "bitmapURL".
			String uri = (String)v.getTag();
			intent.putExtra("bitmapURL", uri);
			intent.putExtra("backactivity", 3);
			SearchWeiBo.this.startActivity(intent);
			SearchWeiBo.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	
	//点加关注按钮
	View.OnClickListener onClickAttentionListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The row's follow state and button image flip at once, before the request completes;
			// "2" asks to unfollow and "1" to follow.
			if (myFriendDatalists.get(v.getId()).inattention.equals("y"))//取消关注
			{
				myFriendDatalists.get(v.getId()).inattention = "n";
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.attention_on_btn));
				GlobalUtils.GetJSONDate(handler, 2, GlobalParams.getSetAttentionURL("2", myFriendDatalists.get(v.getId()).userid, GlobalParams.loginUserInfo.oauth_token, GlobalParams.loginUserInfo.oauth_token_secret));
			}
			else//加关注
			{
				myFriendDatalists.get(v.getId()).inattention = "y";
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.attention_off_btn));
				GlobalUtils.GetJSONDate(handler, 2, GlobalParams.getSetAttentionURL("1", myFriendDatalists.get(v.getId()).userid, GlobalParams.loginUserInfo.oauth_token, GlobalParams.loginUserInfo.oauth_token_secret));
			}
		}
	};
	
	//点选择
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Works only while the radio buttons have consecutive ids starting at radio0: radio0
			// gives 0 and the next button gives 1.
			type = checkedId - R.id.radio0;
		}
	};
	
	//点搜索键
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {   
		
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 	        
	        // Accepts the keyboard's search action or an Enter key event; event can be null for
	        // IME actions, so it is checked first.
	        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
	        	String strtext = editText.getText().toString();
	        	// An empty query is consumed without sending a request.
	        	if (strtext.equals(""))
	        		return true;
	        	// Type 0 sends kind "1" with reply code 1 (posts); type 1 sends kind "2" with
	        	// reply code 2 (users).
	        	GlobalUtils.GetJSONDate(handler, type+1, GlobalParams.getSearchWeiBoURL(type==0?"1":"2", strtext, GlobalParams.loginUserInfo.oauth_token, GlobalParams.loginUserInfo.oauth_token_secret));
	            return true;   
	        }   
	        // Returning false leaves other editor actions to their default handling.
	        return false;   
	    }   
	};
	
	//点返回按钮
	View.OnClickListener onClickBackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//用于隐藏输入法
    		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    		
			// Goes to FrameActivity and finishes this one, so the search screen and its results
			// are dropped rather than kept in the back stack.
			Intent intent = new Intent(SearchWeiBo.this, FrameActivity.class);
			startActivity(intent);
			SearchWeiBo.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			SearchWeiBo.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_wei_bo);
		
		backButton = (Button)findViewById(R.id.buttonBack);
		backButton.setOnClickListener(onClickBackListener);
		
		sendWeiBoButton = (Button)findViewById(R.id.buttonBus);
		sendWeiBoButton.setOnClickListener(onClickSendListener);
		
		listView = (ListView)findViewById(R.id.listView1);
		editText = (EditText)findViewById(R.id.editText1);
		editText.setOnEditorActionListener(onEditorActionListener);
		
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		
		radioButton0 = (RadioButton)findViewById(R.id.radio0);
		// Checking the button may run the change listener; type is then set to 0 explicitly, so
		// the starting kind is posts either way.
		radioButton0.setChecked(true);
		type = 0;	
		
		im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
	    api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		
		// 将该app注册到微信
	    api.registerApp(APP_ID);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Paired with StatService.onPause in onPause, so each visible period of the screen is
		// reported to the statistics service.
		StatService.onResume(this);
		
		// Does nothing when there are no post results or no comment screen was opened from this
		// list.
		if (myWeiBoDatalists == null || curCommentBtnIndex == -1)
			return;
		
		// An empty commentnum counts as 0; if the row shows "" and GlobalParams.nCommentNum is 3,
		// the row becomes "3" and the list redraws.
		int commentNum = Integer.valueOf(myWeiBoDatalists.get(curCommentBtnIndex).commentnum.equals("") ? "0" : myWeiBoDatalists.get(curCommentBtnIndex).commentnum);
		if (commentNum != GlobalParams.nCommentNum)
		{
			myWeiBoDatalists.get(curCommentBtnIndex).commentnum = String.valueOf(GlobalParams.nCommentNum);
			if (searchWeiBoListAdapter != null)
				searchWeiBoListAdapter.notifyDataSetChanged();
		}
		// Cleared so later resumes, such as returning from another screen, do not apply the shared
		// count again.
		curCommentBtnIndex = -1;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Setting the list to null also makes the handler ignore like replies that arrive after
		// the screen is gone.
		if (myWeiBoDatalists != null)
		{
			myWeiBoDatalists.clear();
			myWeiBoDatalists = null;
		}
		
		if (myFriendDatalists != null)
		{
			myFriendDatalists.clear();
			myFriendDatalists = null;
		}
		
		if (searchWeiBoListAdapter != null)
		{
			// Clears each adapter's image cache before the adapter reference is dropped.
			searchWeiBoListAdapter.resetImageCache();
			searchWeiBoListAdapter = null;
		}
			
		if (searchFriendListAdapter != null)
		{
			searchFriendListAdapter.resetImageCache();
			searchFriendListAdapter = null;
		}
	}
}
