/*
 * Exercises the coupon screens in Robolectric: the paged coupon grid, a coupon's detail and
 * claiming, one business's coupon list, the user's own coupons with delete, and the merchant's
 * verify screen. Each test opens screens as the app does, from the intent the frame or the
 * previous screen started, and waits on asynchronous replies before asserting. Several tests raise
 * Backend.delay around an activity's lifecycle to check that a reply arriving after pause or
 * destroy is dropped and that a resumed screen loads once, then set it back to 0.
 */
package com.prinorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import backend.Backend;

public class CouponTest extends AppTestCase {

	/** A finger on the coupon grid's scroll view, scrolled to its bottom. */
	private static void drag(Activity activity, int action) {
		ScrollView scroll = (ScrollView) activity.findViewById(R.id.scrollView1);
		// Scrolling far past the end pins the scroll view at its bottom; a MOVE there shows the
		// loading footer and an UP asks for the next page.
		scroll.scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	private static UserCenter userCenter(FrameActivity frame) {
		UserCenter uc = Robolectric.buildActivity(UserCenter.class, new Intent(frame, UserCenter.class)).setup().get();
		// Waits for both the profile reply and at least one row, so buttonJiFen already holds the
		// points.
		waitFor("user info", () -> uc.userInfoResponse != null && uc.listView.getChildCount() > 0);
		return uc;
	}

	// J12: the coupon grid pages to its last page; a coupon's detail; claiming it costs its points, once only
	@Test
	public void couponGridDetailAndClaim() {
		login("xiaohong", "123456");
		FrameActivity frame = frame();
		int score = Integer.parseInt(text(userCenter(frame), R.id.buttonJiFen));
		// Menu row 4 selects the coupon tab; the Coupon activities below are built from
		// tabIntent(frame).
		rowClick((ListView) frame.findViewById(R.id.listViewMenu), 4);
		// left while the first page loads (slow network): the late reply is dropped; back again, the page comes once
		Backend.delay = 300;
		// Created, resumed and paused at once, so the slow first-page reply lands while the screen
		// is paused.
		ActivityController<Coupon> left = Robolectric.buildActivity(Coupon.class, tabIntent(frame)).create().start().resume().pause();
		Backend.delay = 0;
		settle();
		left.resume();
		AdapterView<?> page = (AdapterView<?>) left.get().findViewById(R.id.gridView1);
		// After resume reloads, exactly 5 items show the late reply did not add a second copy.
		waitFor("page again", () -> page.getAdapter().getCount() == 5);
		Coupon coupon = Robolectric.buildActivity(Coupon.class, tabIntent(frame)).setup().get();
		AdapterView<?> grid = (AdapterView<?>) coupon.findViewById(R.id.gridView1);
		View loading = coupon.findViewById(R.id.RelativeLayout1);
		// The first page holds five coupons; the second page adds one, giving six.
		waitFor("first page", () -> grid.getChildCount() == 5);

		drag(coupon, MotionEvent.ACTION_MOVE);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// The footer has no height until laid out, so the release waits for layout.
		waitFor("layout", () -> loading.getHeight() > 0);
		drag(coupon, MotionEvent.ACTION_UP);
		waitFor("second page", () -> grid.getChildCount() == 6);
		assertEquals(View.GONE, loading.getVisibility());
		drag(coupon, MotionEvent.ACTION_MOVE);	// nextpage "": nothing more to load
		assertEquals(View.GONE, loading.getVisibility());

		assertEquals("送例汤", text(grid.getChildAt(4), R.id.textViewCouponName));
		rowClick(grid, 4);
		// The grid item starts CouponDetail through the frame, so it is taken from the frame's
		// queue.
		CouponDetail detail = fromFrame(frame, CouponDetail.class);
		assertEquals("老王鸡庄", text(detail, R.id.textViewTitle));
		assertEquals("5", text(detail, R.id.textViewScore));
		detail.findViewById(R.id.buttonGet).performClick();
		waitForToast("领取成功！");
		detail.findViewById(R.id.buttonGet).performClick();
		waitForToast("您已经领取过该优惠券");
		// Two clicks cost the 5 points shown on the detail only once, since the second claim is
		// refused.
		assertEquals(score - 5, Integer.parseInt(text(userCenter(frame), R.id.buttonJiFen)));
	}

	// J13: the business page's coupon button lists that business's coupons; one opens its detail
	@Test
	public void businessCoupons() {
		frame();
		DinersReadyBus bus = Robolectric.buildActivity(DinersReadyBus.class, new Intent().putExtra("busid", "1")).setup().get();
		View button = bus.findViewById(R.id.buttonCoupon);
		// buttonCoupon becomes visible only once the business details have arrived, which serves
		// as the load signal.
		waitFor("business", () -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		Intent coupons = shadowOf(bus).getNextStartedActivity();
		assertEquals(AssignBusCoupon.class.getName(), coupons.getComponent().getClassName());
		// left while the coupons load (slow network): the late reply is dropped; back again, they come once
		Backend.delay = 300;
		// The same coupons intent builds the list under slow replies, paused before its reply
		// lands.
		ActivityController<AssignBusCoupon> left = Robolectric.buildActivity(AssignBusCoupon.class, coupons).create().start().resume().pause();
		Backend.delay = 0;
		settle();
		left.resume();
		AdapterView<?> page = (AdapterView<?>) left.get().findViewById(R.id.gridView1);
		// Three coupons after resume show the late reply was dropped and not added twice.
		waitFor("coupons again", () -> page.getAdapter().getCount() == 3);
		AssignBusCoupon list = Robolectric.buildActivity(AssignBusCoupon.class, coupons).setup().get();
		AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.gridView1);
		waitFor("coupons", () -> grid.getChildCount() == 3);
		assertEquals("早茶九折券", text(grid.getChildAt(0), R.id.textViewCouponName));

		rowClick(grid, 2);
		CouponDetail detail = next(list, CouponDetail.class);
		assertEquals("满100减20", text(detail, R.id.textViewCouponName));
		detail.findViewById(R.id.buttonBack).performClick();
		// The detail's back button starts AssignBusCoupon again.
		assertEquals(AssignBusCoupon.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	// J14: my coupons from the coupon page: list and delete
	@Test
	public void myCouponsListAndDelete() {
		login("xiaohong", "123456");
		FrameActivity frame = frame();
		Coupon coupon = Robolectric.buildActivity(Coupon.class, new Intent(frame, Coupon.class)).setup().get();
		coupon.findViewById(R.id.buttonBus).performClick();
		// buttonBus on the coupon page opens MyCoupons through the frame.
		MyCoupons mine = fromFrame(frame, MyCoupons.class);
		ListView rows = (ListView) mine.findViewById(R.id.listView1);
		waitFor("my coupons", () -> rows.getChildCount() > 0);
		int count = rows.getAdapter().getCount();
		assertEquals("白切鸡半价", text(rows.getChildAt(0), R.id.textView1));
		assertEquals("已使用", text(rows.getChildAt(0), R.id.textView6));

		mine.findViewById(R.id.buttonEdit).performClick();
		waitFor("delete buttons", () -> rows.getChildAt(0).findViewById(0) != null);
		// Delete buttons use their row position as view id, so id 0 deletes the first row.
		rows.getChildAt(0).findViewById(0).performClick();
		waitFor("row deleted", () -> rows.getAdapter().getCount() == count - 1);
		MyCoupons again = Robolectric.buildActivity(MyCoupons.class).setup().get();
		// The load is over once this screen's own progress dialog is the latest dialog and closed;
		// the size then shows the delete was stored.
		waitFor("reloaded", () -> ShadowDialog.getLatestDialog() == again.progressDialog && !again.progressDialog.isShowing());
		assertEquals(count - 1, again.myDataLists.size());
		// back within half a second of opening: no loading dialog; closed while loading (slow network): it goes
		ActivityController<MyCoupons> quick = Robolectric.buildActivity(MyCoupons.class).create().start().resume();
		quick.get().finish();
		settle();
		// Finished straight after resume; after settle, the progress dialog must not be among the
		// dialogs ever shown.
		assertFalse(ShadowDialog.getShownDialogs().contains(quick.get().progressDialog));
		Backend.delay = 1000;
		ActivityController<MyCoupons> loading = Robolectric.buildActivity(MyCoupons.class).setup();
		waitFor("loading", () -> loading.get().progressDialog.isShowing());
		loading.pause().stop().destroy();
		// With a 1000 ms delay the dialog is up while loading; driving the controller through to
		// destroy must dismiss it.
		assertFalse(loading.get().progressDialog.isShowing());
	}

	// J15: the merchant lists his businesses' coupons, finds one and verifies it; a used one cannot be verified again
	@Test
	public void merchantVerifiesCoupon() {
		login("laowang", "123456");
		FrameActivity frame = frame();
		UserCenter uc = userCenter(frame);
		rowClick(uc.listView, 0);	// merchants' first row
		CheckCoupon check = fromFrame(frame, CheckCoupon.class);
		ListView rows = (ListView) check.findViewById(R.id.listView1);
		waitFor("issued coupons", () -> rows.getChildCount() > 0);

		type(check, R.id.editText1, "20240001");
		((EditText) check.findViewById(R.id.editText1)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("search", () -> check.bSearch);
		assertEquals(1, rows.getAdapter().getCount());
		rowClick(rows, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("20240001", shadowOf(dialog).getMessage());
		// The dialog shows the coupon code; its positive button verifies it, after which row 0
		// reads as used.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("验证成功！");
		waitFor("used", () -> text(rows.getChildAt(0), R.id.textView6).equals("已使用"));

		rowClick(rows, 0);
		// A second click on the used row opens no new dialog, so the latest dialog is still the
		// first one.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());	// no second verify offered

		// back on the screen after its list came: no loading dialog waits; closed before its list: reply dropped
		ActivityController<CheckCoupon> again = Robolectric.buildActivity(CheckCoupon.class).setup();
		waitFor("list again", () -> again.get().m_busAllCouponResponse != null);
		// Once m_busAllCouponResponse is in, a pause and resume must not bring the loading dialog
		// back.
		again.pause().resume();
		assertFalse(again.get().progressDialog.isShowing());
		Backend.delay = 300;
		Robolectric.buildActivity(CheckCoupon.class).create().start().resume().pause().stop().destroy();
		// The screen is destroyed with a slow reply pending; settle lets that reply arrive after
		// destroy, where it must be ignored.
		settle();
	}
}
