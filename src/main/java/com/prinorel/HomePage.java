/*
 * Home screen activity whose tiles send a "changeActivity" broadcast carrying an activityIndex,
 * leaving the actual screen switch to whichever receiver listens for that action. onCreate wires
 * the tiles and fills the weibo panel from the HomePageResponse extra. A Timer started in onResume
 * and stopped in onPause posts message 1 every 100 ms to the handler, which slowly scrolls the
 * weibo text. A "KillAllActivity" broadcast finishes the activity; its receiver is registered in
 * onCreate and removed in onDestroy.
 */
package com.prinorel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.sydalor.HomePageResponse;

import java.util.Timer;
import java.util.TimerTask;

public class HomePage extends Activity {
	
	private static final String tag = "HomePage";
	Button aboutButton;
	Button setupButton;
	Button loginButton;
	ImageView mapButton;
	Button cityButton;
	
	ImageView couponButton;
	
	
	ImageView foodshareButton;
	ImageView dinersReadyImageView;
	ImageView fatMumiImageView;
	
	RelativeLayout weiBorelativeLayout;
	ImageView weiBoimageView;
	TextView weiBoUserNameTextView;
	TextView weiBoContentTextView;
	
	LinearLayout linearLayoutWeiboText;
	ScrollView scrollViewWeibotext;
	
	HomePageResponse homePageResponse;
	
