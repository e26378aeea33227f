package com.prinorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.widget.TextView;

import com.common.GlobalParams;

public class StartTest extends AppTestCase {

	// J1: the splash loads init data and the home page, then opens the frame on the home tab
	@Test
	public void splashOpensFrameWithHomePage() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Peek, not get, so next() can still take the started frame.
		waitFor("frame started", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
		assertNotNull(GlobalParams.clientID);
		FrameActivity frame = next(main.get(), FrameActivity.class);
		assertNotNull(GlobalParams.bmp1);
		// first start: no saved client id, so City is asked for
		City city = next(frame, City.class);
		assertNotNull(city);
	}
}
