/*
 * Gets a photo for another screen. Type 0 opens the camera with its output set to camera.jpg under
 * the app's SD path; any other type opens the gallery picker. When the result is OK, it sends a
 * "returnPhoto" broadcast with backActivity, the request code, and either the file path (camera)
 * or the picked content URI string (gallery). It finishes after any result, including a cancel.
 */
package com.prinorel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.common.GlobalUtils;

import java.io.File;

/**
 * 取照片：相机（type 0）或相册（type 1），结果用"returnPhoto"广播返回
 */
public class Temp extends Activity {

	private final static String tag = "Temp";
	int type;
	int backActivity;
	String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp);

		type = getIntent().getIntExtra("type", 0);
		backActivity = getIntent().getIntExtra("backactivity", 0);
		// The name is fixed, so each camera capture overwrites the previous file.
		photoPath = GlobalUtils.getPrinoRelSDPath() + "camera.jpg";

		// After a recreation the camera or picker is already open, so launching it again would
		// open a second one.
		if (savedInstanceState != null)
			return;	// 重建时相机或相册已经打开，等它的结果
		if (type == 0) {
			// 相机，照片存到photoPath
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			startActivityForResult(intent, 1);
		} else {
			// 相册
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(tag, "onActivityResult requestCode==" + requestCode + " resultCode==" + resultCode);
		// On a cancel or failure nothing is broadcast, and the screen still finishes below.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent("returnPhoto");
			intent.putExtra("backActivity", backActivity);
			intent.putExtra("requestCode", requestCode);
			// Request code 1 is the camera, whose image goes to photoPath; code 2 is the gallery,
			// whose pick comes back as data's URI.
			if (requestCode == 1) {
				intent.putExtra("path", photoPath);
			} else {
				intent.putExtra("data", data.getData().toString());
			}
			// Only receivers that hold the RETURN_PHOTO permission get the result.
			sendBroadcast(intent, Manifest.permission.RETURN_PHOTO);
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