	/**
	 * Cached heights of the text content and of its scroll viewport; 0 means not yet measured, so
	 * the handler fills them on the first tick that finds a nonzero size.
	 */
	int linearLayoutWeiboTextheight =0;
	int scrollViewWeibotextheight =0;
	Timer timer;
	MyTimerTask timerTask;
	/**
	 * Re-read from the scroll view on every tick, so this value only carries the target position
	 * within one tick.
	 */
	int scrolloffset = 0;
	// Scrolls the weibo text down one pixel per tick and jumps back to the top at the end
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			if(msg.what==1) {
				// Measured here rather than in onCreate because sizes are still 0 before the first
				// layout pass; a 0 result is simply retried next tick.
				if(linearLayoutWeiboTextheight ==0) {
					linearLayoutWeiboTextheight = linearLayoutWeiboText.getMeasuredHeight();	
				}
				if(scrollViewWeibotextheight==0) {
					scrollViewWeibotextheight = scrollViewWeibotext.getHeight();
				}
				
				// Content that fits in the viewport needs no scrolling, e.g. content 200 and
				// viewport 300; neither branch below fires either, since 200 is neither greater
				// than nor equal to 0 + 300.
				if(linearLayoutWeiboTextheight <= scrollViewWeibotextheight) {
					stopTimer();
				}
				scrolloffset = scrollViewWeibotext.getScrollY();				
				// Example: content 500, viewport 300, offset 199 gives 500 > 499, so scroll to
				// 200; next tick 500 == 200 + 300, so jump back to the top.
				if(linearLayoutWeiboTextheight > scrolloffset + scrollViewWeibotextheight) {
					scrollViewWeibotext.smoothScrollTo(0, ++scrolloffset);
				} else if(linearLayoutWeiboTextheight == scrolloffset + scrollViewWeibotextheight){
					scrollViewWeibotext.smoothScrollTo(0,0);
				}
			}
		}
		
	};
	
	OnTouchListener onTouchWeiboListener = new OnTouchListener() {

		// Returning true consumes every touch, so the user cannot drag the auto-scrolled text.
		public boolean onTouch(View v, MotionEvent event) {
			return  true;
		}
		
	};

	
	BroadcastReceiver KillAllActivity = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action closes the home page.
			finish();
		}
		
	};
	
	OnClickListener onClickCouponListener = new OnClickListener() {

		public void onClick(View v) {
			// Index 6 is sent for the coupon tile; the other tiles differ only in the index they
			// put here.
			Intent i = new Intent("changeActivity");
			i.putExtra("activityIndex", 6);
			sendBroadcast(i);
		}
	};
	
	OnClickListener onClickAboutButtonListener = new OnClickListener() {

		public void onClick(View v) {
			Intent i = new Intent("changeActivity");
			i.putExtra("activityIndex", 1);
			sendBroadcast(i);
		}
		
	};
	
	OnClickListener onClickSetupButtonListener = new OnClickListener() {

		public void onClick(View v) {
			Intent i = new Intent("changeActivity");
			i.putExtra("activityIndex", 2);
			sendBroadcast(i);
		}
		
	};
	
	OnClickListener onClickLoginButtonListener = new OnClickListener() {

		public void onClick(View v) {
			Intent i = new Intent("changeActivity");
			
			// Personal center sends 96 when no user is logged in and 7 otherwise.
			if(GlobalParams.loginUserInfo==null) {
				i.putExtra("activityIndex", 96);
			} else {
				i.putExtra("activityIndex", 7);
			}		
			sendBroadcast(i);
			
		}
		
	};
	
	OnClickListener onClickFoodShareButtonListener = new OnClickListener() {

		public void onClick(View v) {
			// Food share and the weibo panel both send index 5; this flag, set before the
			// broadcast, is what tells them apart.
			GlobalParams.bOfficalWeiBo = false;
			Intent i = new Intent("changeActivity");
			i.putExtra("activityIndex", 5);
			sendBroadcast(i);
		}
		
	};
	
	OnClickListener onClickMapButtonListener = new OnClickListener() {

		public void onClick(View v) {
			Intent i = new Intent("changeActivity");
			i.putExtra("activityIndex", 94);
			sendBroadcast(i);
			
		}
		
	};
	
	OnClickListener onClickCityButtonListener = new OnClickListener() {

		public void onClick(View v) {
			Intent i = new Intent("changeActivity");
			i.putExtra("activityIndex", 97);
			sendBroadcast(i);
		}
		
	};
	
	OnClickListener onClicDinersReadykListener = new OnClickListener() {

		public void onClick(View v) {
			Intent i = new Intent("changeActivity");
			i.putExtra("activityIndex", 3);
			sendBroadcast(i);
		}
	};
	
	OnClickListener onClickFatMumListener = new OnClickListener() {

		public void onClick(View v) {
			Intent i = new Intent("changeActivity");
			i.putExtra("activityIndex", 4);
			sendBroadcast(i);
		}
	};
	
	
	
	OnClickListener onClickWeiBoListener = new OnClickListener() {

		public void onClick(View v) {
			// True marks the official weibo entry, the counterpart of the false set by the food
			// share tile.
			GlobalParams.bOfficalWeiBo = true;
			Intent i = new Intent("changeActivity");
			i.putExtra("activityIndex", 5);
			sendBroadcast(i);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		aboutButton = (Button) this.findViewById(R.id.buttonabout);
		aboutButton.setOnClickListener(onClickAboutButtonListener);
		setupButton = (Button) this.findViewById(R.id.buttonsetup);
		setupButton.setOnClickListener(onClickSetupButtonListener);
		loginButton = (Button) this.findViewById(R.id.buttonpersonalcenter);
		loginButton.setOnClickListener(onClickLoginButtonListener);
		cityButton = (Button)this.findViewById(R.id.buttonselectcity);
		cityButton.setOnClickListener(onClickCityButtonListener);
		foodshareButton = (ImageView) this.findViewById(R.id.buttonfoodshare);
		foodshareButton.setOnClickListener(onClickFoodShareButtonListener);
		mapButton = (ImageView)this.findViewById(R.id.buttonmap);
		mapButton.setOnClickListener(onClickMapButtonListener);
		couponButton =(ImageView)this.findViewById(R.id.buttoncoupon);
		couponButton.setOnClickListener(onClickCouponListener);
		dinersReadyImageView = (ImageView)this.findViewById(R.id.dinersReadyImageView);
		dinersReadyImageView.setOnClickListener(onClicDinersReadykListener);
		fatMumiImageView = (ImageView)this.findViewById(R.id.fatMumiImageView);
		fatMumiImageView.setOnClickListener(onClickFatMumListener);
		
		weiBorelativeLayout = (RelativeLayout)this.findViewById(R.id.weiBolayout);
		weiBorelativeLayout.setOnClickListener(onClickWeiBoListener);
		weiBoimageView = (ImageView)this.findViewById(R.id.weiBoimageView);
		// The launching intent must carry this extra; the next lines read moduleInfo.weiboInfo
		// from it without null checks.
		homePageResponse = (HomePageResponse)this.getIntent().getSerializableExtra("homePageResponse");
		weiBoUserNameTextView = (TextView)this.findViewById(R.id.textViewweibo1);
		weiBoUserNameTextView.setText(homePageResponse.moduleInfo.weiboInfo.username);
		weiBoContentTextView = (TextView)this.findViewById(R.id.textViewweibo2);
		weiBoContentTextView.setText(homePageResponse.moduleInfo.weiboInfo.content);
		
		
		
		// Matched by unregisterReceiver in onDestroy.
		registerReceiver(KillAllActivity, new IntentFilter("KillAllActivity"));
		Log.i(tag, "onCreate+++++++++++");
		
		linearLayoutWeiboText = (LinearLayout)this.findViewById(R.id.linearlayoutText);
		scrollViewWeibotext =(ScrollView)this.findViewById(R.id.scrollViewText);
		
		// Tapping the content text opens the same screen as tapping the surrounding panel.
		weiBoContentTextView.setOnClickListener(onClickWeiBoListener);
		scrollViewWeibotext.setOnTouchListener(onTouchWeiboListener);
	}
	
	/**
	 * Runs on the Timer's background thread, so it only posts message 1; the handler was created
	 * on the activity's thread and does the view work there.
	 */
	public class MyTimerTask extends TimerTask {
		
		public void run() {
			Message msg = handler.obtainMessage(1);
			handler.sendMessage(msg);
		}
		
	}

	/**
	 * A TimerTask can be scheduled once and a cancelled Timer cannot schedule again, so stopTimer
	 * must run between calls; it nulls both fields so this builds fresh ones. The first tick comes
	 * after 100 ms, then every 100 ms.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new MyTimerTask();
		}
		timer.schedule(timerTask, 100, 100);			 
    }
	
	/**
	 * Called from onPause and from the handler when the content fits; nulling lets the next
	 * startTimer rebuild both objects.
	 */
	public void stopTimer() {
		if (timer != null) {			   
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}		   	   
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(tag, "onStart+++++++++++");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(tag, "onResume+++++++++++");
		// Scrolling runs only while the activity is in the foreground.
		startTimer();
		StatService.onResume(this);
		// Each tile shows its bitmap from GlobalParams when present, otherwise a bundled drawable.
		if(GlobalParams.bmp1==null) {
			dinersReadyImageView.setImageResource(R.drawable.homepage1);			
		} else {
			dinersReadyImageView.setImageBitmap(GlobalParams.bmp1);
		}
		
		if(GlobalParams.bmp2==null) {
			fatMumiImageView.setImageResource(R.drawable.homepage4);			
		} else {
			fatMumiImageView.setImageBitmap(GlobalParams.bmp2);
		}
		
		
		if(GlobalParams.bmp4==null) {
			couponButton.setImageResource(R.drawable.homepage5);		
		} else {
			couponButton.setImageBitmap(GlobalParams.bmp4);
		}
		
		
		if(GlobalParams.bmp5 == null) {
			mapButton.setImageResource(R.drawable.homepage2);			
		} else {
			mapButton.setImageBitmap(GlobalParams.bmp5);
		}
		
		if(GlobalParams.bmp6==null) {
			foodshareButton.setImageResource(R.drawable.homepage3);		
		} else {
			foodshareButton.setImageBitmap(GlobalParams.bmp6);
		}
		
		
		// No fallback here, so a null bmp3 leaves the weibo image empty.
		weiBoimageView.setImageBitmap(GlobalParams.bmp3);
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the ticks so the handler does not scroll a hidden screen.
		stopTimer();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(KillAllActivity);
	}

}
