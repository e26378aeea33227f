/*
 * Shows one content item fetched from the server. After a short delay it requests JSON for the
 * "contentid" intent extra, and handler fills in the title, an HTML WebView and a column of video
 * thumbnails. The video header and thumbnails are added invisible, and myClient reveals them and
 * closes the loading dialog only once the page has finished loading. Thumbnail clicks open
 * VideoViewDemo with the chosen video URL and the bus button opens DinersReadyBus. onDestroy
 * recycles the bitmaps held in imageCache, which every thumbnail was given.
 */
package com.prinorel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.common.ImageCache;
import com.common.LoadingDialog;
import com.midevel.MyImageView;
import com.sydalor.PrinoRelContentDataResponse;
import com.vitamio.VideoViewDemo;

import java.util.Iterator;
import java.util.Map;

public class DinersReadyContent extends Activity {

	private static final String tag = "DinersReadyContent";
	TextView textViewTitle;
	WebView webView;
	boolean bRefreshContent = false;
	ImageCache imageCache;
	PrinoRelContentDataResponse prinoRelContentDataResponse;
	Button buttonBus;
	Button buttonBack;
	Dialog progressDialog;
	LinearLayout contentLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diners_ready_content);
		this.buttonBus = (Button) this.findViewById(R.id.buttonBus);
		this.buttonBack = (Button) this.findViewById(R.id.buttonBack);
		this.textViewTitle = (TextView) this
				.findViewById(R.id.textViewContentTitle);
		this.webView = (WebView) this.findViewById(R.id.webView1);
		// myClient is the only place that dismisses the loading dialog and makes the added views
		// visible, so the screen depends on it.
		this.webView.setWebViewClient(new myClient());
		this.contentLinearLayout = (LinearLayout) this
				.findViewById(R.id.contentLinearLayout);
		this.buttonBack.setOnClickListener(this.onClickListenerBackButton);
		this.buttonBus.setOnClickListener(this.onClickListenerBus);
		bRefreshContent = false;
		Log.i(tag, "onCreate++++++++++++");

		this.progressDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		// Showing the dialog and sending the request are deferred 500 ms; the JSON string comes
		// back to handler as message what 1.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				progressDialog.show();
				GlobalUtils.GetJSONDate(handler, 1, GlobalParams
						.getDinersReadyContentURL(getIntent().getStringExtra(
								"contentid"), GlobalParams.clientID));

			}
		}, 500);
	}

	/**
	 * Every field of the parsed response is read without checks, so contentInfo and videoList must
	 * be present after conversion.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				prinoRelContentDataResponse = new PrinoRelContentDataResponse();
				String jsonString = (String) msg.obj;

				GlobalUtils.convertSingleObject(prinoRelContentDataResponse,
						jsonString);

				// A busid of 0 means there is no bus, and the button keeps its layout visibility;
				// otherwise onClickListenerBus sends the id as a string, e.g. 12 becomes "12".
				if (prinoRelContentDataResponse.contentInfo.busid != 0) {
					buttonBus.setVisibility(View.VISIBLE);
				}

				imageCache = new ImageCache();
				textViewTitle
						.setText(prinoRelContentDataResponse.contentInfo.title);
				webView.getSettings().setCacheMode(
						WebSettings.LOAD_NO_CACHE);
				webView.loadDataWithBaseURL(null,
						prinoRelContentDataResponse.contentInfo.content,
						"text/html", "utf-8", null);

				// The header exists only when there is at least one video, so an empty list leaves
				// the layout unchanged.
				if (prinoRelContentDataResponse.contentInfo.videoList.length > 0) {
					TextView textViewTitleTextView = new TextView(
							DinersReadyContent.this);
					textViewTitleTextView.setText("  精彩视频，点击观看：");
					textViewTitleTextView.setTextColor(Color.RED);
					textViewTitleTextView.setTextSize(25);
					textViewTitleTextView.setVisibility(View.INVISIBLE);
					contentLinearLayout.addView(textViewTitleTextView);
				}
				for (int i = 0; i < prinoRelContentDataResponse.contentInfo.videoList.length; i++) {
					FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(
							DinersReadyContent.this).inflate(
							R.layout.contentimageview, null);
					MyImageView imageView = (MyImageView) frameLayout
							.findViewById(R.id.imageViewVideo);
					imageView
							.setImageUrl(
									prinoRelContentDataResponse.contentInfo.videoList[i].image,
									imageCache);
					// The view id is the index into videoList, read back on click
					imageView.setId(i);
					imageView.setOnClickListener(onClickListenerPlay);
					frameLayout.setVisibility(View.INVISIBLE);
					// Inserting at 2 + i keeps the thumbnails in list order directly after the
					// first two children: the first goes to index 2 and the second to 3. addView
					// needs the layout to already hold at least 2 + i children at that point.
					contentLinearLayout.addView(frameLayout,
							(2 + i));
				}
			}
		}

	};

	/**
	 * Does nothing until the response has arrived; an empty url shows a toast instead of launching
	 * the player.
	 */
	View.OnClickListener onClickListenerPlay = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (prinoRelContentDataResponse != null) {
				if (prinoRelContentDataResponse.contentInfo.videoList[v
						.getId()].url.equals("")) {
					Toast.makeText(DinersReadyContent.this, "视频格式错误！",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(); 
					Bundle bd = new Bundle();
					bd.putString("path", prinoRelContentDataResponse.contentInfo.videoList[v
             						.getId()].url); 
					intent.putExtras(bd); 
					intent.setClass(DinersReadyContent.this, VideoViewDemo.class); 
					startActivity(intent); 
				}
			}
		}
	};

	/**
	 * Recycles each non-null bitmap that is not yet recycled, then drops the cache, so a second
	 * call does nothing.
	 */
	public void resetImageCache() {
		if (this.imageCache != null) {
			Iterator<Map.Entry<String, Bitmap>> iter = this.imageCache
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				Bitmap val = entry.getValue();
				if (val != null && !val.isRecycled()) {
					val.recycle();
				}
			}
			this.imageCache = null;
			System.gc();
		}
	}

	/**
	 * Goes to FrameActivity explicitly and finishes, so this screen is not left on the back stack.
	 */
	View.OnClickListener onClickListenerBackButton = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bRefreshContent = true;
			Intent intent  = new Intent(DinersReadyContent.this, FrameActivity.class);
			startActivity(intent);
			// 关闭退出，打开进入
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			finish();
		}
	};

	/**
	 * Unlike the back button, this does not finish the activity, so it stays beneath
	 * DinersReadyBus.
	 */
	View.OnClickListener onClickListenerBus = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bRefreshContent = false;
			Intent intent = new Intent(DinersReadyContent.this,
					DinersReadyBus.class);
			intent.putExtra("busid", String
					.valueOf(prinoRelContentDataResponse.contentInfo.busid));
			startActivity(intent);
			// 关闭退出，打开进入
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		Log.i(tag, "onResume++++++++++++");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		Log.i(tag, "onPause++++++++++++");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(tag, "onDestroy++++++++++++");
		resetImageCache();
	}

	public class myClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.i(tag, "onPageFinished-------------");
			// Waits 200 ms after the page finishes. The loop starts at 1, so child 0 keeps its
			// layout visibility while every later child, including the header and thumbnails,
			// becomes visible.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					progressDialog.dismiss();
					for(int i = 1; i<contentLinearLayout.getChildCount(); i++)
					{
						contentLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
					}
				}
			}, 200);
		}

	}
}
