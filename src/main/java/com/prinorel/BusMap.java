/*
 * Shows one location on a Baidu map. The latitude, longitude, title and address arrive as string
 * extras; the point is marked with an overlay icon and labelled with a button anchored just above
 * it, and the map is centred on it at zoom 18. The map manager is created and initialised in
 * onCreate and destroyed in onDestroy, while the MapView receives each activity lifecycle call.
 * The back button returns to CouponDetail or DinersReadyBus depending on the backIndex extra.
 */
package com.prinorel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mobstat.StatService;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class BusMap extends Activity {

	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	String tag = "BusMap";
		
	private MapView mMapView =null;
	/**
	 * Created and initialised in onCreate, and destroyed after the map view in onDestroy.
	 */
	BMapManager mBMapManager = null;
	private MapController mMapController = null;
	
	private MyOverlay mOverlay = null;
	private View viewCache = null;
	private TextView popupText = null;
	private PopupOverlay pop = null;
	private	Button button=null;
	private MapView.LayoutParams layoutParam = null;
	
	Button buttonBack;
	
	/**
	 * A value of 1 sends the back button to CouponDetail; any other value, including the default
	 * 0, sends it to DinersReadyBus.
	 */
	int backIndex;
	
	View.OnClickListener onClickBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			if (backIndex == 1)
				intent = new Intent(BusMap.this, CouponDetail.class);
			else
				intent = new Intent(BusMap.this, DinersReadyBus.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			BusMap.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Coordinates arrive as strings; a missing or non-numeric extra makes Double.valueOf throw
		// before the screen is built.
		Double doublelatitude = Double.valueOf(intent.getStringExtra("latitude"));
		Double doublelongitude = Double.valueOf(intent.getStringExtra("longitude"));
		
		backIndex = intent.getIntExtra("backIndex", 0);

		// The field is null on every fresh instance, so each onCreate builds and initialises its
		// own manager before the layout holding the MapView is inflated.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(this);
			mBMapManager.init(strKey, new MyGeneralListener());
		}
		setContentView(R.layout.activity_bus_map);
		
		buttonBack = (Button)findViewById(R.id.buttonBackBus);
		buttonBack.setOnClickListener(onClickBackListener);
		mMapView=(MapView)findViewById(R.id.bmapView);
		mMapController=mMapView.getController();
		/**
		 *  设置是否触发点击事件，此处为开启
		 */
		mMapController.enableClick(true);
		mMapController.setZoom(18);
		
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding), mMapView);
        // GeoPoint takes microdegrees: the degrees are multiplied by 1E6 and truncated to int, so
        // 31.5 becomes 31500000.
        GeoPoint p1 = new GeoPoint((int)(doublelatitude * 1E6), (int)(doublelongitude * 1E6));
        OverlayItem item1 = new OverlayItem(p1, intent.getStringExtra("infotitle"), intent.getStringExtra("address"));
        mOverlay.addItem(item1);
        mMapView.getOverlays().add(mOverlay);
        // Redraws the map so the newly added overlay appears.
        mMapView.refresh();

        button = new Button(this);
        button.setBackgroundResource(R.drawable.popup);
        // The label shows the title and the address on two lines.
        button.setText(intent.getStringExtra("infotitle") + "\n" + intent.getStringExtra("address")); 
        GeoPoint pt = new GeoPoint((int)(doublelatitude * 1E6), (int)(doublelongitude * 1E6));
        // Offset x=-3, y=-45; aligned at the bottom | center-horizontal
        layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, 
        		pt, 
        		-3, -45, MapView.LayoutParams.BOTTOM_CENTER);
        // Added as a child view pinned to the same geographic point as the marker, offset so it
        // sits above the icon.
        mMapView.addView(button, layoutParam);

		GeoPoint p = new GeoPoint((int)(doublelatitude * 1E6), (int)(doublelongitude * 1E6));
		// Centred on the same point as the marker, so the marker is in view at zoom 18 when the
		// screen opens.
		mMapController.setCenter(p);
	}
	
	@Override
	protected void onPause() {
		// The map view is paused before the superclass call, and in onResume it is likewise
		// resumed before the superclass call.
		mMapView.onPause();
		super.onPause();

		/***
		 *  MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		 */

		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();

		/***
		 *  MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		 */

		StatService.onResume(this);
	}
	@Override
	protected void onDestroy() {
		
		
		// The map view is destroyed first, before the superclass call and before the manager is
		// released.
		mMapView.destroy();

		/***
		 *  MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		 */
		super.onDestroy();
		if (mBMapManager != null){
			mBMapManager.destroy();
			mBMapManager = null;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);

		/***
		 *  MapView的生命周期与Activity同步，当activity天数时需调用MapView.onSaveInstanceState(outState)
		 *  保存地图当前的状态
		 */
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		mMapView.onRestoreInstanceState(savedInstanceState);
		/***
		 *  MapView的生命周期与Activity同步，当activity恢复时可调用MapView.onRestoreInstanceState(savedInstanceState)
		 *  恢复地图的状态
		 */
	}
	
	public class MyGeneralListener implements MKGeneralListener {
		
		@Override
		public void onGetNetworkState(int iError) {
			// Network codes other than 2 and 3 show nothing.
			if (iError == 2) {
				Toast.makeText(BusMap.this, "您的网络出错啦！",
					Toast.LENGTH_LONG).show();
			}
			else if (iError == 3) {
				Toast.makeText(BusMap.this, "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Only code 300 produces a message; other permission results are silent.
			if (iError == 300) {
				//授权Key错误：
				Toast.makeText(BusMap.this, 
						"请在 DemoApplication.java文件输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	/**
	 *创建自己的映图层，需要继承com.baidu.mapapi中的ItemizedOverlay<Item>
	 */
	public class MyOverlay extends ItemizedOverlay{

		public MyOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			//在此处理MapView的点击事件
			Log.i(tag,"ontap2===");
			
			 // Returning false leaves taps on the map itself unconsumed.
			 return false;
		}

		@Override
		public boolean onTap(int index) {
			//在此处理item点击事件
			getItem(index);
			Log.i(tag,"ontap1==="+index);
			
			// Returning true marks the marker tap as handled; apart from that, it only logs the
			// index.
			return true;
		}


	};
}
