/*
 * Shows a paged grid of coupons for one bus, whose id arrives as the "busid" extra. Each onResume
 * normally rebuilds the list and adapter and requests the first page. Replies come back through
 * the handler with code 1, are parsed into a CouponResponse and appended, and that response's
 * nextpage drives pull-to-load-more in the scroll view's touch listener. Tapping a coupon opens
 * its detail screen and sets bRefreshGridView false, so the next pause and resume keep the loaded
 * data instead of clearing and refetching it. A broadcast with action "refreshMyImageView" makes
 * the grid redraw.
 */
package com.prinorel;

import android.app.Activity;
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
import com.midevel.MyGridView;
import com.midevel.MyScrollView;
import com.sydalor.CouponDatalist;
import com.sydalor.CouponResponse;

import java.util.ArrayList;
import java.util.Arrays;

public class AssignBusCoupon extends Activity {
	private static final String tag = "AssignBusCoupon";
	/**
	 * True while the loading row is shown. It is set on a drag past the bottom and cleared when a
	 * page arrives or the release falls short, so a second drag cannot show the row again while a
	 * request is pending.
	 */
	boolean bLoading;
	/**
	 * Controls whether onPause clears data and onResume reloads it; it is false only between a
	 * grid tap and the next onResume.
	 */
	boolean bRefreshGridView;

	
	ArrayList<CouponDatalist> couponDataLists =null;
	MyGridView myGridView;
	MyScrollView scrollView;
	RelativeLayout loadinglayout;
	/**
	 * Latest parsed reply, whose nextpage is the URL of the following page; null means no page has
	 * arrived yet or onPause dropped it.
	 */
	CouponResponse couponResponse;
	CouponGridViewAdapter couponGridViewAdapter = null;
	
	Button menuButton;
	
	String busID;
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 1 && couponDataLists != null) {	// onPause后到达的回复不要
				// A fresh response object for each reply, so nextpage always belongs to the most
				// recent page.
				couponResponse = new CouponResponse();
				
				String jsonString = (String)msg.obj;
				
				GlobalUtils.convertSingleObject(couponResponse, jsonString);

				// Appends rather than replaces, so pages accumulate in the same list the adapter
				// was built with.
				couponDataLists.addAll(Arrays.asList(couponResponse.dataList));
				bLoading = false;
				loadinglayout.setVisibility(View.GONE);
				couponGridViewAdapter.notifyDataSetChanged();
			}
		}
	};
    AdapterView.OnItemClickListener onGridViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i("AssignBusCoupon", "OnItemClickListener+++position="+position);
			// Keeps the list across the detail screen: onPause skips clearing and onResume skips
			// reloading once, then restores the flag.
			bRefreshGridView = false;
			
			Intent intentTemp = new Intent(AssignBusCoupon.this,
					CouponDetail.class);
			
			// The position indexes couponDataLists directly, the list bound to the grid's adapter.
			intentTemp.putExtra("couponDatalist", couponDataLists.get(position));
			intentTemp.putExtra("backActivity", 1);
			startActivity(intentTemp);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	};
	
	// Pull-to-load-more: dragging past the bottom shows the loading row, releasing far enough fetches the next page
	View.OnTouchListener onTouchScrollViewListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Before the first page arrives, or after onPause, there is no nextpage to fetch, so
			// touches are ignored.
			if (couponResponse == null)
				return false;
			
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            	int X = scrollView.getScrollY();
            	// Y is the largest scroll offset, where the grid's bottom meets the view's bottom;
            	// for example a 1500px grid in an 800px view gives 700.
            	int Y = myGridView.getHeight() - scrollView.getHeight();
            	if ( X >= Y) {
            		// An empty nextpage means the last page is loaded, so the loading row is not
            		// shown.
            		if (bLoading == false && !couponResponse.nextpage.equals("")) {
    					loadinglayout.setVisibility(View.VISIBLE);
    					bLoading = true;
    				}
            	}

            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
            	if (bLoading == true) {
            		int X = scrollView.getScrollY();
                	// The release threshold is half the loading row further down. With a 100px
                	// row, the example above needs scrollY of at least 750 to fetch; anything less
                	// hides the row and resets bLoading.
                	int Y = myGridView.getHeight() - scrollView.getHeight() + 
                			loadinglayout.getHeight()/2;
                	if ( X >= Y) {
                		GlobalUtils.GetJSONDate(handler, 1,
								couponResponse.nextpage);
                	}
                	else {
                		bLoading = false;
    					loadinglayout.setVisibility(View.GONE);
                	}
            	}
			}
			// Returning false leaves the event to the scroll view, so normal scrolling still
			// works.
			return false;
		}
	};
	
	BroadcastReceiver refreshMyImageViewBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// The adapter is null until the first onResume, but the receiver is already registered
			// from onCreate.
			if (couponGridViewAdapter != null)
				couponGridViewAdapter.notifyDataSetInvalidated();

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assign_bus_coupon);
		
		menuButton = (Button)findViewById(R.id.buttonBack);
		menuButton.setOnClickListener(onClickBackListener);
		
		myGridView = (MyGridView) findViewById(R.id.gridView1);
		loadinglayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		scrollView = (MyScrollView) findViewById(R.id.scrollView1);
		scrollView.setOnTouchListener(onTouchScrollViewListener);
		
		myGridView.setOnItemClickListener(onGridViewItemClickListener);
		
		bLoading = false;
		bRefreshGridView = true;

		Intent intentTemp = getIntent();
		busID = intentTemp.getStringExtra("busid");

		// Registered here and unregistered in onDestroy, so the pair spans the activity's whole
		// lifetime.
		registerReceiver(refreshMyImageViewBroadcastReceiver,
				new IntentFilter("refreshMyImageView"));
	}


	
	View.OnClickListener onClickBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AssignBusCoupon.this, DinersReadyBus.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			AssignBusCoupon.this.finish();
		}
	};
	
	public void refreshGridView()
	{
		// The new empty list must exist before the request goes out, because the handler drops
		// replies while it is null.
		couponDataLists = new ArrayList<CouponDatalist>();
		if (couponGridViewAdapter != null)
			couponGridViewAdapter.resetImageCache();
		couponGridViewAdapter = new CouponGridViewAdapter(this,couponDataLists);
		myGridView.setAdapter(couponGridViewAdapter);
		GlobalUtils.GetJSONDate(handler, 1, GlobalParams
				.getAssignBusCoupon(busID));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		

		Log.i("AssignBusCoupon","onPause++++++++++++");
		
		// Skipped when a grid tap set the flag false, so the loaded pages survive the trip to the
		// detail screen.
		if (bRefreshGridView == true) {
			if (couponGridViewAdapter != null) {
				if (couponDataLists != null)
					couponDataLists.clear();

				// With the list and response null, late replies and touches do nothing until
				// onResume calls refreshGridView.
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

		Log.i("AssignBusCoupon","onResume++++++++++++");
		// This also runs on first start, since onCreate sets the flag true; it is where the first
		// page is requested.
		if (bRefreshGridView == true) {
			refreshGridView();
		}
		// Re-arms the flag after a return from the detail screen, so the next pause clears again.
		if (bRefreshGridView == false) {
			bRefreshGridView = true;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshMyImageViewBroadcastReceiver);

		if (couponGridViewAdapter != null)
			couponGridViewAdapter.resetImageCache();
		
		Log.i("AssignBusCoupon","onDestroy++++++++++++");
	}
}
