/*
 * Shows a scrolling grid of coupons that is filled page by page from a JSON service. onResume
 * rebuilds the list and adapter and requests the first page, and the handler appends each parsed
 * page to the shared couponDataLists. The scroll view's touch listener turns a drag past the
 * bottom of the grid, followed by a release, into a request for the page named by
 * couponResponse.nextpage. Clicks navigate by broadcasting "changeActivity" and first clear
 * bRefreshGridView, so the following onPause/onResume pair keeps the loaded data instead of
 * dropping and reloading it.
 */
package com.prinorel;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.adapter.CouponGridViewAdapter;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.common.LoadingDialog;
import com.midevel.MyGridView;
import com.midevel.MyScrollView;
import com.sydalor.CouponDatalist;
import com.sydalor.CouponResponse;

import java.util.ArrayList;
import java.util.Arrays;

public class Coupon extends Activity {
	private static final String tag = "Coupon";
	/**
	 * True from the moment a drag reaches the bottom until the page reply arrives or the release
	 * falls short, so one gesture triggers at most one request.
	 */
	boolean bLoading;
	/**
	 * When true, onPause discards the data and onResume reloads from the first page; navigation
	 * clicks clear it to keep the current list across the round trip.
	 */
	boolean bRefreshGridView;
	RelativeLayout loadinglayout;
	MyScrollView scrollView;
	MyGridView myGridView;
	/**
	 * Set to null in onPause; the handler treats null as the signal to drop late replies.
	 */
	ArrayList<CouponDatalist> couponDataLists = null;
	CouponResponse couponResponse;
	CouponGridViewAdapter couponGridViewAdapter = null;
	Button menuButton;
	Button myCouponButton;
	Dialog progressDialog;
	
	/**
	 * A user who is not logged in is sent to activity index 96, and a logged-in user to index 91.
	 */
	View.OnClickListener onClickMyCouponListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			bRefreshGridView = false;
			if(GlobalParams.loginUserInfo == null) {
				Intent intent = new Intent("changeActivity");
				intent.putExtra("activityIndex", 96);
				sendBroadcast(intent);
			} else {
				Intent intent = new Intent("changeActivity");
				intent.putExtra("activityIndex", 91);
				sendBroadcast(intent);
			}
		}
	};
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				if(couponDataLists == null)	// onPause后到达的回复不要
					break;
				// Each reply replaces couponResponse, so nextpage always refers to the page after
				// the most recently received one.
				couponResponse = new CouponResponse();
				String responseJson = (String)msg.obj;
				GlobalUtils.convertSingleObject(couponResponse, responseJson);
				// Pages are appended, so the grid accumulates entries in the order the replies
				// arrive.
				couponDataLists.addAll(Arrays.asList(couponResponse.dataList));
				bLoading = false;
				loadinglayout.setVisibility(View.GONE);
				couponGridViewAdapter.notifyDataSetChanged();
				progressDialog.dismiss();
				break;
			}
		}};
	
	AdapterView.OnItemClickListener onGridViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i(tag, "OnItemClickListener+++position=" + position);
			bRefreshGridView = false;
			Intent intent = new Intent("changeActivity");
			intent.putExtra("activityIndex", 93);
			// The position indexes couponDataLists directly, because the adapter was built over
			// this same list.
			intent.putExtra("couponDatalist", couponDataLists.get(position));
			sendBroadcast(intent);
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		menuButton = (Button) findViewById(R.id.buttonmenu);
		menuButton.setOnClickListener(onClickMenuButtonListener);
		
		myCouponButton = (Button) findViewById(R.id.buttonBus);
		myCouponButton.setOnClickListener(onClickMyCouponListener);
		
		myGridView = (MyGridView) findViewById(R.id.gridView1);
		loadinglayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		scrollView = (MyScrollView) findViewById(R.id.scrollView1);
		scrollView.setOnTouchListener(onTouchScrollViewListener);
		myGridView.setOnItemClickListener(onGridViewItemClickListener);
		bLoading = false;
		bRefreshGridView = true;
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(refreshMyImageViewBroadcastReceiver, new IntentFilter(
				"refreshMyImageView"));
		
		progressDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
	}
	
	View.OnClickListener onClickMenuButtonListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			sendBroadcast(new Intent("menulist"));
		}
	};
	
	View.OnTouchListener onTouchScrollViewListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Paging is inert until the first reply has been parsed into couponResponse.
			if(couponResponse != null) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					int X = scrollView.getScrollY();
					// Y is the scroll offset at which the grid's bottom edge is reached; for
					// example, a 2000-pixel grid in an 800-pixel scroll view gives 1200. An empty
					// nextpage means there are no further pages.
					int Y = myGridView.getHeight() - scrollView.getHeight();
					if ((X >= Y) && !bLoading && !couponResponse.nextpage.equals("")) {
						loadinglayout.setVisibility(View.VISIBLE);
						bLoading = true;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (bLoading) {
						int X = scrollView.getScrollY();
						// Releasing requires scrolling half the loading bar further; with the
						// numbers above and a 100-pixel bar, the threshold is 1250, otherwise the
						// bar is hidden again.
						int Y = myGridView.getHeight() - scrollView.getHeight() + (loadinglayout.getHeight() / 2);
						if (X >= Y) {
							GlobalUtils.GetJSONDate(handler, 1, couponResponse.nextpage);
						} else {
							bLoading = false;
							loadinglayout.setVisibility(View.GONE);
						}
					}
				}
			}
			// Returning false leaves the event to the scroll view, so normal scrolling still
			// works.
			return false;
		}
	};
	
	/**
	 * 刷新myImageView的广播监听器
	 */
	BroadcastReceiver refreshMyImageViewBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(couponGridViewAdapter != null)
				couponGridViewAdapter.notifyDataSetInvalidated();
		}
	};
	
	/**
	 * Starts from an empty list and a new adapter and frees the old adapter's bitmaps first; the
	 * progress dialog is dismissed by the handler once the first page arrives.
	 */
	public void refreshGridView() {
		couponDataLists = new ArrayList<CouponDatalist>();
		if(couponGridViewAdapter != null)
			couponGridViewAdapter.resetImageCache();
		couponGridViewAdapter = new CouponGridViewAdapter(this, couponDataLists);
		myGridView.setAdapter(couponGridViewAdapter);
		progressDialog.show();
		GlobalUtils.GetJSONDate(handler, 1, "http://coupons.example/index.php?app=api&mod=coupon&act=data");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		Log.i(tag, "onPause++++++++++++");
		// Only a pause that was not caused by a navigation click drops the data, and only if the
		// list was ever built.
		if(bRefreshGridView) {
			if(couponGridViewAdapter != null) {
				if(couponDataLists != null)
					couponDataLists.clear();
				couponDataLists = null;
				couponResponse = null;
				couponGridViewAdapter.resetImageCache();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		Log.i(tag, "onResume++++++++++++");
		if(bRefreshGridView){
			refreshGridView();
		}
		// Re-arms the flag after a navigation return, so the next ordinary pause and resume reload
		// the list.
		if(!bRefreshGridView)
			bRefreshGridView = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshMyImageViewBroadcastReceiver);
		if(couponGridViewAdapter != null)
			couponGridViewAdapter.resetImageCache();
		Log.i(tag, "onDestroy++++++++++++");
	}
}
