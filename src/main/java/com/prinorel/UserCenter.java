/*
 * Shows the logged-in user's profile page and lets the user change their head photo, navigate
 * elsewhere, or log out. On resume it asks GlobalUtils.GetJSONDate for user info, with replies
 * coming back through the handler. Handler code 1 fills the header and list, then asks for the
 * new-message count as code 4. All navigation is a "changeActivity" broadcast carrying an index.
 * For a new head photo, the returnPhoto receiver shrinks and rotates the picture, saves it, and
 * UploadUserHead posts it on a worker thread, reporting back as code 2 or 5. The bRefresh flag
 * skips one reload and one cache reset around the photo picker.
 */
package com.prinorel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.UserCenterListAdapter;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.common.ImageCache;
import com.common.LoadingDialog;
import com.midevel.MyImageView;
import com.sydalor.LikeResponse;
import com.sydalor.NewNoticeResponse;
import com.sydalor.UserInfoResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Fields below are shared between the UI listeners, the broadcast receiver, the handler and the
 * upload thread's replies; every handler callback runs on the main thread.
 */
public class UserCenter extends Activity {

	private final static String tag = "UserCenter"; 
	UserCenterListAdapter userCenterListAdapter;
	ListView listView;
	TextView textViewName;
	MyImageView myImageView;
	Button menuButton, loginoutButton;
	TextView guanzhuButton, fabiaoButton, jifenButton;
	/**
	 * Parsed user info; set to null in onPause (when bRefresh is true) and onDestroy, and
	 * recreated by handler code 1.
	 */
	UserInfoResponse userInfoResponse;
	/**
	 * Stays null until the first code-4 reply, which blocks entry to the message row.
	 */
	NewNoticeResponse newNoticeResponse;
	Dialog progressDialog;
	ImageView imageViewSex;
	
	/**
	 * Holds the head bitmaps for myImageView; created lazily in handler code 1 and recycled by
	 * resetImageCache.
	 */
	ImageCache imageCache;
	ScrollView scrollView;
	/**
	 * True means the next onResume reloads user info and the next onPause drops cached data; the
	 * photo dialog clears it for one pause/resume cycle.
	 */
	boolean bRefresh;
	//头像
	CharSequence[] items = {"手机拍照","手机相册","取消"};
	
	//用户类型
	int userType=0;
	
