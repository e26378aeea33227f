/*
 * Lets the user choose a city, either from initResponse.cityList passed in the intent or from the
 * city found by location. GetCity starts in onCreate and reports through updateCityHandler, which
 * puts the located name on localButton. Both localButton and the list buttons send a location
 * request with what 1 to handler. On status 0 the handler opens FrameActivity and finishes; on any
 * other status it stays so the user can choose again. A "KillAllActivity" broadcast finishes the
 * screen; its receiver is registered in onCreate and unregistered in onDestroy.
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
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.adapter.CityListAdapter;
import com.baidu.mobstat.StatService;
import com.common.GetCity;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.InitResponse;
import com.sydalor.LocationResponse;

public class City extends Activity{

	//定义打印信息标识
	private final static String tag = "City";
	
	Button backButton;
	//定位按钮
	Button localButton;
	ListView listView;
	InitResponse initResponse;
	CityListAdapter cityListAdapter;
	ProgressBar progressBar;
	//定位类
	GetCity getcity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注意加载自己的布局
		setContentView(R.layout.activity_city);
		
		//获取传递过来的参数
		initResponse = (InitResponse)getIntent().getSerializableExtra("initResponse");
		
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		//返回按钮添加监听
		backButton = (Button)findViewById(R.id.buttonBack);
		backButton.setOnClickListener(onClickBackListener);
		//定位添加监听
		localButton = (Button)findViewById(R.id.buttonLocal);
		localButton.setOnClickListener(onClickLocalListener);
			
		listView = (ListView)findViewById(R.id.listView1);
		// The list buttons share onClickListButtonListener, which uses each button's view id as
		// its index into cityList.
		cityListAdapter = new CityListAdapter(this, initResponse.cityList, onClickListButtonListener);
		listView.setAdapter(cityListAdapter);
		
		//定位
		getcity = new GetCity(City.this, updateCityHandler);
		// Locating runs until Close is called in onDestroy, and its result arrives as what 1 on
		// updateCityHandler.
		getcity.start();
		
		//注册广播
		registerReceiver(KillAllActivity, new IntentFilter("KillAllActivity"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//取消广播
		unregisterReceiver(KillAllActivity);
		
		//停止定位
		if(getcity != null){
			getcity.Close();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);//百度统计
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);//百度统计
	}
	
	/**
	 * 杀死所有activity
	 */
	BroadcastReceiver KillAllActivity = new BroadcastReceiver() {   
		@Override
		public void onReceive(Context context, Intent intent) {
			
			finish();   
		}   
	}; 
	
	Handler updateCityHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On what 1 the progress bar is swapped for the button, which then shows either the
			// located city or a fallback text.
			if(msg.what == 1){
				Log.i(tag, "updateCityHandler+++++++++++++++++++++++" + getcity.getCity());
				progressBar.setVisibility(View.GONE);
				localButton.setVisibility(View.VISIBLE);
				if(getcity.getCity() != null){
					// The name gets "市" appended, and onClickLocalListener compares this exact
					// button text with the cityList names. So a located city only matches a list
					// entry whose name includes that suffix.
					localButton.setText(getcity.getCity() + "市");
				}else{
					localButton.setText("无法定位");
				}
			}
		}
	};
	
	/**
	 * 【当前城市】的响应事件
	 */
	View.OnClickListener onClickLocalListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.i(tag, "onClickLocalListener+++++++++++++++++++++++" + getcity.getCity());
			// Linear search for the first name equal to the button text. cityid defaults to 0 but
			// is only used when bols is true.
			boolean bols = false;
			String strcity = localButton.getText().toString();
			int cityid = 0;
			for (int i = 0; i < initResponse.cityList.length; i++) {
				if(strcity.equals(initResponse.cityList[i].name)){
					bols = true;
					cityid = i;
					break;
				}
			}
			
			// No match, including the fallback text when location failed, shows a toast instead of
			// sending a request.
			if(bols){
				//城市存在
				GlobalUtils.GetJSONDate(handler,
						1, GlobalParams.getLocationURL(
								GlobalParams.clientID,
								initResponse.cityList[cityid].id));
			}else{
				//城市无支持
				Toast.makeText(City.this, "暂不支持" + strcity + "的美食搜索", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * ListButton的响应事件
	 */
	View.OnClickListener onClickListButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// v.getId() is used directly as the array index, so each button id must lie within 0
			// to cityList.length-1.
			Log.i(tag, "onItemClickListener+++++++++++++++++++++++" + v.getId());
			//发送请求
			GlobalUtils.GetJSONDate(handler,
					1, GlobalParams.getLocationURL(
							GlobalParams.clientID,
							initResponse.cityList[v.getId()].id));
		}
	};
	
	
	/**
	 * 返回按钮添加监听
	 */
	View.OnClickListener onClickBackListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(City.this, FrameActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			finish();
		}
	};
	
	//一个Handler对象
	Handler handler = new Handler() {
		//重写handleMessage方法,根据msg中what的值，判断是那个线程发送过来的消息
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				LocationResponse locationresponse = new LocationResponse();
				String string = (String)msg.obj;
				GlobalUtils.convertSingleObject(locationresponse, string);
				
				// A non-zero status keeps the user on this screen with the server message shown,
				// so another city can be picked.
				if(locationresponse.status != 0){
					Log.i(tag, "设置位置失败:" + locationresponse.message);
					Toast.makeText(City.this, locationresponse.message, Toast.LENGTH_SHORT).show();
					return;	// 留在城市列表，可以再选
				}
				// Only a successful reply leaves the screen, back to FrameActivity.
				Intent intent = new Intent(City.this, FrameActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				finish();
				
			}
		}
	};
}
