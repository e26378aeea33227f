/*
 * Shows a paged grid of content for one fixed menu. The startup request loads the category list,
 * and handler message 1 finds the menu whose title matches the fixed string and calls
 * refreshGridView. That method requests page 1, and message 2 appends the results to contentLists
 * behind the adapter. Pulling the scroll view past the grid's bottom loads the page named by
 * nextpage in the same way. Grid taps and the menu button reach the host only through broadcasts,
 * and bRefreshGridView decides whether pausing and resuming recycle the images and reload from
 * page 1.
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
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.adapter.DinersReadyGridViewAdapter;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.common.LoadingDialog;
import com.midevel.MyGridView;
import com.midevel.MyScrollView;
import com.sydalor.ContentList;
import com.sydalor.PrinoRelDataResponse;
import com.sydalor.PrinoRelRecommendResponse;

import java.util.ArrayList;
import java.util.Arrays;

public class FatMum extends Activity {

	private static final String tag = "FatMum";
	/**
	 * Index into the chosen category's menuList, paired with nMenuIndex for the category; handler
	 * sets both together before refreshGridView reads them.
	 */
	int nCurBottomCheck;
	int nMenuIndex;
	PrinoRelRecommendResponse prinoRelRecommendResponse;
	PrinoRelDataResponse prinoRelDataResponse;
	ArrayList<ContentList> contentLists;
	MyGridView myGridView;
	/**
	 * A grid tap clears this so that the following onPause and onResume keep the loaded grid, and
	 * onResume then sets it back to true.
	 */
	boolean bRefreshGridView = true;
	/**
	 * True from the moment the loading footer appears until the next page arrives or the pull is
	 * abandoned, which blocks a second request.
	 */
	boolean bLoading;
	RelativeLayout loadinglayout;
	Dialog progressDialog;
	MyScrollView scrollView;
	DinersReadyGridViewAdapter dinersReadyGridViewAdapter;
	Button menuButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fat_mum);
		this.myGridView = (MyGridView) this.findViewById(R.id.gridView1);
		this.loadinglayout = (RelativeLayout) this
				.findViewById(R.id.RelativeLayout1);
		this.scrollView = (MyScrollView) this.findViewById(R.id.scrollView1);
		this.menuButton = (Button) this.findViewById(R.id.buttonmenu);
		this.bLoading = false;
		this.scrollView.setOnTouchListener(onTouchScrollViewListener);
		this.myGridView.setOnItemClickListener(onGridViewItemClickListener);
		this.menuButton.setOnClickListener(onClickMenuButtonListener);
		this.progressDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
		// The category request is sent after 500 ms and answered as message 1 on handler.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				progressDialog.show();
				GlobalUtils.GetJSONDate(handler, 1,
						GlobalParams.getDinersReadyRecommendURL(GlobalParams.clientID));

			}
		}, 500);
		// Both receivers stay registered for the activity's whole life and are unregistered in
		// onDestroy.
		this.registerReceiver(KillAllActivity, new IntentFilter("KillAllActivity"));
		this.registerReceiver(refreshMyImageViewBroadcastReceiver, new IntentFilter("refreshMyImageView"));
	}

	View.OnClickListener onClickMenuButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendBroadcast(new Intent("menulist"));
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				prinoRelRecommendResponse = new PrinoRelRecommendResponse();
				String jsonString = (String) msg.obj;

				GlobalUtils.convertSingleObject(prinoRelRecommendResponse,
						jsonString);
				// Every category and menu is scanned with no break, so each match refreshes the
				// grid and the last match wins. With no match the grid stays empty and no data
				// request is sent.
				for (int i = 0; i < prinoRelRecommendResponse.categoryList.length; i++) {
					for (int j = 0; j < prinoRelRecommendResponse.categoryList[i].menuList.length; j++) {
						if (prinoRelRecommendResponse.categoryList[i].menuList[j].title.equals("肥妈私房菜")) {
							nMenuIndex = i;
							nCurBottomCheck = j;
							refreshGridView();
						}
					}
				}
			} else if (msg.what == 2) {
				prinoRelDataResponse = new PrinoRelDataResponse();
				String jsonString = (String) msg.obj;

				GlobalUtils.convertSingleObject(prinoRelDataResponse,
						jsonString);
				// Message 2 serves both the first page and later pages, so it always appends; only
				// refreshGridView starts a fresh list.
				bLoading = false;
				loadinglayout.setVisibility(View.GONE);
				contentLists.addAll(Arrays
						.asList(prinoRelDataResponse.contentList));
				dinersReadyGridViewAdapter.notifyDataSetChanged();
				progressDialog.dismiss();
			}
		}
	};

	OnItemClickListener onGridViewItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i(tag, "OnItemClickListener+++position=" + position);

			// Set before broadcasting so that the onPause that follows leaves the images in place
			// and the next onResume skips the reload.
			bRefreshGridView = false;

			Intent intent  = new Intent("changeActivity");
			// position indexes contentLists directly, because it is the same list the adapter was
			// built on.
			intent.putExtra("activityIndex", 99);
			intent.putExtra("contentid", contentLists.get(position).id);
			sendBroadcast(intent);
		}
	};

	OnTouchListener onTouchScrollViewListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int X;
			int Y;

			// Nothing happens before the first data page has been parsed, because nextpage comes
			// from it.
			if (prinoRelDataResponse != null) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					X = scrollView.getScrollY();
					// The bottom counts as reached when scrollY >= grid height minus scroll view
					// height; a grid of 2000 in a view of 800 gives 1200. An empty nextpage means
					// there are no more pages.
					Y = myGridView.getHeight() - scrollView.getHeight();
					if (X >= Y && !bLoading
							&& !prinoRelDataResponse.nextpage.equals("")) {
						loadinglayout.setVisibility(View.VISIBLE);
						bLoading = true;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (bLoading) {
						X = scrollView.getScrollY();
						// On release the footer must also be at least half shown: with a 100 px
						// footer the threshold becomes 1250. Otherwise the pull is cancelled and
						// the footer hidden.
						Y = myGridView.getHeight() - scrollView.getHeight() + loadinglayout.getHeight()/2;
						if (X >= Y) {
							GlobalUtils.GetJSONDate(handler, 2,
									prinoRelDataResponse.nextpage);
						} else {
							bLoading = false;
							loadinglayout.setVisibility(View.GONE);
						}
					}

					// Each release starts polling to find where the scrolling finally stops.
					handlerTouch.sendMessageDelayed(handlerTouch.obtainMessage(
							touchEventId, scrollView), 50);
				}
			}
			// Returning false lets the scroll view go on handling these events and scrolling.
			return false;
		}

		private int lastY = 0;
		private int touchEventId = -9983761;

		// Polls the scroll position until it stops changing
		Handler handlerTouch = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Reads scrollY every 50 ms; two equal readings in a row count as stopped, and
				// handleStop then runs once with that position.
				if (msg.what == touchEventId) {
					if (lastY == scrollView.getScrollY()) {
						handleStop(scrollView);
					} else {
						lastY = scrollView.getScrollY();
						handlerTouch.sendMessageDelayed(handlerTouch
								.obtainMessage(touchEventId, scrollView), 50);
					}
				}
			}
		};

		// Hands the settled offset lastY to the adapter and redraws the grid.
		private void handleStop(final Object view) {

			if (dinersReadyGridViewAdapter != null) {
				dinersReadyGridViewAdapter.setCurScrollY(lastY);
				dinersReadyGridViewAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Starts over from page 1: a new list and adapter replace the old ones, and the old adapter's
	 * images are recycled first. It needs prinoRelRecommendResponse and both indices, so it must
	 * not run before message 1 has found the menu.
	 */
	public void refreshGridView() {
		contentLists = new ArrayList<ContentList>();
		if (this.dinersReadyGridViewAdapter != null)
			this.dinersReadyGridViewAdapter.resetImageCache();
		this.dinersReadyGridViewAdapter = new DinersReadyGridViewAdapter(
				this, contentLists);
		this.myGridView.setAdapter(this.dinersReadyGridViewAdapter);
		this.progressDialog.show();
		GlobalUtils
				.GetJSONDate(
						handler,
						2,
						GlobalParams
								.getDinersReadyDataURL(
										"1",
										prinoRelRecommendResponse.categoryList[nMenuIndex].id,
										prinoRelRecommendResponse.categoryList[nMenuIndex].menuList[nCurBottomCheck].id,
										GlobalParams.clientID));

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(tag, "onPause++++++++++++");
		StatService.onPause(this);
		// Images are kept when a grid tap led here, because the grid is not rebuilt on return.
		if (this.bRefreshGridView && this.dinersReadyGridViewAdapter != null)
			this.dinersReadyGridViewAdapter.resetImageCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(tag, "onResume++++++++++++");
		StatService.onResume(this);
		
		// An existing adapter means the menu was already found, so the reload has what it needs.
		// With the flag cleared, the reload is skipped once and the flag is restored.
		if (this.bRefreshGridView && this.dinersReadyGridViewAdapter != null)
			refreshGridView();
		if (!this.bRefreshGridView)
			this.bRefreshGridView = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(KillAllActivity);
		unregisterReceiver(refreshMyImageViewBroadcastReceiver);
		Log.i(tag, "onDestroy++++++++++++");
		if (this.dinersReadyGridViewAdapter != null)
			this.dinersReadyGridViewAdapter.resetImageCache();
	}

	BroadcastReceiver KillAllActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FatMum.this.finish();
		}
	};
	BroadcastReceiver refreshMyImageViewBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Invalidating makes the grid request all its views from the adapter again.
			if (dinersReadyGridViewAdapter != null)
				dinersReadyGridViewAdapter.notifyDataSetInvalidated();
		}
	};
}
