package com.prinorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import backend.Backend;

import com.common.GlobalUtils;
import com.sydalor.InitResponse;
import com.vitamio.VideoViewDemo;

public class BrowseTest extends AppTestCase {

	// J2: "menulist" opens the side menu; a menu row closes it and switches the tab or starts a screen
	@Test
	public void sideMenuAndTabSwitching() {
		FrameActivity frame = frame();
		assertEquals(View.INVISIBLE, frame.menuListView.getVisibility());
		frame.sendBroadcast(new Intent("menulist"));
		settle();
		assertTrue("menu open", menuOpen(frame));
		clickItem(frame.menuListView, 6);	// 美食分享
		settle();
		assertEquals("menu closed", View.INVISIBLE, frame.menuListView.getVisibility());
		// A closed menu puts the content back at its left edge: layout left plus translation is 0.
		assertEquals(0, contentOffset(), 0);
		assertEquals(FoodShare.class.getName(), tabClass(frame));
		menuRow(frame, 5);	// 美食搜索
		assertStarted(frame, SearchList.class);
		menuRow(frame, 3);	// 我的微博, not logged in
		assertStarted(frame, Login.class);
		Class<?>[] tabs = { HomePage.class, About.class, Setup.class, DinersReady.class, FatMum.class, FoodShare.class, Coupon.class,
				UserCenter.class };
		// activityIndex i must select tabs[i]; the array follows the frame's tab order, 0 to 7.
		for (int i = tabs.length - 1; i >= 0; i--) {
			change(frame, i, null);
			assertEquals(tabs[i].getName(), tabClass(frame));
		}
	}

	// J3: the home page shows the latest weibo; its buttons switch the frame's tab
	@Test
	public void homePageShowsWeiboAndSwitchesTabs() {
		FrameActivity frame = splash();
		HomePage home = tab(frame, HomePage.class).get();
		assertTrue(home.weiBoUserNameTextView.getText().length() > 0);
		assertTrue(home.weiBoContentTextView.getText().length() > 0);
		home.findViewById(R.id.dinersReadyImageView).performClick();
		// The switch comes by broadcast, so it is waited for rather than checked at once.
		waitFor("tab 3", () -> DinersReady.class.getName().equals(tabClass(frame)));
	}

	// J4: first start asks for the city; picking a row saves it and opens the frame
	@Test
	public void chooseCityFromList() {
		FrameActivity frame = splash();
		// Peeked before next() takes it, so the same extras can rebuild a City screen later.
		Intent cityIntent = shadowOf(frame).peekNextStartedActivity();
		City city = next(frame, City.class);
		// Row 1's first child is the city entry that gets the click.
		waitFor("city list", () -> city.listView.getChildCount() == 3);
		((ViewGroup) city.listView.getChildAt(1)).getChildAt(0).performClick();	// 广州市
		waitFor("frame started", city::isFinishing);
		assertStarted(city, FrameActivity.class);
		// a city the server no longer has: it says so, and the list stays to choose again
		InitResponse init = (InitResponse) cityIntent.getSerializableExtra("initResponse");
		// An id the server does not know. A toast is expected, and the screen must stay open.
		init.cityList[1].id = "99";
		City gone = Robolectric.buildActivity(City.class, new Intent(cityIntent).putExtra("initResponse", init)).setup().get();
		waitFor("city list", () -> gone.listView.getChildCount() == 3);
		((ViewGroup) gone.listView.getChildAt(1)).getChildAt(0).performClick();
		waitForToast("没有该城市");
		assertFalse(gone.isFinishing());
	}

	// J4: "current city" from the device location; a city the list lacks is not supported
	@Test
	public void chooseCurrentCity() {
		Intent cityIntent = shadowOf(splash()).getNextStartedActivity();
		City city = locatedIn(cityIntent, "深圳市");
		city.localButton.performClick();
		waitFor("frame started", city::isFinishing);
		assertStarted(city, FrameActivity.class);
		City elsewhere = locatedIn(cityIntent, "上海市");
		elsewhere.localButton.performClick();
		// Checked with no wait, so the unsupported-city toast must be shown during the click
		// itself.
		assertEquals("暂不支持上海市的美食搜索", ShadowToast.getTextOfLatestToast());
		assertTrue(!elsewhere.isFinishing());
	}

	// J5: the about page, reached from the menu, shows its text; its menu button opens the menu
	@Test
	public void aboutPage() {
		FrameActivity frame = frame();
		menuRow(frame, 9);	// 关于
		About about = tab(frame, About.class).get();
		assertTrue(hasText(about.getWindow().getDecorView(), "食客准备为爱吃的人准备"));
		about.findViewById(R.id.buttonmenu).performClick();
		settle();
		assertTrue("menu open", menuOpen(frame));
	}

