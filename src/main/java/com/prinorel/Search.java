package com.prinorel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mobstat.StatService;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.SearchResponse;

public class Search extends Activity {

	private final static String tag = "Search";
	public static final String strKey="YOUR_BAIDU_MAP_KEY";
	
	private MapView mMapView = null;
	BMapManager mBMapManager = null;
	private MapController mMapController = null;
	private MyOverlay mOverlay = null;
	private Button button = null;
	private MapView.LayoutParams layoutParam = null;
	Button menuButton,myPositionButton,  switchButton, 
			zoomInButton, zoomOutButton, rangeButton,
			p1Button, p2Button, p3Button, p4Button,p5Button;
	PopupWindow popupWindow;
	boolean bRefresh = true;
	boolean bChange = false;
	double myLatitude, myLongitude;
	SearchResponse searchResponse;
	int nCurRange;//当前范围大小

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager is initialised before setContentView inflates the layout that holds the
		// MapView.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(this);
			mBMapManager.init(strKey,
					new MyGeneralListener());
		}
		setContentView(R.layout.activity_search);
		Log.i(tag, "onCreate+++++++++++");

		// If the extras are missing, both default to 0.0 and the my-position marker sits at 0,0.
		myLatitude = this.getIntent().getDoubleExtra("myLatitude", 0.0);
		myLongitude = this.getIntent().getDoubleExtra("myLongitude", 0.0);
		searchResponse = (SearchResponse) this.getIntent().getSerializableExtra(
				"searchResponse");
		// This also sets nCurRange to 0, so no range is selected when the activity starts.
		initPopUpWindow();
		menuButton = (Button) findViewById(R.id.buttonMenu);
		menuButton.setOnClickListener(onClickMenuButtonListener);
		myPositionButton = (Button) findViewById(R.id.buttonMyPosition);
		myPositionButton.setOnClickListener(onClickMyPositionListener);
		zoomInButton = (Button) findViewById(R.id.buttonZoomIn);
		zoomInButton.setOnClickListener(onClickZoomInListener);
		zoomOutButton = (Button) findViewById(R.id.buttonZoomOut);
		zoomOutButton.setOnClickListener(onClickZoomOutListener);
		rangeButton = (Button) findViewById(R.id.buttonRange);
		rangeButton.setOnClickListener(onClickRangeListener);
		// The range button shows "搜索" when opened from search and "推荐" otherwise. A popup choice
		// later replaces this text with the chosen range label.
		if (this.getIntent().getBooleanExtra("bSearch", false)==true)
		{//从搜索窗口来，显示“搜索”按钮，反之显示“推荐”按钮
			rangeButton.setText("搜索");
		}
		else
		{
			rangeButton.setText("推荐");
		}
		switchButton = (Button) findViewById(R.id.buttonSwitchList);
		switchButton.setOnClickListener(onClickSwitchListener);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.map_position),  
                mMapView);  
		//添加当前位置的覆盖覆盖物
		
		if (searchResponse != null && searchResponse.dataList != null) {  
            for (int i = 0; i < searchResponse.dataList.length; i++) {  
                
				GeoPoint p;// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)  

                // GeoPoint takes integer microdegrees, so 39.915 degrees becomes 39915000. The
                // cast truncates toward zero, and latitude and longitude arrive as strings parsed
                // with Double.valueOf.
                p = new GeoPoint((int) (Double.valueOf(searchResponse.dataList[i].latitude) * 1E6),  
                        (int) (Double.valueOf(searchResponse.dataList[i].longitude) * 1E6));  
  
  
                // 构建MapItem  
                OverlayItem item = new OverlayItem(p, searchResponse.dataList[i].username, "");  
  
  
                // 将item 添加到overlay中
                // 注意： 同一个item只能add一次   
                mOverlay.addItem(item);  
            }  
        }  
		
		GeoPoint p;
		p = new GeoPoint((int) (myLatitude * 1E6),
				(int) (myLongitude * 1E6));	//我的位置
		OverlayItem item=new OverlayItem(p,"我的位置","");
		item.setMarker(getResources().getDrawable(R.drawable.map_myposition));
		mOverlay.addItem(item);
		mMapView.getOverlays().add(mOverlay); 
		mMapView.refresh(); 
		button = new Button(this);
		button.setBackgroundResource(R.drawable.popup);  
        button.setText("我的位置");
		GeoPoint pt =new GeoPoint((int) (myLatitude * 1E6),  
                (int) (myLongitude * 1E6));
		layoutParam = new MapView.LayoutParams(  
                MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt, MapView.LayoutParams.WRAP_CONTENT,  
                -38, MapView.LayoutParams.BOTTOM_CENTER);  
		mMapView.addView(button, layoutParam);
		
		GeoPoint pTemp = new GeoPoint((int)(myLatitude * 1E6),(int)(myLongitude * 1E6));
		
		mMapController.setCenter(pTemp);  // 设置地图中心点
		// Registered here and unregistered in onDestroy. The two calls must stay paired.
		registerReceiver(this.CloseActivity, new IntentFilter("CloseActivity"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(tag, "onNewIntent+++++++++++");
		// Only intents from the search window rebuild the map. Others leave the current markers
		// and range as they are.
		if (intent.getBooleanExtra("bSearch", false)) {
			// Resetting to 0 means the next range choice always refetches, even if it equals the
			// range used before this search.
			nCurRange=0;//搜索时重置范围
			rangeButton.setText("搜索");
			searchResponse = (SearchResponse) intent
					.getSerializableExtra("searchResponse");
			mOverlay.removeAll();
			// The popup button is removed before it is added again, because a view can have only
			// one parent.
			mMapView.removeView(button);
			mMapView.refresh();
			if (searchResponse != null && searchResponse.dataList != null)
			{
				if (searchResponse != null && searchResponse.dataList != null) {  
		            for (int i = 0; i < searchResponse.dataList.length; i++) {  
		                
						GeoPoint p;// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)  
		                p = new GeoPoint((int) (Double.valueOf(searchResponse.dataList[i].latitude) * 1E6),  
		                        (int) (Double.valueOf(searchResponse.dataList[i].longitude) * 1E6));  
					
		                // 构建MapItem  
		                OverlayItem item = new OverlayItem(p, searchResponse.dataList[i].username, "");  
		  		  
		                // 将item 添加到overlay中
		                // 注意： 同一个item只能add一次   
		                mOverlay.addItem(item);  
		            }  
		        }  
				
				GeoPoint p;
				p = new GeoPoint((int) (myLatitude * 1E6),
						(int) (myLongitude * 1E6));	//我的位置
				OverlayItem item=new OverlayItem(p,"我的位置","");
				item.setMarker(getResources().getDrawable(R.drawable.map_myposition));
				mOverlay.addItem(item);
				mMapView.refresh();
				button.setText("我的位置");
				GeoPoint pt =new GeoPoint((int) (myLatitude * 1E6),  
		                (int) (myLongitude * 1E6));
				layoutParam.point = pt;
				mMapView.addView(button, layoutParam);
				GeoPoint pTemp = new GeoPoint((int)(myLatitude * 1E6),(int)(myLongitude * 1E6));
				mMapController.setCenter(pTemp);  // 设置地图中心点
			}
			else
			{
				GeoPoint p;
				p = new GeoPoint((int) (myLatitude * 1E6),
						(int) (myLongitude * 1E6));	//我的位置
				OverlayItem item=new OverlayItem(p,"我的位置","");
				item.setMarker(getResources().getDrawable(R.drawable.map_myposition));
				mOverlay.addItem(item);
				mMapView.refresh();
				button.setText("我的位置");
				GeoPoint pt =new GeoPoint((int) (myLatitude * 1E6),  
		                (int) (myLongitude * 1E6));
				layoutParam.point = pt;
				mMapView.addView(button, layoutParam);
				GeoPoint pTemp = new GeoPoint((int)(myLatitude * 1E6),(int)(myLongitude * 1E6));
				
				mMapController.setCenter(pTemp);  // 设置地图中心点
				
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A new result set is built here, so bChange marks it for SearchList. The overlay is
			// cleared and rebuilt in the same order as in onCreate: results first, my position
			// last.
			case 1:
				bChange = true;
				searchResponse = new SearchResponse();
				String jsonString = (String) msg.obj;
				GlobalUtils.convertSingleObject(searchResponse, jsonString);
				mOverlay.removeAll();
				mMapView.removeView(button);
				mMapView.refresh();
				// An empty or missing list falls to the else branch, which leaves only the
				// my-position marker.
				if (searchResponse != null && searchResponse.dataList != null && searchResponse.dataList.length!=0) 
				{
					if (searchResponse != null && searchResponse.dataList != null) {  
			            for (int i = 0; i < searchResponse.dataList.length; i++) {  
			                
							GeoPoint p;// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)  
			                p = new GeoPoint((int) (Double.valueOf(searchResponse.dataList[i].latitude) * 1E6),  
			                        (int) (Double.valueOf(searchResponse.dataList[i].longitude) * 1E6));  
						
			                // 构建MapItem  
			                OverlayItem item = new OverlayItem(p, searchResponse.dataList[i].username, "");  
			  		  
			                // 将item 添加到overlay中
			                // 注意： 同一个item只能add一次   
			                mOverlay.addItem(item);  
			            }  
			        }  
					
					GeoPoint p;
					p = new GeoPoint((int) (myLatitude * 1E6),
							(int) (myLongitude * 1E6));	//我的位置
					OverlayItem item=new OverlayItem(p,"我的位置","");
					item.setMarker(getResources().getDrawable(R.drawable.map_myposition));
					mOverlay.addItem(item);
					mMapView.refresh();	//这个地方也需要刷新
					button.setText("我的位置");
					GeoPoint pt =new GeoPoint((int) (myLatitude * 1E6),  
			                (int) (myLongitude * 1E6));
					layoutParam.point = pt;
					mMapView.addView(button, layoutParam);
					GeoPoint pTemp = new GeoPoint((int)(myLatitude * 1E6),(int)(myLongitude * 1E6));
					
					mMapController.setCenter(pTemp);  // 设置地图中心点
				}
				else
				{
					Log.e(tag, "searchResponse.dataList == null");
					GeoPoint p;
					p = new GeoPoint((int) (myLatitude * 1E6),
							(int) (myLongitude * 1E6));	//我的位置
					OverlayItem item=new OverlayItem(p,"我的位置","");
					item.setMarker(getResources().getDrawable(R.drawable.map_myposition));
					mOverlay.addItem(item);
					mMapView.refresh();	//这个地方也需要刷新
					button.setText("我的位置");
					GeoPoint pt =new GeoPoint((int) (myLatitude * 1E6),  
			                (int) (myLongitude * 1E6));
					layoutParam.point = pt;
					mMapView.addView(button, layoutParam);
					GeoPoint pTemp = new GeoPoint((int)(myLatitude * 1E6),(int)(myLongitude * 1E6));
					
					mMapController.setCenter(pTemp);  // 设置地图中心点
				}
				break;
			default:
				break;
			}
		}
	};

	Button.OnClickListener onClickMenuButtonListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Search.this, FrameActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			// Sending this broadcast finishes every activity registered for "CloseActivity", this
			// one included.
			sendBroadcast(new Intent("CloseActivity"));
		}
	};

	Button.OnClickListener onClickBtnListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(tag, "onClickBtnListener==index==" + v.getId());
			Button button = (Button) v;
			// The popup text tells the two cases apart: "我的位置" opens nothing, and any other text
			// means the id is a dataList index set in onTap.
			if (button.getText().toString().equals("我的位置") == false) {
				Intent intent = new Intent(Search.this, DinersReadyBus.class);
				intent.putExtra("busid",
						searchResponse.dataList[v.getId()].id);
				intent.putExtra("backactivity", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}
	};

	Button.OnClickListener onClickSwitchListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			bRefresh = false;
			Intent intent = new Intent(Search.this, SearchList.class);
			intent.putExtra("searchResponse", searchResponse);
			// bChange is handed to SearchList once and then cleared, so the list sees true only
			// after a new fetch since the last switch.
			intent.putExtra("bChange", bChange);
			bChange = false;
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		
		@Override  
        public boolean onTap(int index) {  
            Log.i(tag, "ontap1===" + index);
            GeoPoint pt;
            // 没有搜索结果时，唯一的覆盖物就是“我的位置”
            if(searchResponse == null || searchResponse.dataList == null
                    || index==searchResponse.dataList.length)
            {
                button.setText("我的位置");
                pt = new GeoPoint((int) (myLatitude * 1E6),  
                        (int) (myLongitude * 1E6));
            }
            else
            {
                button.setText(searchResponse.dataList[index].username  
                        + "\n" + searchResponse.dataList[index].address);  
            	
	            // The popup button's id holds the dataList index, which onClickBtnListener reads
	            // back to pick the bus id.
	            button.setId(index);
        		button.setOnClickListener(onClickBtnListener);
	            pt = new GeoPoint((int) (Double.valueOf(searchResponse.dataList[index].latitude) * 1E6),  
	                    (int) (Double.valueOf(searchResponse.dataList[index].longitude) * 1E6));  
            }
            layoutParam.point = pt;  
            // The popup button is added without removing it first. The remove is done in
            // onTap(GeoPoint, MapView).
            mMapView.addView(button, layoutParam);
            return true;
        }
		
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			Log.i(tag, "ontap2===");
			// Returning false lets other overlays still handle a tap on the empty map, after the
			// popup is hidden.
			mMapView.removeView(button);
			return false;
		}
	}

	public void initPopUpWindow() {
		View pwView = LayoutInflater.from(this).inflate(
				R.layout.searchpopupitem, null);
		popupWindow = new PopupWindow(pwView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		
		p1Button = (Button) pwView.findViewById(R.id.buttonP1);
		p1Button.setOnClickListener(onClickPopBtnListener);
		p1Button.setId(1);
		p2Button = (Button) pwView.findViewById(R.id.buttonP2);
		p2Button.setOnClickListener(onClickPopBtnListener);
		p2Button.setId(2);
		p3Button = (Button) pwView.findViewById(R.id.buttonP3);
		p3Button.setOnClickListener(onClickPopBtnListener);
		p3Button.setId(3);
		p4Button = (Button) pwView.findViewById(R.id.buttonP4);
		p4Button.setOnClickListener(onClickPopBtnListener);
		p4Button.setId(4);
		p5Button = (Button) pwView.findViewById(R.id.buttonP5);
		p5Button.setOnClickListener(onClickPopBtnListener);
		p5Button.setId(5);
		nCurRange = 0;
	}

	Button.OnClickListener onClickRangeListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the range button again closes the popup if it is already open.
			if (popupWindow.isShowing())
				popupWindow.dismiss();
			else {
				popupWindow.setWidth((v.getWidth()));
				// The popup is five button heights tall, one for each range option.
				popupWindow.setHeight(v.getHeight() * 5);
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// The popup is placed directly above the range button. For example, a button at
				// y=1700 with height 80 gives a popup 400 tall at y=1300.
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
						location[0], location[1] - popupWindow.getHeight());
			}
		}
	};

	Button.OnClickListener onClickPopBtnListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Popup buttons carry ids 1 to 5, and that id is the range sent to the server.
			// nCurRange starts at 0, so the first choice always fetches, and picking the current
			// range again only closes the popup.
			if (nCurRange != v.getId()) {
				nCurRange = v.getId();
				rangeButton.setText(((Button) v).getText());
				// The 1 here must match case 1 in handler, which parses the JSON reply. Longitude
				// is passed before latitude.
				GlobalUtils.GetJSONDate(handler, 1,
						GlobalParams.getSearchURL(GlobalParams.clientID,
								myLongitude, myLatitude, nCurRange));
			}
			popupWindow.dismiss();
		}
	};

	Button.OnClickListener onClickZoomInListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMapController.zoomIn();
		}
	};

	Button.OnClickListener onClickZoomOutListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMapController.zoomOut();
		}
	};

	public void resetMyLocation() {
		// The popup button is removed first, so re-adding it at my position does not give it a
		// second parent.
		mMapView.removeView(button);
		button.setText("我的位置");
		GeoPoint pt = new GeoPoint((int) (myLatitude * 1E6),
				(int) (myLongitude * 1E6));
		layoutParam.point = pt;
		// The map pans smoothly to my position here, while the other code paths jump there with
		// setCenter.
		mMapController.animateTo(pt);
		mMapView.addView(button, layoutParam);
	}

	Button.OnClickListener onClickMyPositionListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			resetMyLocation();
		}
	};
	
	BroadcastReceiver CloseActivity = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	Search.this.finish();
        }
    };

	public class MyGeneralListener implements MKGeneralListener {
		
		@Override
		public void onGetNetworkState(int iError) {
			if (iError == 2) {
				Toast.makeText(Search.this, "您的网络出错啦！",
				Toast.LENGTH_LONG).show();
			}
			else if (iError == 3) {
	            Toast.makeText(Search.this, "输入正确的检索条件！",
	            Toast.LENGTH_LONG).show();
	        }
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {
				Toast.makeText(Search.this, 
						"请在 DemoApplication.java文件输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onPause() {
		// The MapView is paused and resumed alongside the activity lifecycle calls.
		mMapView.onPause();
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// The MapView is destroyed before the map manager, and the manager reference is cleared so
		// it is destroyed only once.
		mMapView.destroy();
		super.onDestroy();
		if (mBMapManager != null){
			mBMapManager.destroy();
			mBMapManager = null;
		}
		unregisterReceiver(CloseActivity);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map's own state is saved and restored together with the activity state.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

}
