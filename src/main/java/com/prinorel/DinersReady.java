/*
 * Shows a recommendation carousel (a ViewPager with radio-button dots) above a grid of content for
 * a chosen category and menu tab, with more pages loaded by pulling the grid past its bottom. Half
 * a second after creation it requests the recommendation JSON under what 1. The shared handler
 * then builds the pager, the dots and the tab strip for category 0, and that triggers the first
 * grid request. Grid replies arrive under the current gridWhat and are appended to contentLists. A
 * Timer posts what 99 to the same handler every five seconds to move the pager back and forth.
 */
package com.prinorel;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.DinersReadyGridViewAdapter;
import com.adapter.DinersReadyViewPagerAdapter;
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
import java.util.Timer;
import java.util.TimerTask;

public class DinersReady extends Activity {
	private final static String tag = "DinersReady";
	MyScrollView scrollView;
	MyGridView myGridView;
	DinersReadyViewPagerAdapter dinersReadyViewPagerAdapter;
	DinersReadyGridViewAdapter dinersReadyGridViewAdapter;
	Dialog progressDialog;

	TextView reconmmendTextView = null;
	RadioGroup radioGroup = null;
	ViewPager viewPager = null;
	Timer timer = null;
	Button menuButton = null;
	RelativeLayout loadinglayout = null;
	Button popButton = null;

	/**
	 * When true, the automatic pager advance moves backward; it flips at either end of the pages.
	 */
	boolean bTimerOrder = false;
	/**
	 * True while the user drags or the pager settles; timer ticks skip the automatic advance then.
	 */
	boolean bViewPagerSliding = false;

	/**
	 * Set to false when an item is opened, so the next onPause keeps the image cache and the next
	 * onResume skips one grid reload.
	 */
	boolean bRefreshGridView = true;

	LinearLayout linearLayoutBottom = null;

	Button pwTopButton = null;
	Button pwBottomButton = null;
	/**
	 * Index of the selected bottom tab; it equals both the child index in linearLayoutBottom and
	 * the view id given in refreshBottom.
	 */
	int nCurBottomCheck = 0;
	PopupWindow popupWindow;

	ArrayList<ContentList> contentLists;
	MyTimerTask timerTask;

	/**
	 * Starts at -1 so the first refreshBottom(0) always builds the tab strip.
	 */
	int nMenuIndex = -1;
	/**
	 * True from the moment the loading bar is shown at the bottom until the next grid reply
	 * arrives.
	 */
	boolean bLoading;
	/**
	 * Next-page requests reuse the current value without incrementing, so their replies still
	 * match. Counting up from 100 never reaches 1 or 99, which are the other message codes.
	 */
	int gridWhat = 100;	// 表格回复的what，每次刷新换一个：旧分类迟到的回复不要

	PrinoRelRecommendResponse prinoRelRecommendResponse = null;
	PrinoRelDataResponse prinoRelDataResponse = null;

