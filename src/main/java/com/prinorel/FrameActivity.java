/*
 * Hosts eight tab activities in a TabHost whose content frame slides right to reveal a menu list,
 * and routes navigation from menu taps and from "changeActivity" broadcasts. onCreate sets up
 * views, menu, animations, receivers, tab intents, the screen-derived offset and finally the tabs,
 * in that order because later steps read fields filled by earlier ones. moveMenuList toggles the
 * frame between x = 0 and x = xOffset, and the shared animation listener hides the menu once the
 * frame is back at 0. Receivers registered in onCreate are unregistered in onDestroy, and a
 * "KillAllActivity" broadcast, also sent by a quick double back press, finishes the activity.
 */
package com.prinorel;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.adapter.MenuListAdapter;
import com.common.GlobalParams;
import com.midevel.MyFrameLayout;

/**
 * Main tab host with a sliding side menu.
 */

public class FrameActivity extends TabActivity {

	private final static String tag = "FrameActivity";
	public int displayHeight = 0;
	public int displayWidth = 0;
	ListView menuListView;
	MenuListAdapter menuListAdapter;
	/**
	 * Left edge, in pixels, of the content frame while the menu is open; set in initWindowsParams
	 * to 75% of the screen width and reused as the menu width.
	 */
	int xOffset = 0;

	Intent homePageIntent;
	Intent aboutIntent;
	Intent setupIntent;
	Intent dinersReadyIntent;
	Intent fatMumIntent;
	Intent foodShareIntent;
	Intent couponIntent;
	Intent userCenterIntent;

	TabHost mTabHost;

	TabHost.TabSpec homePageTabSpec;
	TabHost.TabSpec aboutTabSpec;
	TabHost.TabSpec setupTabSpec;
	TabHost.TabSpec dinersReadyTabSpec;
	TabHost.TabSpec fatMumTabSpec;
	TabHost.TabSpec foodShareTabSpec;
	TabHost.TabSpec couponTabSpec;
	TabHost.TabSpec userCenterTabSpec;

	/**
	 * Static, so it is reachable without this instance; this is the tab content frame that slides,
	 * and its left edge being 0 is the only open/closed state the class checks.
	 */
	public static MyFrameLayout moveFrameLayout;

	Animation moveInAnimation;
	Animation moveOutAnimation;

	/**
	 * Cleared on the first window focus change so the menu width is applied only once.
	 */
	boolean bInit = true;
	int menuListWidth;
	int menuListHeight;

	/**
	 * Turns a menu tap into a tab switch, or into starting a separate activity for positions 3 and
	 * 5 and for position 7 without a logged-in user.
	 */
	AdapterView.OnItemClickListener onMenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.i(tag, "onMenuItemClickListener+++++++++++++++++" + position);

			// Checked before the remap below, so 6 here is the menu position, not a tab index.
			if (position == 6) {
				GlobalParams.bOfficalWeiBo = false;
			}
			// Called before any branch, so the frame slides back even when the tap opens another
			// activity or is redirected to login.
			moveMenuList();

			// map menu positions to tab indices
			if (position == 1) {
				position = 3;
			} else if (position == 2) {
				position = 4;
			} else if (position == 3) {
				// With no logged-in user the login screen opens instead and no tab changes;
				// position 7 below does the same.
				if (GlobalParams.loginUserInfo == null) {
					Intent intentTemp = new Intent(FrameActivity.this, Login.class);
					startActivity(intentTemp);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					return;
				}

				Intent intentTemp = new Intent(FrameActivity.this, MyWeiBo.class);
				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				return;
			} else if (position == 4) {
				position = 6;
			} else if (position == 5) {
				Intent intentTemp = new Intent(FrameActivity.this, SearchList.class);

				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				return;
			} else if (position == 6) {
				position = 5;

			} else if (position == 7) {
				if (GlobalParams.loginUserInfo == null) {
					Intent intentTemp = new Intent(FrameActivity.this, Login.class);
					startActivity(intentTemp);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					return;
				}
				position = 7;
			} else if (position == 8) {
				position = 2;
			} else if (position == 9) {
				position = 1;
			}

