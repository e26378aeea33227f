/*
 * Lists nearby businesses. onCreate takes a last known location, stores it in GlobalParams, and
 * either shows a SearchResponse passed from the map screen (flag bChange) or asks the server for
 * results, which arrive at handler as message 1. Every result goes through showSearchResponse,
 * which refills the dataLists that the adapter also holds. The switch button passes the location,
 * the last response and bSearch to Search. The back button starts FrameActivity and then
 * broadcasts "CloseActivity", which this screen also receives and finishes on.
 */
package com.prinorel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.SearchListAdapter;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.DataList;
import com.sydalor.SearchResponse;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 附近商家列表，可切换到地图（Search）
 */
public class SearchList extends Activity {

	private final static String tag = "SearchList";
	Button backButton, switchButton;
	ListView listView;
	ArrayList<DataList> dataLists;
	SearchListAdapter searchListAdapter;
	SearchResponse searchResponse;
	/**
	 * These are fixed once in onCreate and passed to the adapter, so distances are measured from
	 * that point even if the device moves.
	 */
	double myLatitude, myLongitude;
	boolean bSearch = false;	//列表是地图上按范围搜索的结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		Log.i(tag, "onCreate+++++++++++");

		backButton = (Button) findViewById(R.id.buttonBack);
		backButton.setOnClickListener(onClickBackListener);
		switchButton = (Button) findViewById(R.id.buttonSwitchMap);
		switchButton.setOnClickListener(onClickSwitchListener);

		// 取当前位置
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		// getProviders(true) returns only enabled providers, and the loop stops at the first one
		// that has a fix. If none has one, GlobalParams keeps whatever coordinates it already
		// held.
		for (String provider : locationManager.getProviders(true)) {
			location = locationManager.getLastKnownLocation(provider);
			if (location != null)
				break;
		}
		if (location != null) {
			GlobalParams.g_Latitude = location.getLatitude();
			GlobalParams.g_Longtitude = location.getLongitude();
		}
		myLatitude = GlobalParams.g_Latitude;
		myLongitude = GlobalParams.g_Longtitude;

		listView = (ListView) findViewById(R.id.listViewBus);
		// The header is not selectable and takes list position 0, which shifts every data row by
		// one; onItemClick corrects for this.
		listView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.searchlistheader, null), null, false);
		dataLists = new ArrayList<DataList>();
		// The adapter holds this same list object, so results must be cleared and added in place
		// followed by notifyDataSetChanged. Assigning a new list here would leave the adapter
		// showing the old one.
		searchListAdapter = new SearchListAdapter(this, dataLists, myLatitude, myLongitude);
		listView.setAdapter(searchListAdapter);
		listView.setOnItemClickListener(onItemClickListener);

		// Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(CloseActivity, new IntentFilter("CloseActivity"));

		// Passed results take priority. Otherwise a search is made only when this start found a
		// fix, even if GlobalParams still holds older coordinates.
		if (getIntent().getBooleanExtra("bChange", false)) {
			bSearch = true;
			showSearchResponse((SearchResponse) getIntent().getSerializableExtra("searchResponse"));
		} else if (location != null) {
			// Note the argument order: longitude comes before latitude here.
			GlobalUtils.GetJSONDate(handler, 1, GlobalParams.getSearchURL(GlobalParams.clientID,
					myLongitude, myLatitude, 1));
		} else {
			Toast.makeText(this, "无法获取当前位置！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(tag, "onNewIntent+++++++++++");
		// 地图上换了搜索范围
		if (intent.getBooleanExtra("bChange", false)) {
			bSearch = true;
			// getIntent() is not replaced here, so it still returns the intent the screen was
			// created with; only this new intent's extras are used.
			showSearchResponse((SearchResponse) intent.getSerializableExtra("searchResponse"));
		}
	}

	/**
	 * A null response or null dataList leaves the list empty and shows the no-businesses toast.
	 * The response is stored even when null, so the switch button may pass null on to the map.
	 */
	public void showSearchResponse(SearchResponse response) {
		searchResponse = response;
		dataLists.clear();
		if (searchResponse != null && searchResponse.dataList != null) {
			// Arrays.asList only wraps the array; addAll copies the elements into the adapter's
			// list.
			dataLists.addAll(Arrays.asList(searchResponse.dataList));
		}
		searchListAdapter.notifyDataSetChanged();
		if (dataLists.size() == 0) {
			Toast.makeText(this, "附近没有商家！", Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				SearchResponse response = new SearchResponse();
				String jsonString = (String) msg.obj;
				GlobalUtils.convertSingleObject(response, jsonString);
				// On a nonzero status the list keeps its previous contents and only the server's
				// message is shown.
				if (response.status == 0) {
					showSearchResponse(response);
				} else {
					Toast.makeText(SearchList.this, response.message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 减去列表头
			position = position - listView.getHeaderViewsCount();
			Intent intent = new Intent(SearchList.this, DinersReadyBus.class);
			intent.putExtra("busid", dataLists.get(position).id);
			intent.putExtra("backactivity", 2);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	Button.OnClickListener onClickSwitchListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SearchList.this, Search.class);
			intent.putExtra("myLatitude", myLatitude);
			intent.putExtra("myLongitude", myLongitude);
			// Before any result arrives this is null; bSearch tells the map whether the list came
			// from a range search on it.
			intent.putExtra("searchResponse", searchResponse);
			intent.putExtra("bSearch", bSearch);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

	Button.OnClickListener onClickBackListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The screen is not finished directly here. The "CloseActivity" broadcast sent below
			// reaches this screen's own receiver, which finishes it along with any other screen
			// listening for it.
			Intent intent = new Intent(SearchList.this, FrameActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			sendBroadcast(new Intent("CloseActivity"));
		}
	};

	// 关闭地图和列表
	BroadcastReceiver CloseActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SearchList.this.finish();
		}
	};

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the registerReceiver call in onCreate; the adapter's image
		// cache is reset when the list goes away.
		unregisterReceiver(CloseActivity);
		searchListAdapter.resetImageCache();
	}
}
