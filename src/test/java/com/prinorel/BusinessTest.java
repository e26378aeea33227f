/*
 * Drives the business screens in Robolectric against the app's backend: the details page, its
 * buttons, full-screen photos, the nearby list and map with its range switch, and the favourites
 * list reached from the user centre. Each test opens screens the way the app does, building each
 * activity from the intent the previous screen started, then waits for asynchronous replies with
 * waitFor or waitForToast before asserting on views. Backend.delay is raised around one screen's
 * creation to test late replies and set back to 0 straight after, so later steps in the same test
 * are not slowed.
 */
package com.prinorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class BusinessTest extends AppTestCase {

	/** The business page as J9, J11 or J16 open it (after the frame, which MyImageView needs). */
	private static DinersReadyBus openBusiness(String busid) {
		frame();
		Intent intent = new Intent().putExtra("busid", busid);
		// setup() runs the whole create, start and resume sequence; the test that needs the page
		// before its details arrive uses create() alone instead.
		DinersReadyBus bus = Robolectric.buildActivity(DinersReadyBus.class, intent).setup().get();
		// The name view stays empty until the details reply is applied, so non-empty text is the
		// signal that every detail view can be read.
		waitFor("business " + busid, () -> text(bus, R.id.busName).length() > 0);
		return bus;
	}

	static List<String> ids(MyBus mine) {
		// Business ids in list order; comparing two such lists checks order as well as content.
		return mine.myDataLists.stream().map(b -> b.businessid).toList();
	}

	/** The user centre's row for the given screen, as FrameActivity starts it. */
	private static <T extends Activity> T fromUserCenter(FrameActivity frame, int row, Class<T> cls) {
		// The row list fills only after the profile reply, hence the wait for userInfoResponse and
		// for enough children to click the requested row.
		UserCenter uc = Robolectric.buildActivity(UserCenter.class, new Intent(frame, UserCenter.class)).setup().get();
		ListView rows = (ListView) uc.findViewById(R.id.listView1);
		waitFor("user info", () -> uc.userInfoResponse != null && rows.getChildCount() > row);
		rowClick(rows, row);
		// The row's screen is started through the frame, not UserCenter, so the intent is taken
		// from the frame's queue.
		return fromFrame(frame, cls);
	}

	// J10: the business page shows its details; a logged-in user saves it as a favourite (once)
	@Test
	public void businessDetailsAndFavourite() {
		login("xiaoming", "123456");
		DinersReadyBus bus = openBusiness("3");
		assertEquals("顺德甜品店", text(bus, R.id.textViewBusTitle));
		assertEquals("双皮奶", text(bus, R.id.textView2));
		assertEquals("人均30元", text(bus, R.id.textView4));
		assertEquals("地址：深圳市罗湖区东门路20号", text(bus, R.id.buttonAddress));
		assertEquals("电话：075511112222", text(bus, R.id.buttonCall));
		assertEquals(View.VISIBLE, bus.findViewById(R.id.imageViewWifi).getVisibility());
		assertEquals(View.GONE, bus.findViewById(R.id.imageViewATM).getVisibility());
		assertEquals(View.VISIBLE, bus.findViewById(R.id.buttonCoupon).getVisibility());
		// Business 3 has a single photo, while businessPhotoFullScreen needs business 1 to have at
		// least two.
		assertEquals(1, ((ViewGroup) bus.findViewById(R.id.imageLinearLayout)).getChildCount());

		bus.findViewById(R.id.buttonfav).performClick();
		waitForToast("收藏成功！");
		// The second click on the same business reaches the server's duplicate check, so a
		// different toast is expected; waiting for the first toast keeps the two requests in
		// order.
		bus.findViewById(R.id.buttonfav).performClick();
		waitForToast("已经收藏过该商家");
	}

	// J10: comment, share, map, call and back from the business page
	@Test
	public void businessButtonsOpenTheirScreens() {
		// before the details come, share, address and call do nothing
		frame();
		Intent intent = new Intent().putExtra("busid", "1");
		// create() alone leaves the details unapplied, so the clicks below run while
		// prinoRelBusDataResponse is still null.
		DinersReadyBus early = Robolectric.buildActivity(DinersReadyBus.class, intent).create().get();
		assertNull(early.prinoRelBusDataResponse);
		early.findViewById(R.id.buttonshare).performClick();
		early.findViewById(R.id.buttonAddress).performClick();
		early.findViewById(R.id.buttonCall).performClick();
		// No share dialog and no started activity show that all three clicks did nothing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(early).getNextStartedActivity());
		// shared to WeChat before its photo came (slow network): the text goes
		Backend.delay = 300;
		DinersReadyBus slow = openBusiness("1");
		SendMessageToWX.Req[] sent = new SendMessageToWX.Req[1];
		// A fake IWXAPI replaces the page's api so the WeChat request is captured in sent[0];
		// registerApp reports success.
		slow.api = new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				sent[0] = req;
				return true;
			}
		};
		slow.findViewById(R.id.buttonshare).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// 分享到微信朋友圈
		// With the photo not yet loaded, the message sent carries a text object rather than an
		// image.
		assertTrue(sent[0].message.mediaObject instanceof WXTextObject);
		Backend.delay = 0;

		// A fresh page for business 1 at normal speed, so its details and photos are in before its
		// buttons are tried.
		DinersReadyBus bus = openBusiness("1");
		bus.findViewById(R.id.buttoncomment).performClick();
		Intent comment = shadowOf(bus).getNextStartedActivity();
		assertEquals(Comment.class.getName(), comment.getComponent().getClassName());
		assertEquals("1", comment.getStringExtra("commentid"));
		// Comment is started with the business id under commentid and the boolean type extra set
		// to true.
		assertTrue(comment.getBooleanExtra("type", false));

		bus.findViewById(R.id.buttonshare).performClick();
		// Item 0 of the share dialog opens TempShareToSina with name, address and phone joined by
		// newlines.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent share = shadowOf(bus).getNextStartedActivity();
		assertEquals(TempShareToSina.class.getName(), share.getComponent().getClassName());
		assertEquals("老王茶楼\n地址：深圳市福田区深南大道1号\n电话：075512345678", share.getStringExtra("text"));

		bus.findViewById(R.id.buttonCall).performClick();
		// The call intent's data is a tel: uri holding only the phone digits, without the label
		// shown on the button.
		assertEquals("tel:075512345678", shadowOf(bus).getNextStartedActivity().getDataString());

		bus.findViewById(R.id.buttonAddress).performClick();
		BusMap map = next(bus, BusMap.class);
		map.findViewById(R.id.buttonBackBus).performClick();
		// BusMap's back button starts the business page again and finishes itself.
		assertEquals(DinersReadyBus.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(map.isFinishing());
	}

	// J30 (from J10): a business photo opens full screen; a touch goes back to the business
	@Test
	public void businessPhotoFullScreen() {
		DinersReadyBus bus = openBusiness("1");
		((ViewGroup) bus.findViewById(R.id.imageLinearLayout)).getChildAt(1).performClick();
		ShowImage show = next(bus, ShowImage.class);
		assertEquals("http://api.prinorel.example/img/b1b.png", show.getIntent().getStringExtra("bitmapURL"));
		ImageView image = (ImageView) show.findViewById(R.id.imageViewShow);
		// The image loads asynchronously, so both a drawable and visibility are awaited before
		// touching.
		waitFor("the photo", () -> image.getDrawable() != null && image.getVisibility() == View.VISIBLE);

		long t = SystemClock.uptimeMillis();
		// One ACTION_DOWN is enough: ShowImage restarts the business page and finishes.
		show.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(DinersReadyBus.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		assertTrue(show.isFinishing());
	}

	// J11: nearby businesses from the menu, nearest first; a wider range on the map; a row opens the business
	@Test
	public void nearbyBusinessesListMapAndRange() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5360);
		here.setLongitude(114.0620);
		FrameActivity frame = frame();
		LocationManager lm = (LocationManager) frame.getSystemService(Context.LOCATION_SERVICE);
		// The shadow location manager gets an enabled GPS provider and a fixed last-known fix, so
		// the nearby search has a position without waiting for updates.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ListView menu = (ListView) frame.findViewById(R.id.listViewMenu);
		// Menu row 5 starts SearchList through the frame.
		rowClick(menu, 5);
		Intent listIntent = shadowOf(frame).getNextStartedActivity();
		// The controller is kept so a later intent can reach this same SearchList through
		// newIntent.
		ActivityController<SearchList> controller = Robolectric.buildActivity(SearchList.class, listIntent).setup();
		SearchList list = controller.get();
		ListView rows = (ListView) list.findViewById(R.id.listViewBus);
		waitFor("nearby list", () -> rows.getAdapter().getCount() == 3);	// header + 2 within 1 km
		assertEquals("老王鸡庄", ((TextView) rows.getChildAt(1).findViewById(R.id.textViewName)).getText());
		// Rows 1 and 2 in this order assert nearest first.
		assertEquals("老王茶楼", ((TextView) rows.getChildAt(2).findViewById(R.id.textViewName)).getText());

		list.findViewById(R.id.buttonSwitchMap).performClick();
		Search search = next(list, Search.class);
		search.findViewById(R.id.buttonRange).performClick();
		// Popup entries use numeric view ids; id 5 picks the 5 km range, as the button text then
		// shows.
		search.popupWindow.getContentView().findViewById(5).performClick();
		assertEquals("5公里", text(search, R.id.buttonRange));
		waitFor("range search", () -> search.bChange);
		search.findViewById(R.id.buttonSwitchList).performClick();
		Intent changed = shadowOf(search).getNextStartedActivity();
		assertTrue(changed.getBooleanExtra("bChange", false));
		// newIntent hands the changed intent to the existing SearchList, which reloads in place,
		// so the same rows view ends with four children.
		controller.newIntent(changed);
		waitFor("wider list", () -> rows.getChildCount() == 4);
		assertEquals("顺德甜品店", ((TextView) rows.getChildAt(3).findViewById(R.id.textViewName)).getText());

		rowClick(rows, 3);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(DinersReadyBus.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("busid"));
		// backactivity is 2 when opened from the nearby list, and 3 from the favourites list.
		assertEquals(2, open.getIntExtra("backactivity", 0));
	}

	// J16: my favourite businesses from the user centre: list, open one, delete one
	@Test
	public void myFavouriteBusinesses() {
		login("laowang", "123456");
		for (String busid : new String[] { "2", "3" })
			openBusiness(busid).findViewById(R.id.buttonfav).performClick();
		// settle() lets both favourite requests finish before the list is read.
		settle();
		FrameActivity frame = frame();
		MyBus mine = fromUserCenter(frame, 6, MyBus.class);	// merchant: row 0 is CheckCoupon
		ListView rows = (ListView) mine.findViewById(R.id.listView1);
		waitFor("favourites", () -> rows.getChildCount() > 0);
		int count = rows.getAdapter().getCount();
		// Row 0 opens business 1, which this test did not save, so it comes from the account's
		// existing favourites.
		assertEquals("老王茶楼", ((TextView) rows.getChildAt(0).findViewById(R.id.textView1)).getText());

		rowClick(rows, 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("busid"));
		assertEquals(3, open.getIntExtra("backactivity", 0));

		mine.findViewById(R.id.buttonEdit).performClick();
		// Delete buttons take their row position as view id: row 0's button is id 0, row 1's is id
		// 1.
		waitFor("delete buttons", () -> rows.getChildAt(0).findViewById(0) != null && rows.getChildAt(1).findViewById(1) != null);
		rows.getChildAt(0).findViewById(0).performClick();
		rows.getChildAt(1).findViewById(1).performClick();	// before the first reply: not taken
		// Exactly one row goes, count - 1, showing the second click was ignored while the first
		// delete was pending.
		waitFor("row deleted", () -> rows.getAdapter().getCount() == count - 1);
		settle();
		// A new MyBus loads the list from the server, so matching ids prove the delete was stored
		// and the edited list agrees with it.
		MyBus again = Robolectric.buildActivity(MyBus.class).setup().get();
		waitFor("favourites again", () -> again.myDataLists.size() == count - 1);
		assertEquals(ids(again), ids(mine));
		// the stand-in dropped it: the business page can save it again
		DinersReadyBus bus = openBusiness("1");
		bus.findViewById(R.id.buttonfav).performClick();
		// The success toast shows business 1 is no longer among the saved favourites.
		waitForToast("收藏成功！");
	}
}
