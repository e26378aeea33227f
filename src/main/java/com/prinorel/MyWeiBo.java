/*
 * Shows the logged-in user's own posts in a paged list and lets the user delete, like, comment on,
 * view images from and share them. Each network call goes through GlobalUtils.GetJSONDate with a
 * what code: 1 for a list page, 3 for a like, 4 for a delete. Replies come back on handler, which
 * parses the JSON and updates myWeiBoDatalists and the adapter. Row listeners treat the clicked
 * view's id as a position in myWeiBoDatalists and keep it in the cur*Index fields, which the
 * handler or onResume reads later. Scrolling to the end while idle requests the next page until
 * the server reports none.
 */
package com.prinorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adapter.MyWeiBoListAdapter;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.LikeResponse;
import com.sydalor.MyWeiBoResponse;
import com.sydalor.MyWeiboList;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the list's scroll listener, both to pause image display during flings and to trigger
 * loading of the next page.
 */
public class MyWeiBo extends Activity implements OnScrollListener{
	private static final String tag = "MyWeiBo";
	
	Button backButton;
	Button editButton;
	ListView listView;
	RelativeLayout loadingView;
	
	/**
	 * The adapter and the list are created lazily by the first non-empty page reply and are nulled
	 * in onDestroy. The handler checks them for null so that late replies are dropped.
	 */
	MyWeiBoListAdapter myWeiBoListAdapter = null;	
	ArrayList<MyWeiboList> myWeiBoDatalists = null;
	
	/**
	 * lastItem is the position of the last visible row and totalItem is the number of loaded
	 * posts. When they are equal, the footer is the last visible row, so the end of the list has
	 * been reached.
	 */
	int lastItem; 
	int totalItem;
	
	/**
	 * A value of -1 means no delete is pending. Any other value is the position the pending delete
	 * reply will remove.
	 */
	int curDelWeiboIndex = -1;
	/**
	 * A value of -1 means no comment screen was opened. onResume consumes this value and resets
	 * it.
	 */
	int curCommentBtnIndex = -1;
	/**
	 * This index has no sentinel, and every like click overwrites it. A reply that arrives after a
	 * second click is therefore applied to the later row.
	 */
	int curLikeBtnIndex;
	
	//分享选项
	CharSequence[] items = { "分享到新浪微博", "分享到微信朋友圈", "取消" };
	
	//微信相关
	IWXAPI api;
	private final String APP_ID = "YOUR_WECHAT_APP_ID";	
	
	/**
	 * Set to false once the server returns an empty nextpage or a non-zero status. After that,
	 * scrolling requests no more pages.
	 */
	boolean bUpdateList = true;
	
	MyWeiBoResponse myWeiBoResponse;
	
