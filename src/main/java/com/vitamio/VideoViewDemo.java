/*
 * Plays the video at the "path" extra in full screen with no title bar, using the platform
 * VideoView with a MediaController. Playback starts at once in onCreate, and resume and pause are
 * reported to StatService.
 */
package com.vitamio;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.prinorel.R;

/**
 * 全屏播放视频，地址在Bundle的"path"里
 */
public class VideoViewDemo extends Activity {

	private final static String tag = "VideoViewDemo";
	private String path;
	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoview);

		// The intent must carry extras; with none, getExtras() returns null and this line fails.
		path = getIntent().getExtras().getString("path");
		Log.i(tag, "path==" + path);

		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoURI(Uri.parse(path));
		// Focus is requested so the MediaController can receive key events once playback starts.
		mVideoView.requestFocus();
		mVideoView.start();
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
