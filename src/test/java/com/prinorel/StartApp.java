package com.prinorel;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * The start command (README): runs the app in Robolectric as a phone starts it, against the backend stand-in,
 * prints what the home screen shows and saves a screenshot to target/home.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Peek, not get, so next() below can still take the started frame.
		waitFor("the splash to finish", () -> shadowOf(main).peekNextStartedActivity() != null);
		FrameActivity frame = next(main, FrameActivity.class);
		Intent cityIntent = shadowOf(frame).getNextStartedActivity();
		// City is started only when no city has been chosen before.
		if (cityIntent != null) {
			// first start: choose the first city in the list
			City city = Robolectric.buildActivity(City.class, cityIntent).setup().get();
			waitFor("the city list", () -> city.listView.getChildCount() > 0);
			((ViewGroup) city.listView.getChildAt(0)).getChildAt(0).performClick();
			waitFor("the city to be saved", city::isFinishing);
			System.out.println("City: " + city.initResponse.cityList[0].name);
		}
		// The home tab's intent is read from the tab host's current tab.
		Intent homeIntent = shadowOf(shadowOf(frame.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		HomePage home = Robolectric.buildActivity(HomePage.class, homeIntent).setup().get();
		System.out.println("Home weibo user: " + home.weiBoUserNameTextView.getText());
		System.out.println("Home weibo text: " + home.weiBoContentTextView.getText());

		View view = home.getWindow().getDecorView();
		// Before layout the view can be 0 × 0, and createBitmap rejects a zero size, hence at
		// least 1 × 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
