/*
 * Startup screen that loads everything the main screen needs and then hands off to FrameActivity.
 * onCreate records the screen size, restores any saved client ID and login tokens from
 * SharedPreferences and, if a network is up, sends the init request after a delay. The handler
 * chains the steps: the init reply (code 2) fixes the client ID and triggers the home-page request
 * (code 1). That reply starts six image downloads (codes 3 to 8). Each reply sets a flag, and once
 * all seven flags are true the parsed responses go to FrameActivity and this screen finishes.
 */
package com.prinorel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.HomePageResponse;
import com.sydalor.InitResponse;
import com.sydalor.LoginUserInfo;

public class MainActivity extends Activity {
	private final static String tag = "MainActivity";
	 /**
	  * Delay in milliseconds before the init request is sent, so the splash stays visible at least
	  * this long.
	  */
	 private final int nDelayTime = 2000;
	 TextView textView;
	 /**
	  * Each of these six flags turns true when its bitmap reply arrives (codes 3 to 8); together
	  * with bInit they gate the hand-off.
	  */
	 boolean bHomePage1 = false;
	 boolean bHomePage2 = false;
	 boolean bHomePage3 = false;
	 boolean bHomePage4 = false;
	 boolean bHomePage5 = false;
	 boolean bHomePage6 = false;
	 /**
	  * Set once the home-page JSON is parsed and its six image downloads have been started.
	  */
	 boolean bInit = false;
	 /**
	  * True when a client ID was already stored, so the server's ID is neither adopted nor saved
	  * again.
	  */
	 boolean bSaveClientID = false;
	 HomePageResponse homePageResponse;
	 InitResponse initResponse;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalParams.g_ScreenHeight     = getWindowManager().getDefaultDisplay().getHeight();
		GlobalParams.g_ScreenWidth      = getWindowManager().getDefaultDisplay().getWidth();
		Log.i(tag, "GlobalParams.g_ScreenHeight == " + GlobalParams.g_ScreenHeight + "GlobalParams.g_ScreenWidth == " + GlobalParams.g_ScreenWidth);
		GlobalParams.g_Latitude = 0;
		GlobalParams.g_Longtitude = 0;
		setContentView(R.layout.activity_main);
		textView = (TextView)findViewById(R.id.textView1);
		GlobalUtils.createSDCardDir("/.PrinoRel");
		GlobalParams.lTimeMill = System.currentTimeMillis();
		
		homePageResponse = new HomePageResponse();
		initResponse = new InitResponse();
		
		// An empty stored value means no client ID survives from an earlier launch.
		SharedPreferences SP = getSharedPreferences("clientInfo", MODE_PRIVATE);
		String clientStr = SP.getString("clientID", "");
		if(clientStr.equals("")) {
			bSaveClientID = false;
		} else {
			bSaveClientID = true;
			GlobalParams.clientID = clientStr;
		}
		SP = getSharedPreferences("loginUserInfo", MODE_PRIVATE);
		String tokenString = SP.getString("oauth_token", "");
		// A login is restored only when a token was saved; otherwise GlobalParams.loginUserInfo is
		// left as it was.
		if(!tokenString.equals("")) {
			GlobalParams.loginUserInfo = new LoginUserInfo();
			GlobalParams.loginUserInfo.oauth_token = tokenString;
			GlobalParams.loginUserInfo.oauth_token_secret = SP.getString("oauth_token_secret", "");
			GlobalParams.loginUserInfo.uid = SP.getString("uid", "");
			GlobalParams.loginUserInfo.uname = SP.getString("uname", "");
		}
		
		// With no network nothing is requested and the screen only shows the warning text; there
		// is no retry.
		if(DetectNetWork()) {
			new Handler().postDelayed(new Runnable(){
				  public void run() {
					GlobalUtils.GetJSONDate(handler, 2, GlobalParams.getInitDataURL(bSaveClientID));
				  }
				}, nDelayTime);
			
		} else {
			textView.setText("当前网络状态异常，请检查网络是否已连接！");
		}

