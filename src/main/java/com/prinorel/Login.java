/*
 * Logs a user in by username and password, by Sina Weibo OAuth, or by QQ (Tencent) login. On
 * success it stores the server's tokens in GlobalParams.loginUserInfo and SharedPreferences, then
 * opens the screen picked by the launching intent's "backActivity" extra. Every network result
 * goes to the single `handler` as a message code: 1 is the password reply, 2 the Weibo uid, 3 the
 * Weibo profile, 4 the app server's third-party login reply, and 5 any failure. Weibo runs
 * authorize, AuthDialogListener, get_uid (2), users/show (3), then a POST (4). QQ runs login, m_me
 * for the openid, get_simple_userinfo, then the same POST (4).
 */
package com.prinorel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.common.LoadingDialog;
import com.sydalor.LoginResponse;
import com.sydalor.LoginUserInfo;
import com.sydalor.SinaGetUIDResponse;
import com.sydalor.SinaGetUserINFOResponse;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.util.AccessTokenKeeper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements IWeiboHandler.Response {
	private static final String tag = "Login";
	private Weibo mWeibo = null;
	IWeiboAPI mWeiboAPI = null;
	private Oauth2AccessToken mAccessToken;
	private Tencent mTencent = null;
	private static String SCOPE = "all";
	/**
	 * Set when code 2 succeeds and read by code 3, which sends it to the login server as "openid";
	 * so code 3 must follow code 2.
	 */
	long SinaUID;
	/**
	 * Written by the QQ m_me listener and read by the nested get_simple_userinfo listener, so the
	 * m_me request must finish first.
	 */
	String stringOpenID;
	/**
	 * Set by AuthDialogListener.onComplete and reused by the code 2 branch for the users/show
	 * request.
	 */
	String access_token;
	Button backButton, registButton;
	Button loginButton, sinaLoginButton, QQLoginButton;
	EditText editTextUserName, editTextPassword;
	InputMethodManager im;
	/**
	 * Shown when a third-party chain starts. It is dismissed by code 4, code 5, or a failed code
	 * 2; the password path never shows it.
	 */
	Dialog progressDialog;
	/**
	 * Read by BackToActivity: 1, 2 and 3 pick specific screens, and any other value picks
	 * FrameActivity.
	 */
	int backActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// When the extra is absent this is 0, which BackToActivity sends to FrameActivity.
		backActivity = getIntent().getIntExtra("backActivity", 0);
		backButton = (Button) findViewById(R.id.button1);
		backButton.setOnClickListener(onClickBackListener);
		registButton = (Button) findViewById(R.id.button5);
		registButton.setOnClickListener(onClickRegistListener);
		loginButton = (Button) findViewById(R.id.button2);
		loginButton.setOnClickListener(onClickLoginListener);
		sinaLoginButton = (Button) findViewById(R.id.button3);
		sinaLoginButton.setOnClickListener(onClickSinaLoginListener);
		QQLoginButton = (Button) findViewById(R.id.button4);
		QQLoginButton.setOnClickListener(onClickQQLoginListener);
		editTextUserName = (EditText) findViewById(R.id.editText1);
		editTextPassword = (EditText) findViewById(R.id.editText2);
		im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		progressDialog = LoadingDialog.createLoadingDialog(this, "加载中...");
	}

	// 注册
	View.OnClickListener onClickRegistListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 隐藏软件盘
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent(Login.this, Regist.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	// 普通登录
	View.OnClickListener onClickLoginListener = new View.OnClickListener() {
		public void onClick(View v) {
			String strUserName = editTextUserName.getText().toString();
			// Only an empty string is rejected; a name made of spaces passes through to the
			// request. On rejection the tapped button shakes and no request is sent.
			if (strUserName.equals("")) {
				Toast.makeText(Login.this, "请输入用户名！", Toast.LENGTH_SHORT).show();
				Animation shake = AnimationUtils.loadAnimation(Login.this, R.anim.shake);
				v.startAnimation(shake);
			} else {
				String strPassword = editTextPassword.getText().toString();
				if (strPassword.equals("")) {
					Toast.makeText(Login.this, "请输入密码！", Toast.LENGTH_SHORT).show();
					Animation shake = AnimationUtils
							.loadAnimation(Login.this, R.anim.shake);
					v.startAnimation(shake);
				} else {
					// Passes `handler` and code 1, so the reply is read by the branch that parses
					// a LoginResponse and, on status 0, saves the tokens.
					GlobalUtils.GetJSONDatePostData(handler, 1,
							GlobalParams.getLoginURL(strUserName), "passwd=", strPassword);
				}
			}
		}
	};

	// 新浪登录
	View.OnClickListener onClickSinaLoginListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The Weibo and WeiboAPI objects are created on the first tap only and reused on later
			// taps while this activity lives.
			if (mWeibo == null) {
				mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
						"http://login.example/skzb/wb_oauth.php",
						"email,direct_messages_read,direct_messages_write,"
								+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
								+ "follow_app_official_microblog,invitation_write");
			}
			if (mWeiboAPI == null) {
				mWeiboAPI = WeiboSDK.createWeiboAPI(Login.this, "YOUR_WEIBO_APP_KEY");
			}
			Intent intent = new Intent();
			intent.putExtra("id", v.getId());
			// Registers this activity as the response receiver; onResponse shows a toast for
			// errCode 0, 1 or 2.
			mWeiboAPI.responseListener(intent, Login.this);
			// The authorization result arrives in AuthDialogListener.onComplete, which starts the
			// code 2 request.
			mWeibo.anthorize(Login.this, new AuthDialogListener());
		}
	};

	// QQ登录
	View.OnClickListener onClickQQLoginListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mTencent == null) {
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", Login.this);
			}
			// If a QQ session is already valid, a tap only logs out, so the user must tap again to
			// log in.
			if (!mTencent.isSessionValid()) {
				IUiListener listener = new BaseUiListener() {
					@Override
					protected void doComplete(JSONObject values) {
						Log.i("onClickListener", "认证完成！");
						// Shown before the openid request; only codes 4 and 5 dismiss it on this
						// path.
						progressDialog.show();
						if (mTencent.isSessionValid()) {
							IRequestListener request_listener = new BaseApiListener(
									"m_me", true) {
								@Override
								protected void doComplete(JSONObject response,
										Object state) {
									try {
										stringOpenID = response.getString("openid");
									} catch (JSONException e) {
										e.printStackTrace();
										// Without an openid the chain stops, and code 5 closes the
										// dialog and shows the network error toast.
										handler.sendEmptyMessage(5);	// 没有open id，登录不下去
										return;
									}
									// ready() also requires the SDK's own openid and shows an
									// English toast when either check fails.
									if (ready()) {
										IRequestListener request_listener = new BaseApiListener(
												"get_simple_userinfo", false) {
											@Override
											protected void doComplete(
													JSONObject response,
													Object state) {
												List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
												params.add(new BasicNameValuePair(
														"openid", stringOpenID));
												try {
													// If "nickname" is missing, the JSONException skips
													// both this pair and "headurl", but the request is
													// still posted with openid and logintype.
													params.add(new BasicNameValuePair(
															"nickname", response
																	.getString("nickname")));
													params.add(new BasicNameValuePair(
															"headurl", response
																	.getString("figureurl_qq_2")));
													Log.i("Login", "openid===" + stringOpenID
															+ "nickname==="
															+ response.getString("nickname")
															+ "headurl==="
															+ response.getString("figureurl_qq_2"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
												params.add(new BasicNameValuePair(
														"logintype", "qq"));
												// The server's reply comes back as code 4 and is
												// parsed like a password login.
												PostSinaData(handler, 4,
														"https://login.example/index.php?app=api&mod=loginex&act=data",
														params);
												// Logout runs as soon as the POST thread starts,
												// without waiting for the reply, so the next tap
												// begins a new QQ login.
												mTencent.logout(Login.this);
											}
										};
										/* 获取qq用户信息 */
										mTencent.requestAsync("user/get_simple_userinfo",
												null, "GET", request_listener, null);
									} else
										handler.sendEmptyMessage(5);
								}
							};
							/* 获取OpenID */
							mTencent.requestAsync("oauth2.0/m_me", null, "GET",
									request_listener, null);
						} else
							handler.sendEmptyMessage(5);
					}
				};
				mTencent.login(Login.this, SCOPE, listener);
			} else {
				mTencent.logout(Login.this);
			}
		}
	};

	// 返回
	View.OnClickListener onClickBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			BackToActivity();
		}
	};

	/**
	 * This Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there even when the worker threads in GetSinaData and PostSinaData send
	 * the messages.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				LoginResponse loginResponse = new LoginResponse();
				String string = (String) msg.obj;
				GlobalUtils.convertSingleObject(loginResponse, string);
				// Status 0 means success; any other status shows the server's message and keeps
				// the user on this screen.
				if (loginResponse.status == 0) {
					Toast.makeText(Login.this, "登录成功！", Toast.LENGTH_SHORT).show();
					// 登录成功，保存用户信息
					if (GlobalParams.loginUserInfo == null) {
						GlobalParams.loginUserInfo = new LoginUserInfo();
					}
					GlobalParams.loginUserInfo.oauth_token = loginResponse.userInfo.oauth_token;
					GlobalParams.loginUserInfo.oauth_token_secret = loginResponse.userInfo.oauth_token_secret;
					GlobalParams.loginUserInfo.uid = loginResponse.userInfo.uid;
					GlobalParams.loginUserInfo.uname = loginResponse.userInfo.uname;

					// Each key is written in its own edit and committed synchronously, all under
					// the "loginUserInfo" preferences file.
					SharedPreferences SP = getSharedPreferences("loginUserInfo",
							MODE_PRIVATE);
					SP.edit().putString("oauth_token", GlobalParams.loginUserInfo.oauth_token).commit();
					SP.edit().putString("oauth_token_secret",
							GlobalParams.loginUserInfo.oauth_token_secret).commit();
					SP.edit().putString("uid", GlobalParams.loginUserInfo.uid).commit();
					SP.edit().putString("uname", GlobalParams.loginUserInfo.uname).commit();
					BackToActivity();
				} else {
					Toast.makeText(Login.this, loginResponse.message, Toast.LENGTH_SHORT)
							.show();
				}
			} else if (msg.what == 2) {
				// 获取用户ID返回
				SinaGetUIDResponse sinaGetUIDResponse = new SinaGetUIDResponse();
				String string = (String) msg.obj;
				GlobalUtils.convertSingleObject(sinaGetUIDResponse, string);
				Log.i("Login", "sinaGetUIDResponse.uid==" + sinaGetUIDResponse.uid);
				// A uid of 0 counts as failure. The chain ends here, so the dialog is dismissed.
				if (sinaGetUIDResponse.uid != 0) {
					SinaUID = sinaGetUIDResponse.uid;
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("access_token", access_token));
					params.add(new BasicNameValuePair("uid", String
							.valueOf(sinaGetUIDResponse.uid)));
					// Uses the same access_token, and its reply is routed to code 3.
					GetSinaData(handler, 3, "https://api.weibo.com/2/users/show.json", params);
				} else {
					progressDialog.dismiss();
					Toast.makeText(Login.this, "获取用户ID失败！", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 3) {
				// 获取用户信息返回
				SinaGetUserINFOResponse sinaGetUserINFOResponse = new SinaGetUserINFOResponse();
				String string = (String) msg.obj;
				GlobalUtils.convertSingleObject(sinaGetUserINFOResponse, string);
				// No status check happens here: whatever screen_name and avatar_large hold is
				// posted, with the Weibo uid sent as the openid.
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("openid", String.valueOf(SinaUID)));
				params.add(new BasicNameValuePair("nickname",
						sinaGetUserINFOResponse.screen_name));
				params.add(new BasicNameValuePair("headurl",
						sinaGetUserINFOResponse.avatar_large));
				params.add(new BasicNameValuePair("logintype", "weibo"));
				PostSinaData(handler, 4,
						"https://login.example/index.php?app=api&mod=loginex&act=data", params);
			} else if (msg.what == 4) {
				// 登录返回
				LoginResponse loginResponse = new LoginResponse();
				String string = (String) msg.obj;
				GlobalUtils.convertSingleObject(loginResponse, string);
				// Dismissed before the status check, so the dialog closes on both success and
				// failure.
				progressDialog.dismiss();
				if (loginResponse.status == 0) {
					Toast.makeText(Login.this, "登录成功！", Toast.LENGTH_SHORT).show();
					// 登录成功，保存用户信息
					if (GlobalParams.loginUserInfo == null) {
						GlobalParams.loginUserInfo = new LoginUserInfo();
					}
					GlobalParams.loginUserInfo.oauth_token = loginResponse.userInfo.oauth_token;
					GlobalParams.loginUserInfo.oauth_token_secret = loginResponse.userInfo.oauth_token_secret;
					GlobalParams.loginUserInfo.uid = loginResponse.userInfo.uid;
					GlobalParams.loginUserInfo.uname = loginResponse.userInfo.uname;

					SharedPreferences SP = getSharedPreferences("loginUserInfo",
							MODE_PRIVATE);
					SP.edit().putString("oauth_token", GlobalParams.loginUserInfo.oauth_token).commit();
					SP.edit().putString("oauth_token_secret",
							GlobalParams.loginUserInfo.oauth_token_secret).commit();
					SP.edit().putString("uid", GlobalParams.loginUserInfo.uid).commit();
					SP.edit().putString("uname", GlobalParams.loginUserInfo.uname).commit();
					BackToActivity();
				} else {
					Toast.makeText(Login.this, loginResponse.message, Toast.LENGTH_SHORT)
							.show();
				}
			} else if (msg.what == 5) {
				// 新浪或登录服务器请求失败
				progressDialog.dismiss();
				// Code 5 is shared by every failure point: HTTP errors, exceptions in the two
				// request threads, and every BaseApiListener error callback.
				Toast.makeText(Login.this, "网络错误，登录失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Receives the Weibo authorization result. Only a valid token moves the login forward; error,
	 * cancel and exception each show a toast and stop.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// expires_in is passed to Oauth2AccessToken as the string from the bundle.
			access_token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			mAccessToken = new Oauth2AccessToken(access_token, expires_in);
			// If the token is invalid, only a toast is shown and the dialog is never opened.
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.keepAccessToken(Login.this, mAccessToken);
				Toast.makeText(Login.this, "认证成功", Toast.LENGTH_SHORT).show();
				progressDialog.show();
				Log.i("Login", "令牌已获取");
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("access_token", access_token));
				// Starts the Weibo chain; the uid reply is handled as code 2.
				GetSinaData(handler, 2, "https://api.weibo.com/2/account/get_uid.json", params);
			} else {
				Toast.makeText(Login.this, "认证失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(), "认证错误 : " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "认证取消", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "认证异常 : " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void showResult(String base, String msg) {
		Log.i("Login", base + ":" + msg);
	}

	/**
	 * Both conditions must hold: a valid Tencent session and a non-null openid in the SDK.
	 */
	private boolean ready() {
		boolean ready = mTencent.isSessionValid()
				&& mTencent.getOpenId() != null;
		if (!ready)
			Toast.makeText(this, "login and get openId first, please!",
					Toast.LENGTH_SHORT).show();
		return ready;
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Any errCode other than 0, 1 or 2 produces no feedback.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, "成功！！", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, "用户取消！！", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, baseResp.errMsg + ":失败！！", Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Logs each QQ API reply and passes it to doComplete. Every error callback sends code 5, so a
	 * failed request always closes the dialog and shows the network error toast.
	 */
	private class BaseApiListener implements IRequestListener {
		private String mScope = "all";
		/**
		 * When set, a reply whose "ret" equals 100030 triggers a reAuth with mScope.
		 */
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			showResult("IRequestListener.onComplete:", response.toString());
			doComplete(response, state);
		}

		/**
		 * Subclasses that override this without calling super skip the ret check. If the reply has
		 * no "ret", the JSONException is logged and nothing else happens.
		 */
		protected void doComplete(JSONObject response, Object state) {
			try {
				if (response.getInt("ret") == 100030) {
					if (mNeedReAuth) {
						Runnable r = new Runnable() {
							public void run() {
								mTencent.reAuth(Login.this, mScope, new BaseUiListener());
							}
						};
						// runOnUiThread runs the reAuth on the main thread, whichever thread
						// delivers this callback.
						runOnUiThread(r);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("sdktest", response.toString());
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			showResult("IRequestListener.onIOException:", e.getMessage());
			handler.sendEmptyMessage(5);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			showResult("IRequestListener.onMalformedURLException", e.toString());
			handler.sendEmptyMessage(5);
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			showResult("IRequestListener.onJSONException:", e.getMessage());
			handler.sendEmptyMessage(5);
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			showResult("IRequestListener.onConnectTimeoutException:", e.getMessage());
			handler.sendEmptyMessage(5);
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			showResult("IRequestListener.SocketTimeoutException:", e.getMessage());
			handler.sendEmptyMessage(5);
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			showResult("IRequestListener.onUnknowException:", e.getMessage());
			handler.sendEmptyMessage(5);
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			showResult("IRequestListener.HttpStatusException:", e.getMessage());
			handler.sendEmptyMessage(5);
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			showResult("IRequestListener.onNetworkUnavailableException:",
					e.getMessage());
			handler.sendEmptyMessage(5);
		}
	}

	/**
	 * onComplete shows a toast and then calls doComplete. Here doComplete does nothing, so a
	 * reAuth made with this listener starts no further requests.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			Toast.makeText(Login.this, "认证成功！", Toast.LENGTH_SHORT).show();
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(Login.this, "认证错误！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(Login.this, "认证取消！", Toast.LENGTH_LONG).show();
		}
	}

	// 发起Get请求
	public void GetSinaData(final Handler handler, final int what,
			final String bUrl, final List<BasicNameValuePair> lp) {
		// Sends a GET on a new thread for each call. A 200 reply body is sent as message `what`; a
		// non-200 status or an exception sends code 5. For example, params access_token=abc and
		// uid=42 give bUrl?access_token=abc&uid=42.
		Thread thread = new Thread() {
			@Override
			public void run() {
				String param = URLEncodedUtils.format(lp, "UTF-8");
				String baseUrl = bUrl;
				// URLEncodedUtils.format joins the pairs with "&" and percent-encodes them as
				// UTF-8; the "?" is added here, so bUrl must not already hold a query.
				HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(getMethod);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String stringTemp = EntityUtils.toString(response.getEntity(),
								"utf-8");
						Message message = handler.obtainMessage(what, stringTemp);
						handler.sendMessage(message);
						Log.i("Login", "GetSinaData地址：" + baseUrl + "\nGetSinaData回复："
								+ stringTemp);
					} else {
						handler.sendEmptyMessage(5);
					}
				} catch (ClientProtocolException e) {
					handler.sendEmptyMessage(5);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(5);
					e.printStackTrace();
				} finally {
					// A new client is made for each call, so its connection manager is shut down
					// on every path.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		thread.start();
	}

	// 发起Post请求
	public void PostSinaData(final Handler handler, final int what,
			final String bUrl, final List<BasicNameValuePair> lp) {
		// Same threading and reply routing as GetSinaData, but the pairs are sent as a UTF-8 form
		// body.
		Thread thread = new Thread() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = lp;
				String baseUrl = bUrl;
				HttpPost postMethod = new HttpPost(bUrl);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					// An unsupported encoding raises an IOException subclass, which the
					// IOException catch turns into code 5.
					postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
					HttpResponse response = httpClient.execute(postMethod);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String stringTemp = EntityUtils.toString(response.getEntity(),
								"utf-8");
						Message message = handler.obtainMessage(what, stringTemp);
						handler.sendMessage(message);
						// 回复中含有登录令牌，不写入日志
						Log.i("Login", "PostSinaData地址：" + baseUrl);
					} else {
						handler.sendEmptyMessage(5);
					}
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
		thread.start();
	}

	/**
	 * Hides the keyboard, opens the screen chosen by backActivity, and finishes this activity so
	 * Back does not return to the login screen.
	 */
	public void BackToActivity() {
		// 隐藏软件盘
		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		Intent intent;
		// 根据不同来源跳转到不同页面
		if (backActivity == 1) {
			intent = new Intent(this, CouponDetail.class);
		} else if (backActivity == 2) {
			intent = new Intent(this, Comment.class);
		} else if (backActivity == 3) {
			intent = new Intent(this, DinersReadyBus.class);
		} else {
			intent = new Intent(this, FrameActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService.onResume and StatService.onPause are called from the matching lifecycle
		// methods; keep them paired when editing either one.
		StatService.onResume(this);// 百度
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);// 百度
	}
}
