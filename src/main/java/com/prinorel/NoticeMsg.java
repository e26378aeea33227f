/*
 * Shows one category of notices, picked by the "optype" extra, and lets the user reply to private
 * messages or follow and unfollow fans. onCreate requests the list for that category, and the
 * reply comes back to the shared handler as message 1. The handler parses the reply as fans data
 * when optype is 4 and as system data otherwise. Taps on rows, reply posts and follow toggles all
 * report back through the same handler using the codes 2, 3 and 5. onDestroy releases the lists
 * and the adapters' image caches.
 */
package com.prinorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.NoticeFansListAdapter;
import com.adapter.NoticeSystemListAdapter;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.LikeResponse;
import com.sydalor.NoticeFansDatalist;
import com.sydalor.NoticeFansResponse;
import com.sydalor.NoticeSystemDatalist;
import com.sydalor.NoticeSystemResponse;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NoticeMsg extends Activity {

	private static final String tag = "NoticeMsg";

	TextView titleTextView;
	Button backButton;

	ListView listView;
	int optype;
	
	ArrayList<NoticeFansDatalist> myFansDataLists = null;
	ArrayList<NoticeSystemDatalist> mySystemDataLists = null;
	
	NoticeFansListAdapter noticeFansListAdapter = null;
	NoticeSystemListAdapter noticeSystemListAdapter = null;

	/**
	 * Indexed directly by optype, so optype must be 0 to 4 or onCreate throws.
	 */
	String[] title = {"系统通知","@我的","评论","私信","粉丝"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_msg);


		// Defaults to 0, the first title, when the starting intent carries no extra.
		optype = getIntent().getIntExtra("optype", 0);
		
		titleTextView = (TextView)findViewById(R.id.textViewContentTitle);
		titleTextView.setText(title[optype]);
		
		backButton = (Button)findViewById(R.id.buttonBack);
		backButton.setOnClickListener(onClickBackListener);
		
		listView = (ListView)findViewById(R.id.listView1);
		listView.setOnItemClickListener(onItemClickListener);
		// Only optype 3 rows respond to taps, so every other list hides the press highlight.
		if(optype != 3){
			listView.setSelector(android.R.color.transparent);
		}

		// The server's type parameter is one above optype, so optype 4 sends "5". The reply
		// arrives as message 1.
		GlobalUtils.GetJSONDate(
				handler,
				1,
				GlobalParams.getNoticeMsgURL(
						Integer.toString(optype+1),
						GlobalParams.loginUserInfo.oauth_token,
						GlobalParams.loginUserInfo.oauth_token_secret));
		
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes mySystemDataLists, which the handler fills for every optype except
			// 4.
			if(optype ==3){

				final EditText editText = new EditText(NoticeMsg.this);
				// Copied into a final local so the dialog's button listener can still read the row
				// index after this method returns.
				final int curSelect = position;
				AlertDialog.Builder inputDialog =
						new AlertDialog.Builder(NoticeMsg.this);
				inputDialog.setTitle("回复:"+ mySystemDataLists.get(position).from_name).setView(editText).setPositiveButton("发送",
					new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        	
				        	// Empty text only shows a toast and sends nothing. The positive button
				        	// still closes the dialog.
				        	if(editText.getText().toString().equals("")){
				        		
				        		Toast.makeText(NoticeMsg.this, "请输入私信内容！",Toast.LENGTH_SHORT).show();
				        		
				        	}else{
				        		// Runs the POST off the main thread. The outcome comes back as
				        		// message 3 with the body, or as message 5.
				        		SendMailData(handler, 3,
				    					GlobalParams.getMailURL(
				    							GlobalParams.loginUserInfo.oauth_token,
				    							GlobalParams.loginUserInfo.oauth_token_secret),
				    							editText.getText().toString(),mySystemDataLists.get(curSelect).from_id
				    					);
				        	}
					    	
				        }
					}).setNegativeButton("取消",null).show();
				
			}

		}
		
	};
	
	/**
	 * Created while the activity is constructed, so it runs on the main thread. Network code
	 * elsewhere posts results here before any view or toast is touched.
	 */
	Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            if(msg.what == 1){
            	if(optype==4){
            		NoticeFansResponse noticeFansResponse = new NoticeFansResponse();
            		String response = (String) msg.obj;
                	GlobalUtils.convertSingleObject(noticeFansResponse, response);
                	// A missing or empty dataList leaves the list and adapter untouched, so the
                	// ListView stays blank.
                	if( (noticeFansResponse.dataList!=null) && (noticeFansResponse.dataList.length > 0) ){
                		// The list is created lazily and then appended to, so another message 1
                		// would extend the rows instead of replacing them.
                		if(myFansDataLists == null){
    						myFansDataLists = new ArrayList<NoticeFansDatalist>();
    					}
    					myFansDataLists.addAll(Arrays.asList(noticeFansResponse.dataList));
    					// Built once over the same list object, so rows added later show through
    					// the existing adapter.
    					if(noticeFansListAdapter == null){
    						noticeFansListAdapter = 
    								new NoticeFansListAdapter(NoticeMsg.this, myFansDataLists, onClickAttentionListener);
    					}
    					listView.setAdapter(noticeFansListAdapter);
					}
            	}else{
            		NoticeSystemResponse noticeSystemResponse = new NoticeSystemResponse();
            		String response = (String) msg.obj;
            		GlobalUtils.convertSingleObject(noticeSystemResponse, response);
            		if( (noticeSystemResponse.dataList!=null) && (noticeSystemResponse.dataList.length > 0) ){
                		if(mySystemDataLists == null){
                			mySystemDataLists = new ArrayList<NoticeSystemDatalist>();
    					}
                		mySystemDataLists.addAll(Arrays.asList(noticeSystemResponse.dataList));
    					// optype is passed on so one adapter class can render each non-fan
    					// category.
    					if(noticeSystemListAdapter == null){
    						noticeSystemListAdapter = 
    								new NoticeSystemListAdapter(NoticeMsg.this, mySystemDataLists, optype);
    					}
    					listView.setAdapter(noticeSystemListAdapter);
					}
            	}
            }else if(msg.what == 2){
            	
            }else if(msg.what == 3){//回复私信
						LikeResponse likeResponse = new LikeResponse();
						String response = (String) msg.obj;
						GlobalUtils.convertSingleObject(likeResponse, response);
						// Only status 0 counts as sent. Any other value shows the failure toast.
						if(likeResponse.status == 0){
							Toast.makeText(NoticeMsg.this, "发送成功！",Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(NoticeMsg.this, "发送失败！",Toast.LENGTH_SHORT).show();
						}
            }else if(msg.what == 5){//私信没有送到
            			Toast.makeText(NoticeMsg.this, "发送失败！",Toast.LENGTH_SHORT).show();
            }
        }  
    };
    
    /**
     * Sends content and uid as UTF-8 multipart fields "content" and "to_uid". The result is
     * reported to handler under the caller's what code.
     */
    public void SendMailData(final Handler handler, final int what, final String bUrl,
    										final String content,final String uid) {
    	Thread thread = new Thread()
    	{
    	    @Override
    	    public void run() {
    	    	
    	    	String baseUrl = bUrl;
    	    	// Builds a fresh client per call, and the finally block below shuts it down.
    	    	HttpPost postMethod = new HttpPost(bUrl);
    	    	HttpClient httpClient = new DefaultHttpClient();
    	    	
    	    	HttpResponse response;
    			try {
    				//设置传递的参数
    				MultipartEntity mpEntity = new MultipartEntity();  
    				  
    				ContentBody cbString = new StringBody(content, Charset.forName("UTF-8"));  
    				mpEntity.addPart("content", cbString ); 
    				
    				ContentBody cbString2 = new StringBody(uid, Charset.forName("UTF-8"));  
    				mpEntity.addPart("to_uid", cbString2 ); 
    				
    				postMethod.setEntity(mpEntity);
    				
    				response = httpClient.execute(postMethod);
    				int state = response.getStatusLine().getStatusCode();
    				// Only HTTP 200 forwards the body. Any other status, and any protocol or IO
    				// exception, sends empty message 5.
    				if (state == HttpStatus.SC_OK) {

						String stringTemp = EntityUtils.toString(
								response.getEntity(), "utf-8");

						Message message = handler.obtainMessage(what, stringTemp);
						handler.sendMessage(message);
						Log.i(tag, "SendMailData地址：" + baseUrl
								+ "\nSendMailData回复：" + stringTemp);
					} else {
						Log.i(tag, "返回错误码：" + response.getStatusLine().getStatusCode());
						handler.sendEmptyMessage(5);
					}

    			} catch (ClientProtocolException e1) {
    				handler.sendEmptyMessage(5);
    				e1.printStackTrace();
    			} catch (IOException e) {
    				handler.sendEmptyMessage(5);
    				e.printStackTrace();
    			} finally {
    				// Runs on success and failure alike, so the one-off client's connections are
    				// always closed.
    				httpClient.getConnectionManager().shutdown();
    			}
    	    }
    	};
    	thread.start();
	}
    
    View.OnClickListener onClickBackListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// Back opens NoticeCenter explicitly with a slide animation and then finishes, rather
			// than relying on the back stack.
			Intent intent = new Intent(NoticeMsg.this, NoticeCenter.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			finish();
		}
    	
    };
    
    /**
     * Clears the lists before dropping them and empties both adapters' image caches. Each step is
     * null-checked because only the adapter for the current optype is ever built.
     */
    protected void onDestroy(){
    	super.onDestroy();
    	if(myFansDataLists != null){
    		myFansDataLists.clear();
    		myFansDataLists = null;
    	}
    	
    	if(noticeFansListAdapter != null){
    		noticeFansListAdapter.resetImageCache();
    		noticeFansListAdapter = null;
    	}
    	
    	if(mySystemDataLists != null){
    		mySystemDataLists.clear();
    		mySystemDataLists = null;
    	}
    	
    	if(noticeSystemListAdapter != null){
    		noticeSystemListAdapter.resetImageCache();
    		noticeSystemListAdapter = null;
    	}
    }
    
    View.OnClickListener onClickAttentionListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The clicked view's id is used as the row index into myFansDataLists. "y" is switched
			// to "n" with request type "2", and anything else to "y" with type "1".
			if(myFansDataLists.get(v.getId()).inattention.equals("y")){
				myFansDataLists.get(v.getId()).inattention = "n";

				// The row flag and button image change before the request is sent. The reply
				// arrives as message 2, which the handler ignores, so a failed request is not
				// rolled back.
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.attention_on_btn));
				
				GlobalUtils.GetJSONDate(
						NoticeMsg.this.handler,
						2,
    					GlobalParams.getSetAttentionURL(
    							"2",
    							myFansDataLists.get(v.getId()).userid,
    							GlobalParams.loginUserInfo.oauth_token, 
    							GlobalParams.loginUserInfo.oauth_token_secret));
			}else{
				myFansDataLists.get(v.getId()).inattention = "y";
				
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.attention_off_btn));
				
				GlobalUtils.GetJSONDate(
						NoticeMsg.this.handler,
						2,
    					GlobalParams.getSetAttentionURL(
    							"1",
    							myFansDataLists.get(v.getId()).userid,
    							GlobalParams.loginUserInfo.oauth_token, 
    							GlobalParams.loginUserInfo.oauth_token_secret));
			}
		}
    	
    };
    
    @Override  
    protected void onResume() {   
        super.onResume();   
        // The resume and pause calls are paired so Baidu Mobile Stats can time how long this page
        // is visible.
        StatService.onResume(this);   
    }   
      
    @Override  
    protected void onPause() {   
        super.onPause();   
        StatService.onPause(this);   
    }
    
}
