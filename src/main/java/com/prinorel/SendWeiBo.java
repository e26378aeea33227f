/*
 * Lets the user write a short post with an optional photo and upload it as a multipart POST.
 * Choosing a photo opens a source dialog and starts Temp. The picture comes back through a
 * "returnPhoto" broadcast, which is downscaled, rotated by the picture's recorded angle, saved as
 * "mysendfile" and shown as a preview. Sending runs the upload on a worker thread, and the result
 * reaches the main-thread handler as a message. The visibility of the preview image is the shared
 * state that decides whether a photo goes with the post.
 */
package com.prinorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.SendWeiBoResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Screen for composing and sending a post, which returns to the search screen or the main frame
 * when finished.
 */
public class SendWeiBo extends Activity {
	
	
	// 日志标签
	private static final String tag = "SendWeiBo";
	
	// 界面
	Button buttonBack;
	Button buttonSend;
	Button buttonTakePhoto;
	InputMethodManager im;
	EditText editText;
	/**
	 * Its visibility doubles as the "photo attached" flag: the send listener and the upload thread
	 * attach a picture only while it is VISIBLE.
	 */
	ImageView imageViewPhoto;
	ImageView imageViewDelete;
	
	// 记录是哪个界面过来的
	int backActivity = 0;
	
	
	// 选择照片来源
	CharSequence[] items = { "手机拍照", "手机相册", "取消" };
	
	
	/**
	 * 
	 * 返回按钮事件监听器
	 * 
	 */
	View.OnClickListener onClickBackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 返回指定的页面
			BackToActivity();
		}
		
	};
	
	
	/**
	 * 
	 * 删除按钮事件监听器
	 * 
	 */
	View.OnClickListener onClickDeleteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 隐藏照片
			imageViewPhoto.setVisibility(View.GONE);
			// Only the preview is hidden and no file is removed; because the photo is now GONE,
			// the next send omits the "pic" part.
			imageViewDelete.setVisibility(View.GONE);
		}
		
	};
	
	
	/**
	 * 
	 * 获取返回照片接口实现
	 * 
	 */
	BroadcastReceiver returnPhoto = new BroadcastReceiver() {
		
		// Broadcasts whose "backActivity" extra is missing or not 1 are ignored, since the default
		// is 0.
		@Override
		public void onReceive(Context context, Intent intent) {
			// 返回值
			int backActivityTemp = intent.getIntExtra("backActivity", 0);
			
			// 返回给本界面的照片
			if (backActivityTemp == 1) {
				// 文件路径
				String Savepath;
				
				// 请求码
				int requestCode;
				
				// 请求码
				// 1表示从相机获取图片
				// 2表示从相册获取图片
				requestCode = intent.getIntExtra("requestCode", 0);
				
				// 源路径
				Savepath = intent.getStringExtra("path");
				
				
				InputStream inputStream = null;
				// 内容解析器
				ContentResolver resolver = getContentResolver();
				// 照片的原始资源将存放在这个文件里
				File file = null;
				
				// 如果是相机
				if (requestCode == 1) {
					// Camera case: the picture is read from the "path" extra, and processing stops
					// with no UI change if that file does not exist.
					file = new File(Savepath);
					if (!file.exists()) {
						// 文件不存在
						return;
					}
					
					try {
						inputStream = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
				} else if (requestCode == 2) {
					// 路径
					Uri originalUri = null;
					try {
						// Gallery case: the "data" extra holds a content URI string, which the
						// resolver opens; file stays null, so the gallery source is never deleted
						// below.
						originalUri = Uri.parse(intent.getStringExtra("data"));
						// 打开图片的输入流
						inputStream = resolver.openInputStream(originalUri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
				}
				
				try {
					// 先只读取图片尺寸
					BitmapFactory.Options options = new BitmapFactory.Options();
					// First pass: decoding with bounds only fills outWidth and outHeight without
					// allocating pixels.
					options.inJustDecodeBounds = true;
					
					// 从流中读取出数据数组
					byte[] data = null;
					try {
						if (inputStream != null) {
							// The whole stream is buffered into a byte array so the same bytes can
							// be decoded twice, once for size and once for pixels; readStream also
							// closes the stream.
							data = readStream(inputStream);
						}
						
						inputStream.close();
						
						if (data != null) {
							BitmapFactory.decodeByteArray(data, 0, data.length,
									options);
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					
					// 计算压缩率并进行压缩
					// insamplesize的值为缩小的倍数
					int width = options.outWidth;
					int height = options.outHeight;
					
					options.inSampleSize = 1;
					
					// 计算缩放比例，按屏幕宽或高的一半进行计算
					if (width > height) {
						// The sample size comes from the longer side against half the screen, plus
						// 5. For example, a 4000x3000 photo on a 1080-wide screen gives 4000/540 =
						// 7, so the sample size is 12.
						int scaleWidth = width / (GlobalParams.g_ScreenWidth / 2);
						options.inSampleSize = scaleWidth + 5;
					} else {
						int scaleHeight = height / (GlobalParams.g_ScreenHeight / 2);
						options.inSampleSize = scaleHeight + 5;
					}
					
					// Second pass decodes real pixels with the computed inSampleSize.
					options.inJustDecodeBounds = false;
					
					Bitmap bitmap = null;
					
					if (data != null) {
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length, options);
						// 旋转照片
						int degree = GlobalUtils.readPictureDegree(Savepath);
						// 删除原始照片文件
						if (file != null) {
							// The original camera file is deleted once its bytes are in memory, so
							// it is not left behind after every shot.
							file.delete();
						}
						Log.i(tag, "readPictureDegree---> ori == " + degree);
						
						// 如果照片有旋转角度，则进行旋转相片
						if (degree != 0) {
							// 根据方向创建新的Matrix对象
							Matrix matrix = new Matrix();
							matrix.postRotate(degree);
							// 旋转Bitmap
							Bitmap bmpTemp = bitmap;
							// createBitmap returns a new rotated bitmap; the unrotated one is no
							// longer shown and is recycled right after.
							bitmap = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(), bitmap.getHeight(),
									matrix, true);
							
							// 清空将要隐藏的图片bitmap
							destroyBitmap(bmpTemp);
							
							// 当bitmap旋转完毕后，将bitmap写入照片文件
							GlobalUtils.saveBitmap(bitmap, "mysendfile", 100);
						} else {
							// Both branches save the final bitmap at quality 100 under the name
							// "mysendfile", so the saved file always matches the preview.
							GlobalUtils.saveBitmap(bitmap, "mysendfile", 100);
						}
						
						// 显示拍摄的照片
						imageViewPhoto.setVisibility(View.VISIBLE);
						// 删除照片
						imageViewDelete.setVisibility(View.VISIBLE);
						// 设置拍摄的照片
						imageViewPhoto.setImageBitmap(bitmap);
					}
					
					
					
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
					
			}
			
		}
		
	};
	
	
	/**
	 * 
	 * 拍照按钮事件监听器
	 * 
	 */
	View.OnClickListener onClickTakePhotoListener = new View.OnClickListener() {
		
		// Items 0 and 1 (camera, album) start Temp with the index as "type"; item 2, cancel, only
		// closes the dialog.
		@Override
		public void onClick(View v) {
			// 隐藏键盘
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					im.HIDE_NOT_ALWAYS);
			
			new AlertDialog.Builder(SendWeiBo.this)
					.setTitle("照片来源").setItems(items,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0 || which == 1) {
										// 第几项被点击了
										Intent intentTemp = new Intent(
												SendWeiBo.this, Temp.class);
										intentTemp.putExtra("type", which);
										intentTemp.putExtra("backactivity", 1);
										startActivity(intentTemp);
									}
								}
							}).show();

			
		}
		
	};
	
	// 处理发送结果
		Handler handler = new Handler() {    
		      // Created as a field on the main thread, so it runs on the UI thread and may touch
		      // views. Message 1 carries the response body, which is parsed into
		      // SendWeiBoResponse, and status 0 means success. Message 5 is sent by the upload
		      // thread on any non-200 status or I/O error, and the typed text is kept.
		      @Override  
		        public void handleMessage(Message msg) {    
		            super.handleMessage(msg);    
		    		if (msg.what == 1) {// 发微博  
		    			SendWeiBoResponse sendWeiBoResponse = new SendWeiBoResponse();
		    			String string = (String)msg.obj;
		    			GlobalUtils.convertSingleObject(sendWeiBoResponse, string);
		    			if (sendWeiBoResponse.status == 0) {
		    				Toast.makeText(SendWeiBo.this, "发表微博成功！", Toast.LENGTH_SHORT).show();
		    				// 标记微博已发送
		    				GlobalParams.bSendWeiBo = true;
		    				// 返回到对应的主页面
		    				BackToActivity();
		    			} else {
		    				Toast.makeText(SendWeiBo.this, sendWeiBoResponse.message, Toast.LENGTH_SHORT).show();
		    			}
		    			
		    		} else if (msg.what == 5) {// 没有发出去，内容还在
		    			Toast.makeText(SendWeiBo.this, "发表微博失败！", Toast.LENGTH_SHORT).show();
		    		}
		        }    
		    };  
	
	/**
	 * 
	 * 发送按钮事件监听器
	 * 
	 */
	View.OnClickListener onClickSendListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A post needs text or a visible photo. With neither, the button shakes. With a photo
			// but no text, a default caption is sent and also written into the field.
			String contentString = editText.getText().toString();
			// 空验证，如果想发表的微博中没有内容，则不发表
			if (contentString.equals("") && imageViewPhoto.getVisibility() == View.GONE) {
				// 如果没有输入微博内容
				Toast.makeText(SendWeiBo.this, "请输入微博内容！", Toast.LENGTH_SHORT).show();
				
				// 显示抖动动画
				Animation shakeAnimation = AnimationUtils
						.loadAnimation(SendWeiBo.this, R.anim.shake);
				v.startAnimation(shakeAnimation);
			} else {
				if (contentString.equals("") && imageViewPhoto.getVisibility() == View.VISIBLE) {
					contentString = "分享图片";
					editText.setText(contentString);
				}
				
				// 发送数据
				// 隐藏键盘
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						im.HIDE_NOT_ALWAYS);
				
				// The URL is built from the logged-in user's token and secret, and the reply
				// arrives as message 1 on handler.
				SendWeiBoData(handler, 1, GlobalParams.getSendWeiBoURL(GlobalParams.loginUserInfo.oauth_token, GlobalParams.loginUserInfo.oauth_token_secret), contentString);
			}
			
		}
		
	};
	

	/**
	 * Reads where the user came from, wires the views and registers the photo receiver. The
	 * receiver uses a broadcaster permission, so only senders holding RETURN_PHOTO can deliver
	 * pictures.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_wei_bo);
		
		// 获取从哪个界面过来的
		backActivity = getIntent().getIntExtra("backactivity", 0);
		
		
		// 返回按钮
		buttonBack = (Button)findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(onClickBackListener);
		
		// 发送按钮
		buttonSend = (Button)findViewById(R.id.buttonBus);
		buttonSend.setOnClickListener(onClickSendListener);
		
		// 拍照按钮
		buttonTakePhoto = (Button)findViewById(R.id.takephoto);
		buttonTakePhoto.setOnClickListener(onClickTakePhotoListener);
		
		// 照片
		imageViewPhoto = (ImageView)findViewById(R.id.imageView1);
		// 删除照片
		imageViewDelete = (ImageView)findViewById(R.id.imageViewDelete);
		// 设置事件监听器
		imageViewDelete.setOnClickListener(onClickDeleteListener);
		
		// 文本
		editText = (EditText)findViewById(R.id.edittext1);
		
		// 键盘
		im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// 取图片模块
		registerReceiver(returnPhoto, new IntentFilter("returnPhoto"), Manifest.permission.RETURN_PHOTO, null);
		
		// Reset on each entry; set to true only when a post succeeds.
		GlobalParams.bSendWeiBo = false;
		
		Log.i(tag, "onCreate++++++++++++++++");
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(tag, "onResume++++++++++++++++");
		// Paired with the StatService.onPause call in onPause so the statistics library can
		// measure time on this screen.
		StatService.onResume(this);
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(tag, "onPause++++++++++++++++");
		StatService.onPause(this);
	}
	
	

	
	
	/**
	 * The isRecycled check makes a repeated call on the same bitmap harmless.
	 */
	private void destroyBitmap(Bitmap bm) {
		if (bm != null && (!bm.isRecycled())) {
			bm.recycle();
		}
	}
	
	/**
	 * 
	 * 获取图片的字节流
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	private byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1 KB chunks until read returns -1, then closes both streams, so
		// callers must not reuse the input stream afterwards.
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
	 * 发送微博数据
	 * @param bUrl
	 */
	public void SendWeiBoData(final Handler handler, final int what, final String bUrl, final String content)
	{
		// The HTTP work runs on a new thread to keep it off the main thread. The only results are
		// handler messages: `what` with the body on HTTP 200, or 5 on failure. Exceptions other
		// than the two caught ones produce no message.
		Thread thread = new Thread()
		{
			public void run()
			{
				HttpPost postMethod = new HttpPost(bUrl);
				//取得默认的HttpClient  
				HttpClient httpClient = new DefaultHttpClient();  
				
				try {
					
					MultipartEntity mpEntity = new MultipartEntity();  //文件传输   
					// The text is sent as UTF-8 so non-ASCII content arrives intact.
					ContentBody cbString = new StringBody(content, Charset.forName("UTF-8"));
					mpEntity.addPart("content", cbString);
					
					// The photo decision reads view visibility from this worker thread at send
					// time, so hiding the photo before this point drops it from the upload.
					if(imageViewPhoto.getVisibility() == View.VISIBLE){//如果存在图片
						// Uploads the file named "mysendfile.jpg" under the app's storage path
						// from GlobalUtils.
						File file=new File(GlobalUtils.getPrinoRelSDPath() + "mysendfile.jpg");
						ContentBody cbFile = new FileBody(file);
						mpEntity.addPart("pic", cbFile);
					}
					
					// 设置请求实体
					postMethod.setEntity(mpEntity);
					
					HttpResponse response = httpClient.execute(postMethod); //发送
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						//取得返回的字符串  
						String stringTemp = EntityUtils.toString(response.getEntity(), "utf-8");
						Message message = handler.obtainMessage(what, stringTemp); 
						handler.sendMessage(message);
						Log.i(tag, "SendWeiBoData回复：" + stringTemp);
					} else {
						Log.i(tag, "返回错误码：" + response.getStatusLine().getStatusCode());
						handler.sendEmptyMessage(5);
					}
				} catch (ClientProtocolException e) {
					handler.sendEmptyMessage(5);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(5);
					e.printStackTrace();
				} finally {
					// A new client is built for each send, so its connections are shut down here
					// whether or not the request succeeded.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		
		thread.start();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(returnPhoto);
	}
	
	/**
	 * 
	 * 返回到指定的界面
	 * 
	 */
	public void BackToActivity() {
		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				im.HIDE_NOT_ALWAYS);
		
		// 如果是从搜索微博界面过来的，则返回到搜索微博的界面，否则返回主框架界面
		Intent intent;
		// From the search screen, bSendWeiBo is cleared again even after a successful post. Any
		// other origin, including the default 0, goes to FrameActivity with the flag left as set.
		if (backActivity == 1) {
			GlobalParams.bSendWeiBo = false;
			intent = new Intent(this, SearchWeiBo.class);
		} else {
			intent = new Intent(this, FrameActivity.class);
		}
		
		
		startActivity(intent);
		// 左右渐变效果
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		// Finishing removes this screen, so pressing back from the target does not return to the
		// composed post.
		finish();
	}

}
