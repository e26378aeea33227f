/*
 * Runs the daily check-in screen for the logged-in user. onCreate requests the user's check-in
 * record as code 1, and the sign button sends the check-in itself as code 2. Both requests are
 * signed with the oauth token and secret in GlobalParams.loginUserInfo, which must be set. handler
 * updates the buttons and texts from each reply and shares signInfoResponse, which stays null
 * until the record arrives and decides whether a successful check-in can show the new total.
 */
package com.prinorel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.SignInfoResponse;
import com.sydalor.SignResponse;

import java.util.Calendar;

public class Sign extends Activity 
{

	private static final String tag = "Sign";
	Button backButton, signButton,signedButton;
	TextView msgtexTextView,dateTextView;
	Button dayButton,monthButton;
	SignInfoResponse signInfoResponse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		
		backButton = (Button)findViewById(R.id.buttonBack);
		backButton.setOnClickListener(onClickBackListener);
		signButton = (Button)findViewById(R.id.buttonSign);
		signButton.setOnClickListener(onClickSignListener);
		signedButton = (Button)findViewById(R.id.buttonSigned);
		msgtexTextView = (TextView)findViewById(R.id.textView2);
		dateTextView = (TextView)findViewById(R.id.textView1);
		dayButton = (Button)findViewById(R.id.buttonDay);
		monthButton = (Button)findViewById(R.id.buttonMonth);
		
		// Null marks the record as not yet received; the code-2 branch checks for this.
		signInfoResponse = null;
		//获取签到信息
		GlobalUtils.GetJSONDate(handler, 1, GlobalParams.getSignInfoURL(GlobalParams.loginUserInfo.oauth_token,
				GlobalParams.loginUserInfo.oauth_token_secret));
	}
	View.OnClickListener onClickSignListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			GlobalUtils.GetJSONDate(handler, 2, GlobalParams.getSignURL(GlobalParams.loginUserInfo.oauth_token,
					GlobalParams.loginUserInfo.oauth_token_secret));
		}
	};
	/**
	 * @function 返回
	 */
	View.OnClickListener onClickBackListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// 创建意图对象
			Intent intent = new Intent(Sign.this,FrameActivity.class);
			// 使用意图启动Activity
			startActivity(intent);
			// Applies the push_left_in and push_right_out animations to this switch; it must
			// follow startActivity to take effect.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			finish();
		}
	};
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
    		if(msg.what == 1)	//签到信息
    		{
    			// A later reply reuses the same object, overwriting its fields.
    			if(signInfoResponse == null)
    				signInfoResponse = new SignInfoResponse();
        		String response = (String)msg.obj;
        		GlobalUtils.convertSingleObject(signInfoResponse, response);
        		// Any nonzero status is shown as already checked in today, so the sign button is
        		// swapped for the signed one.
        		if(signInfoResponse.status !=0)
        		{
        			signButton.setVisibility(View.GONE);
        			signedButton.setVisibility(View.VISIBLE);
        		}
        		msgtexTextView.setText("累计签到"+ signInfoResponse.signInfo.totalDay + "天，再接再厉！");
        		Calendar c = Calendar.getInstance();
        		int year = c.get(Calendar.YEAR); //获取年份
        		// Calendar.MONTH counts from 0, so March gives 2 + 1 = 3. The date shown comes
        		// from the device clock, not from the reply.
        		int month=c.get(Calendar.MONTH)+1;//获取月份  
        		int day=c.get(Calendar.DAY_OF_MONTH);//获取日
        		dayButton.setText(Integer.toString(day));
        		monthButton.setText(Integer.toString(month));
        		dateTextView.setText(""+ year+"年" +month + "月" + day +"日");
    		}
    		else if(msg.what == 2)
    		{
    			SignResponse response = new SignResponse();
        		String responseString = (String)msg.obj;
        		GlobalUtils.convertSingleObject(response, responseString);
        		if(response.status ==0)
        		{
        			signButton.setVisibility(View.GONE);
        			signedButton.setVisibility(View.VISIBLE);
        			if(signInfoResponse != null)	// 签到信息还没返回时，天数由它的回复显示
        			{
        				// totalDay is parsed from the record and one is added for today's
        				// check-in; for example, 7 becomes 8.
        				int signDay = Integer.valueOf(signInfoResponse.signInfo.totalDay)+1;
        				msgtexTextView.setText("累计签到" + signDay +"天，再接再厉！");
        			}
        		}
        		else if(response.status ==1)
        		{
        			// Status 1 swaps the buttons but leaves the shown total as it is.
        			signButton.setVisibility(View.GONE);
        			signedButton.setVisibility(View.VISIBLE);
        		}
    		}
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}
}
