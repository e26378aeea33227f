/*
 * Shows the logged-in user's coupon list, lets the user search it by keyword, and lets the user
 * mark an unused coupon as checked. Every network request goes through GlobalUtils.GetJSONDate to
 * the one handler, which branches on msg.what: 1 loads the full list, 2 checks a single coupon,
 * and 3 loads search results. The full-list reply is kept in m_busAllCouponResponse, so clearing
 * the search box can restore that list without a new request. bSearch records whether the list
 * currently shows search results. clickItem carries the tapped row from the click listener to the
 * confirm dialog and to the reply handler.
 */
package com.prinorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CheckCouponListAdapter;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.common.LoadingDialog;
import com.sydalor.BusALLCouponData;
import com.sydalor.BusAllCouponResponse;
import com.sydalor.CheckCouponResponse;

import java.util.ArrayList;
import java.util.Arrays;

public class CheckCoupon extends Activity{

	//定义打印信息标识
	private final static String tag = "CheckCoupon";
	Button backButton;
	EditText editText;
	ListView listView;
	/**
	 * Set to true only after a search reply has filled the list. It is cleared by a full-list
	 * reply or when the box is emptied.
	 */
	boolean bSearch = false;
	Dialog progressDialog;
	/**
	 * Row index saved on tap and read again by the dialog's confirm button and by the what==2
	 * reply, so it must still point at the same row when that reply arrives.
	 */
	int clickItem;
	
	InputMethodManager im;
	
	CheckCouponListAdapter myCouponsListAdapter;
	ArrayList<BusALLCouponData> myDataLists;
	
	/**
	 * Stays null until the first full-list reply arrives. onResume uses null to keep the loading
	 * dialog up, and afterTextChanged uses the stored list to restore the view.
	 */
	BusAllCouponResponse m_busAllCouponResponse = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注意加载自己的布局
		setContentView(R.layout.activity_check_coupon);
		
		//返回按钮添加监听
		backButton = (Button)findViewById(R.id.buttonBack);
		backButton.setOnClickListener(onClickBackListener);
		
		editText = (EditText)findViewById(R.id.editText1);
		editText.setOnEditorActionListener(onEditorActionListener);
		editText.addTextChangedListener(textWatcher);
		
		listView = (ListView)findViewById(R.id.listView1);
		myDataLists = new ArrayList<BusALLCouponData>();
		// The adapter is given this list object, so later code changes it in place and calls
		// notifyDataSetChanged rather than handing the adapter a new list.
		myCouponsListAdapter = new CheckCouponListAdapter(CheckCoupon.this, myDataLists);
		listView.setAdapter(myCouponsListAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		
		//输入法管理器
		im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		//获取当前用户卡券
		GlobalUtils.GetJSONDate(handler, 
				1, GlobalParams.getBusAllCouponURL(
						GlobalParams.loginUserInfo.oauth_token,
						GlobalParams.loginUserInfo.oauth_token_secret));
		
		//显示等待页面
		progressDialog = LoadingDialog.createLoadingDialog(CheckCoupon.this,"加载中...");
	}
	
