/*
 * Shows one image downloaded from the bitmapURL extra and closes on the first touch. Before
 * closing, it may open the screen picked by the backactivity code. GlobalUtils loads the bitmap
 * and posts it to handler as code 1; the handler keeps it in m_bmp, which onDestroy recycles.
 */
package com.prinorel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.common.GlobalUtils;

public class ShowImage extends Activity {

	ImageView imageView;
	String tag = "ShowImage";
	Bitmap m_bmp = null;
	/**
	 * Codes 1, 3, 4 and 5 pick the screen to reopen; 0 (the default) or any other value just
	 * finishes.
	 */
	int mBackActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		imageView = (ImageView)findViewById(R.id.imageViewShow);
		
		String url = getIntent().getStringExtra("bitmapURL");
		if(url != null)
		{
			GlobalUtils.loadBitmapFromUrl(url , handler , 1);
		}
		else
			Log.i(tag, "url == null");
		
		mBackActivity = getIntent().getIntExtra("backactivity",0);
	}
	 @Override
    public boolean onTouchEvent(MotionEvent event) {
		 
		 if(mBackActivity == 1)
		 {
			 final Intent intent = new Intent(this,DinersReadyBus.class);
			 startActivity(intent);
		 }
		 else if(mBackActivity == 3)
		 {
			 final Intent intent = new Intent(this,SearchWeiBo.class);
			 startActivity(intent);
		 }
		 else if(mBackActivity == 4)
		 {
			 final Intent intent = new Intent(this,MyWeiBo.class);
			 startActivity(intent);
		 }
		 else if(mBackActivity == 5)
		 {
			 final Intent intent = new Intent(this,OtherUserCenter.class);
			 startActivity(intent);
		 }
		 // Runs on every touch event, so the first down event already closes the screen.
		 finish();
        return super.onTouchEvent(event);
    }
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what ==1)
			{
				m_bmp = (Bitmap)msg.obj;
				imageView.setImageBitmap(m_bmp);
				imageView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Recycles only once, then drops the reference so the freed bitmap is not drawn again.
		if(m_bmp != null && !m_bmp.isRecycled()){
			m_bmp.recycle();
			m_bmp = null;
			Log.i(tag, "onDestroy m_bmp recycle");
		}
	}
}
