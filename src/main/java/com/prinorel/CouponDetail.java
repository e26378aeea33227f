/*
 * Displays one coupon that arrives as the serializable extra "couponDatalist": its image, texts,
 * HTML content, phone number and address. Tapping the phone row places a call, and tapping the
 * address row opens a map with the coupon's coordinates. The get button either sends a user who is
 * not logged in to the login screen or requests the coupon with the stored OAuth tokens; the
 * handler then reports success or failure. The image cache is created in onCreate and its bitmaps
 * are recycled in onDestroy.
 */
package com.prinorel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.common.ImageCache;
import com.midevel.MyImageView;
import com.sydalor.CouponDatalist;
import com.sydalor.GetCouponResponse;

import java.util.Iterator;
import java.util.Map;

public class CouponDetail extends Activity {
	private static final String tag = "CouponDetail";
	TextView textViewTitle;
	TextView textViewCouponName;
	TextView textViewDate;
	TextView textViewPhone;
	TextView textViewAddress;
	TextView textViewScore;
	CouponDatalist couponDatalist;
	WebView webView;
	Button buttonBack;
	MyImageView myImageView;
	ImageCache imageCache;
	/**
	 * Read from the extra "backActivity", defaulting to 0; the value 1 makes the back button
	 * return to AssignBusCoupon instead of FrameActivity.
	 */
	int backActivity;
	LinearLayout linearLayoutPhone;
	LinearLayout linearLayoutAddress;
	Button buttonGet;
	
	View.OnClickListener onClickGetListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(GlobalParams.loginUserInfo == null) {
				Intent  intentTemp = new Intent(CouponDetail.this, Login.class);
				// Tells the login screen that it was opened from here, using value 1.
				intentTemp.putExtra("backActivity", 1);
		        startActivity(intentTemp);
		        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				GlobalUtils.GetJSONDate(handler, 1, 
						GlobalParams.getCouponURL(couponDatalist.id, 
								GlobalParams.loginUserInfo.oauth_token, 
								GlobalParams.loginUserInfo.oauth_token_secret));
			}
		}
	};
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				GetCouponResponse getCouponResponse = new GetCouponResponse();
				String responseJson = (String)msg.obj;
				GlobalUtils.convertSingleObject(getCouponResponse, responseJson);
				// Status 0 means the coupon was granted; any other status shows the server's
				// message and shakes the button.
				if(getCouponResponse.status == 0)
					Toast.makeText(CouponDetail.this, "领取成功！", Toast.LENGTH_SHORT).show();
				else {
					Toast.makeText(CouponDetail.this, getCouponResponse.message, Toast.LENGTH_SHORT).show();
					Animation shake = AnimationUtils.loadAnimation(CouponDetail.this, R.anim.shake);
					buttonGet.startAnimation(shake);
				}
				break;
			}
		}};
	
	View.OnClickListener onClickAddressListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CouponDetail.this, BusMap.class);
			intent.putExtra("infotitle", couponDatalist.username);
			intent.putExtra("address", couponDatalist.address);
			intent.putExtra("latitude",couponDatalist.latitude);
			intent.putExtra("longitude", couponDatalist.longitude);
			intent.putExtra("backIndex", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		
	};
	
	View.OnClickListener onClickPhoneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses the raw phone string, not the copy with an inserted line break that is shown on
			// screen.
			Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + couponDatalist.phone));
			startActivity(phoneIntent);
		}
	};
	
	View.OnClickListener onClickBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			if(backActivity == 1)
				intent = new Intent(CouponDetail.this, AssignBusCoupon.class);
			else
				intent = new Intent(CouponDetail.this, FrameActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			// The activity finishes after starting the target, so back navigation does not stack
			// detail screens.
			finish();
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		backActivity = getIntent().getIntExtra("backActivity", 0);
		couponDatalist = (CouponDatalist) getIntent().getSerializableExtra("couponDatalist");
		// Without the extra, no view is filled or wired and imageCache stays null, so
		// resetImageCache does nothing.
		if(couponDatalist != null) {
			imageCache = new ImageCache();
			myImageView = (MyImageView) findViewById(R.id.imageViewCoupon);
			myImageView.setImageUrl(couponDatalist.imageurl, imageCache);
			textViewTitle = (TextView) findViewById(R.id.textViewTitle);
			textViewTitle.setText(couponDatalist.username);
			textViewCouponName = (TextView) findViewById(R.id.textViewCouponName);
			textViewCouponName.setText(couponDatalist.title);
			textViewDate = (TextView)findViewById(R.id.textViewDate);
			textViewDate.setText(couponDatalist.expiretime);
			textViewScore = (TextView) findViewById(R.id.textViewScore);
			textViewScore.setText(couponDatalist.score);
			textViewPhone = (TextView) findViewById(R.id.textViewPhone);
			// A line break is inserted after the first dash only; for example, "0571-88888888" is
			// shown as "0571-" and "88888888" on two lines.
			StringBuffer stringBuffer = new StringBuffer(couponDatalist.phone);
			int index = stringBuffer.indexOf("-");
			if(index != -1) {
				stringBuffer.insert(index + 1, '\n');
			}
			textViewPhone.setText(stringBuffer.toString());
			textViewAddress = (TextView) findViewById(R.id.textViewAddress);
			textViewAddress.setText(couponDatalist.address);
			webView = (WebView) findViewById(R.id.webView1);
			// The HTML content is loaded with a null base URL, and caching is disabled for this
			// view.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.loadDataWithBaseURL(null, couponDatalist.content, "text/html", "utf-8", null);
			buttonBack = (Button) findViewById(R.id.buttonBack);
			buttonBack.setOnClickListener(onClickBackListener);
			linearLayoutPhone = (LinearLayout) findViewById(R.id.linearlayoutPhone);
			linearLayoutPhone.setOnClickListener(onClickPhoneListener);
			linearLayoutAddress = (LinearLayout) findViewById(R.id.linearlayoutAddress);
			linearLayoutAddress.setOnClickListener(onClickAddressListener);
			buttonGet = (Button) findViewById(R.id.buttonGet);
			buttonGet.setOnClickListener(onClickGetListener);
		}
	}
	
	/**
	 * Recycles every bitmap in the cache that is still live, then drops the cache, so a second
	 * call is a no-op.
	 */
	public void resetImageCache() {
		if(imageCache != null) {
			Iterator<Map.Entry<String, Bitmap>> iter = imageCache.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				Bitmap val = entry.getValue();
				if(val != null && !val.isRecycled())
					val.recycle();
			}
			imageCache = null;
			System.gc();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(tag, "onDestroy++++++++++++");
		resetImageCache();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