	  	// Paired with the unregister in onDestroy; any broadcast with this action closes the
	  	// screen.
	  	registerReceiver(KillAllActivity, new IntentFilter("KillAllActivity"));
	}
	
	  BroadcastReceiver KillAllActivity=new BroadcastReceiver() {
		   
		  @Override
		  public void onReceive(Context context, Intent intent) {
		   MainActivity.this.finish();
		  }
		 };
		 
	/**
	 * Returns true only when the connectivity service exists and reports an active network that is
	 * available; a missing service or no active network gives false.
	 */
	public boolean DetectNetWork() {  
		boolean bDetectNetWork = false;
		//获取系统的连接服务    
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);   
        NetworkInfo info;  
		if(cwjManager != null) {
			info = cwjManager.getActiveNetworkInfo();
		 	if(info != null && info.isAvailable()) {
		 		bDetectNetWork = true;
		 	} 
		}
        return bDetectNetWork;    
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(KillAllActivity);
	}
	
	
	/**
	 * Replies come back keyed by msg.what: 2 is the init JSON, 1 the home-page JSON, and 3 to 8
	 * one bitmap each.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String json = (String) msg.obj;
				GlobalUtils.convertSingleObject(homePageResponse, json);
				// Each image gets its own reply code so the matching bmp slot and flag can be set
				// when it lands.
				GlobalUtils.loadBitmapFromUrl(homePageResponse.moduleInfo.module1_title_image, handler, 3);
				GlobalUtils.loadBitmapFromUrl(homePageResponse.moduleInfo.module2_title_image, handler, 4);
				GlobalUtils.loadBitmapFromUrl(homePageResponse.moduleInfo.weiboInfo.avatar_big, handler, 5);
				GlobalUtils.loadBitmapFromUrl(homePageResponse.moduleInfo.module_image_coupon, handler, 6);
				GlobalUtils.loadBitmapFromUrl(homePageResponse.moduleInfo.module_image_map, handler, 7);
				GlobalUtils.loadBitmapFromUrl(homePageResponse.moduleInfo.module_image_myweibo, handler, 8);
				bInit = true;
			} else if (msg.what == 2) {
				String json = (String) msg.obj;
				GlobalUtils.convertSingleObject(initResponse, json);
				String imgStr = null;
				// On first run the client ID handed out by the server is adopted.
				if(bSaveClientID == false) {
					GlobalParams.clientID = initResponse.clientInfo.clientid;
				}
				// Maps screen height to an image size bucket; for example 1024 falls in (960,
				// 1280] and yields android1280, while any height over 1920 still uses android1920.
				if(GlobalParams.g_ScreenHeight <= 800) {
					imgStr = "android800";
				} else if (GlobalParams.g_ScreenHeight > 800 && GlobalParams.g_ScreenHeight <= 960) {
					imgStr = "android960";
				} else if (GlobalParams.g_ScreenHeight > 960 && GlobalParams.g_ScreenHeight <= 1280) {
					imgStr = "android1280";
				} else if (GlobalParams.g_ScreenHeight > 1280 && GlobalParams.g_ScreenHeight <= 1920) {
					imgStr = "android1920";
				} else if (GlobalParams.g_ScreenHeight > 1920) {
					imgStr = "android1920";
				}
				// The home-page request needs the client ID, so it can only follow the init reply.
				GlobalUtils.GetJSONDate(handler, 1, GlobalParams.getHomePageDataURL(GlobalParams.clientID, imgStr));
			} else if(msg.what == 3) {
				GlobalParams.bmp1 = (Bitmap)msg.obj;
				bHomePage1 = true;
			} else if(msg.what == 4) {
				GlobalParams.bmp2 = (Bitmap)msg.obj;
				bHomePage2 = true;
			} else if(msg.what == 5) {
				GlobalParams.bmp3 = (Bitmap)msg.obj;
				bHomePage3 = true;
			} else if(msg.what == 6) {
				GlobalParams.bmp4 = (Bitmap)msg.obj;
				bHomePage4 = true;
			} else if(msg.what == 7) {
				GlobalParams.bmp5 = (Bitmap)msg.obj;
				bHomePage5 = true;
			} else if(msg.what == 8) {
				GlobalParams.bmp6 = (Bitmap)msg.obj;
				bHomePage6 = true;
			}
			
			// Checked after every message, so whichever of the seven completions arrives last
			// triggers the hand-off.
			if(bHomePage1 && bHomePage2 && bHomePage3 && bHomePage4 && bHomePage5 && bHomePage6 && bInit) {
				// The ID is persisted only on first run, and only after everything has loaded.
				if(bSaveClientID == false) {
					SharedPreferences SP = getSharedPreferences("clientInfo", MODE_PRIVATE);
					SP.edit().putString("clientID", GlobalParams.clientID).commit();
				}
				Log.e(tag, "SharedPreferences-----------GlobalParams.clientID == " +GlobalParams.clientID);
				Intent intent = new Intent(MainActivity.this, FrameActivity.class);
				// Passing the parsed responses as extras requires them to be Serializable or
				// Parcelable.
				intent.putExtra("homePageResponse", homePageResponse);
				intent.putExtra("initResponse", initResponse);
				intent.putExtra("bSaveClientID", bSaveClientID);
				startActivity(intent);
				MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				// Finishing takes the splash off the back stack, so Back from FrameActivity does
				// not return here.
				MainActivity.this.finish();
			} 

		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);  //baidu_statistics
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);  //baidu_statistics
	}

}
