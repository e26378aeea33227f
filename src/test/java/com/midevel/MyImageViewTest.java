package com.midevel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.common.GlobalUtils;
import com.prinorel.AppTestCase;

/** The download behind every list's pictures (MyImageView). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyImageViewTest extends AppTestCase {

	// a picture whose EXIF says to turn it but whose bytes do not decode: no picture, and the task ends normally
	@Test
	public void undecodableTurnedPicture() throws Exception {
		// A hand-built JPEG with EXIF only. The first assertion reads it as turned 90 degrees, yet
		// it holds no image to decode.
		byte[] exif = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
				'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0,
				(byte) 0xFF, (byte) 0xD9 };
		File file = new File(GlobalUtils.getPrinoRelSDPath() + "turned.jpg");
		Files.write(file.toPath(), exif);
		assertEquals(90, GlobalUtils.readPictureDegree(file.getPath()));
		String url = file.toURI().toString();
		MyImageView view = new MyImageView(RuntimeEnvironment.getApplication());
		// Called directly rather than through execute, so any exception from the failed decode
		// fails the test here.
		assertEquals(url, view.new DownloadTask().doInBackground(url));
	}
}