	// J6: settings: follow Sina (the stand-in cancels), clear cache and saved login, check for update (already 1.0)
	@Test
	public void setupRows() throws Exception {
		login("xiaoming", "123456");
		File pic = new File(GlobalUtils.getPrinoRelSDPath() + "cached.jpg");
		assertTrue(pic.createNewFile());
		FrameActivity frame = frame();
		menuRow(frame, 8);	// 设置
		Setup setup = tab(frame, Setup.class).get();
		ListView rows = setup.setupListView;
		int toasts = ShadowToast.shownToastCount();
		clickItem(rows, 1);	// 关注官方新浪微博: authorising is cancelled, nothing follows
		// idle runs only what is already queued. An unchanged count means the cancelled
		// authorisation raised no toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		// Login saved a token in the prefs, and clearing the cache must remove it.
		assertTrue(loginPrefs().getString("oauth_token", "").length() > 0);
		clickItem(rows, 0);	// 清除缓存
		assertEquals("清理完毕！", ShadowToast.getTextOfLatestToast());
		assertEquals("", loginPrefs().getString("oauth_token", ""));
		assertTrue(!pic.exists());
		clickItem(rows, 3);	// 检查更新
		waitForToast("当前已经是最新版本！");
		// Backend.seen keeps the URL requested per path. The version check must have gone over
		// https.
		assertTrue(Backend.seen.get("function/result/getclientversion").startsWith("https://"));
		// following the official Sina account fails: Sina refuses, or does not answer; either way it says so
		setup.handler.obtainMessage(4, "{\"error\":\"expired_token\"}").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("关注失败！", ShadowToast.getTextOfLatestToast());
		// Reset so the wait below cannot match the toast just shown.
		ShadowToast.reset();
		// A host that gives no reply must also end in the failure toast.
		setup.PostSinaData(setup.handler, 4, "http://login.example/none", new ArrayList<BasicNameValuePair>());
		waitForToast("关注失败！");
	}

	// J7: banners, categories and menus load; the menu's articles page; an article opens with 99 + contentid
	@Test
	public void dinersReadyBrowse() {
		FrameActivity frame = frame();
		menuRow(frame, 1);	// 食客准备节目回顾
		ActivityController<DinersReady> controller = tab(frame, DinersReady.class);
		DinersReady dr = controller.get();
		// the banners (and the first page) come while the screen is paused; it resumes with its pager timer running
		controller.pause();
		waitFor("paused first page", () -> dr.dinersReadyGridViewAdapter != null && dr.dinersReadyGridViewAdapter.getCount() == 5);
		controller.resume();
		waitFor("first page", () -> dr.dinersReadyGridViewAdapter != null && dr.dinersReadyGridViewAdapter.getCount() == 5);
		assertEquals(3, dr.viewPager.getAdapter().getCount());
		assertEquals("老广的早茶", dr.reconmmendTextView.getText().toString());
		assertEquals("美食推荐", dr.popButton.getText().toString());
		assertEquals(2, dr.linearLayoutBottom.getChildCount());
		// pull up at the bottom: the second page of 粤菜
		dr.scrollView.scrollTo(0, 100000);
		touch(dr.scrollView, MotionEvent.ACTION_MOVE);
		waitFor("loading shown", () -> dr.loadinglayout.getVisibility() == View.VISIBLE && dr.loadinglayout.getHeight() > 0);
		dr.scrollView.scrollTo(0, 100000);
		touch(dr.scrollView, MotionEvent.ACTION_UP);
		// A second lift before the page arrives must not ask again: the count goes to 6, not 7.
		touch(dr.scrollView, MotionEvent.ACTION_UP);	// lifted again before the page came: asked for once
		waitFor("second page", () -> dr.dinersReadyGridViewAdapter.getCount() == 6);
		// Settling and checking again catches a duplicate request that would push the count past
		// 6.
		settle();
		assertEquals(6, dr.dinersReadyGridViewAdapter.getCount());
		clickItem(dr.myGridView, 5);
		waitFor("article opened", () -> shadowOf(frame).peekNextStartedActivity() != null);
		Intent article = shadowOf(frame).getNextStartedActivity();
		assertEquals(DinersReadyContent.class.getName(), article.getComponent().getClassName());
		// The sixth grid item (index 5) carries contentid "6".
		assertEquals("6", article.getStringExtra("contentid"));
		// the second category: its menus 甜品 / 火锅, the first one loaded
		dr.pwBottomButton.performClick();
		waitFor("甜品", () -> dr.dinersReadyGridViewAdapter.getCount() == 1);
		assertEquals("吃喝玩乐", dr.popButton.getText().toString());
		assertEquals(2, dr.linearLayoutBottom.getChildCount());
		// back twice before the page came: the grid holds the last one's page, once
		controller.pause().resume();	// back from the article
		// Each resume may reload the current menu. After several with no reply yet, the grid must
		// hold that menu's single item once, not once per resume.
		controller.pause().resume().pause().resume();
		settle();
		assertEquals(1, dr.dinersReadyGridViewAdapter.getCount());
		// closed while loading, or within half a second of opening: no loading dialog stays
		controller.pause().resume().pause().stop().destroy();
		assertFalse(dr.progressDialog.isShowing());
		// Started without becoming visible and finished at once: the delayed dialog must never be
		// shown.
		ActivityController<DinersReady> quick = Robolectric.buildActivity(DinersReady.class, tabIntent(frame)).create().start().resume();
		quick.get().finish();
		settle();
		assertFalse(ShadowDialog.getShownDialogs().contains(quick.get().progressDialog));
	}

