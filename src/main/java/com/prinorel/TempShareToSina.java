/*
 * Hands a text and an optional image to the installed Weibo client, then returns to the screen
 * that launched the share. onCreate reads the text, image and backactivity extras and registers
 * with the client. It then builds a multi-message, or a single message for clients reporting a
 * lower support level. The client reports back through a new intent, which onNewIntent passes to
 * responseListener so onResponse can show the outcome, while onActivityResult reopens the caller
 * and finishes. Here backactivity maps 1 to SearchWeiBo, 2 to DinersReadyBus, 3 to MyWeiBo, 4 to
 * OtherUserCenter and anything else to FrameActivity.
 */
package com.prinorel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;

public class TempShareToSina extends Activity implements
		IWeiboHandler.Response {

	private Weibo mWeibo;
	private Oauth2AccessToken mAccessToken;
	/**
	 * Picks which screen to return to; it is 0 when the extra is absent, which maps to
	 * FrameActivity.
	 */
	int backActivity;
	 // IWeiboAPI 的实例
    IWeiboAPI mWeiboAPI = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backActivity = getIntent().getIntExtra("backactivity", 0);
		String text = getIntent().getStringExtra("text");
		// The image travels as a Parcelable Bitmap extra and is null when none was sent.
		Bitmap bitmap = getIntent().getParcelableExtra("image");
    	mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://i.tvstation.example/oauth/wb_oauth.php",
    			"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        
        mWeiboAPI = WeiboSDK.createWeiboAPI(TempShareToSina.this, "YOUR_WEIBO_APP_KEY");
        
        // 提供一个 intent，可以从新微博客户端直接回到调用者的应用程序中来
        Intent intent = getIntent();
        // Passing the launching intent lets a response already carried in it be dispatched to
        // onResponse.
        mWeiboAPI.responseListener(intent, TempShareToSina.this);
        
        // 在应用程序和新微博客户端之间建立关联
        mWeiboAPI.registerApp();
        
        // 需要先检查客户端是否支持 SDK
        if(mWeiboAPI.isWeiboAppSupportAPI() == false){
        	Toast.makeText(TempShareToSina.this, "本机新浪官方微博版本不支持分享", Toast.LENGTH_SHORT).show();
        	// Uses the same return mapping as onActivityResult, here for when the client cannot
        	// take the share at all.
        	if(backActivity == 1)
           	{
           		intent = new Intent(this, SearchWeiBo.class);
           	}
       		else if(backActivity == 2){
       			intent = new Intent(this, DinersReadyBus.class);
           	}
           	else if(backActivity == 3){
           		intent = new Intent(this, MyWeiBo.class);
           	}
           	else if(backActivity ==4 ){
           		intent = new Intent(this, OtherUserCenter.class);
           	}
           	else
           		intent = new Intent(this, FrameActivity.class);
        	startActivity(intent);
        	// Finishing keeps this activity, which sets no layout, off the back stack.
        	finish();
        }
        else {
            // 检查客户端是否支持发送多条微博功能
            if(mWeiboAPI.getWeiboAppSupportAPI() >= 10351){
                // 发送多条微博
                // 初始化微博的分享消息
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                // The multi-message always carries the text and adds the image only when one was
                // passed.
                TextObject textObject = new TextObject();
                textObject.text = text;
                weiboMessage.textObject = textObject;
                if(bitmap != null){
                	ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(bitmap);
                    weiboMessage.imageObject = imageObject;
                }
                
                // 初始化从第三方到微博的消息请求
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // 用transaction唯一标识一个请求
                request.transaction = String.valueOf(System.currentTimeMillis());
                // The transaction is the current time in milliseconds, so two requests within the
                // same millisecond would share it.
                request.multiMessage = weiboMessage;
                
                // 1. 发送微博消息到微博，唤起微博分享界面
                mWeiboAPI.sendRequest(TempShareToSina.this, request);
            }
            else
            {
                // 发送单条微博
                Toast.makeText(TempShareToSina.this, "本机新浪官方微博版本只支持单条消息分享", Toast.LENGTH_SHORT).show();
                // 初始化微博的分享消息
                WeiboMessage weiboMessage = new WeiboMessage();
                // A single message holds one media object, so when both are given the image wins
                // and the text is dropped.
                if(bitmap != null){
                	ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(bitmap);
                    weiboMessage.mediaObject = imageObject;
                }
                else
                {
    	            TextObject textObject = new TextObject();
    	            textObject.text = text;
    	            weiboMessage.mediaObject = textObject;
                }
                
                // 初始化从第三方到微博的消息请求
                SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                // 用transaction唯一标识一个请求
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.message = weiboMessage;
                
                // 发送请求消息到微博，唤起微博分享界面
                mWeiboAPI.sendRequest(TempShareToSina.this, request);
            }
       	
        }
		
	}
	/**
	 * The intent is passed straight on because getIntent is not replaced by onNewIntent unless
	 * setIntent is called.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 新微博客户端带着分享结果回来
		mWeiboAPI.responseListener(intent, TempShareToSina.this);
	}
	/**
	 * Any request and result code leads back to the caller chosen by backActivity, and this
	 * activity then finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("TempShareToSina", "requestCode="+requestCode + "resultCode="+resultCode);
		Intent intent;
		
       	if(backActivity == 1)
       	{
       		intent = new Intent(TempShareToSina.this, SearchWeiBo.class);
       	}
   		else if(backActivity == 2){
       		intent = new Intent(TempShareToSina.this, DinersReadyBus.class);
       	}
       	else if(backActivity == 3){
       		intent = new Intent(TempShareToSina.this, MyWeiBo.class);
       	}
       	else if(backActivity == 4){
       		intent = new Intent(TempShareToSina.this, OtherUserCenter.class);
       	}
       	else
       		intent = new Intent(TempShareToSina.this, FrameActivity.class);
		startActivity(intent);
		finish();
		
	
	}
	/**
     * 接收微博客户端返回的分享结果。
     * 
     * @param baseResp 微博响应数据对象
     * @see {@link IWeiboHandler.Response}
     */
	@Override
	public void onResponse(BaseResponse baseResp) {
	       // Only codes 0, 1 and 2 produce a toast, for success, user cancel and failure with the
	       // client's errMsg; any other code shows nothing.
	       switch (baseResp.errCode) {
	        case 0:
	            Toast.makeText(TempShareToSina.this, "成功！！", Toast.LENGTH_LONG).show();
	            break;
	        case 1:
	        	 Toast.makeText(TempShareToSina.this, "用户取消！！", Toast.LENGTH_LONG).show();
	            break;
	        case 2:
	            Toast.makeText(TempShareToSina.this,
	                    baseResp.errMsg + ":失败！！", Toast.LENGTH_LONG).show();
	            break;
	        }
	}

	/**
	 * Page statistics start here and stop in onPause.
	 */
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
