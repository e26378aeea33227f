/*
 * Screen listing the signed-in user's saved businesses, with per-row deletion. onCreate binds an
 * empty list to the adapter and requests the list with the stored login tokens. The handler
 * appends the rows when reply code 1 arrives. The edit button toggles the adapter's delete mode. A
 * delete tap sends a request with reply code 2, and the row is removed when the reply reports
 * success. Tapping a row opens DinersReadyBus, and Back restarts FrameActivity.
 */
package com.prinorel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.MyBusListAdapter;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.DeleteBusResponse;
import com.sydalor.MyBusDataList;
import com.sydalor.MyBusResponse;

import java.util.ArrayList;
import java.util.Arrays;

public class MyBus extends Activity {
	private final static String tag = "MyBus";
	ListView listView;
	ArrayList<MyBusDataList> myDataLists;
	MyBusListAdapter myBusListAdapter;
	Button editButton;
	Button backButton;
	/**
	 * Row index of the delete request in flight; -1 means none, and delete taps are ignored while
	 * it holds a row.
	 */
	int curDeleteBtnIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bus);
		
		backButton = (Button)findViewById(R.id.buttonBack);
		backButton.setOnClickListener(onClickBackListener);
		editButton = (Button)findViewById(R.id.buttonEdit);
		editButton.setOnClickListener(onClickEditListener);

		listView = (ListView)findViewById(R.id.listView1);
		myDataLists = new ArrayList<MyBusDataList>();
		myBusListAdapter = new MyBusListAdapter(MyBus.this, myDataLists, onClickDeleteListener);
		listView.setAdapter(myBusListAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		
		// Requires GlobalParams.loginUserInfo to be set before this screen opens.
		GlobalUtils.GetJSONDate(handler, 1, GlobalParams.getMyBusURL(GlobalParams.loginUserInfo.oauth_token, 
				GlobalParams.loginUserInfo.oauth_token_secret));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myBusListAdapter != null) {
			myBusListAdapter.resetImageCache();
		}
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				MyBusResponse myBusResponse = new MyBusResponse();
				String json = (String) msg.obj;			
				GlobalUtils.convertSingleObject(myBusResponse, json);
				// Rows are appended, not replaced; a null or empty list leaves the screen
				// unchanged.
				if(myBusResponse.dataList != null && myBusResponse.dataList.length > 0) {
					myDataLists.addAll(Arrays.asList(myBusResponse.dataList));
					myBusListAdapter.notifyDataSetChanged();
				} 
			} else if (msg.what == 2) {
				DeleteBusResponse deleteBusResponse = new DeleteBusResponse();
				String json = (String) msg.obj;			
				GlobalUtils.convertSingleObject(deleteBusResponse, json);
				// Status 0 counts as success; for example, deleting row 2 removes it and every
				// later row shifts up by one index.
				if(deleteBusResponse.status == 0 && myDataLists != null) {
					myDataLists.remove(curDeleteBtnIndex);
					if(myBusListAdapter != null) {
						myBusListAdapter.notifyDataSetChanged();
					}
				}
				// Cleared whatever the status, so the next delete tap is accepted again.
				curDeleteBtnIndex = -1;
			}
		}
	};
	
	View.OnClickListener onClickDeleteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(myDataLists != null && curDeleteBtnIndex == -1) {	// 一次删一个
				// the adapter sets each delete button's id to its row position
				curDeleteBtnIndex = v.getId();
				GlobalUtils.GetJSONDate(handler, 2, GlobalParams.getDeleteBusURL(myDataLists.get(curDeleteBtnIndex).businessid,
						GlobalParams.loginUserInfo.oauth_token, GlobalParams.loginUserInfo.oauth_token_secret));
			} 		
		}
	};
	
	View.OnClickListener onClickEditListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(myBusListAdapter != null) {
				// The label flips to name the mode the next tap will switch to, then the adapter
				// redraws its rows in the new mode.
				if(myBusListAdapter.getDeleteStatus()) {
					editButton.setText("编辑");
				} else {
					editButton.setText("完成");
				}
				myBusListAdapter.setDeleteStatus(!myBusListAdapter.getDeleteStatus());
				myBusListAdapter.notifyDataSetChanged();
			}		
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			// position indexes myDataLists directly, so the list and the adapter rows must stay in
			// the same order.
			Intent intent = new Intent(MyBus.this, DinersReadyBus.class);
			intent.putExtra("busid", myDataLists.get(position).businessid);
			intent.putExtra("backactivity", 3);
			startActivity(intent);
			MyBus.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	}; 
	
	View.OnClickListener onClickBackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Back starts FrameActivity again instead of just returning, then closes this screen.
			Intent intent = new Intent(MyBus.this, FrameActivity.class);
			startActivity(intent);
			MyBus.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			MyBus.this.finish();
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