	// J8: the 肥妈私房菜 menu loads; opening one of its articles
	@Test
	public void fatMumMenu() {
		FrameActivity frame = frame();
		menuRow(frame, 2);	// 食客私房菜
		FatMum fatMum = tab(frame, FatMum.class).get();
		waitFor("肥妈私房菜", () -> fatMum.dinersReadyGridViewAdapter != null && fatMum.dinersReadyGridViewAdapter.getCount() == 2);
		assertEquals("肥妈的咖喱鸡", fatMum.contentLists.get(0).title);
		clickItem(fatMum.myGridView, 1);
		waitFor("article opened", () -> shadowOf(frame).peekNextStartedActivity() != null);
		Intent article = shadowOf(frame).getNextStartedActivity();
		assertEquals(DinersReadyContent.class.getName(), article.getComponent().getClassName());
		assertEquals("8", article.getStringExtra("contentid"));
	}

	// J9: an article shows its HTML, plays its video and opens its business
	@Test
	public void articleContentVideoAndBusiness() {
		FrameActivity frame = frame();
		// Index 99 with a contentid makes the frame start the article screen.
		change(frame, 99, "1");
		DinersReadyContent content = next(frame, DinersReadyContent.class);
		waitFor("article", () -> "老广的早茶".equals(content.textViewTitle.getText().toString()));
		assertTrue(shadowOf(content.webView).getLastLoadDataWithBaseURL().data.contains("虾饺、烧卖、叉烧包"));
		// The test calls onPageFinished itself; the video row is waited for only after it.
		shadowOf(content.webView).getWebViewClient().onPageFinished(content.webView, "about:blank");
		// Child 2 of the content layout is the video block; its first child is clicked to play.
		ViewGroup video = (ViewGroup) content.contentLinearLayout.getChildAt(2);
		waitFor("video shown", () -> video.getVisibility() == View.VISIBLE);
		video.getChildAt(0).performClick();
		VideoViewDemo player = next(content, VideoViewDemo.class);
		VideoView videoView = (VideoView) player.findViewById(R.id.surface_view);
		assertEquals("http://api.prinorel.example/video/v1.mp4", shadowOf(videoView).getVideoURIString());
		assertEquals(View.VISIBLE, content.buttonBus.getVisibility());
		content.buttonBus.performClick();
		Intent bus = shadowOf(content).getNextStartedActivity();
		assertEquals(DinersReadyBus.class.getName(), bus.getComponent().getClassName());
		assertEquals("1", bus.getStringExtra("busid"));
	}

	/** The app's start: the splash loads init data and the home page, then opens the frame. */
	private static FrameActivity splash() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("splash", () -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main, FrameActivity.class);
	}

	/** A City screen on a phone whose location resolves to the given city. */
	private static City locatedIn(Intent cityIntent, String cityName) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With no stored locations, City must wait for the simulated one below.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);	// no fix yet
		shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
		City city = Robolectric.buildActivity(City.class, cityIntent).setup().get();
		// The Geocoder inside City's getcity is fetched so its answer can be set to the given
		// city.
		Geocoder geocoder = ReflectionHelpers.getField(city.getcity, "geocoder");
		Address address = new Address(Locale.CHINA);
		address.setLocality(cityName);
		shadowOf(geocoder).setFromLocation(Arrays.asList(address));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// Only a position to report. The locality comes from the geocoder's answer, so the same
		// numbers serve for every city.
		location.setLatitude(22.5431);
		location.setLongitude(114.0579);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
		waitFor("located", () -> cityName.equals(city.localButton.getText().toString()));
		return city;
	}

	/** The menu shows and the tab content has moved aside to uncover it. */
	private static boolean menuOpen(FrameActivity frame) {
		return frame.menuListView.getVisibility() == View.VISIBLE && contentOffset() > 0;
	}

	private static float contentOffset() {
		// Left plus translationX covers both a moved layout and an animated one; menuOpen needs
		// the sum above 0.
		return FrameActivity.moveFrameLayout.getLeft() + FrameActivity.moveFrameLayout.getTranslationX();
	}

	/** Opens the side menu (as a screen's menu button does) and picks a row. */
	private static void menuRow(FrameActivity frame, int row) {
		frame.sendBroadcast(new Intent("menulist"));
		settle();
		clickItem(frame.menuListView, row);
		settle();
	}

	private static void change(Activity from, int index, String contentid) {
		from.sendBroadcast(new Intent("changeActivity").putExtra("activityIndex", index).putExtra("contentid", contentid));
		// The frame's receiver runs on the main looper; idle delivers the broadcast before
		// returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String tabClass(FrameActivity frame) {
		return tabIntent(frame).getComponent().getClassName();
	}

	private static void assertStarted(Activity from, Class<?> cls) {
		assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static void touch(View view, int action) {
		// Down time, event time and coordinates are the same on every call, so only the action
		// differs.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (hasText(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	private static android.content.SharedPreferences loginPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("loginUserInfo", Context.MODE_PRIVATE);
	}
}