	/**
	 * Cached lazily in handleStop and subtracted from the scroll offset so the grid adapter gets a
	 * Y relative to the grid's top.
	 */
	int viewPagerHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diners_ready);

		initFindViewByID();
		initGridView();
		initPopUpWindow();
		initAllListener();

		registerReceiver(KillAllActivity, new IntentFilter("KillAllActivity"));
		registerReceiver(refreshMyImageViewBroadcastReceiver, new IntentFilter(
				"refreshMyImageView"));
		progressDialog = LoadingDialog.createLoadingDialog(this, "加载中...");

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (isFinishing())	// 半秒内已关闭
					return;
				progressDialog.show();
				GlobalUtils.GetJSONDate(
						handler,
						1,
						GlobalParams.getDinersReadyRecommendURL(GlobalParams.clientID));

			}
		}, 500);

		Log.i(tag, "onCreate++++++++++++");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		stopTimer();
		if (scrollView != null) {
			scrollView.smoothScrollTo(0, scrollView.getScrollY());
		}
		Log.i(tag, "onPause++++++++++++");
		// The image cache is freed on leaving, except when leaving to open an item, when the grid
		// is kept as it is.
		if (bRefreshGridView && dinersReadyGridViewAdapter != null) {
			dinersReadyGridViewAdapter.resetImageCache();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		startTimer();
		Log.i(tag, "onResume++++++++++++");
		// The adapter exists only after the first category has loaded, so this refetches page one
		// of the current tab.
		if (bRefreshGridView && dinersReadyGridViewAdapter != null) {
			refreshGridView();
		}

		if (!bRefreshGridView) {
			bRefreshGridView = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(KillAllActivity);
		unregisterReceiver(refreshMyImageViewBroadcastReceiver);
		Log.i(tag, "onDestroy++++++++++++");
		progressDialog.dismiss();
		if (dinersReadyGridViewAdapter != null) {
			dinersReadyGridViewAdapter.resetImageCache();
		}
	}

	public void initFindViewByID() {
		myGridView = (MyGridView) findViewById(R.id.gridView1);
		menuButton = (Button) findViewById(R.id.buttonmenu);
		popButton = (Button) findViewById(R.id.buttonPopup);
		viewPager = (ViewPager) findViewById(R.id.viewpageGallery);
		loadinglayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		scrollView = (MyScrollView) findViewById(R.id.scrollView1);
		reconmmendTextView = (TextView) findViewById(R.id.textViewRecommend);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		linearLayoutBottom = (LinearLayout) findViewById(R.id.linearlayoutbottom);

	}

	public void initGridView() {

		bLoading = false;

	}

	/**
	 * Must run after initPopUpWindow, because pwTopButton and pwBottomButton are only found there.
	 */
	public void initAllListener() {
		menuButton.setOnClickListener(onClickMenuButtonListener);
		popButton.setOnClickListener(onClickPopUpListener);
		scrollView.setOnTouchListener(onTouchScrollViewListener);
		myGridView.setOnItemClickListener(onGridViewItemClickListener);
		pwTopButton.setOnClickListener(onClickPopWindowListener);
		pwBottomButton.setOnClickListener(onClickPopWindowListener);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	public void initPopUpWindow() {
		View pwView = LayoutInflater.from(this).inflate(R.layout.popupitem,
				null);
		popupWindow = new PopupWindow(pwView,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so that outside touches can dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		pwTopButton = (Button) pwView.findViewById(R.id.buttonP1);
		pwBottomButton = (Button) pwView.findViewById(R.id.buttonP2);
	}

	OnClickListener onClickBottomListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Clicking the tab that is already selected does nothing. Otherwise the indicator,
			// child 0 of each tab frame, moves to the clicked tab and the grid reloads for that
			// menu.
			if (nCurBottomCheck != v.getId()) {
				((FrameLayout) linearLayoutBottom
						.getChildAt(nCurBottomCheck)).getChildAt(0)
						.setVisibility(View.INVISIBLE);
				nCurBottomCheck = v.getId();
				((FrameLayout) linearLayoutBottom
						.getChildAt(nCurBottomCheck)).getChildAt(0)
						.setVisibility(View.VISIBLE);

				refreshGridView();

			}

		}
	};

	OnClickListener onClickPopWindowListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The top popup button selects category 0 and the bottom one category 1.
			if (v.getId() == R.id.buttonP1) {
				refreshBottom(0);
			} else if (v.getId() == R.id.buttonP2) {
				refreshBottom(1);
			}
		}
	};

	BroadcastReceiver refreshMyImageViewBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "refreshMyImageView"
			if (dinersReadyGridViewAdapter != null) {
				dinersReadyGridViewAdapter.notifyDataSetInvalidated();
			}
			if (dinersReadyViewPagerAdapter != null) {
				dinersReadyViewPagerAdapter.upDateMyImageView();
			}

		}
	};

	/**
	 * Rebuilds the tab strip only when the category changes; choosing the same category just
	 * closes the popup.
	 */
	public void refreshBottom(int menuIndex) {

		if (nMenuIndex != menuIndex) {
			nMenuIndex = menuIndex;
			linearLayoutBottom.removeAllViews();

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					linearLayoutBottom.getHeight());
			// Uses menuIndex directly as an index into categoryList, so the category must exist in
			// the parsed response.
			for (int j = 0; j < prinoRelRecommendResponse.categoryList[menuIndex].menuList.length; j++) {
				FrameLayout frameLayout = (FrameLayout) LayoutInflater
						.from(this).inflate(R.layout.radiobuttonbottom, null);
				frameLayout.setLayoutParams(layoutParams);
				// The id is the tab's index, which onClickBottomListener reads back as the new
				// selection.
				frameLayout.setId(j);
				TextView textView = (TextView) frameLayout
						.findViewById(R.id.textView1);
				textView.setText(prinoRelRecommendResponse.categoryList[menuIndex].menuList[j].title);

				// Measuring with a zero (unspecified) spec gives the text's natural width. The
				// indicator image is 30 px wider, for example 120 px for a 90 px title.
				textView.measure(0, 0);
				int tvWidth = textView.getMeasuredWidth();
				FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
						tvWidth + 30, FrameLayout.LayoutParams.WRAP_CONTENT);
				layoutParams2.gravity = Gravity.CENTER;

				ImageView imageView = (ImageView) frameLayout
						.findViewById(R.id.imageView1);
				imageView.setLayoutParams(layoutParams2);
				frameLayout.setOnClickListener(onClickBottomListener);
				linearLayoutBottom.addView(frameLayout);
			}

			// Selects the first tab; this needs at least one menu entry, since child 0 is
			// dereferenced.
			nCurBottomCheck = 0;
			((FrameLayout) linearLayoutBottom.getChildAt(nCurBottomCheck))
					.getChildAt(0).setVisibility(View.VISIBLE);

			popButton.setText(prinoRelRecommendResponse.categoryList[menuIndex].title);
			popupWindow.dismiss();

			refreshGridView();
		} else {
			popupWindow.dismiss();
		}

	}

	public void refreshGridView() {

		// A fresh list and adapter clear the previous category's items before the new page one
		// arrives.
		contentLists = new ArrayList<ContentList>();
		if (dinersReadyGridViewAdapter != null) {
			dinersReadyGridViewAdapter.resetImageCache();
		}
		dinersReadyGridViewAdapter = new DinersReadyGridViewAdapter(this,
				contentLists);
		myGridView.setAdapter(dinersReadyGridViewAdapter);

		progressDialog.show();
		// Incrementing gridWhat first makes replies still in flight for the previous selection
		// carry an older what, so the handler ignores them.
		GlobalUtils.GetJSONDate(
				handler,
				++gridWhat,
				GlobalParams.getDinersReadyDataURL(
						"1",
						prinoRelRecommendResponse.categoryList[nMenuIndex].id,
						prinoRelRecommendResponse.categoryList[nMenuIndex].menuList[nCurBottomCheck].id,
						GlobalParams.clientID));

	}

	OnClickListener onClickViewPagerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i(tag, "onClickViewPagerListener index==" + v.getId());
			// Keeps the grid and its images when returning from the opened item.
			bRefreshGridView = false;
			Intent intent = new Intent("changeActivity");
			intent.putExtra("activityIndex", 99);
			// Relies on each page view's id being its index in recommendList.
			intent.putExtra("contentid",
					prinoRelRecommendResponse.recommendList[v.getId()].contentid);
			sendBroadcast(intent);

		}
	};

	OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
				bViewPagerSliding = false;
			} else {
				bViewPagerSliding = true;
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			reconmmendTextView.setText(prinoRelRecommendResponse.recommendList[index].title);

			// The dots were given ids 0 to n-1, so checking the page index lights the matching
			// dot.
			radioGroup.check(index);

		}
	};

	OnTouchListener onTouchScrollViewListener = new OnTouchListener() {
		private int lastY = 0;
		private int touchEventId = -9983761;
		// After a finger lift it polls every 50 ms; once two polls in a row see the same scrollY,
		// the scroll has stopped. For example, 800 then 950 then 950 calls handleStop on the third
		// poll.
		Handler handlerTouch = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == touchEventId) {

					if (lastY == scrollView.getScrollY()) {
						handleStop(scrollView);

					} else {
						lastY = scrollView.getScrollY();
						handlerTouch.sendMessageDelayed(
								handlerTouch.obtainMessage(touchEventId,
										scrollView), 50);
					}
				}
			}
		};

		private void handleStop(Object view) {

			if (dinersReadyGridViewAdapter != null) {
				if (viewPagerHeight == 0 && viewPager != null) {
					viewPagerHeight = viewPager.getHeight();
				}

				// Passes a grid-relative offset, for example lastY 900 minus a 300 px pager gives
				// 600.
				dinersReadyGridViewAdapter.setCurScrollY(lastY - viewPagerHeight);
				dinersReadyGridViewAdapter
						.notifyDataSetChanged();
			}

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches are only examined once a grid page has been parsed, because nextpage comes
			// from that reply.
			if (prinoRelDataResponse != null) {

				if (event.getAction() == MotionEvent.ACTION_MOVE) {

					int scrollOffset = scrollView.getScrollY();
					// This is the largest scroll offset. With a 2000 px grid, a 300 px pager and a
					// 1000 px viewport it is 1300, so the loading bar appears once the content is
					// scrolled to its end.
					int loadOffset = myGridView.getHeight()
							+ viewPager.getHeight() - scrollView.getHeight();
					if (scrollOffset >= loadOffset) {
						// An empty nextpage means there are no more pages, or the request has
						// already been sent.
						if (!bLoading && !prinoRelDataResponse.nextpage.equals("")) {
							loadinglayout.setVisibility(View.VISIBLE);
							bLoading = true;
						}

					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					// nextpage为空时已在加载
					if (bLoading && !prinoRelDataResponse.nextpage.equals("")) {
						int scrollOffset = scrollView.getScrollY();
						// On release the user must have pulled at least half the loading bar into
						// view, for example 1300 + 80 / 2 = 1340; otherwise the bar is hidden
						// again.
						int loadOffset = myGridView.getHeight()
								+ viewPager.getHeight()
								- scrollView.getHeight()
								+ loadinglayout.getHeight() / 2;
						if (scrollOffset >= loadOffset) {
							// Reuses gridWhat so the reply is appended to the current list.
							GlobalUtils.GetJSONDate(handler, gridWhat,
									prinoRelDataResponse.nextpage);
							// Clearing it blocks a second request for the same page until the
							// reply brings a new nextpage.
							prinoRelDataResponse.nextpage = "";

						} else {
							bLoading = false;
							loadinglayout.setVisibility(View.GONE);
						}
					}

					// Every release starts the stop-detection polling, whether or not a page was
					// requested.
					handlerTouch
							.sendMessageDelayed(handlerTouch.obtainMessage(
									touchEventId, scrollView), 50);
				}

			}
			// Returning false leaves the scroll view to handle the touch as usual.
			return false;
		}
	};

	OnItemClickListener onGridViewItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i(tag, "OnItemClickListener+++position=" + position);
			bRefreshGridView = false;
			Intent intent = new Intent("changeActivity");
			intent.putExtra("activityIndex", 99);
			// position indexes contentLists, the same list the adapter displays.
			intent.putExtra("contentid", contentLists.get(position).id);
			sendBroadcast(intent);
		}
	};

	OnClickListener onClickPopUpListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				// The popup is as wide as the button and twice as tall, for its two options, and
				// sits directly above it. A 60 px button at y 1700 gives a 120 px popup at y 1580.
				popupWindow.setWidth(v.getWidth());
				popupWindow.setHeight(v.getHeight() * 2);
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]
						- popupWindow.getHeight());

			}

		}
	};

	OnClickListener onClickMenuButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			sendBroadcast(new Intent("menulist"));
		}
	};

	/**
	 * Finishes this activity when the "KillAllActivity" broadcast arrives.
	 */
	BroadcastReceiver KillAllActivity = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();

		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				prinoRelRecommendResponse = new PrinoRelRecommendResponse();
				String str = (String) msg.obj;
				GlobalUtils.convertSingleObject(prinoRelRecommendResponse, str);
				dinersReadyViewPagerAdapter = new DinersReadyViewPagerAdapter(
						DinersReady.this, prinoRelRecommendResponse.recommendList,
						onClickViewPagerListener);
				viewPager.setAdapter(dinersReadyViewPagerAdapter);
				// Only schedules ticks when there is more than one recommendation.
				startTimer();

				if (prinoRelRecommendResponse.recommendList != null
						&& prinoRelRecommendResponse.recommendList.length > 0) {
					reconmmendTextView.setText(prinoRelRecommendResponse.recommendList[0].title);
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
							24, 12);
					for (int i = 0; i < prinoRelRecommendResponse.recommendList.length; i++) {
						RadioButton radioButton = (RadioButton) LayoutInflater
								.from(DinersReady.this).inflate(
										R.layout.radiobutton, null);
						radioButton.setLayoutParams(layoutParams);
						radioButton.setId(i);
						radioGroup.addView(radioButton);
					}
					radioGroup.check(0);
					scrollView.requestChildFocus(radioGroup, null);

				}

				if (prinoRelRecommendResponse.categoryList != null) {
					// Builds the tabs for category 0, which also starts the first grid request.
					refreshBottom(0);
				}

			} else if (msg.what == gridWhat) {

				// Each page replaces the response object, so nextpage always comes from the newest
				// reply, while items accumulate in contentLists.
				prinoRelDataResponse = new PrinoRelDataResponse();
				String str = (String) msg.obj;
				GlobalUtils.convertSingleObject(prinoRelDataResponse, str);

				bLoading = false;
				loadinglayout.setVisibility(View.GONE);
				contentLists
						.addAll(Arrays.asList(prinoRelDataResponse.contentList));
				dinersReadyGridViewAdapter.notifyDataSetChanged();

				progressDialog.dismiss();
			}

			else if (msg.what == 99) {
				// Auto-advance runs only when FrameActivity.moveFrameLayout's left edge is at 0
				// and the user is not sliding the pager.
				if (FrameActivity.moveFrameLayout.getLeft() == 0
						&& !bViewPagerSliding) {

					// Ping-pong over the pages: with 3 pages it goes 0, 1, 2; at 2 the step to 3
					// reaches getCount, so it flips and goes to 1, then 0. At 0 the step to -1
					// flips it forward again.
					if (bTimerOrder) {
						if ((viewPager.getCurrentItem() - 1) <= -1) {
							bTimerOrder = false;
							viewPager
									.setCurrentItem(viewPager.getCurrentItem() + 1);
						} else {
							viewPager
									.setCurrentItem(viewPager.getCurrentItem() - 1);
						}

					} else {
						if ((viewPager.getCurrentItem() + 1) >= viewPager
								.getAdapter().getCount()) {
							bTimerOrder = true;
							viewPager
									.setCurrentItem(viewPager.getCurrentItem() - 1);
						} else {
							viewPager
									.setCurrentItem(viewPager.getCurrentItem() + 1);
						}
					}

				}

			}
		}
	};

	// viewpage定时器
	public void startTimer() {

		// The first tick comes 5 seconds after scheduling, then every 5 seconds.
		if (prinoRelRecommendResponse != null
				&& prinoRelRecommendResponse.recommendList != null
				&& prinoRelRecommendResponse.recommendList.length > 1) {
			if (timer == null) {
				timer = new Timer();
			}

			// Both onResume and the recommendation reply call this; the null check prevents
			// scheduling a second task.
			if (timerTask == null) {
				timerTask = new MyTimerTask();
				timer.schedule(timerTask, 5000, 5000);
			}
		}
	}

	public void stopTimer() {
		if (timer != null) {
			// A cancelled Timer cannot schedule again, so it is discarded and startTimer creates a
			// new one.
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

	}

	public class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// run executes on the Timer's thread, so it only posts what 99 and the handler moves
			// the pager on the thread that owns it.
			Message msg = handler.obtainMessage(99);
			handler.sendMessage(msg);

		}

	}

}
