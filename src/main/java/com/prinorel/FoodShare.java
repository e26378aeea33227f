/*
 * Shows a paged feed of posts in a ListView and handles each row's image, comment, like, share and
 * avatar taps. List pages and like results arrive as JSON in one Handler, told apart by the
 * message's what code. listWhat changes on every reload, so only replies for the current list are
 * applied. Taps that open another screen set bRefresh to false, so onResume skips the full reload
 * and only syncs state that screen may have changed. refreshList must run before any row exists,
 * because it creates weiboLists and the adapter.
 */
package com.prinorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.FoodShareListAdapter;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.LikeResponse;
import com.sydalor.WeiBoResponse;
import com.sydalor.WeiboList;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.ArrayList;
import java.util.Arrays;

public class FoodShare extends Activity implements OnScrollListener {

	private final static String tag = "FoodShare";
	Button buttonSendWeiBo;
	Button buttonMenu;
	WeiBoResponse weiBoResponse;
	ListView weiboListView;
	ArrayList<WeiboList> weiboLists;
	FoodShareListAdapter foodShareListAdapter;
	/**
	 * True by default; set to false just before leaving for a screen opened from here, so the next
	 * onResume and onPause keep the current list and image cache.
	 */
	boolean bRefresh = true;
	/**
	 * Position of the post whose comments were opened; -1 means no comment count is waiting to be
	 * synced in onResume.
	 */
	int curCommentBtnIndex = -1;
	/**
	 * Position of the post being liked, kept so the asynchronous reply with what 2 knows which row
	 * to update.
	 */
	int curLikeBtnIndex;
	TextView textViewTitle;
	/**
	 * Dialog choices, by index: 0 shares to Sina Weibo, 1 shares to the WeChat timeline, 2 cancels
	 * and does nothing.
	 */
	CharSequence[] items = { "分享到新浪微博", "分享到微信朋友圈", "取消" };
	IWXAPI api;
	private final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * The bOfficalWeiBo value the list was last loaded for; the refresh receiver compares against
	 * it to tell whether the feed source changed.
	 */
	boolean isOfficalMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_share);

		// Inflated once with no parent and reused as the list footer that shows while more pages
		// can load.
		loadingView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.loading, null);

		weiboListView = (ListView) findViewById(R.id.listViewWeiBo);
		weiboListView.setOnScrollListener(this);

		buttonMenu = (Button) findViewById(R.id.buttonmenu);
		buttonMenu.setOnClickListener(onClickMenuButtonListener);

		buttonSendWeiBo = (Button) findViewById(R.id.buttonBus);
		buttonSendWeiBo.setOnClickListener(onClickSendWeiBoListener);

		textViewTitle = (TextView) findViewById(R.id.textView1);
		// Both receivers are unregistered in onDestroy; registering them anywhere else would break
		// that pairing.
		registerReceiver(KillAllActivity, new IntentFilter("KillAllActivity"));
		registerReceiver(refreshMyImageViewBroadcastReceiver, new IntentFilter(
				"refreshMyImageView"));
		Log.i(tag, "onCreate++++++++++++");

		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
	}

	OnClickListener onClickSendWeiBoListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Keeps the current list across the screen change; the activity index is 96 when no
			// user is logged in and 84 otherwise.
			bRefresh = false;
			Intent intent = new Intent("changeActivity");
			intent.putExtra("activityIndex",
					GlobalParams.loginUserInfo == null ? 96 : 84);
			sendBroadcast(intent);
		}

	};
	OnClickListener onClickHeadListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bRefresh = false;
			Intent intent = new Intent("changeActivity");
			// The adapter's row views carry their list position as their view id, so the id
			// indexes straight into weiboLists; the same holds in the other row listeners.
			intent.putExtra("userid", weiboLists.get(v.getId()).userid);
			intent.putExtra("activityIndex",
					GlobalParams.loginUserInfo == null ? 96 : 81);
			sendBroadcast(intent);
		}

	};

	int lastItem;
	int totalItem;
	boolean bUpdateList = true;
	int listWhat = 10;	// 列表回复的what，每次刷新换一个：旧列表迟到的回复不要
	RelativeLayout loadingView;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the reply to the newest request passes; a page for a list that refreshList has
			// since replaced has an older what and is dropped.
			if (msg.what == listWhat) {
				weiBoResponse = new WeiBoResponse();
				String json = (String) msg.obj;
				GlobalUtils.convertSingleObject(weiBoResponse, json);
				if (weiBoResponse.status == 0) {
					// Pages are appended in arrival order, so totalItem always equals the number
					// of posts, not counting the footer.
					weiboLists.addAll(Arrays.asList(weiBoResponse.weiboList));
					totalItem = weiboLists.size();
					foodShareListAdapter.notifyDataSetChanged();
					// An empty nextpage means this was the last page, so paging stops and the
					// footer goes away.
					if (weiBoResponse.nextpage.equals("")) {
						bUpdateList = false;
						weiboListView.removeFooterView(loadingView);
					}
				} else {
					// A non-zero status also ends paging for this list until the next refreshList.
					bUpdateList = false;
					weiboListView.removeFooterView(loadingView);
				}
			} else if (msg.what == 2) {
				LikeResponse likeResponse = new LikeResponse();
				String json = (String) msg.obj;
				GlobalUtils.convertSingleObject(likeResponse, json);
				if (likeResponse.status == 0) {
					// An empty likenum counts as zero, so "" becomes "1" and "7" becomes "8" once
					// the like succeeds.
					int num = Integer
							.valueOf(weiboLists.get(curLikeBtnIndex).likenum
									.equals("") ? "0" : weiboLists
									.get(curLikeBtnIndex).likenum);
					num++;
					weiboLists.get(curLikeBtnIndex).likenum = String
							.valueOf(num);
					if (foodShareListAdapter != null)
						foodShareListAdapter.notifyDataSetChanged();
				} else {
					// Any non-zero like status is shown to the user as "already liked".
					Toast.makeText(FoodShare.this, "您已赞过！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	};

	OnClickListener onClickMenuButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			sendBroadcast(new Intent("menulist"));
		}

	};

	OnClickListener onClickShareListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Captured before the dialog opens, because the dialog callback runs later and gets no
			// view.
			final int index = v.getId();
			new AlertDialog.Builder(FoodShare.this).setTitle("分享")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								bRefresh = false;
								Intent intent = new Intent("changeActivity");
								intent.putExtra("activityIndex", 85);
								intent.putExtra("text",
										weiboLists.get(index).content);
								// The first photo is taken from the adapter's image cache, so the
								// extra is added only when the post has photos and may still be
								// null if that bitmap is not cached.
								if (weiboLists.get(index).photoList != null
										&& weiboLists.get(index).photoList.length > 0) {
									intent.putExtra(
											"image",
											foodShareListAdapter.imageCache
													.get(weiboLists.get(index).photoList[0].imageurl));
								}
								sendBroadcast(intent);
							} else if (which == 1) {
								// The message starts as plain text and is switched to an image
								// below when a cached bitmap exists.
								bRefresh = false;
								String text = weiboLists.get(index).content;
								WXTextObject textObj = new WXTextObject();
								textObj.text = text;
								WXMediaMessage msg = new WXMediaMessage(textObj);
								msg.mediaObject = textObj;
								msg.description = text;

								if (weiboLists.get(index).photoList != null
										&& weiboLists.get(index).photoList.length > 0
										&& foodShareListAdapter.imageCache.get(weiboLists.get(index).photoList[0].imageurl) != null) {	// 图片还没下载时分享文字
									WXImageObject imgObj = new WXImageObject(
											foodShareListAdapter.imageCache
													.get(weiboLists.get(index).photoList[0].imageurl));
									msg.mediaObject = imgObj;
								}

								SendMessageToWX.Req req = new SendMessageToWX.Req();
								// The current time in milliseconds serves as the request's
								// transaction id.
								req.transaction = String.valueOf(System
										.currentTimeMillis());
								req.message = msg;
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								api.sendReq(req);
							}

						}
					}).show();
		}
	};

	OnClickListener onClickLikeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Users who are not logged in are sent to screen 96 instead of sending a like request.
			if (GlobalParams.loginUserInfo == null) {
				bRefresh = false;
				Intent intent = new Intent("changeActivity");
				intent.putExtra("activityIndex", 96);
				sendBroadcast(intent);
			} else {
				// The reply comes back through handler with what 2, the fixed code for likes;
				// listWhat starts at 10 and only grows.
				curLikeBtnIndex = v.getId();
				GlobalUtils.GetJSONDate(
						handler,
						2,
						GlobalParams.getLikeURL(
								weiboLists.get(curLikeBtnIndex).id,
								GlobalParams.loginUserInfo.oauth_token,
								GlobalParams.loginUserInfo.oauth_token_secret));
			}
		}

	};
	OnClickListener onClickImageViewListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			bRefresh = false;
			// ShowImage is started directly with the image URL stored in the view's tag; bRefresh
			// is cleared so returning keeps the list.
			Intent intent = new Intent(FoodShare.this, ShowImage.class);
			intent.putExtra("bitmapURL", (String) v.getTag());
			intent.putExtra("backactivity", 2);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};
	OnClickListener onClicCommentkListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bRefresh = false;
			// Remembered so onResume can copy the updated count from GlobalParams.nCommentNum back
			// into this row.
			curCommentBtnIndex = v.getId();
			Intent intent = new Intent("changeActivity");
			intent.putExtra("activityIndex", 95);
			intent.putExtra("commentid", weiboLists.get(curCommentBtnIndex).id);
			sendBroadcast(intent);
		}

	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Once scrolling stops, images are shown again, bitmaps for rows off screen are released
		// and the rows are redrawn.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (foodShareListAdapter != null) {
				foodShareListAdapter.setShowIMG(true);
				foodShareListAdapter.clearInvisibleBMP();
				foodShareListAdapter.notifyDataSetChanged();
			}
		}

		else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			// Image display is turned off while the list flings.
			if (foodShareListAdapter != null)
				foodShareListAdapter.setShowIMG(false);
		}

		// Load the next page once the list has come to rest on the footer
		if (bUpdateList
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastItem == totalItem
				&& weiBoResponse != null && weiBoResponse.nextpage != null
				&& !weiBoResponse.nextpage.equals("")) {
			GlobalUtils.GetJSONDate(handler, listWhat, weiBoResponse.nextpage);
			weiBoResponse.nextpage = "";	// 已在加载，回复带来下一页
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the bottom visible row: with first 5 and 6 visible it is 10, which equals
		// totalItem for 10 posts when the footer at position 10 is the last row on screen.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	BroadcastReceiver refreshMyImageViewBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (foodShareListAdapter != null)
				foodShareListAdapter.notifyDataSetChanged();
			// A change of feed source since the last load discards the current list and reloads
			// from the other source.
			if (isOfficalMode != GlobalParams.bOfficalWeiBo) {

				isOfficalMode = GlobalParams.bOfficalWeiBo;
				refreshList();
			}

		}

	};

	public void refreshList() {
		// A fresh list and adapter drop every loaded post; the old adapter's cached images are
		// released first.
		weiboLists = new ArrayList<WeiboList>();
		if (foodShareListAdapter != null)
			foodShareListAdapter.resetImageCache();
		foodShareListAdapter = new FoodShareListAdapter(FoodShare.this,
				weiboLists, onClickImageViewListener, onClicCommentkListener,
				onClickLikeListener, onClickShareListener, onClickHeadListener);
		bUpdateList = true;
		// Removing before adding leaves exactly one footer, and it is added before setAdapter,
		// which older ListView versions require.
		weiboListView.removeFooterView(loadingView);
		weiboListView.addFooterView(loadingView);
		weiboListView.setAdapter(foodShareListAdapter);
		// Raised before the request is sent, so the new request's reply matches and older replies
		// no longer do.
		++listWhat;

		if (GlobalParams.bOfficalWeiBo) {
			textViewTitle.setText("官方微博");
			GlobalUtils.GetJSONDate(handler, listWhat,
					GlobalParams.getOfficalURL(GlobalParams.clientID));
		} else {
			textViewTitle.setText("美食分享");
			GlobalUtils.GetJSONDate(handler, listWhat,
					"http://weibo.example/index.php?app=api&mod=weibo&act=result&op=getpublictimeline");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		Log.i(tag, "onPause++++++++++++");

		// Cached images are released only on a real pause, not when leaving for a screen that
		// comes back to this list.
		if (bRefresh && foodShareListAdapter != null)
			foodShareListAdapter.resetImageCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		Log.i(tag, "onResume++++++++++++");

		// Records the current source so the refresh receiver reacts only to changes made after
		// this point.
		isOfficalMode = GlobalParams.bOfficalWeiBo;

		// A normal resume, including the first one after onCreate, loads the feed from scratch.
		if (bRefresh)
			refreshList();

		if (!bRefresh) {
			// Resets the flag for the next pause, then applies only what the other screen may have
			// changed.
			bRefresh = true;

			// A new post was sent, so the list is reloaded to show it.
			if (GlobalParams.bSendWeiBo) {
				GlobalParams.bSendWeiBo = false;
				refreshList();
			}

			if (weiboLists != null && curCommentBtnIndex != -1) {

				// An empty commentnum counts as zero; if the stored count is 3 and nCommentNum is
				// 4, the row is set to "4" and redrawn.
				int num = Integer.valueOf(weiboLists.get(curCommentBtnIndex).commentnum
						.equals("") ? "0" : weiboLists.get(curCommentBtnIndex).commentnum);
				if (num != GlobalParams.nCommentNum) {
					weiboLists.get(curCommentBtnIndex).commentnum = String
							.valueOf(GlobalParams.nCommentNum);
					if (foodShareListAdapter != null) {
						foodShareListAdapter.notifyDataSetChanged();
					}
				}
				curCommentBtnIndex = -1;
			}
		}

	}

	BroadcastReceiver KillAllActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any sender of "KillAllActivity" closes this screen.
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver was registered once in onCreate, so each is unregistered exactly once
		// here.
		unregisterReceiver(KillAllActivity);
		unregisterReceiver(refreshMyImageViewBroadcastReceiver);
		Log.i(tag, "onDestroy++++++++++++");
		if (foodShareListAdapter != null)
			foodShareListAdapter.resetImageCache();
	}
}