	/**
	 * The loading dialog built in onCreate is shown here, and only while no full-list reply has
	 * arrived. The what==1 branch dismisses it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);//百度统计
		if(m_busAllCouponResponse == null)	//列表还没返回
			progressDialog.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);//百度统计
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the adapter to null is the signal handleMessage checks, so replies that arrive
		// after the screen closes are dropped.
		if (myCouponsListAdapter != null) {
			myCouponsListAdapter.resetImageCache();

			myCouponsListAdapter = null;
		}
	}
	
	/**
	 * 编辑内容监听
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
	    	// Only emptying the box while search results are showing triggers a restore; typing
	    	// alone sends no request. If the full list never arrived, bSearch is still reset but
	    	// the rows stay as they were.
	    	if(bSearch && (editText.getText().toString()).equals("")){
	    		bSearch = false;
	    		if(m_busAllCouponResponse != null){
	    			// A missing or empty dataList clears the rows, so stale search results do not
	    			// stay on screen.
	    			if(m_busAllCouponResponse.dataList != null && m_busAllCouponResponse.dataList.length > 0){
	    				myDataLists.clear();
	    				myDataLists.addAll(Arrays.asList(m_busAllCouponResponse.dataList));
						myCouponsListAdapter.notifyDataSetChanged();
	    			}else{
	    				myDataLists.clear();
						myCouponsListAdapter.notifyDataSetChanged();
	    			}
	    		}
	    	}
		}
	};
	
	/**
	 * 右下角搜索按钮监听
	 */
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        boolean handled = false;   
			// Both the keyboard's search action and an Enter key count. The event can be null for
			// keyboard actions, which is why it is checked before getKeyCode.
			if ((EditorInfo.IME_ACTION_SEARCH == actionId) ||   
	                    ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {   
	        	handled = true;
	        	String strtext = editText.getText().toString();
		    	// Empty text sends nothing, but handled is still true, so the key press is
		    	// consumed either way.
		    	if(!strtext.equals("")){
		    		GlobalUtils.GetJSONDate(handler, 
		    				3, GlobalParams.getSearchBusCouponURL(
		    						strtext,
		    						GlobalParams.loginUserInfo.oauth_token,
		    						GlobalParams.loginUserInfo.oauth_token_secret));
		    	}
	        }   
			return handled;
		}
	};
	
	/**
	 * 列表点击监听
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//保存点击选项
			clickItem = position;
			// Only rows with status "0" open the dialog, and the dialog shows the coupon_pwd text.
			// After a successful check the row is set to "1", so tapping it again does nothing.
			if(myDataLists.get(position).status.equals("0")){
				new AlertDialog.Builder(CheckCoupon.this)
				.setTitle("  验证优惠券")
				.setMessage(myDataLists.get(position).coupon_pwd)
				.setPositiveButton("验证", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads the row through clickItem at confirm time; the list may have been
						// replaced since the tap.
						GlobalUtils.GetJSONDate(handler, 
								2, GlobalParams.getCheckCouponURL(
										myDataLists.get(clickItem).pwd_id,
										GlobalParams.loginUserInfo.oauth_token,
										GlobalParams.loginUserInfo.oauth_token_secret));
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
			}
		}
	};
	
	/**
	 * Handler
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null adapter means onDestroy has already run.
			if(myCouponsListAdapter == null)	//界面已关闭
				return;
			if(msg.what == 1){			//用户卡券列表
				// The one response object is created on first use and then refilled by
				// convertSingleObject from the JSON string on each full-list reply.
				if(m_busAllCouponResponse == null){
					m_busAllCouponResponse = new BusAllCouponResponse();
				}
				String string = (String)msg.obj;
				GlobalUtils.convertSingleObject(m_busAllCouponResponse, string);
				
				
				bSearch = false;
				progressDialog.dismiss();
				//隐藏输入法
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				if(m_busAllCouponResponse.dataList != null && m_busAllCouponResponse.dataList.length > 0){
					myDataLists.clear();
					myDataLists.addAll(Arrays.asList(m_busAllCouponResponse.dataList));
					myCouponsListAdapter.notifyDataSetChanged();
				}else{
					myDataLists.clear();
					myCouponsListAdapter.notifyDataSetChanged();
				}
				
			}else if(msg.what == 2){			//验证优惠券
				CheckCouponResponse checkCouponResponse = new CheckCouponResponse();
				String string = (String)msg.obj;
				GlobalUtils.convertSingleObject(checkCouponResponse, string);
				
				// Status 0 means the check succeeded. Only the local row is flipped to "1" and
				// redrawn; the list is not fetched again.
				if(checkCouponResponse.status == 0){
					//改变当前选项状态
					myDataLists.get(clickItem).status = "1";
					myCouponsListAdapter.notifyDataSetChanged();
					Toast.makeText(CheckCoupon.this, "验证成功！", Toast.LENGTH_SHORT).show();
				}else{
					// On failure the server's message text is shown and the row keeps its status.
					Toast.makeText(CheckCoupon.this, checkCouponResponse.message, Toast.LENGTH_SHORT).show();
				}	
			}else if (msg.what == 3) {			//查找优惠券
				//隐藏输入法
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				BusAllCouponResponse busAllCouponResponse = new BusAllCouponResponse();
				String string = (String)msg.obj;
				GlobalUtils.convertSingleObject(busAllCouponResponse, string);
				
				if(busAllCouponResponse.dataList != null && busAllCouponResponse.dataList.length > 0){
					myDataLists.clear();
					myDataLists.addAll(Arrays.asList(busAllCouponResponse.dataList));
					myCouponsListAdapter.notifyDataSetChanged();
				}else{
					myDataLists.clear();
					myCouponsListAdapter.notifyDataSetChanged();
				}
				
				// Set after the rows are replaced, so emptying the box later restores the full
				// list.
				bSearch = true;
			}
		}
	};
	
	/**
	 * 返回按钮添加监听
	 */
	View.OnClickListener onClickBackListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			//隐藏输入法
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			// Back explicitly starts FrameActivity and then finishes this screen instead of
			// relying on the back stack.
			Intent intent = new Intent(CheckCoupon.this, FrameActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			finish();
		}
	};
}
