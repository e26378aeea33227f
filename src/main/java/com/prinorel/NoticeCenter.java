package com.prinorel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.NoticeCenterListAdapter;
import com.baidu.mobstat.StatService;
import com.sydalor.NewNoticeResponse;

public class NoticeCenter extends Activity {
	private static final String tag = "NoticeCenter";
	
	Button backButton;
	ListView listView;
	NewNoticeResponse newNoticeResponse;
	NoticeCenterListAdapter noticeCenterListAdapter;
	
	
	OnClickListener onClickBackListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			Intent intent = new Intent(NoticeCenter.this, FrameActivity.class);
			startActivity(intent); 
			
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			// finish removes this screen from the back stack after FrameActivity opens.
			finish();
		}
	};
	
	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			Intent intent = new Intent(NoticeCenter.this, NoticeMsg.class);
			intent.putExtra("optype", position);
			// Position picks the counter: 0 notify, 1 @me, 2 comment, 3 message, 4 new followers.
			// That counter is zeroed before NoticeMsg opens; other positions leave the counts
			// alone.
			switch (position) {
				case 0:
					newNoticeResponse.data.unread_notify = 0;
					break;
				case 1:
					newNoticeResponse.data.unread_atme = 0;
					break;
				case 2:
					newNoticeResponse.data.unread_comment = 0;
					break;
				case 3:
					newNoticeResponse.data.unread_message = 0;
					break;
				case 4:
					newNoticeResponse.data.new_folower_count = 0;
					break;
				default:
					break;
			}
			// The list is refreshed before leaving, so the cleared count shows on return.
			noticeCenterListAdapter.notifyDataSetChanged();
			startActivity(intent); 
			
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_center);
		
		// The counts come only from this intent extra. The adapter and click handler both read and
		// change this same object.
		newNoticeResponse =  (NewNoticeResponse) getIntent().getSerializableExtra("newNoticeResponse");
		
		backButton = (Button) findViewById(R.id.buttonBack);
		backButton.setOnClickListener(onClickBackListener);
		
		listView = (ListView) findViewById(R.id.listView1);
		
		noticeCenterListAdapter = new NoticeCenterListAdapter(this, newNoticeResponse);
		listView.setAdapter(noticeCenterListAdapter);
		listView.setOnItemClickListener(onItemClickListener);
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
