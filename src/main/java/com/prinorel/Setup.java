/*
 * Runs a settings screen whose list rows clear saved login data, sign in to Weibo and follow an
 * account, check for a newer client, or broadcast a request to switch screens. Row taps start work
 * that finishes elsewhere: the version check and the follow POST run off the UI thread and report
 * back through handler, keyed by message codes 2, 4 and 5. Callbacks pass state through fields:
 * version is set in onCreate and compared in the handler, access_token is set by the OAuth
 * listener and reused for the sign-out request, and verURL is set by the handler and read by the
 * update dialog.
 */
package com.prinorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.SetupListAdapter;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.FollowCUTVResponse;
import com.sydalor.VersionResponse;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.util.AccessTokenKeeper;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Acts as the click listener for the menu button and as the Weibo response handler registered in
 * the row-1 sign-in flow.
 */
public class Setup extends Activity implements View.OnClickListener, IWeiboHandler.Response{

	String tag = "Setup";
	Button menuButton;
	ListView setupListView;
	SetupListAdapter setupListAdapter;
	/**
	 * Download address from the latest version reply, read when the user confirms the update
	 * dialog.
	 */
	String verURL;
	/**
	 * Installed versionName; stays null if the package lookup fails, and is parsed as a double in
	 * the version comparison.
	 */
	String version;
	/**
	 * Token from the last OAuth callback; the handler uses it to build the sign-out URL after a
	 * follow attempt.
	 */
	String access_token;
	/**
	 * Created on the first tap of row 1 and reused for later taps, as is mWeiboAPI.
	 */
	private Weibo mWeibo = null;
	IWeiboAPI mWeiboAPI = null;
	private Oauth2AccessToken mAccessToken;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setup);

    	//获取当前版本
    	PackageManager manager = getPackageManager();
    	// Looks up this app's own package; on NameNotFoundException version stays null and the
    	// adapter is built with null.
    	try {
         	PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
    		version = info.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	} 
    	
    	menuButton = (Button)findViewById(R.id.buttonSetup);
		menuButton.setOnClickListener(this);
		
		setupListView = (ListView)findViewById(R.id.listView1);
		setupListAdapter = new SetupListAdapter(this, version);
		setupListView.setAdapter(setupListAdapter);
		// Must come after setAdapter, because the sizing method reads the adapter back from the
		// list and returns early without one.
		setListViewHeightBasedOnChildren(setupListView);
		setupListView.setOnItemClickListener(onSetupItemClickListener);
		// 设置listview点击背景透明
		setupListView.setSelector(android.R.color.transparent);
	}
	AdapterView.OnItemClickListener onSetupItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows map by position: 4 broadcasts a screen switch, 3 checks the version, 1 runs
			// Weibo sign-in, 0 clears local data; any other position does nothing.
			if(position == 4)
			{
				// Asks whichever receiver handles changeActivity to show the screen with index 1.
				final Intent intent = new Intent("changeActivity");
				intent.putExtra("activityIndex", 1);
				sendBroadcast(intent);   	
			}
			else if(position == 3)
			{
		    	//获取版本号
		    	GlobalUtils.GetJSONDate(handler, 2, "https://i.tvstation.example/index.php?app=api&mod=function&act=result&op=getclientversion&platform=android");
			}
			else if(position ==1)
			{
				if(mWeibo == null)
					mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://i.tvstation.example/oauth/wb_oauth.php",
				        		"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				if(mWeiboAPI == null)
					mWeiboAPI = WeiboSDK.createWeiboAPI(Setup.this, "YOUR_WEIBO_APP_KEY");
				// Hands the SDK an intent carrying the row position, so any response it finds in
				// it is dispatched to onResponse.
				Intent intent = new Intent();
				intent.putExtra("id", position);
				mWeiboAPI.responseListener(intent, Setup.this);
				// Opens the authorization dialog; on success AuthDialogListener.onComplete
				// receives the token bundle.
				mWeibo.anthorize(Setup.this, new AuthDialogListener());
				
			}
			else if(position ==0)
			{
				// Blanks each stored login field with its own edit and commit, so all four are
				// written synchronously before the pictures are deleted.
				SharedPreferences SP = getSharedPreferences("loginUserInfo", MODE_PRIVATE);
				SP.edit().putString("oauth_token", "").commit();
				SP.edit().putString("oauth_token_secret", "").commit();
				SP.edit().putString("uid", "").commit();
				SP.edit().putString("uname", "").commit();
				GlobalUtils.DeleteAllPic();
				Toast.makeText(Setup.this, "清理完毕！", Toast.LENGTH_SHORT).show();
			}
		
		}
	};
	
	/**
	 * Sizes the list to show every row without scrolling: each row view is built and measured, the
	 * heights are summed, and one divider is added between each pair of rows. For example, five
	 * rows of 60 px with 2 px dividers give 300 + 4 × 2 = 308 px. The adapter must be a
	 * SetupListAdapter, since it is cast without a check.
	 */
	void setListViewHeightBasedOnChildren(ListView listView) 
	{  
        // 获取listview的adapter  
        SetupListAdapter listAdapter = (SetupListAdapter)listView.getAdapter();   
        if (listAdapter == null)
        {  
            return;    
        }   
  
        int totalHeight = 0;   
        // 统计所有子项的总高度     
        for (int i = 0; i < listAdapter.getCount(); i++) 
        { 
            View listItem = listAdapter.getView(i, null, listView);   
            // A measure spec of 0 means UNSPECIFIED with size 0, so each row reports its natural
            // height.
            listItem.measure(0, 0);  // 计算子项View 的宽高    
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度    
        }   
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();     
        // listView.getDividerHeight()获取子项间分隔符占用的高度    
        // params.height最后得到整个ListView完整显示需要的高度   
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));     
        listView.setLayoutParams(params);   
    } 
	
	@Override
	public void onClick(View v) {
		// Any click on the menu button only broadcasts menulist; the receiver decides what opens.
		sendBroadcast(new Intent("menulist"));
	}
	
	/*********************
     * 新浪微博信息
    *************************/  	
	class AuthDialogListener implements WeiboAuthListener {
		 
        /**
         * Reads access_token and expires_in from the bundle. Only when the library reports the
         * session valid is the token saved and the follow request posted; otherwise a failure
         * toast is shown.
         */
        @Override
        public void onComplete(Bundle values) 
        {
        	 String expires_in = null;
             access_token = values.getString("access_token");
             expires_in = values.getString("expires_in");
             mAccessToken = new Oauth2AccessToken(access_token, expires_in);
             Log.i(tag, "access_token==" + (access_token == null ? "null" : "***"));
             if (mAccessToken.isSessionValid()) {
            	 AccessTokenKeeper.keepAccessToken(Setup.this, mAccessToken);
            	 Log.i(tag, "令牌：***");
            	 // Form body for the follow call: the token authenticates the request and
            	 // screen_name names the account to follow.
            	 List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                 params.add(new BasicNameValuePair("access_token",access_token));
                 params.add(new BasicNameValuePair("screen_name","CUTV城市联合网络电视台"));
                 // The reply arrives as code 4, or as code 5 on an unexpected status or an
                 // exception.
                 PostSinaData(handler,4,
  	            	"https://api.weibo.com/2/friendships/create.json",
  	            	params);   
             }
             else
             	Toast.makeText(Setup.this, "认证失败！", Toast.LENGTH_SHORT).show();
            }
 
        /**
         * Dialog errors, cancellation and SDK exceptions are ignored, so the user sees no message
         * in those cases.
         */
        @Override
        public void onError(WeiboDialogError e) 
        {

        }
 
        @Override
        public void onCancel() 
        {

        }
 
        @Override
        public void onWeiboException(WeiboException e) 
        {

        }
    }
	/**
	 * Posts the form-encoded pairs on a new thread with a fresh client and hands the outcome to
	 * handler. On status 200 or 400 the body goes out as msg.obj with code what. On any other
	 * status, or on an I/O or protocol exception, an empty message 5 is sent. The connection
	 * manager is shut down in finally whatever the outcome.
	 */
	public void PostSinaData(final Handler handler,final int what,final String bUrl,final List<BasicNameValuePair> lp)
 	{
 		Thread t = new Thread(){
 			@Override
 			public void run()
 			{
 				List<BasicNameValuePair> params= lp;
 				String baseUrl = bUrl;
 				
 				HttpPost postMethod = new HttpPost(bUrl);
 				HttpClient httpClient = new DefaultHttpClient();
 				try {
 					postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
 					HttpResponse response = httpClient.execute(postMethod);
 					// 400 is accepted too, so the JSON error body reaches the follow branch, which
 					// reads its error field.
 					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK||response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST)
 					{
 						String stringTemp = EntityUtils.toString(response.getEntity(), "utf-8");
 						Message message = handler.obtainMessage(what, stringTemp);
 						handler.sendMessage(message);
 						Log.i(tag,"PostSinaData地址：" + baseUrl + "\nPostSinaData回复："
 								+ stringTemp);
 					}
 					else
 						handler.sendEmptyMessage(5);
 				} catch (ClientProtocolException e) {
 					handler.sendEmptyMessage(5);
 					e.printStackTrace();
 				} catch (IOException e) {
 					handler.sendEmptyMessage(5);
 					e.printStackTrace();
 				} finally {
 					httpClient.getConnectionManager().shutdown();
 				}
 			}
 		};
 		t.start();
 	}
    /**
     * Built during construction on the UI thread, so messages from worker threads are handled
     * there and may touch views and show dialogs.
     */
    Handler handler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(msg.what == 2)	//获取版本号
    		{
    			VersionResponse versionResponse = new VersionResponse();
        		String response = (String)msg.obj;
        		GlobalUtils.convertSingleObject(versionResponse, response);
        		// Stored before the status check; the confirm listener below reads this field, not
        		// a local.
        		verURL = versionResponse.versionInfo.url;
        		if(versionResponse.status == 0)
        		{
	            	// Compares the two versions as decimals. For example, installed 1.2 against
	            	// server 1.3 gives 1.2 < 1.3, so the update prompt is shown; an equal or newer
	            	// install shows the up-to-date toast.
	            	if(Double.valueOf(version)<Double.valueOf(versionResponse.versionInfo.version))
	            	{
	            		new AlertDialog.Builder(Setup.this)
	            				.setTitle("  更新提示")
	            				.setMessage("有新版本需要更新吗？")
	            				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	            					@Override
	            					public void onClick(DialogInterface dialog, int which) {
	            						dialog.dismiss();
	            						Intent intent = new Intent();
	            						// ACTION_VIEW on the download URI lets the system choose
	            						// an app, such as a browser, to open it.
	            						intent.setAction(Intent.ACTION_VIEW); 
	            						Uri content_url = Uri.parse(verURL);
	            						intent.setData(content_url);
	            						startActivity(intent);
	                   				}
	            				})
	                		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                    		@Override
		                    	public void onClick(DialogInterface dialog, int which) {
		                    		dialog.dismiss();
		                    	}
		                    }).create().show();   
	            	}
		        	else
		        		Toast.makeText(Setup.this, "当前已经是最新版本！", Toast.LENGTH_SHORT).show();
        		}
	        	else
	        		Toast.makeText(Setup.this, versionResponse.message, Toast.LENGTH_SHORT).show();
    		}
    		else if(msg.what == 4)	//关注
    		{
		    	FollowCUTVResponse followCUTVResponse = new FollowCUTVResponse();
    			String response = (String)msg.obj;
    			GlobalUtils.convertSingleObject(followCUTVResponse, response);
    			// A null error field means success. The error text must equal already followed
    			// exactly to get the already-following toast.
    			if(followCUTVResponse.error != null)
    			{
        			if(followCUTVResponse.error.equals("already followed"))
        				Toast.makeText(Setup.this, "已经关注！", Toast.LENGTH_SHORT).show();
        			else
        				Toast.makeText(Setup.this, "关注失败！", Toast.LENGTH_SHORT).show();
    			}
    			else
    			{
    				Toast.makeText(Setup.this, "关注成功！", Toast.LENGTH_SHORT).show();
    			}
    			// After any follow outcome the token is used to request the sign-out URL; its
    			// reply is tagged 1, which no branch here handles.
    			GlobalUtils.GetJSONDate(handler, 1, GlobalParams.getSinaLoginOutURL(access_token));
    		}
    		else if(msg.what == 5)	//关注请求失败
    		{
    			// Sent by PostSinaData on an unexpected status or an exception; the sign-out
    			// request follows just as it does after a reply.
    			Toast.makeText(Setup.this, "关注失败！", Toast.LENGTH_SHORT).show();
    			GlobalUtils.GetJSONDate(handler, 1, GlobalParams.getSinaLoginOutURL(access_token));
    		}
    	}
    };
	/**
	 * No action is taken on responses dispatched by the row-1 responseListener call.
	 */
	@Override
	public void onResponse(BaseResponse arg0) {
		
	}

    @Override
    protected void onResume()
    {
    	super.onResume();
    	// StatService page tracking is paired: onResume here and onPause below.
    	StatService.onResume(this);
    }
	
    @Override
    protected void onPause()
    {
    	super.onPause();
        StatService.onPause(this);
    }
    
}
