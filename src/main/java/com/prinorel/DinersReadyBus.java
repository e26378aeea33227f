/*
 * Shows one venue's details, fetched as JSON by the ID passed in the "busid" extra, and offers
 * map, call, favourite, comment, coupon, share, video and photo actions. onCreate binds the views
 * and listeners and starts the detail request. Replies come back to the handler field, where
 * msg.what tells a detail load (1) from a favourite save (2). The detail branch fills
 * prinoRelBusDataResponse and imageCache, and most of the listeners read both. onDestroy then
 * recycles the bitmaps cached for that load.
 */
package com.prinorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.common.ImageCache;
import com.midevel.MyImageView;
import com.sydalor.PrinoRelBusDataResponse;
import com.sydalor.SaveBusResponse;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.vitamio.VideoViewDemo;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The listener and handler fields are declared below onCreate, but as instance initializers they
 * are built when the activity is constructed, so they exist before onCreate attaches them to the
 * buttons.
 */
public class DinersReadyBus extends Activity {
	private static final String tag = "DinersReadyBus";
	/**
	 * Read from the "busid" extra in onCreate and reused as the key for the detail, save, comment
	 * and coupon requests.
	 */
	String busID;

	PrinoRelBusDataResponse prinoRelBusDataResponse;
	ImageCache imageCache;

	TextView textViewTitle, textViewBusName, textViewCaiXi, textViewRenJun,
			textViewKouWei, textViewHuanJing, textViewFuWu;

	ImageView imageViewWIFI, imageViewATM, imageViewPARKING;

	Button buttonAddress, buttonCall, buttonBackContent, buttonFav,
			buttonComment, buttonShare, buttonCoupon;
	HorizontalScrollView scrollView;
	LinearLayout linearLayout;

	LinearLayout videoLinearLayout;
	/**
	 * Chooses the screen onClickBackListener returns to: 1, 2 and 3 map to specific screens, and
	 * any other value, including the default 0, goes to DinersReadyContent.
	 */
	int mBackActivity;
	/**
	 * The dialog passes the tapped position as "which": 0 opens TempShareToSina, 1 posts to the
	 * WeChat timeline, and 2 matches no branch, so it only closes the dialog.
	 */
	CharSequence[] items = { "分享到新浪微博", "分享到微信朋友圈", "取消" };
	IWXAPI api;