    /**
     * Tapping the post count broadcasts a screen change with its own index; no local state
     * changes.
     */
    OnClickListener onClickFaBiaoListener = new OnClickListener(){
        public void onClick(View v) {
            Intent intent = new Intent("changeActivity");
            intent.putExtra("activityIndex", 83);
            sendBroadcast(intent);
         }
      };
    /**
     * Receives the chosen photo as a "returnPhoto" broadcast, either a file path (requestCode 1)
     * or a content URI string (requestCode 2). It decodes a reduced bitmap, rotates it if needed,
     * saves it and starts the upload.
     */
    BroadcastReceiver returnPhoto = new BroadcastReceiver() {
		@SuppressLint("Recycle")
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A backActivity of 1 means nothing was chosen, so no work is done.
			int backActIndex = intent.getIntExtra("backActivity", 0);
			if (backActIndex == 1){
			}
			else{
				int requestCode=intent.getIntExtra("requestCode", 0);
				String Savepath=intent.getStringExtra("path");
				InputStream inStream =null;
				ContentResolver resolver = getContentResolver();
				File file = null;
				// For requestCode 1, a path that no longer exists ends the handler early, before
				// any dialog is shown.
				if (requestCode == 1) {
					file = new File(Savepath);
					if (file.exists() == false)
						return;
					try {
						inStream = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else if (requestCode == 2) {
					try {
						inStream=resolver.openInputStream(Uri.parse(intent.getStringExtra("data")));
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
				}
				byte[] data = null;
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first decode reads only the width and height into opts, so the full
					// image is not allocated yet; readStream has already buffered all bytes so
					// they can be decoded twice.
					opts.inJustDecodeBounds = true;
					try {
						if(inStream!=null)
						    data=readStream(inStream);
						inStream.close();
						if(data!=null)
						    BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					} catch (Exception e) {
						e.printStackTrace();
					}
					int srcWidth = opts.outWidth;
					int srcHeight = opts.outHeight;
					// The sample size comes from the longer side against half the screen, plus 5.
					// Example: a 4000×3000 photo on a 1080-wide screen gives 4000 / 540 = 7, plus
					// 5 = 12, so each side is decoded at about 1/12 size.
					opts.inSampleSize = 1;
					if (srcWidth > srcHeight) {
						opts.inSampleSize = srcWidth / (GlobalParams.g_ScreenWidth / 2) + 5;
					} else {
						opts.inSampleSize = srcHeight / (GlobalParams.g_ScreenHeight / 2) + 5;
					}
					opts.inJustDecodeBounds = false;
					if(data != null)
					{
						Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
						// The rotation angle is looked up from Savepath; file is non-null only for
						// requestCode 1, so only a camera file is deleted after decoding.
						int ori = GlobalUtils.readPictureDegree(Savepath);
						if(file!=null)
							file.delete();	
						Log.i(tag, "readPictureDegree---> ori == " + ori);
						if(ori != 0)
						{
							Matrix m = new Matrix();
							m.postRotate(ori);  
							Bitmap bmpTemp = bm;
							// The rotated copy replaces bm, and the unrotated bitmap is recycled
							// right after so both are not kept.
							bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
							destroyBitmap(bmpTemp);
							GlobalUtils.saveBitmap(bm, "myheadfile", 100);
						}
						else
						{
							GlobalUtils.saveBitmap(bm, "myheadfile", 100);
						}	
						// The loading dialog stays up until the handler gets code 2 (reply) or 5
						// (failure).
						progressDialog.show();
						// Uploads the file under the same "myheadfile" name just passed to
						// saveBitmap, in the folder from getPrinoRelSDPath.
						UploadUserHead(GlobalUtils.getPrinoRelSDPath()+"myheadfile.jpg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally{
					if(inStream != null){
						try {
							inStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};
	/**
	 * Only the first two choices (camera, album) act; the third choice, or any other index, closes
	 * the dialog with no effect.
	 */
	OnClickListener onClickPhotoListener = new OnClickListener(){
        public void onClick(View v) {
            new AlertDialog.Builder(UserCenter.this)
			.setTitle("设置头像").setItems(items,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0 ||  which == 1) {						
						// Clearing bRefresh keeps the coming pause/resume from wiping and
						// reloading the page while the picker screen is shown.
						bRefresh = false;
						Intent intent = new Intent("changeActivity");
                	    intent.putExtra("activityIndex", 87);
                	    intent.putExtra("type", which);
                	    sendBroadcast(intent);
					}
				}
			}).show();
         }
      };
	// Row index is shifted by userType before choosing the target screen
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    	@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
    		// List rows are offset by userType, so the same screen keeps the same branch. Example:
    		// with userType 1, position 3 gives i = 2, the message row, which opens only once
    		// newNoticeResponse has arrived. With userType 1, position 0 gives i = -1.
    		int i = position - userType;
    		if(i == 4)
    		{
                Intent intent = new Intent("changeActivity");
    	        intent.putExtra("activityIndex", 92);
    	        sendBroadcast(intent);
    		}
    		else if(i == 3)
    		{
                Intent intent = new Intent("changeActivity");
    	        intent.putExtra("activityIndex", 91);
    	        sendBroadcast(intent);
    		}
    		else if(i == 2 && newNoticeResponse != null)	//消息数返回后才能进消息中心
    		{
                Intent intent = new Intent("changeActivity");
                intent.putExtra("newNoticeResponse", newNoticeResponse);
    	        intent.putExtra("activityIndex", 90);
    	        sendBroadcast(intent);
    		}
    		else if(i == 1)
    		{
                Intent intent = new Intent("changeActivity");
    	        intent.putExtra("activityIndex", 89);
    	        sendBroadcast(intent);
    		}
    		else if(i == 0)
    		{
                Intent intent = new Intent("changeActivity");
    	        intent.putExtra("activityIndex", 88);
    	        sendBroadcast(intent);
    		}
    		else if(i == 5)
    		{
    	        Intent intent = new Intent("changeActivity");
    	        intent.putExtra("activityIndex", 86);
    	        sendBroadcast(intent);
    		}
    		else if(i == -1){
    			Intent intent = new Intent("changeActivity");
	            intent.putExtra("activityIndex", 82);
	            sendBroadcast(intent);
			}
		}
    };
	/**
	 * Dispatches on msg.what: 1 user info, 2 upload reply, 3 logout reply (log only), 4
	 * new-message count, 5 upload failure.
	 */
	Handler handler = new Handler(){
	   @Override
	   public void handleMessage(android.os.Message msg) 
	   {
		 super.handleMessage(msg);
		 // After logout loginUserInfo is null, so late replies of every code are dropped here,
		 // including code 5.
		 if (GlobalParams.loginUserInfo == null)	//已注销，回复不要
			 return;
		 if (msg.what == 1) 
		 {	
			if(userInfoResponse == null)
			{
				userInfoResponse = new UserInfoResponse();
			}
			if(imageCache == null)
			{
				imageCache = new ImageCache();
			}
			
			String result = (String)msg.obj;
			GlobalUtils.convertSingleObject(userInfoResponse, result);
			
			// business decides how many extra rows the adapter shows, so the list height must be
			// measured again before the redraw.
			userType = userInfoResponse.userInfo.business;
			userCenterListAdapter.setUserType(userType);
			setListViewHeightBasedOnChildren(listView);
			userCenterListAdapter.notifyDataSetInvalidated();
			
			guanzhuButton.setText(userInfoResponse.userInfo.attentionnum);
			fabiaoButton.setText(userInfoResponse.userInfo.messagenum);
			jifenButton.setText(userInfoResponse.userInfo.score);
			textViewName.setText(GlobalParams.loginUserInfo.uname);
			myImageView.setImageUrl(userInfoResponse.userInfo.userhead, imageCache);
			// Sex "1" shows the male icon; any other value shows the female icon.
			imageViewSex.setImageDrawable(userInfoResponse.userInfo.sex.equals("1")?getResources().getDrawable(R.drawable.sex_male):getResources().getDrawable(R.drawable.sex_female));
			//查询新消息
			GlobalUtils.GetJSONDate(handler, 4, GlobalParams.getNewMsgURL(GlobalParams.loginUserInfo.oauth_token, GlobalParams.loginUserInfo.oauth_token_secret));
		 }
		 else if(msg.what==2){
			Log.i(tag,"handler---------------------------------2上传头像");
			LikeResponse uploadResponse = new LikeResponse();
			GlobalUtils.convertSingleObject(uploadResponse, (String)msg.obj);
			// Fetches the user info again (code 1) so the header shows the new head image whether
			// or not the upload succeeded.
			GlobalUtils.GetJSONDate(handler,1, GlobalParams.getUserInfoURL(GlobalParams.loginUserInfo.uid));
			progressDialog.dismiss();
			Toast.makeText(UserCenter.this, uploadResponse.status == 0 ? "头像上传成功！" : uploadResponse.message, Toast.LENGTH_SHORT).show();
		 }
		 else if(msg.what==5){	//上传失败
			progressDialog.dismiss();
			Toast.makeText(UserCenter.this, "头像上传失败！", Toast.LENGTH_SHORT).show();
		 }
		 else if(msg.what==3){
			Log.i(tag,"handler---------------------------------3注销！");
		 }
		 else if(msg.what==4){
			// A new response object is made for each reply; the adapter's new-message flag changes
			// only when status is 0.
			newNoticeResponse= new NewNoticeResponse();
		 	
	 	    String result=(String)msg.obj;
			GlobalUtils.convertSingleObject(newNoticeResponse, result);
	 	    
	 	    if(newNoticeResponse.status==0){
	 	    	if(newNoticeResponse.data.unread_total>0){
	 	    		userCenterListAdapter.setNewState(true);
	 	    	}
	 	    	else{
	 	    		userCenterListAdapter.setNewState(false);
	 	    	}
	 	    	
	 	    	userCenterListAdapter.notifyDataSetChanged();
	 	    }
		 }
	   };
	 };
	 
	 OnClickListener onClickMenuListener = new OnClickListener() {
			
		 @Override
		 public void onClick(View v) {
			 sendBroadcast(new Intent("menulist"));
		 }
	 };
	 /**
	  * The logout URL is built from loginUserInfo.uid before the global is set to null; doing it
	  * in the other order would dereference null. The stored login values are then blanked, one
	  * commit each.
	  */
	 OnClickListener onClickLoginOutListener = new OnClickListener() {			
		 @Override
		 public void onClick(View v) {
			//注销 
			GlobalUtils.GetJSONDate(handler,3, GlobalParams.getLoginOutURL(GlobalParams.loginUserInfo.uid));
			//清空登录用户信息 
			GlobalParams.loginUserInfo = null;
			SharedPreferences SP = getSharedPreferences("loginUserInfo", MODE_PRIVATE);
			SP.edit().putString("oauth_token", "").commit();
			SP.edit().putString("oauth_token_secret", "").commit();
			SP.edit().putString("uid", "").commit();
			SP.edit().putString("uname", "").commit();
			Intent intent = new Intent("changeActivity");
			intent.putExtra("activityIndex", 0);
			sendBroadcast(intent);
			}
		 };
		 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		
		listView = (ListView) findViewById(R.id.listView1);
		userCenterListAdapter = new UserCenterListAdapter(this);
		listView.setAdapter(userCenterListAdapter);
		// Measures the list once with the default rows so it takes its full height inside the
		// ScrollView.
		setListViewHeightBasedOnChildren(listView);
		listView.setSelector(android.R.color.transparent);
		 //绑定Listener
		listView.setOnItemClickListener(onItemClickListener);
		
		textViewName = (TextView) findViewById(R.id.textViewUserName);
		myImageView = (MyImageView) findViewById(R.id.imageUserHead);
		myImageView.setOnClickListener(onClickPhotoListener);
		guanzhuButton = (TextView) findViewById(R.id.buttonGuanZhu);
		fabiaoButton = (TextView) findViewById(R.id.buttonFaBiao);
		fabiaoButton.setOnClickListener(onClickFaBiaoListener);
		jifenButton = (TextView) findViewById(R.id.buttonJiFen);
		
		menuButton = (Button)findViewById(R.id.buttonBack);
		menuButton.setOnClickListener(onClickMenuListener);
		
		loginoutButton = (Button)findViewById(R.id.buttonBus);
		loginoutButton.setOnClickListener(onClickLoginOutListener);
		
		scrollView = (ScrollView)findViewById(R.id.scrollView1);
		
		userInfoResponse = null;
		
		bRefresh = true;
		
		Log.i(tag, "onCreate+++++++++++++++++");
		
		IntentFilter intentFilter=new IntentFilter("returnPhoto");
		// The receiver needs the app's RETURN_PHOTO permission from senders and is unregistered in
		// onDestroy.
		registerReceiver(returnPhoto,intentFilter, Manifest.permission.RETURN_PHOTO, null);
		
		progressDialog = LoadingDialog.createLoadingDialog(this, "头像上传中...");
		imageViewSex = (ImageView) findViewById(R.id.imageViewSex);
	}
	@Override
	protected void onResume(){
		super.onResume();
		
		StatService.onResume(this);
		
		Log.i(tag, "onResume+++++++++++++++++");
		// A normal resume reloads user info, which needs loginUserInfo to be non-null. A resume
		// right after the photo picker only restores bRefresh.
		if(bRefresh)
		{
			GlobalUtils.GetJSONDate(handler, 1, GlobalParams.getUserInfoURL(GlobalParams.loginUserInfo.uid));
		}
		else
		{
			bRefresh = true;
		}
	}
	@Override
	protected void onPause(){
		super.onPause();
		
		StatService.onPause(this);

		Log.i(tag, "onPause+++++++++++++++++");
		// After logout the scroll position resets to the top; otherwise the current position is
		// kept.
		if(scrollView != null)
		{
			if(GlobalParams.loginUserInfo == null)
			{
				scrollView.smoothScrollTo(0, 0);
			}
			else
			{
				scrollView.smoothScrollTo(0, scrollView.getScrollY());
			}
		}
		
		// Skipped while returning from the photo picker, so the header image and info survive that
		// trip.
		if(bRefresh)
		{
			userInfoResponse = null;
			resetImageCache();
		}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; the cached info and bitmaps are then released.
		unregisterReceiver(returnPhoto);
		
		userInfoResponse = null;
		resetImageCache();
	}
	/**
	 * Sends the file as one multipart/form-data part named "file" on a new thread. It posts the
	 * server's first reply line as message 2, or an empty message 5 on any exception, so the UI is
	 * changed only on the main thread.
	 */
	public void UploadUserHead(final String filename) {
		Thread thread = new Thread() {
			public void run() {
				String uploadUrl = GlobalParams.getUpLoadUserHeadURL(GlobalParams.loginUserInfo.uid, GlobalParams.loginUserInfo.oauth_token, GlobalParams.loginUserInfo.oauth_token_secret);	
				HttpURLConnection httpURLConnection = null;
				FileInputStream fis = null;
				try {
					String end = "\r\n";
					String twoHyphens = "--";
					// Every delimiter line is "--" plus this boundary, and the closing line adds a
					// trailing "--". It must match the boundary in the Content-Type header.
					String boundary = "******";
					URL url = new URL(uploadUrl);
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setDoInput(true);
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setUseCaches(false);
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
					httpURLConnection.setRequestProperty("Charset", "UTF-8");
					httpURLConnection.setRequestProperty("Content-Type","multipart/form-data;" + "boundary=" + boundary);


					DataOutputStream dos = new DataOutputStream(
							httpURLConnection.getOutputStream());
					dos.writeBytes(twoHyphens + boundary + end);
					// The part's filename is the text after the last '/', e.g. "myheadfile.jpg".
					dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""+ filename.substring(filename.lastIndexOf("/") + 1) + "\"" + end);
					
					dos.writeBytes(end);

					fis = new FileInputStream(filename);
					byte[] buffer = new byte[8192]; 
					int count = 0;
					while ((count = fis.read(buffer)) != -1) {
						dos.write(buffer, 0, count);
					}

					fis.close();
					dos.writeBytes(end);
					dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
					dos.flush();
					
					// Only the first line of the response is read and parsed later as a
					// LikeResponse.
					InputStream is = httpURLConnection.getInputStream();
					InputStreamReader isr = new InputStreamReader(is,"utf-8");
					
					BufferedReader br = new BufferedReader(isr);
					
					String result = br.readLine();
					dos.close();
					is.close();
					
					Message message=handler.obtainMessage(2, result);  
				    handler.sendMessage(message);  
						
					Log.i(tag,"POSTData回复："+result);
					
				} catch (Exception e) {
					handler.sendEmptyMessage(5);	// 界面在主线程里更新
					e.printStackTrace();
				} finally {	// 出错时也关闭文件和连接
					try {
						if (fis != null)
							fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (httpURLConnection != null)
						httpURLConnection.disconnect();
				}
			}
		};
		thread.start();
	}
	/**
	 * Recycles only a live bitmap, so calling it twice or with null does nothing.
	 */
	private void destroyBitmap(Bitmap bm) {
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
	}
	/**
	 * Reads the whole stream into memory in 1 KB chunks and closes the input stream itself.
	 */
	private byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
		outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
	/**
	 * Sums the measured height of every row built by the adapter, so a ListView nested in a
	 * ScrollView shows all rows without its own scrolling.
	 */
	void setListViewHeightBasedOnChildren(ListView listView) { 
		UserCenterListAdapter listAdapter = (UserCenterListAdapter) listView.getAdapter(); 
        if (listAdapter == null) { 
            return; 
        } 
 
        int totalHeight = 0; 
        for (int i = 0; i < listAdapter.getCount(); i++) { 
            View listItem = listAdapter.getView(i, null, listView); 
            listItem.measure(0, 0); 
            totalHeight += listItem.getMeasuredHeight(); 
        } 
 
        ViewGroup.LayoutParams params = listView.getLayoutParams(); 
        // Dividers sit between rows, so there is one fewer than the row count. Example: 6 rows of
        // 100 px with 2 px dividers gives 600 + 2 × 5 = 610.
        params.height = totalHeight+ (listView.getDividerHeight()* (listAdapter.getCount() - 1)); 
        listView.setLayoutParams(params); 
	} 
	
	/**
	 * Recycles every cached bitmap that is not yet recycled, then drops the cache. Handler code 1
	 * makes a new one, so a later reload does not reuse recycled bitmaps.
	 */
	public void resetImageCache()
	{
		if(imageCache != null)
		{
			Iterator<Map.Entry<String, Bitmap>> iter = imageCache.entrySet().iterator(); 
			while (iter.hasNext()) 
			{ 
				Map.Entry<String, Bitmap> entry = iter.next(); 
				Bitmap val = entry.getValue(); 
				if(val != null && !val.isRecycled())
				{
					val.recycle();
				}
			}
			imageCache = null;
			System.gc();
		}
	}
}