			// Position 0 and any position above 9 reach here unchanged, so item 0 selects the home
			// page tab.
			mTabHost.setCurrentTab(position);

		}
	};

	/**
	 * Lets other screens navigate through this host: listed indices from 81 to 99 start a separate
	 * activity, forwarding the extras it needs, and any other index selects a tab.
	 */
	BroadcastReceiver changeActivityBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// getExtras() is used directly, so each "changeActivity" broadcast must carry extras;
			// a missing activityIndex reads as 0, which selects the home page tab.
			int index = intent.getExtras().getInt("activityIndex");

			Log.i(tag, "changeActivityBroadcastReceiver+++++++++++" + index);
			if (index == 99) {
				Intent intentTemp = new Intent(FrameActivity.this, DinersReadyContent.class);
				intentTemp.putExtra("contentid", intent.getStringExtra("contentid"));
				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else if (index == 96) {
				Intent intentTemp = new Intent(FrameActivity.this, Login.class);
				intentTemp.putExtra("backActivity", intent.getIntExtra("backActivity", 0));
				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else if (index == 97) {
				Intent intentTemp = new Intent(FrameActivity.this, City.class);
				// initResponse is taken from the intent that launched this activity, not from the
				// broadcast.
				intentTemp.putExtra("initResponse", getIntent().getSerializableExtra("initResponse"));
				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else if (index == 95) {
				Intent intentTemp = new Intent(FrameActivity.this, Comment.class);
				intentTemp.putExtra("commentid", intent.getStringExtra("commentid"));
				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				return;
			} else if (index == 94) {
				Intent intentTemp = new Intent(FrameActivity.this, SearchList.class);

				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				return;
			} else if (index == 93) {
				Intent intentTemp = new Intent(FrameActivity.this, CouponDetail.class);
				intentTemp.putExtra("couponDatalist", intent.getSerializableExtra("couponDatalist"));
				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				return;
			} else if (index == 92) {
				Intent intentTemp = new Intent(FrameActivity.this, Sign.class);

				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				return;
			} else if (index == 91) {
				Intent intentTemp = new Intent(FrameActivity.this, MyCoupons.class);

				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				return;
			} else if (index == 90) {
				Intent intentTemp = new Intent(FrameActivity.this, NoticeCenter.class);
				intentTemp.putExtra("newNoticeResponse", intent.getSerializableExtra("newNoticeResponse"));
				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				return;
			} else if (index == 89) {
				Intent intentTemp = new Intent(FrameActivity.this, Attention.class);

				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				return;
			} else if (index == 88) {
				Intent intentTemp = new Intent(FrameActivity.this, SearchWeiBo.class);

				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				return;
			} else if (index == 87) {
				// Indices 87 and 85 start their activity without overridePendingTransition, so the
				// default transition plays.
				Intent intentTemp = new Intent(FrameActivity.this, Temp.class);

				intentTemp.putExtra("type", intent.getIntExtra("type", 0));

				startActivity(intentTemp);
			} else if (index == 86) {
				Intent intentTemp = new Intent(FrameActivity.this, MyBus.class);

				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				return;
			} else if (index == 85) {
				Intent intentTemp = new Intent(FrameActivity.this, TempShareToSina.class);

				intentTemp.putExtra("text", intent.getStringExtra("text"));
				intentTemp.putExtra("image", (Parcelable) intent.getParcelableExtra("image"));

				startActivity(intentTemp);

				return;
			} else if (index == 84) {

				Intent intentTemp = new Intent(FrameActivity.this, SendWeiBo.class);
				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				return;
			} else if (index == 83) {

				Intent intentTemp = new Intent(FrameActivity.this, MyWeiBo.class);
				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				return;

			} else if (index == 82) {

				Intent intentTemp = new Intent(FrameActivity.this, CheckCoupon.class);
				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				return;

			} else if (index == 81) {

				Intent intentTemp = new Intent(FrameActivity.this, OtherUserCenter.class);
				intentTemp.putExtra("userid", intent.getStringExtra("userid"));
				startActivity(intentTemp);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				return;

			} else {
				// Any other value, such as 0 to 7, is used as a tab index in the addTab order.
				mTabHost.setCurrentTab(index);
			}

		}

	};

	/**
	 * Shared by both slide animations; it tells closing from opening by the frame's position, not
	 * by which animation ended.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// moveMenuList lays the frame out at its end position before animating, so a left edge
			// of 0 here means the close finished; only then is the menu hidden and
			// "refreshMyImageView" sent.
			if (moveFrameLayout.getLeft() == 0) {
				showMenuList(false);
				sendBroadcast(new Intent("refreshMyImageView"));
			}

			// Ends the animation on the frame so only its laid-out position remains.
			moveFrameLayout.clearAnimation();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		Log.i(tag, "onCreate+++++++++++");

		// Must come first: initMenuList uses menuListView and initTab uses moveFrameLayout.
		initFindViewByID();
		initMenuList();
		initAnimation();
		initAllReceiver();
		// Must run before initTab, which hands these intents to the tab specs.
		initIntent();
		initWindowsParams();
		initTab();
	}

	public void initFindViewByID() {
		menuListView = (ListView) findViewById(R.id.listViewMenu);
		moveFrameLayout = (MyFrameLayout) findViewById(android.R.id.tabcontent);
	}

	public void initMenuList() {
		menuListAdapter = new MenuListAdapter(this);
		menuListView.setAdapter(menuListAdapter);
		menuListView.setOnItemClickListener(onMenuItemClickListener);
		menuListView.setFocusable(false);	// 菜单获得焦点会重新布局，把移开的页面拉回原位
	}

	public void initAnimation() {

		moveInAnimation = AnimationUtils.loadAnimation(this, R.anim.ani1);
		moveOutAnimation = AnimationUtils.loadAnimation(this, R.anim.ani2);

		moveInAnimation.setAnimationListener(animationListener);
		moveOutAnimation.setAnimationListener(animationListener);

	}

	/**
	 * Finishes this activity on a "KillAllActivity" broadcast, which dispatchKeyEvent sends on a
	 * second back press.
	 */
	BroadcastReceiver KillAllActivity = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			FrameActivity.this.finish();
		}

	};

	BroadcastReceiver menuListBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			moveMenuList();

		}

	};

	public void initAllReceiver() {
		registerAppReceiver(KillAllActivity, new IntentFilter("KillAllActivity"));
		registerAppReceiver(menuListBroadcastReceiver, new IntentFilter("menulist"));

		registerAppReceiver(changeActivityBroadcastReceiver, new IntentFilter("changeActivity"));

	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so
		// broadcasts from other apps are not delivered; older versions register without the flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	public void uninitAllReceiver() {
		// Undoes initAllReceiver; each receiver is registered once, and unregisterReceiver throws
		// IllegalArgumentException for one that is not registered.
		unregisterReceiver(menuListBroadcastReceiver);
		unregisterReceiver(changeActivityBroadcastReceiver);
		unregisterReceiver(KillAllActivity);
	}

	public void initIntent() {
		Intent intent = getIntent();

		homePageIntent = new Intent(this, HomePage.class);
		// Only the home page tab gets data from the launching intent; the other seven intents
		// carry no extras.
		homePageIntent.putExtra("homePageResponse", intent.getSerializableExtra("homePageResponse"));

		aboutIntent = new Intent(this, About.class);

		setupIntent = new Intent(this, Setup.class);
		dinersReadyIntent = new Intent(this, DinersReady.class);
		fatMumIntent = new Intent(this, FatMum.class);
		foodShareIntent = new Intent(this, FoodShare.class);
		couponIntent = new Intent(this, Coupon.class);
		userCenterIntent = new Intent(this, UserCenter.class);
	}

	protected void onStart() {
		super.onStart();
		Log.i(tag, "onStart+++++++++++");
	};

	protected void onResume() {
		super.onResume();
		Log.i(tag, "onResume+++++++++++");
	};

	public void initTab() {
		mTabHost = getTabHost();

		homePageTabSpec = mTabHost.newTabSpec("homepage");
		aboutTabSpec = mTabHost.newTabSpec("about");
		setupTabSpec = mTabHost.newTabSpec("setup");
		dinersReadyTabSpec = mTabHost.newTabSpec("dinersready");
		fatMumTabSpec = mTabHost.newTabSpec("fatmum");
		foodShareTabSpec = mTabHost.newTabSpec("foodshare");
		couponTabSpec = mTabHost.newTabSpec("coupon");
		userCenterTabSpec = mTabHost.newTabSpec("usercenter");

		homePageTabSpec.setIndicator("tab0");
		aboutTabSpec.setIndicator("tab1");
		setupTabSpec.setIndicator("tab2");
		dinersReadyTabSpec.setIndicator("tab3");
		fatMumTabSpec.setIndicator("tab4");
		foodShareTabSpec.setIndicator("tab5");
		couponTabSpec.setIndicator("tab6");
		userCenterTabSpec.setIndicator("tab7");

		homePageTabSpec.setContent(homePageIntent);
		aboutTabSpec.setContent(aboutIntent);
		setupTabSpec.setContent(setupIntent);
		dinersReadyTabSpec.setContent(dinersReadyIntent);
		fatMumTabSpec.setContent(fatMumIntent);
		foodShareTabSpec.setContent(foodShareIntent);
		couponTabSpec.setContent(couponIntent);
		userCenterTabSpec.setContent(userCenterIntent);

		// Tab indices follow this addTab order, 0 for the home page through 7 for the user center;
		// the menu remap and the changeActivity indices depend on it.
		mTabHost.addTab(homePageTabSpec);
		mTabHost.addTab(aboutTabSpec);
		mTabHost.addTab(setupTabSpec);
		mTabHost.addTab(dinersReadyTabSpec);
		mTabHost.addTab(fatMumTabSpec);
		mTabHost.addTab(foodShareTabSpec);
		mTabHost.addTab(couponTabSpec);
		mTabHost.addTab(userCenterTabSpec);

		// The frame needs the TabHost, so this runs only after all tabs are added.
		moveFrameLayout.setCurTabHost(mTabHost);

		// The extra defaults to true, so a launch without it shows tab 0; false opens the City
		// screen with a fade, forwarding initResponse, and selects no tab here.
		if (getIntent().getBooleanExtra("bSaveClientID", true)) {
			mTabHost.setCurrentTab(0);
		} else {
			Intent intentTemp = new Intent(this, City.class);
			intentTemp.putExtra("initResponse", getIntent().getSerializableExtra("initResponse"));
			startActivity(intentTemp);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}

	}

	public void initWindowsParams() {
		displayHeight = GlobalParams.g_ScreenHeight;
		displayWidth = GlobalParams.g_ScreenWidth;

		// Example: a 480-pixel-wide screen gives xOffset = 360, so the menu open leaves 120 pixels
		// of the frame visible on the right.
		xOffset = (int) ((double) displayWidth * 0.75);
	}

	public void moveMenuList() {

		// Left edge 0 means the menu is closed: the menu is shown, the frame is laid out shifted
		// right by xOffset and the open animation plays; otherwise the frame is laid back at 0 and
		// the close animation plays, with the menu hidden later by the listener.
		if (moveFrameLayout.getLeft() == 0) {
			showMenuList(true);
			moveFrameLayout.layout(xOffset, 0, xOffset + displayWidth, displayHeight);
			moveFrameLayout.startAnimation(moveInAnimation);

		} else {

			moveFrameLayout.layout(0, 0, displayWidth, displayHeight);

			moveFrameLayout.startAnimation(moveOutAnimation);

		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// Runs once, on the first focus change, when the list has been measured; menuListHeight is
		// stored but not used elsewhere in this class.
		if (bInit) {
			bInit = false;
			// get the size

			menuListHeight = menuListView.getHeight();
			menuListWidth = xOffset;

			// set the size

			ViewGroup.LayoutParams paramsGallery = menuListView.getLayoutParams();
			// Width equals xOffset so the menu exactly fills the strip the frame uncovers when it
			// slides right.
			paramsGallery.width = menuListWidth;
			menuListView.setLayoutParams(paramsGallery);

			Log.i(tag, "onWindowFocusChanged+++++++++++");
		}
	}

	public void showMenuList(boolean bShow) {

		if (bShow) {
			menuListView.setVisibility(View.VISIBLE);

		} else {
			// INVISIBLE keeps the list's layout space, so reopening needs no relayout of the menu.
			menuListView.setVisibility(View.INVISIBLE);

		}

	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with initAllReceiver in onCreate.
		uninitAllReceiver();
		Log.i(tag, "onDestroy+++++++++++");
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Pressing back twice within two seconds exits the app
		boolean flag = false;
		// Only the first down event of a back press counts; held-key repeats and other keys go to
		// the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// GlobalParams.lTimeMill holds the time of the previous back press; a second press
			// within 2000 ms exits, for example presses at t and t + 1500 ms.
			if (System.currentTimeMillis() - GlobalParams.lTimeMill < 2000) {
				// Reaches this activity's KillAllActivity receiver and any other receiver
				// registered for the same action.
				sendBroadcast(new Intent("KillAllActivity"));
			} else {
				GlobalParams.lTimeMill = System.currentTimeMillis();
				Toast.makeText(FrameActivity.this, "再按一次退出" + "食客准备" + "", 2000).show();
			}
			// Back is consumed here in both cases, so the default back handling never runs for
			// this press.
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

}