	private final String APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diners_ready_bus);

		textViewTitle = (TextView) findViewById(R.id.textViewBusTitle);
		textViewBusName = (TextView) findViewById(R.id.busName);
		textViewCaiXi = (TextView) findViewById(R.id.textView2);
		textViewRenJun = (TextView) findViewById(R.id.textView4);
		textViewKouWei = (TextView) findViewById(R.id.textView6);
		textViewHuanJing = (TextView) findViewById(R.id.textView8);
		textViewFuWu = (TextView) findViewById(R.id.textView10);
		buttonBackContent = (Button) findViewById(R.id.buttonBackContent);
		buttonBackContent.setOnClickListener(onClickBackListener);

		buttonAddress = (Button) findViewById(R.id.buttonAddress);
		buttonAddress.setOnClickListener(onClickAddressListener);
		buttonCall = (Button) findViewById(R.id.buttonCall);
		buttonCall.setOnClickListener(onClickCallListener);

		buttonFav = (Button) findViewById(R.id.buttonfav);
		buttonFav.setOnClickListener(onClickFavListener);

		buttonComment = (Button) findViewById(R.id.buttoncomment);
		buttonComment.setOnClickListener(onClickCommentListener);

		buttonShare = (Button) findViewById(R.id.buttonshare);
		buttonShare.setOnClickListener(onClickShareListener);

		buttonCoupon = (Button) findViewById(R.id.buttonCoupon);
		buttonCoupon.setOnClickListener(onClickCouponListener);

		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollViewVideo);
		videoLinearLayout = (LinearLayout) findViewById(R.id.videoLinearLayout);

		linearLayout = (LinearLayout) findViewById(R.id.imageLinearLayout);
		imageViewWIFI = (ImageView) findViewById(R.id.imageViewWifi);
		imageViewATM = (ImageView) findViewById(R.id.imageViewATM);
		imageViewPARKING = (ImageView) findViewById(R.id.imageViewStop);

		// Read before the request starts so the back button works even if the details never
		// arrive.
		mBackActivity = this.getIntent().getIntExtra("backactivity", 0);
		busID = this.getIntent().getStringExtra("busid");
		// The request code 1 given here is the msg.what value whose handler branch parses the
		// venue details and builds the views.
		GlobalUtils.GetJSONDate(handler, 1,
				GlobalParams.getDinersReadyBusURL(busID));
		Log.i(tag, "onCreate++++++++++++++");

		// The WeChat API object is created and registered once here; the share dialog's timeline
		// branch sends through it.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);

	}

	/**
	 * 优惠券绑定事件
	 */
	OnClickListener onClickCouponListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DinersReadyBus.this,
					AssignBusCoupon.class);
			intent.putExtra("busid", busID);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	/**
	 * 收藏绑定事件
	 */
	OnClickListener onClickFavListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A null loginUserInfo means no one is signed in, so Login is opened instead of
			// sending the save request.
			if (GlobalParams.loginUserInfo == null) {
				Intent intentTemp = new Intent(DinersReadyBus.this,
						Login.class);
				// The value 3 is passed to Login under "backActivity" as the screen to return to.
				intentTemp.putExtra("backActivity", 3);
				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				// Request code 2 routes the reply to the handler branch that parses a
				// SaveBusResponse and shows a toast; the user's OAuth token and secret go into the
				// URL.
				GlobalUtils.GetJSONDate(handler, 2,
						GlobalParams.getSaveBusURL(busID,
								GlobalParams.loginUserInfo.oauth_token,
								GlobalParams.loginUserInfo.oauth_token_secret));// 收藏
			}
		}
	};

	/**
	 * 评论绑定事件
	 */
	OnClickListener onClickCommentListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intentTemp = new Intent(DinersReadyBus.this, Comment.class);
			intentTemp.putExtra("commentid", busID);
			intentTemp.putExtra("type", true);
			intentTemp.putExtra("backactivity", 4);
			startActivity(intentTemp);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	/**
	 * 分享绑定事件
	 */
	OnClickListener onClickShareListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Until the detail reply has been parsed there is nothing to build the share text
			// from, so taps are ignored.
			if (prinoRelBusDataResponse == null)	// 详情还没返回
				return;
			AlertDialog dlg = new AlertDialog.Builder(DinersReadyBus.this)
					.setTitle("分享")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent intent = new Intent(DinersReadyBus.this,
										TempShareToSina.class);
								intent.putExtra("backactivity", 2);
								String content = prinoRelBusDataResponse.contentInfo.title
										+ "\n"
										+ "地址："
										+ prinoRelBusDataResponse.contentInfo.address
										+ "\n"
										+ "电话："
										+ prinoRelBusDataResponse.contentInfo.call;
								intent.putExtra("text", content);
								// For Sina the first photo's bitmap is looked up in the cache and
								// added as the "image" extra only when the photo list is
								// non-empty.
								if (prinoRelBusDataResponse.contentInfo.photoList != null
										&& prinoRelBusDataResponse.contentInfo.photoList.length > 0) {
									intent.putExtra(
											"image",
											imageCache.get(prinoRelBusDataResponse.contentInfo.photoList[0].imageurl));
								}
								startActivity(intent);
							} else if (which == 1) {
								String text = prinoRelBusDataResponse.contentInfo.title
										+ "\n"
										+ "地址："
										+ prinoRelBusDataResponse.contentInfo.address
										+ "\n"
										+ "电话："
										+ prinoRelBusDataResponse.contentInfo.call;

								WXTextObject textObj = new WXTextObject();
								textObj.text = text;
								WXMediaMessage msg = new WXMediaMessage(textObj);
								msg.mediaObject = textObj;
								msg.description = text;
								// The text object is replaced by an image object only when the
								// first photo's bitmap is already in the cache; otherwise the post
								// stays text-only.
								if (prinoRelBusDataResponse.contentInfo.photoList != null
										&& prinoRelBusDataResponse.contentInfo.photoList.length > 0
										&& imageCache.get(prinoRelBusDataResponse.contentInfo.photoList[0].imageurl) != null) {	// 图片还没下载时分享文字
									WXImageObject imgObj = new WXImageObject(
											imageCache.get(prinoRelBusDataResponse.contentInfo.photoList[0].imageurl));
									msg.mediaObject = imgObj;
								}
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								// The current time in milliseconds gives each request a distinct
								// transaction string.
								req.transaction = String.valueOf(System
										.currentTimeMillis());
								req.message = msg;
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								api.sendReq(req);
							}
						}
					}).create();
			dlg.show();
		}
	};

	/**
	 * Created with no Looper argument, the handler binds to the thread that constructs the
	 * activity, which is the main thread, so its branches may touch views directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				SaveBusResponse saveBusResponse = new SaveBusResponse();
				String string = (String) msg.obj;
				GlobalUtils.convertSingleObject(saveBusResponse, string);
				// Status 0 shows the fixed success toast; any other status shows the message text
				// returned by the server.
				if (saveBusResponse.status == 0) {
					Toast.makeText(DinersReadyBus.this, "收藏成功！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DinersReadyBus.this,
							saveBusResponse.message, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 1) {
				// A new response object and, further down, a new imageCache are made on each
				// detail reply, so the share, map, call and media listeners always read the latest
				// load.
				prinoRelBusDataResponse = new PrinoRelBusDataResponse();
				String string = (String) msg.obj;
				GlobalUtils.convertSingleObject(prinoRelBusDataResponse,
						string);
				textViewTitle
						.setText(prinoRelBusDataResponse.contentInfo.title);
				textViewBusName
						.setText(prinoRelBusDataResponse.contentInfo.title);
				textViewCaiXi
						.setText(prinoRelBusDataResponse.contentInfo.series);
				textViewRenJun
						.setText(prinoRelBusDataResponse.contentInfo.price);
				textViewKouWei
						.setText(prinoRelBusDataResponse.contentInfo.taste);
				textViewHuanJing
						.setText(prinoRelBusDataResponse.contentInfo.environment);
				textViewFuWu
						.setText(prinoRelBusDataResponse.contentInfo.service);
				buttonAddress.setText("地址："
						+ prinoRelBusDataResponse.contentInfo.address);
				buttonCall.setText("电话："
						+ prinoRelBusDataResponse.contentInfo.call);
				// Each facility icon is shown only when its flag equals 1; for any other value the
				// visibility set by the layout is kept.
				if (prinoRelBusDataResponse.contentInfo.wifi == 1) {
					imageViewWIFI.setVisibility(View.VISIBLE);
				}
				if (prinoRelBusDataResponse.contentInfo.creditcard == 1) {
					imageViewATM.setVisibility(View.VISIBLE);
				}
				if (prinoRelBusDataResponse.contentInfo.parking == 1) {
					imageViewPARKING.setVisibility(View.VISIBLE);
				}
				imageCache = new ImageCache();
				// The coupon button is shown only when the coupon list and its data array both
				// exist and the array has at least one entry.
				if (prinoRelBusDataResponse.contentInfo.couponList != null
						&& prinoRelBusDataResponse.contentInfo.couponList.data != null
						&& prinoRelBusDataResponse.contentInfo.couponList.data.length > 0) {
					buttonCoupon.setVisibility(View.VISIBLE);
				}// 可以获得优惠券

				RelativeLayout.LayoutParams lpLayoutParams;
				// One size is chosen for every video and photo tile: a screen width of 1080 gives
				// 500×400, while 720, or exactly 1000, gives 250×200. The same LayoutParams object
				// is shared by all tiles.
				if (GlobalParams.g_ScreenWidth > 1000) {
					lpLayoutParams = new RelativeLayout.LayoutParams(500, 400);
				} else {
					lpLayoutParams = new RelativeLayout.LayoutParams(250, 200);
				}

				if (prinoRelBusDataResponse.contentInfo.videoList != null
						&& prinoRelBusDataResponse.contentInfo.videoList.length > 0) {
					scrollView.setVisibility(View.VISIBLE);
					// Each video entry inflates a busvideo layout whose thumbnail loads through
					// the shared imageCache.
					for (int j = 0; j < prinoRelBusDataResponse.contentInfo.videoList.length; j++) {

						RelativeLayout videoLayout = (RelativeLayout) LayoutInflater
								.from(DinersReadyBus.this).inflate(
										R.layout.busvideo, null);
						MyImageView imageView = (MyImageView) videoLayout
								.findViewById(R.id.imageViewVideo);

						imageView.setImageUrl(
								prinoRelBusDataResponse.contentInfo.videoList[j].imageurl,
								imageCache);
						// Setting the view ID to the array index lets onClickVideoListener read
						// v.getId() back as the videoList position; photos use the same trick with
						// photoList.
						imageView.setId(j);
						imageView.setOnClickListener(onClickVideoListener);
						videoLayout.setLayoutParams(lpLayoutParams);
						videoLinearLayout.addView(videoLayout);

					}
				}

				if (prinoRelBusDataResponse.contentInfo.photoList != null
						&& prinoRelBusDataResponse.contentInfo.photoList.length > 0) {
					// Photos are inflated from busimage and appended to imageLinearLayout in list
					// order, so index i on screen matches photoList[i].
					for (int i = 0; i < prinoRelBusDataResponse.contentInfo.photoList.length; i++) {
						MyImageView imageView = (MyImageView) LayoutInflater
								.from(DinersReadyBus.this).inflate(
										R.layout.busimage, null);
						imageView.setImageUrl(
								prinoRelBusDataResponse.contentInfo.photoList[i].imageurl,
								imageCache);
						imageView.setId(i);
						imageView.setOnClickListener(onClickImageListener);
						imageView.setLayoutParams(lpLayoutParams);
						linearLayout.addView(imageView);
					}
				}
			}
		}
	};

	/**
	 * 视频监听事件
	 */
	OnClickListener onClickVideoListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Entries whose videourl is the empty string are not played; any other value is passed
			// to VideoViewDemo under "path".
			if (!prinoRelBusDataResponse.contentInfo.videoList[v.getId()].videourl
					.equals("")) {
				// 开始播放视频

				Intent intent = new Intent();

				Bundle bundle = new Bundle();

				bundle.putString(
						"path",
						prinoRelBusDataResponse.contentInfo.videoList[v.getId()].videourl);

				intent.putExtras(bundle);
				intent.setClass(DinersReadyBus.this, VideoViewDemo.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * 返回按钮绑定事件
	 */
	OnClickListener onClickBackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// For example, arriving with backactivity 2 returns to SearchList, and an unknown
			// value such as 5 falls through to DinersReadyContent.
			if (mBackActivity == 1) {
				intent = new Intent(DinersReadyBus.this, Search.class);
			} else if (mBackActivity == 2) {
				intent = new Intent(DinersReadyBus.this, SearchList.class);
			} else if (mBackActivity == 3) {
				intent = new Intent(DinersReadyBus.this, MyBus.class);
			} else {
				intent = new Intent(DinersReadyBus.this,
						DinersReadyContent.class);
			}

			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			// finish() removes this screen after the target is started, so pressing back there
			// does not return here.
			finish();
		}
	};

	/**
	 * 地址按钮绑定事件
	 */
	OnClickListener onClickAddressListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The map screen needs the title, address and coordinates from the parsed reply, so
			// taps before the reply arrives do nothing.
			if (prinoRelBusDataResponse == null)	// 详情还没返回
				return;
			Intent intent = new Intent(DinersReadyBus.this, BusMap.class);
			intent.putExtra("infotitle",
					prinoRelBusDataResponse.contentInfo.title);
			intent.putExtra("address",
					prinoRelBusDataResponse.contentInfo.address);
			intent.putExtra("latitude",
					prinoRelBusDataResponse.contentInfo.latitude);
			intent.putExtra("longitude",
					prinoRelBusDataResponse.contentInfo.longitude);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	/**
	 * 电话按钮绑定事件
	 */
	OnClickListener onClickCallListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (prinoRelBusDataResponse == null)	// 详情还没返回
				return;
			// ACTION_CALL dials the number straight away rather than only opening the dialer,
			// building a "tel:" URI from the call field.
			Intent phoneIntent = new Intent("android.intent.action.CALL",

			Uri.parse("tel:"
					+ prinoRelBusDataResponse.contentInfo.call));

			// 启动

			startActivity(phoneIntent);
		}
	};

	/**
	 * 图片监听事件
	 */
	OnClickListener onClickImageListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DinersReadyBus.this, ShowImage.class);
			// The photo's URL is passed to ShowImage rather than its bitmap, with backactivity 1
			// as the screen to return to.
			intent.putExtra("bitmapURL",
					prinoRelBusDataResponse.contentInfo.photoList[v.getId()].imageurl);
			intent.putExtra("backactivity", 1);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(tag, "onDestroy++++++++++++++");
		// Recycling here frees the bitmaps held by this screen's cache once the activity is gone.
		resetImageCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause are each paired with the matching StatService call so page-visit
		// statistics are counted.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Recycles every cached bitmap, drops the cache reference and asks for a garbage collection;
	 * it does nothing when no detail reply has created a cache.
	 */
	public void resetImageCache() {
		if (imageCache != null) {
			Set<Map.Entry<String, Bitmap>> entries = imageCache.entrySet();
			Iterator<Map.Entry<String, Bitmap>> iter = entries.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				Bitmap val = entry.getValue();
				// Null entries and bitmaps that are already recycled are skipped, so only live
				// bitmaps are recycled.
				if (val != null && !val.isRecycled()) {
					val.recycle();
				}
			}
			// Setting the field to null makes a later call, or a listener that checks it, see that
			// no cache is left.
			imageCache = null;
			System.gc();
		}
	}
}
