/*
 * Shows the comments for one item, identified by the "commentid" extra, and lets a logged-in user
 * post a new comment. The "type" extra sets bBuscomment, which is passed to both the list URL and
 * the post URL, so reading and posting target the same kind of item. In handler, what 1 replaces
 * the list, while what 2 handles a post reply and, on success, clears the box and reloads the list
 * through what 1. Back stores the comment count in GlobalParams.nCommentNum and returns to the
 * screen chosen by the "backactivity" extra.
 */
package com.prinorel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.CommentListAdapter;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.CommentList;
import com.sydalor.CommentResponse;
import com.sydalor.SendCommentResponse;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class Comment extends Activity {

	// 定义打印信息标识
	private final static String tag = "Comment";
	Button backButton;
	Button commitButton;
	EditText editText;
	ListView listView;
	InputMethodManager im;
	CommentResponse commentResponse;
	CommentListAdapter commentListAdapter;
	ArrayList<CommentList> commentLists;

	boolean bBuscomment;

	String commentID;
	/**
	 * Values 3 to 6 pick a return screen in onClickBackListener. Any other value, including the
	 * default 0, returns to FrameActivity.
	 */
	int mBackActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		mBackActivity = getIntent().getIntExtra("backactivity", 0);

		backButton = (Button) findViewById(R.id.buttonBack);
		backButton.setOnClickListener(onClickBackListener);
		commitButton = (Button) findViewById(R.id.buttonCommit);
		commitButton.setOnClickListener(onClickCommitListener);
		editText = (EditText) findViewById(R.id.editText1);
		listView = (ListView) findViewById(R.id.listView1);

		// 评论列表适配器
		commentLists = new ArrayList<CommentList>();
		commentListAdapter = new CommentListAdapter(this, commentLists);
		listView.setAdapter(commentListAdapter);

		// 输入法管理器
		im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 获取传递来的数据
		commentID = getIntent().getStringExtra("commentid");
		bBuscomment = getIntent().getBooleanExtra("type", false);		//true:商家关注点评	false:个人微博点评
		// 网路连接评论列表
		GlobalUtils.GetJSONDate(handler,
				1,
				GlobalParams.getCommentURL(commentID, bBuscomment));
		Log.i(tag, "onCreate++++++++++++");
	}

	/**
	 * Reads the stream line by line with the platform default charset and joins the lines without
	 * their line breaks, so "a\nb" becomes "ab". The reader is not closed here.
	 */
	public static String inputStream2String(InputStream is) throws Throwable {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		while ((line = in.readLine()) != null) {
			buffer.append(line);
		}
		return buffer.toString();
	}

	/**
	 * Handler
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) { // 评论列表
				commentResponse = new CommentResponse();
				String string = (String) msg.obj;
				GlobalUtils.convertSingleObject(commentResponse, string);

				// The list is cleared before refilling, so a reload after posting replaces the
				// rows rather than appending duplicates.
				if (commentLists != null) {
					commentLists.clear();
				}
				if (commentResponse.commentList != null) { // 微博已删除等失败回复没有列表
					commentLists.addAll(Arrays.asList(commentResponse.commentList));
				}
				commentListAdapter.notifyDataSetChanged();
			} else if (msg.what == 2) { // 发送评论
				SendCommentResponse sendCommentResponse = new SendCommentResponse();
				String string = (String) msg.obj;
				GlobalUtils.convertSingleObject(sendCommentResponse, string);

				// Only status 0 clears the box and fetches the list again. On failure the text is
				// kept and no message is shown.
				if (sendCommentResponse.status == 0) {
					// 数据刷新
					editText.setText("");
					// 网路连接评论列表
					GlobalUtils.GetJSONDate(handler,
							1,
							GlobalParams.getCommentURL(commentID, bBuscomment));
				}
			}
		}
	};

	/**
	 * 发送评论
	 */
	View.OnClickListener onClickCommitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a login, the user is sent to Login with backActivity 2, and this screen is
			// not finished.
			if (GlobalParams.loginUserInfo == null) {
				// 隐藏键盘
				im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				// 转向登录
				Intent intentTemp = new Intent(Comment.this, Login.class);
				intentTemp.putExtra("backActivity", 2);
				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				// 获取输入框内的点评内容
				String strArguments = editText.getText().toString();
				// Only an exactly empty string is rejected, so text made only of spaces is still
				// posted. A valid entry hides the keyboard and sends the text as a "content=" form
				// field; the reply returns as what 2.
				if (strArguments.equals("")) {
					Toast.makeText(Comment.this, "请输入评论内容！", Toast.LENGTH_SHORT).show();
					// The shake animation plays on the tapped button, not on the text box.
					Animation animation = AnimationUtils.loadAnimation(Comment.this, R.anim.shake);
					v.startAnimation(animation);
				} else {
					// 隐藏键盘
					im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					//发送评论
					GlobalUtils.GetJSONDatePostData(handler, 
							2,
							GlobalParams.getSendCommentURL(
									commentID,
									GlobalParams.loginUserInfo.oauth_token,
									GlobalParams.loginUserInfo.oauth_token_secret,
									bBuscomment),
							"content=",
							strArguments);

					
				}
			}
		}
	};

	/**
	 * 返回按钮添加监听
	 */
	View.OnClickListener onClickBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The count comes from the rows currently shown, so it reflects the most recent
			// reload, including one after a post.
			GlobalParams.nCommentNum = commentLists.size();
			Intent intent;
			// Any value not matched below falls through to FrameActivity.
			if (mBackActivity == 3){
				intent = new Intent(Comment.this, SearchWeiBo.class);
			}else if(mBackActivity == 4){
				intent = new Intent(Comment.this, DinersReadyBus.class);
			}else if (mBackActivity == 5){
				intent = new Intent(Comment.this, MyWeiBo.class);
			}else if (mBackActivity == 6){
				intent = new Intent(Comment.this, OtherUserCenter.class);
			}else{
				intent = new Intent(Comment.this, FrameActivity.class);
			}
			
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unlike CheckCoupon, the adapter is not set to null here, and handler does not check
		// whether the screen is closed.
		if (commentListAdapter != null) {
			commentListAdapter.resetImageCache();
		}
		Log.i(tag, "onDestroy++++++++++++");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);//百度统计
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);//百度统计
	}
}