	OnClickListener onClickEditListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(myWeiBoListAdapter != null){
				// The label reflects the state before the flip below. When delete mode is on, it
				// is about to turn off, so the label returns to "编辑".
				if(myWeiBoListAdapter.getDeleteStatus() == true){
					editButton.setText("编辑");
				}
				else{
					editButton.setText("完成");
				}
				myWeiBoListAdapter.setDeleteStatus(!myWeiBoListAdapter.getDeleteStatus());
				myWeiBoListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	OnClickListener onClickDelWeiboListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(curDelWeiboIndex != -1)	//上一个删除还没返回
				return;
			// This position is held until the what==4 reply removes that row and resets the field
			// to -1.
			curDelWeiboIndex = v.getId();
			GlobalUtils.GetJSONDate(handler, 4, 
					GlobalParams.getDelWeiboURL(myWeiBoDatalists.get(curDelWeiboIndex).id, 
							GlobalParams.loginUserInfo.oauth_token, GlobalParams.loginUserInfo.oauth_token_secret));
		}
	};
	
	/**
	 * Runs on the thread that created the activity and dispatches on msg.what. Codes 3 and 4 are
	 * ignored once onDestroy has nulled the list.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				myWeiBoResponse = new MyWeiBoResponse();
				String string = (String)msg.obj;
				GlobalUtils.convertSingleObject(myWeiBoResponse, string);
				// A missing or empty weiboList changes nothing, not even bUpdateList, so the
				// footer stays visible.
				if(myWeiBoResponse.weiboList != null && myWeiBoResponse.weiboList.length > 0){
					if(myWeiBoDatalists == null){
						myWeiBoDatalists = new ArrayList<MyWeiboList>();
					}
					if(myWeiBoListAdapter == null){
						myWeiBoListAdapter = new MyWeiBoListAdapter(MyWeiBo.this, myWeiBoDatalists, onClickImageViewListener, onClicCommentkListener,
								onClickLikeListener, onClickShareListener, onClickDelWeiboListener);
						// The footer is added before setAdapter, which older ListView versions
						// require.
						listView.addFooterView(loadingView);
						listView.setDividerHeight(0);
						listView.setAdapter(myWeiBoListAdapter);
					}
					
					// Status 0 appends the page. Any other status stops paging and removes the
					// loading footer.
					if(myWeiBoResponse.status == 0){
						myWeiBoDatalists.addAll(Arrays.asList(myWeiBoResponse.weiboList));
						totalItem = myWeiBoDatalists.size();
						myWeiBoListAdapter.notifyDataSetChanged();
						
						if(myWeiBoResponse.nextpage.equals("")){
							bUpdateList = false;
							listView.removeFooterView(loadingView);
						}
					}
					else{
						bUpdateList = false;
						listView.removeFooterView(loadingView);
					}
				}
			}
			else if(msg.what == 3 && myWeiBoDatalists != null){	// 界面关闭后的回复不要
				LikeResponse likeResponse = new LikeResponse();
				String string = (String) msg.obj;
				GlobalUtils.convertSingleObject(likeResponse, string);
				if(likeResponse.status == 0){
					// An empty likenum counts as 0, so "" becomes "1" and "7" becomes "8". Any
					// non-zero status is reported as already liked.
					int likeNum = Integer.valueOf(myWeiBoDatalists.get(curLikeBtnIndex).likenum.equals("") ? "0" 
							: myWeiBoDatalists.get(curLikeBtnIndex).likenum) + 1;
					myWeiBoDatalists.get(curLikeBtnIndex).likenum = String.valueOf(likeNum);
					if(myWeiBoListAdapter != null){
						myWeiBoListAdapter.notifyDataSetChanged();
					}
				}
				else{
					Toast.makeText(MyWeiBo.this, "您已赞过！", Toast.LENGTH_SHORT).show();
				}
			
			}
			else if(msg.what == 4 && myWeiBoDatalists != null){
				LikeResponse likeResponse = new LikeResponse();
				String string = (String) msg.obj;
				GlobalUtils.convertSingleObject(likeResponse, string);
				if(likeResponse.status == 0){
					// Removes the row by the stored position. totalItem is kept in step so the
					// end-of-list check in onScrollStateChanged stays correct.
					myWeiBoDatalists.remove(curDelWeiboIndex);
					totalItem = myWeiBoDatalists.size();
					if(myWeiBoListAdapter != null){
						myWeiBoListAdapter.notifyDataSetChanged();
					}
					Toast.makeText(MyWeiBo.this, "成功删除微博！", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(MyWeiBo.this, "删除微博失败！", Toast.LENGTH_SHORT).show();
				}
				// Reset on both success and failure so that the next delete click is accepted.
				curDelWeiboIndex = -1;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wei_bo);
		
		backButton = (Button) findViewById(R.id.buttonmenu);
		backButton.setOnClickListener(onClickBackListener);
		
		editButton = (Button) findViewById(R.id.buttonEdit);
		editButton.setOnClickListener(onClickEditListener);
		
		listView = (ListView) findViewById(R.id.listViewWeiBo);
		listView.setOnScrollListener(this);
		
		// Inflated here but attached to the list only when the adapter is created on the first
		// page reply.
		loadingView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.loading, null);
		
		// Registers with WeChat once, before any share request can call api.sendReq.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		
		// Requests the first page with what code 1. Later pages reuse the same code with the
		// nextpage URL.
		GlobalUtils.GetJSONDate(handler, 1, 
				GlobalParams.getMyWeiBoURL(GlobalParams.loginUserInfo.oauth_token, GlobalParams.loginUserInfo.oauth_token_secret));
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling goes idle, images are re-enabled, off-screen bitmaps are cleared and the
		// list is redrawn. A fling disables images, and a touch scroll leaves the flag unchanged.
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
			if(myWeiBoListAdapter != null){
				myWeiBoListAdapter.setShowIMG(true);
				myWeiBoListAdapter.clearInvisibleBMP();
				myWeiBoListAdapter.notifyDataSetChanged();
			}
		}else if(scrollState == OnScrollListener.SCROLL_STATE_FLING){
			if(myWeiBoListAdapter != null){
				myWeiBoListAdapter.setShowIMG(false);
			}
		}

		// For example, suppose 20 posts are loaded and the footer row is at position 20. Then
		// firstVisibleItem 15 and visibleItemCount 6 give lastItem 20, which equals totalItem 20,
		// so the next page is requested.
		if(bUpdateList && scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItem == totalItem && myWeiBoResponse != null
				&& myWeiBoResponse.nextpage != null && !myWeiBoResponse.nextpage.equals("")){
			GlobalUtils.GetJSONDate(handler, 1, myWeiBoResponse.nextpage);
			myWeiBoResponse.nextpage = "";	// 已在加载，回复带来下一页
		}
	}
	
	/**
	 * Only records the last visible position. The paging decision is made when scrolling stops.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//-1 是去掉footerview
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	
	OnClickListener onClickShareListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The position is captured as final so that the dialog callback can use it after this
			// method returns.
			final int index = v.getId();	
			new AlertDialog.Builder(MyWeiBo.this).setTitle("分享")
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Option 0 shares to Sina, option 1 to the WeChat timeline, and option
							// 2 (cancel) does nothing.
							if (which == 0) {
									
									Intent intent = new Intent(MyWeiBo.this,TempShareToSina.class);
									intent.putExtra("backactivity", 3);
									intent.putExtra("text", myWeiBoDatalists.get(index).content);
									
									if(myWeiBoDatalists.get(index).photoList != null && myWeiBoDatalists.get(index).photoList.length > 0){
										// The first photo is taken from the adapter's image cache.
										// If that photo has not been downloaded yet, the extra is
										// null.
										intent.putExtra("image", myWeiBoListAdapter.imageCache.get(myWeiBoDatalists.get(index).photoList[0].imageurl));
									}
									
									startActivity(intent);
									
									
							}
							else if(which == 1){
								//分享文本
								//初始化一个WXTextObject对象
								String text = myWeiBoDatalists.get(index).content;
								WXTextObject textObj = new WXTextObject();
								textObj.text = text;
								
								//用WXTextObject对象初始化一个WXMediaMessage对象
								WXMediaMessage msg = new WXMediaMessage(textObj);
								msg.mediaObject = textObj;
								msg.description = text;
								
								
								if(myWeiBoDatalists.get(index).photoList != null && myWeiBoDatalists.get(index).photoList.length > 0
										&& myWeiBoListAdapter.imageCache.get(myWeiBoDatalists.get(index).photoList[0].imageurl) != null){	// 图片还没下载时分享文字
									//设置要分享的大图
									WXImageObject imgObj = new WXImageObject(myWeiBoListAdapter.imageCache.get(myWeiBoDatalists.get(index).photoList[0].imageurl));
									// The image replaces the text object, while the description
									// still carries the post text.
									msg.mediaObject = imgObj;
								}
								
								//构造一个Req
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
								req.message = msg;
								// Sends the message to the WeChat timeline scene, not to a single
								// chat.
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								
								// 调用api接口发送数据到微信
								api.sendReq(req);
							}
						}
					}).show();
		}
	};
	
	OnClickListener onClickLikeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Unlike delete, there is no pending guard here, so rapid likes overwrite this index.
			curLikeBtnIndex = v.getId();
			
			GlobalUtils.GetJSONDate(handler, 3, GlobalParams.getLikeURL(myWeiBoDatalists.get(curLikeBtnIndex).id, 
					GlobalParams.loginUserInfo.oauth_token, GlobalParams.loginUserInfo.oauth_token_secret));
		}
	};
	
	OnClickListener onClicCommentkListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Kept so that onResume can update this row's comment count after returning from the
			// comment screen.
			curCommentBtnIndex = v.getId();
			
			Intent intentTemp = new Intent(MyWeiBo.this, Comment.class);
			intentTemp.putExtra("commentid", myWeiBoDatalists.get(curCommentBtnIndex).id);
			intentTemp.putExtra("backactivity", 5);
			startActivity(intentTemp);
			
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	
	OnClickListener onClickImageViewListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyWeiBo.this, ShowImage.class);
			// The view's tag holds the image URL string passed to ShowImage.
			intent.putExtra("bitmapURL", (String)v.getTag());
			intent.putExtra("backactivity", 4);
			startActivity(intent); 
			
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	
	OnClickListener onClickBackListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Goes back by starting FrameActivity and finishing this one, not by popping the back
			// stack.
			Intent intent = new Intent(MyWeiBo.this, FrameActivity.class);
			startActivity(intent); 
			
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			finish();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(tag,"onPause++++++++++++");
		// Pairs with StatService.onResume so the analytics service records the page's visible
		// time.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i(tag,"onResume++++++++++++");
		StatService.onResume(this);
		
		// Copies GlobalParams.nCommentNum into the row when it differs from the stored count,
		// treating an empty count as 0. The index is reset afterwards so that later resumes do not
		// reapply it.
		if(myWeiBoDatalists != null && curCommentBtnIndex != -1){
			int commentNum = Integer.valueOf(myWeiBoDatalists.get(curCommentBtnIndex).commentnum.equals("") ? "0" 
					: myWeiBoDatalists.get(curCommentBtnIndex).commentnum);
			if(commentNum != GlobalParams.nCommentNum){
				myWeiBoDatalists.get(curCommentBtnIndex).commentnum = String.valueOf(GlobalParams.nCommentNum);
				if(myWeiBoListAdapter != null){
					myWeiBoListAdapter.notifyDataSetChanged();
				}
			}
			curCommentBtnIndex = -1;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(tag,"onDestroy++++++++++++");
		// Nulling the list makes the handler ignore like and delete replies that arrive after the
		// activity is destroyed.
		if(myWeiBoDatalists != null){
			myWeiBoDatalists.clear();
			myWeiBoDatalists = null;
		}
		if(myWeiBoListAdapter != null){
			// Releases the adapter's cached bitmaps before the adapter is dropped.
			myWeiBoListAdapter.resetImageCache();
			myWeiBoListAdapter = null;
		}
	}
}
