package com.prinorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.common.GlobalParams;

/** Runs the app in Robolectric against the backend stand-in; the test plays the host's part. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.FocusShadow.class)
public abstract class AppTestCase {

	/** The focused view of the window, as a phone answers it (the app hides the keyboard through it). */
	@Implements(Activity.class)
	public static class FocusShadow extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		protected View getCurrentFocus() {
			// findFocus returns null when nothing in the window has focus, as on a device.
			return real.getWindow().getDecorView().findFocus();
		}
	}

	@Before
	public void startBackend() {
		Backend.start();
		// Static globals outlive a test in the same JVM. Each test therefore starts logged out,
		// with an empty client id and the official-weibo flag off.
		GlobalParams.loginUserInfo = null;
		GlobalParams.clientID = "";
		GlobalParams.bOfficalWeiBo = false;
		// as MainActivity sets them; MyImageView scales by them
		GlobalParams.g_ScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		GlobalParams.g_ScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/** Lets the main looper and the app's network threads run until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) {
		// 15 s limit. Each round idles 100 ms of looper time, then sleeps 20 ms of real time so
		// network threads can post their replies.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the main looper run for a second in steps (layout passes, the menu's 300 ms animation) while the replies already asked for arrive and are handled. */
	static void settle() {
		for (int i = 0; i < 20; i++) {
			// The real sleeps let background replies reach the looper between steps. Idling alone
			// would only run what is already queued.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The host starts the activity that the given one asked for. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so a later call sees the next
		// one. A wrong target fails before anything is built.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen the frame starts, e.g. for a "changeActivity" broadcast. */
	static <T extends Activity> T fromFrame(FrameActivity frame, Class<T> cls) {
		// Uses peek, not get, so the intent stays queued for next() to take.
		waitFor(cls.getSimpleName(), () -> shadowOf(frame).peekNextStartedActivity() != null);
		return next(frame, cls);
	}

	/** The frame as the splash leaves it for a saved client id: on the home tab. */
	static FrameActivity frame() {
		return Robolectric.buildActivity(FrameActivity.class).setup().get();
	}

	static Intent tabIntent(FrameActivity frame) {
		// The content intent of the host's current tab spec, not a running activity.
		return shadowOf(shadowOf(frame.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	/** The host shows the frame's current tab. */
	static <T extends Activity> ActivityController<T> tab(FrameActivity frame, Class<T> cls) {
		Intent intent = tabIntent(frame);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Taps an item, with a fresh view from the adapter. */
	static void clickItem(AdapterView<?> view, int position) {
		// A null convertView gives a new row, so the click works even when the list has never been
		// laid out.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** Taps the row the list shows (laid out) at a position. */
	static void rowClick(AdapterView<?> list, int position) {
		// getChildAt counts only the rows on screen, hence the offset by the first visible
		// position. A row off screen gives null.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in through the Login screen, as a user does. */
	static void login(String uname, String passwd) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.editText1, uname);
		type(login, R.id.editText2, passwd);
		login.findViewById(R.id.button2).performClick();
		// Login counts as done when the global user info is set, not when the screen finishes.
		waitFor("login", () -> GlobalParams.loginUserInfo != null);
	}
}
