/*
 * Screen listing the signed-in user's coupons, with per-row deletion. onCreate binds an empty list
 * to the adapter. After half a second it shows a loading dialog and requests the coupons, and the
 * handler appends them on reply code 1. The edit button toggles the adapter's delete mode. A
 * delete tap sends a request with reply code 2, and the row is removed on a success status. Back
 * restarts FrameActivity.
 */
package com.prinorel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.MyCouponsListAdapter;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.common.LoadingDialog;
import com.sydalor.DeleteBusResponse;
import com.sydalor.MyCouponsDataList;
import com.sydalor.MyCouponsResponse;

import java.util.ArrayList;
import java.util.Arrays;

public class MyCoupons extends Activity {
	private final static String tag = "MyCoupons";
	ListView listView;
	ArrayList<MyCouponsDataList> myDataLists;
	MyCouponsListAdapter myCouponsListAdapter;
	Button editButton;
	Button backButton;
	Dialog progressDialog;
	/**
	 * Row index of the delete request in flight; -1 means none, and delete taps are ignored until
	 * the reply clears it.
	 */
	int curDeleteBtnIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupons);

		backButton = (Button)findViewById(R.id.buttonBack);
		backButton.setOnClickListener(onClickBackListener);
		editButton = (Button)findViewById(R.id.buttonEdit);
		editButton.setOnClickListener(onClickEditListener);
		listView = (ListView)findViewById(R.id.listView1);
		myDataLists = new ArrayList<MyCouponsDataList>();
		myCouponsListAdapter = new MyCouponsListAdapter(MyCoupons.this, myDataLists, onClickDeleteListener);
		listView.setAdapter(myCouponsListAdapter);
		
		// The dialog is created now but only shown when the delayed request runs.
		progressDialog = LoadingDialog.createLoadingDialog(MyCoupons.this, "加载中...");
		new Handler().postDelayed(new Runnable(){
			  public void run() {
				if(isFinishing())	// 半秒内已关闭
					return;
				progressDialog.show();
				// Requires GlobalParams.loginUserInfo to be set.
				GlobalUtils.GetJSONDate(handler, 1, GlobalParams.getMyCouponsURL(GlobalParams.loginUserInfo.oauth_token, 
						GlobalParams.loginUserInfo.oauth_token_secret));
			  }
			}, 500);	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here too, so the dialog cannot outlive the activity if no list reply arrived.
		progressDialog.dismiss();
		if(myCouponsListAdapter != null) {
			myCouponsListAdapter.resetImageCache();
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				MyCouponsResponse myCouponsResponse = new MyCouponsResponse();
				String json = (String) msg.obj;			
				GlobalUtils.convertSingleObject(myCouponsResponse, json);
				if(myCouponsResponse.dataList != null && myCouponsResponse.dataList.length > 0) {
					// Rows are appended; a null or empty list adds nothing.
					myDataLists.addAll(Arrays.asList(myCouponsResponse.dataList));
					myCouponsListAdapter.notifyDataSetChanged();
				}
				// Dismissed on every list reply, whether or not it held coupons.
				progressDialog.dismiss();
			} else if (msg.what == 2) {
				// Coupon deletion replies are parsed with the business deletion type; only its
				// status is read.
				DeleteBusResponse deleteBusResponse = new DeleteBusResponse();
				String json = (String) msg.obj;			
				GlobalUtils.convertSingleObject(deleteBusResponse, json);
				if(deleteBusResponse.status == 0 && myDataLists != null) {
					// For example, deleting row 1 on success removes it and later rows move up one
					// index.
					myDataLists.remove(curDeleteBtnIndex);
					if(myCouponsListAdapter != null) {
						myCouponsListAdapter.notifyDataSetChanged();
					}
				}
				// Reset on every delete reply so another delete can start.
				curDeleteBtnIndex = -1;
			}
		}
	};
	
	View.OnClickListener onClickEditListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(myCouponsListAdapter != null) {
				// The label flips to name the mode the next tap will switch to.
				if(myCouponsListAdapter.getDeleteStatus()) {
					editButton.setText("编辑");
				} else {
					editButton.setText("完成");
				}
				myCouponsListAdapter.setDeleteStatus(!myCouponsListAdapter.getDeleteStatus());
				myCouponsListAdapter.notifyDataSetChanged();
			}		
		}
	};
	
	View.OnClickListener onClickDeleteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(myDataLists != null && curDeleteBtnIndex == -1) {	// 一次删一个
				// the adapter sets each delete button's id to its row position
				curDeleteBtnIndex = v.getId();
				// Coupons are deleted by their pwd_id rather than by row position.
				GlobalUtils.GetJSONDate(handler, 2, GlobalParams.getDeleteCouponURL(myDataLists.get(curDeleteBtnIndex).pwd_id,
						GlobalParams.loginUserInfo.oauth_token, GlobalParams.loginUserInfo.oauth_token_secret));
			} 		
		}
	};
	
	View.OnClickListener onClickBackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Back starts FrameActivity again instead of just returning, then finishes this
			// screen.
			Intent intent = new Intent(MyCoupons.this, FrameActivity.class);
			startActivity(intent);
			MyCoupons.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			MyCoupons.this.finish();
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
