/*
 * Lists the logged-in user's relations in one of three tabs, selected by type "1", "2" or "3" and
 * requested with the uid and OAuth tokens in GlobalParams.loginUserInfo. Each tab change discards
 * the list and adapter, builds fresh ones and requests that tab's list with message code 10 plus
 * the type. The handler checks that code, so only replies for the current tab are appended. Each
 * row carries a button whose id is its position; tapping it flips the row's inattention flag and
 * background locally and sends a set-attention request.
 */
package com.prinorel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AttentionListAdapter;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.AttentionDatalist;
import com.sydalor.AttentionResponse;

import java.util.ArrayList;
import java.util.Arrays;

public class Attention extends Activity {
	private static final String tag = "Attention";

	ListView listView;
	
	Button backButton;
	Button guanzhuButton;
	Button fensiButton;
	Button xianghuButton;
	TextView titleTextView;
	
	/**
	 * The current tab as a string from "1" to "3". It is parsed to form both the request code and
	 * the expected reply code, so it must stay numeric.
	 */
	String type;
	
	/**
	 * Left null after onDestroy, which the handler checks before appending.
	 */
	ArrayList<AttentionDatalist> myDataLists;
	
	AttentionListAdapter attentionListAdapter;
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// 列表回复的what是10+type：切换前的和界面关闭后的不要
			if (myDataLists != null && msg.what == 10 + Integer.parseInt(type)) {
				AttentionResponse attentionResponse = new AttentionResponse();
				
				String jsonString = (String)msg.obj;
				
				GlobalUtils.convertSingleObject(attentionResponse, jsonString);
				// An empty or missing dataList leaves the list and adapter untouched.
				if (attentionResponse.dataList != null && attentionResponse.dataList.length>0){
					myDataLists.addAll(Arrays.asList(attentionResponse.dataList));
					attentionListAdapter.notifyDataSetChanged();
				}

			}
		}
	};
	
	View.OnClickListener onClickBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button1){
				// Tapping the tab already shown returns before anything is cleared or requested.
				if (type.equals("1"))
					return;
				type = "1";
				titleTextView.setText("我的关注");
			}
			else if (v.getId() == R.id.button2){
				if (type.equals("2"))
					return;
				type = "2";
				titleTextView.setText("我的粉丝");
			}
			else if (v.getId() == R.id.button3){
				if (type.equals("3"))
					return;
				type = "3";
				titleTextView.setText("相互关注");
			}
			
			// The old list and adapter are dropped and replaced before the request, so rows of the
			// previous tab never mix with the new one.
			if (myDataLists != null){
				myDataLists.clear();	
				myDataLists = null;
			}
			if (attentionListAdapter != null){
				attentionListAdapter.resetImageCache();
				
				attentionListAdapter = null;
			}

			myDataLists = new ArrayList<AttentionDatalist>();
			attentionListAdapter = new AttentionListAdapter(Attention.this, myDataLists,onClickAttentionListener);
			listView.setAdapter(attentionListAdapter);

			// The reply code is 11, 12 or 13 depending on the new tab, matching the handler's
			// check.
			GlobalUtils.GetJSONDate(handler, 10 + Integer.parseInt(type),
					GlobalParams.getAttentionURL(type,GlobalParams.loginUserInfo.uid,GlobalParams.loginUserInfo.oauth_token,
							GlobalParams.loginUserInfo.oauth_token_secret));
		}
	};
	
	// The clicked view's id is the row position in myDataLists
	View.OnClickListener onClickAttentionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A "y" flag becomes "n" and is sent with action "2"; any other value becomes "y" and
			// is sent with "1". The row and its background change before the request is sent.
			if (myDataLists.get(v.getId()).inattention.equals("y")) {
				myDataLists.get(v.getId()).inattention = "n";
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.attention_on_btn));

				// Code 2 never equals 10 plus a type from 1 to 3, so the handler ignores the reply
				// to this request.
				GlobalUtils.GetJSONDate(handler, 2, GlobalParams
						.getSetAttentionURL("2", myDataLists.get(v.getId()).userid,
								GlobalParams.loginUserInfo.oauth_token, GlobalParams.loginUserInfo.oauth_token_secret));
			} else {
				myDataLists.get(v.getId()).inattention = "y";
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.attention_off_btn));

				GlobalUtils.GetJSONDate(handler, 2, GlobalParams
						.getSetAttentionURL("1", myDataLists.get(v.getId()).userid,
								GlobalParams.loginUserInfo.oauth_token, GlobalParams.loginUserInfo.oauth_token_secret));
			}
		}
	};
	
	View.OnClickListener onClickBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Attention.this, FrameActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			Attention.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_attention);

		titleTextView = (TextView)findViewById(R.id.textViewContentTitle);

		backButton = (Button)findViewById(R.id.buttonBack);
		backButton.setOnClickListener(onClickBackListener);
		
		guanzhuButton = (Button)findViewById(R.id.button1);
		guanzhuButton.setOnClickListener(onClickBtnListener);
		fensiButton = (Button)findViewById(R.id.button2);
		fensiButton.setOnClickListener(onClickBtnListener);
		xianghuButton = (Button)findViewById(R.id.button3);
		xianghuButton.setOnClickListener(onClickBtnListener);

		listView = (ListView)findViewById(R.id.listView1);
		myDataLists = new ArrayList<AttentionDatalist>();
		attentionListAdapter = new AttentionListAdapter(this, myDataLists,onClickAttentionListener);
		listView.setAdapter(attentionListAdapter);

		// The first request uses 11, which is 10 plus this initial type "1".
		type = "1";
		GlobalUtils.GetJSONDate(handler, 11,
				GlobalParams.getAttentionURL(type,GlobalParams.loginUserInfo.uid,GlobalParams.loginUserInfo.oauth_token,
						GlobalParams.loginUserInfo.oauth_token_secret));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myDataLists != null){
			myDataLists.clear();	
			myDataLists = null;
		}
		if (attentionListAdapter != null){
			// Releases the images cached by the adapter before dropping it.
			attentionListAdapter.resetImageCache();
			
			attentionListAdapter = null;
		}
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
