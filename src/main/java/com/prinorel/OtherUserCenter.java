/*
 * Shows another user's profile screen: a header with their avatar, name, sex icon and counters,
 * then a paged list of their posts. From there the user can follow or unfollow, send a private
 * message, like, comment on, enlarge or share a post. Every network reply comes back through the
 * single handler, keyed by message code: 1 for profile and page data, 2 for follow, 3 for like, 4
 * for a mail reply and 5 for a mail failure. The first page is requested shortly after creation;
 * later pages are requested from the scroll listener using the nextpage link of the latest reply.
 * Comment counts are refreshed in onResume after returning from the comment screen.
 */
package com.prinorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.OtherWeiBoListAdater;
import com.baidu.mobstat.StatService;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.common.ImageCache;
import com.common.LoadingDialog;
import com.midevel.MyImageView;
import com.sydalor.LikeResponse;
import com.sydalor.OtherUserInfoResponse;
import com.sydalor.OtherUserWeibo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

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

/**
 * Registered as the list's scroll listener so it can pause image loading during flings and trigger
 * loading of the next page at the bottom.
 */
public class OtherUserCenter extends Activity implements AbsListView.OnScrollListener
{
	/**
	 * Footer row shown under the list while more pages may exist; removed once paging stops.
	 */
	RelativeLayout loadingView;
	
	ListView listView;
	/**
	 * Created once, on the first code-1 reply; later replies only append to myWeiBoDatalists and
	 * refresh it.
	 */
	OtherWeiBoListAdater myWeiBoListAdapter = null;
	ArrayList<OtherUserWeibo> myWeiBoDatalists = null;
	private static final String tag = "OtherUserCenter";
	/**
	 * Last visible data position computed in onScroll, compared with totalItem to detect the
	 * bottom of the list.
	 */
	int lastItem;
	/**
	 * Number of posts loaded so far, updated after each page is appended.
	 */
	int totalItem;
	ImageCache imageCache;
	/**
	 * Id of the profile owner, taken from the "userid" intent extra and used in every request URL.
	 */
	String ouid;
	/**
	 * Replaced by each code-1 reply, so its nextpage always belongs to the most recently loaded
	 * page.
	 */
	OtherUserInfoResponse otherUserInfoResponse;
	// 头部数据
	LinearLayout headerLayout;
	MyImageView myImageView;
	TextView textViewName;
	ImageView imageViewSex;
	Button attentionButton;// 设置关注与取消关注
	Button mailButton;// 发送私信
	TextView guanzhuButton;
	TextView fabiaoButton;
	TextView jifenButton;

	Button backButton;
	TextView titleTextView;

	Dialog progressDialog;
	/**
	 * Paging switch; it goes false when a reply has a non-zero status or an empty nextpage, after
	 * which scrolling never requests more.
	 */
	boolean bUpdateList = true;
	/**
	 * 1 makes the back button open SearchWeiBo; any other value, including the default 0, opens
	 * FrameActivity.
	 */
	int backActivity;

	// 评论
	int curCommentBtnIndex = -1;
	// 喜欢
	int curLikeBtnIndex;

	/**
	 * Choices of the share dialog: index 0 goes to the Sina flow, index 1 to WeChat, and 2 only
	 * closes the dialog.
	 */
	CharSequence[] items = { "分享到新浪微博", "分享到微信朋友圈", "取消" };

	// 分享到微信朋友圈
	private final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * WeChat API instance created and registered in onCreate, used only when sharing to the
	 * timeline.
	 */
	IWXAPI api;

	/**
	 * Wires the title bar and header views and sets up WeChat, then schedules the first profile
	 * request on the main thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user_center);

		// Read before any listener is set, so the back button always knows its target.
		backActivity = getIntent().getIntExtra("backActivity", 0);
		ouid = getIntent().getStringExtra("userid");

		backButton = (Button) findViewById(R.id.buttonmenu);
		backButton.setOnClickListener(onClickBackListener);
		titleTextView = (TextView) findViewById(R.id.textView1);

		headerLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.otheruserlistheader, null);
		myImageView = (MyImageView) headerLayout
				.findViewById(R.id.imageUserHead);
		textViewName = (TextView) headerLayout
				.findViewById(R.id.textViewUserName);
		imageViewSex = (ImageView) headerLayout.findViewById(R.id.imageViewSex);
		mailButton = (Button) headerLayout.findViewById(R.id.buttonMail);
		attentionButton = (Button) headerLayout
				.findViewById(R.id.buttonAttention);

		guanzhuButton = (TextView) headerLayout
				.findViewById(R.id.buttonGuanZhu);
		fabiaoButton = (TextView) headerLayout.findViewById(R.id.buttonFaBiao);
		jifenButton = (TextView) headerLayout.findViewById(R.id.buttonJiFen);

		loadingView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.loading, null);

		listView = (ListView) findViewById(R.id.listViewWeiBo);
		listView.setOnScrollListener(this);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// 将应用的appId注册到微信
		api.registerApp(APP_ID);

		progressDialog = LoadingDialog.createLoadingDialog(this, "加载中...");

		// The 500 ms delay lets the layout appear before the loading dialog is shown and the
		// request starts; the reply is handled as code 1 and dismisses the dialog.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				// The dialog is shown here and dismissed only in the code-1 branch, so it stays up
				// until that reply arrives.
				progressDialog.show();

				// 获取数据
				GlobalUtils.GetJSONDate(
						OtherUserCenter.this.handler,
						1,
						GlobalParams.getOtherUserInfoURL(ouid,
								GlobalParams.loginUserInfo.oauth_token,
								GlobalParams.loginUserInfo.oauth_token_secret));
			}
		}, 500);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.i(tag, "onPause++++++++++++");

		/** stat自定义页面 */
		StatService.onPause(this);
	}

	/**
	 * Besides the stats call, picks up a comment count that may have changed while the comment
	 * screen was open.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.i(tag, "onResume++++++++++++");

		/** stat自定义页面 */
		StatService.onResume(this);

		// Skipped until the first page has loaded, since no comment button can have been pressed
		// before then.
		if (myWeiBoDatalists != null)
		{
			// -1 means no comment screen was opened from this list; the index was saved by the
			// comment listener.
			if (curCommentBtnIndex != -1)
			{
				// An empty count string is read as 0, so "" with GlobalParams.nCommentNum at 2
				// becomes "2" and the list is redrawn.
				int commentNum = Integer
						.valueOf(myWeiBoDatalists.get(curCommentBtnIndex).commentnum
								.equals("") ? "0"
								: myWeiBoDatalists.get(curCommentBtnIndex).commentnum);

				if (commentNum != GlobalParams.nCommentNum)
				{
					myWeiBoDatalists.get(curCommentBtnIndex).commentnum = String
							.valueOf(GlobalParams.nCommentNum);

					if (myWeiBoListAdapter != null)
					{
						myWeiBoListAdapter.notifyDataSetChanged();
					}
				}

				// Reset so a later resume without a comment visit does not overwrite the count
				// again.
				curCommentBtnIndex = -1;
			}
		}
	}

	/**
	 * Recycles every bitmap in this screen's cache (the one that holds the avatar), then drops the
	 * cache so the next code-1 reply creates a new one.
	 */
	public void resetImageCache()
	{
		if (imageCache != null)
		{
			Iterator<Map.Entry<String, Bitmap>> iter = imageCache.entrySet()
					.iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, Bitmap> entry = iter.next();
				Bitmap val = entry.getValue();
				// Bitmaps already recycled elsewhere are skipped, because recycling twice is not
				// needed.
				if (val != null && !val.isRecycled())
					val.recycle();
			}
			imageCache = null;

			System.gc();
		}
	}

	/**
	 * Releases the post list, the adapter's image cache and then this screen's own cache, in that
	 * order.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.i(tag, "onDestroy++++++++++++");


		if (myWeiBoDatalists != null)
		{
			myWeiBoDatalists.clear();
			myWeiBoDatalists = null;
		}

		if (myWeiBoListAdapter != null)
		{
			myWeiBoListAdapter.resetImageCache();
			myWeiBoListAdapter = null;
		}

		resetImageCache();
	}

	/**
	 * Posts a private message on a new thread as a multipart form with parts "content" and
	 * "to_uid", both UTF-8. On HTTP 200 the body string is sent to the handler under the given
	 * what code; any other status or an I/O or protocol error sends code 5 instead.
	 */
	public void SendMailData(Handler handler, int what, String bUrl,
			String content, String uid)
	{
		final Handler _handler = handler;
		final int _what = what;
		final String _bUrl = bUrl;
		final String _content = content;
		final String _uid = uid;
		// Runs off the main thread because the request blocks; results reach the UI only through
		// the handler.
		Thread thread = new Thread()
		{

			@Override
			public void run()
			{
				String baseUrl = _bUrl;
				HttpPost postMethod = new HttpPost(baseUrl);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response;
				try
				{
					MultipartEntity mpEntity = new MultipartEntity();
					ContentBody cbString = new StringBody(_content,
							Charset.forName("UTF-8"));
					mpEntity.addPart("content", cbString);

					ContentBody cbString2 = new StringBody(_uid,
							Charset.forName("UTF-8"));
					mpEntity.addPart("to_uid", cbString2);

					postMethod.setEntity(mpEntity);
					response = httpClient.execute(postMethod); // 执行POST方法

					int code = response.getStatusLine().getStatusCode();

					// Only a 200 carries a body for the handler to parse; the caller reads its
					// status as success or failure.
					if (code == HttpStatus.SC_OK)
					{
						String stringTemp = EntityUtils.toString(
								response.getEntity(), "utf-8");

						Message message = _handler.obtainMessage(_what,
								stringTemp);
						_handler.sendMessage(message);

						Log.i(tag, "SendMailData回复："
								+ stringTemp);
					} else
					{
						Log.i(tag, "返回错误码：" + code);
						_handler.sendEmptyMessage(5);
					}
				} catch (ClientProtocolException e)
				{
					_handler.sendEmptyMessage(5);
					e.printStackTrace();
				} catch (IOException e)
				{
					_handler.sendEmptyMessage(5);
					e.printStackTrace();
				} finally
				{
					// Runs on success and failure alike, closing the connections this one-off
					// client opened.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};

		thread.start();
	}

	/**
	 * Created on the main thread, so messages sent from worker threads are handled there and may
	 * update views.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Code 1 handles both the first profile reply and every later page; the header is
			// bound only while the adapter is still null.
			if (msg.what == 1)
			{
				otherUserInfoResponse = new OtherUserInfoResponse();

				String object = (String) msg.obj;
				GlobalUtils.convertSingleObject(
						otherUserInfoResponse, object);

				// The cache and list are created lazily, so they also come back after
				// resetImageCache or onDestroy have set them to null.
				if (imageCache == null)
				{
					imageCache = new ImageCache();
				}

				if (myWeiBoDatalists == null)
				{
					myWeiBoDatalists = new ArrayList<OtherUserWeibo>();
				}

				if (myWeiBoListAdapter == null)
				{
					myWeiBoListAdapter = new OtherWeiBoListAdater(
							OtherUserCenter.this, myWeiBoDatalists,
							onClickImageViewListener, onClicCommentkListener,
							onClickLikeListener, onClickShareListener);

					myImageView
							.setImageUrl(
									otherUserInfoResponse.userinfo.userhead,
									imageCache);
					titleTextView.setText(otherUserInfoResponse.userinfo.username + "的主页");
					textViewName.setText(otherUserInfoResponse.userinfo.username);
					imageViewSex
							.setImageDrawable(otherUserInfoResponse.userinfo.sex == 1 ? getResources()
									.getDrawable(R.drawable.sex_male)
									: getResources().getDrawable(
											R.drawable.sex_female));

					guanzhuButton
							.setText(String
									.valueOf(otherUserInfoResponse.userinfo.attentionnum));
					fabiaoButton
							.setText(String
									.valueOf(otherUserInfoResponse.userinfo.messagenum));
					jifenButton
							.setText(String
									.valueOf(otherUserInfoResponse.userinfo.score));

					if (otherUserInfoResponse.userinfo.inattention.equals("y"))
						attentionButton
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.otheruserattention_off_btn));
					else
						attentionButton
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.otheruserattention_on_btn));

					mailButton.setOnClickListener(onClickMailListener);
					attentionButton.setOnClickListener(onClickAttentionListener);

					// Viewing one's own profile hides the mail and follow buttons; INVISIBLE keeps
					// their space in the header.
					if(ouid.equals(GlobalParams.loginUserInfo.uid))
					{
						mailButton.setVisibility(View.INVISIBLE);
						attentionButton.setVisibility(View.INVISIBLE);
					}
					
					// The header and footer are added before setAdapter, and the list positions in
					// onScroll count both of them.
					listView.addHeaderView(headerLayout);
					listView.addFooterView(loadingView);
					listView.setDividerHeight(0);
					listView.setAdapter(myWeiBoListAdapter);
				}

				// An empty or missing post array leaves the footer and bUpdateList as they are, so
				// a later scroll can retry with the new nextpage.
				if (otherUserInfoResponse.weibo != null
						&& otherUserInfoResponse.weibo.length > 0)
				{
					if (otherUserInfoResponse.status == 0)
					{
						// 填充数据
						myWeiBoDatalists.addAll(Arrays
								.asList(otherUserInfoResponse.weibo));

						// Together with lastItem, this gives the test in onScrollStateChanged for
						// the bottom of the list.
						totalItem = myWeiBoDatalists.size();

						myWeiBoListAdapter.notifyDataSetChanged();

						// An empty nextpage means the last page was reached, so paging stops and
						// the footer is removed.
						if (otherUserInfoResponse.nextpage.equals(""))
						{
							bUpdateList = false;
							listView.removeFooterView(loadingView);
						}
					} else
					{
						bUpdateList = false;
						listView.removeFooterView(loadingView);
					}
				}

				// Dismissed for every code-1 reply, including later pages, where the dialog is
				// already hidden.
				progressDialog.dismiss();
			} else if (msg.what == 2)// 关注
			{
				LikeResponse attentionResponse = new LikeResponse();
				GlobalUtils.convertSingleObject(attentionResponse, (String) msg.obj);
				// The button was switched before the request went out; a non-zero status flips the
				// stored state and its drawable back and shows the server message.
				if (attentionResponse.status != 0)// 服务器没有改，按钮改回去
				{
					Toast.makeText(OtherUserCenter.this, attentionResponse.message,
							Toast.LENGTH_SHORT).show();
					otherUserInfoResponse.userinfo.inattention = otherUserInfoResponse.userinfo.inattention
							.equals("y") ? "n" : "y";
					attentionButton.setBackgroundDrawable(getResources().getDrawable(
							otherUserInfoResponse.userinfo.inattention.equals("y") ? R.drawable.otheruserattention_off_btn
									: R.drawable.otheruserattention_on_btn));
				}
			} else if (msg.what == 3)
			{
				LikeResponse likeResponse = new LikeResponse();

				String object = (String) msg.obj;
				GlobalUtils.convertSingleObject(likeResponse, object);

				// Status 0 means the like was accepted; for example a likenum of "" is read as 0
				// and becomes "1".
				if (likeResponse.status == 0)
				{
					int likeNum = Integer
							.valueOf(myWeiBoDatalists
									.get(curLikeBtnIndex).likenum.equals("") ? "0"
									: myWeiBoDatalists.get(curLikeBtnIndex).likenum);
					++likeNum;

					myWeiBoDatalists.get(curLikeBtnIndex).likenum = String
							.valueOf(likeNum);

					if (myWeiBoListAdapter != null)
					{
						myWeiBoListAdapter.notifyDataSetChanged();
					}
				} else
				{
					// Any non-zero like status is shown as "already liked".
					Toast.makeText(OtherUserCenter.this, "您已赞过！",
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 4)// 发送私信
			{
				LikeResponse likeResponse = new LikeResponse();

				String object = (String) msg.obj;
				GlobalUtils.convertSingleObject(likeResponse, object);

				if (likeResponse.status == 0)
				{
					Toast.makeText(OtherUserCenter.this, "发送成功！",
							Toast.LENGTH_SHORT).show();
				} else
				{
					Toast.makeText(OtherUserCenter.this, "发送失败！",
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 5)// 私信没有送到
			{
				Toast.makeText(OtherUserCenter.this, "发送失败！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * When scrolling stops, images are enabled, off-screen bitmaps are cleared and the list
	 * redraws; during a fling, images are disabled.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// 当不滚动时
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			if (myWeiBoListAdapter != null)
			{
				myWeiBoListAdapter.setShowIMG(true);
				myWeiBoListAdapter.clearInvisibleBMP();
				myWeiBoListAdapter.notifyDataSetChanged();
			}
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
		{
			if (myWeiBoListAdapter != null)
			{
				myWeiBoListAdapter.setShowIMG(false);
			}
		}

		// Image handling above runs even after paging has stopped; only the next-page request is
		// skipped.
		if (!bUpdateList)
			return;

		// 判断是否滚到最后一行
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastItem == totalItem)
		{

			// A missing or empty nextpage means there is no next page, or a request for it is
			// still pending.
			if (otherUserInfoResponse == null
					|| otherUserInfoResponse.nextpage == null
					|| otherUserInfoResponse.nextpage.equals(""))
				return;

			// 获取更多数据
			GlobalUtils.GetJSONDate(
					handler,
					1,
					new StringBuilder(otherUserInfoResponse.nextpage)
							.append("&oauth_token=")
							.append(GlobalParams.loginUserInfo.oauth_token)
							.append("&oauth_token_secret=")
							.append(GlobalParams.loginUserInfo.oauth_token_secret)
							.toString());
			otherUserInfoResponse.nextpage = "";	// 已在加载，回复带来下一页
		}
	}

	/**
	 * The -2 discounts the header and the footer. With 10 posts the adapter has 12 rows, so when
	 * the footer is visible first + visible - 1 = 11 and lastItem = 10 = totalItem.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// 得到下标值
		lastItem = firstVisibleItem + visibleItemCount - 2;
	}

	/**
	 * Opens a dialog with a text field addressed to the profile owner; sending uses SendMailData
	 * with reply code 4.
	 */
	View.OnClickListener onClickMailListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			final EditText editText = new EditText(OtherUserCenter.this);
			new AlertDialog.Builder(OtherUserCenter.this)
					.setTitle("收件人:" + otherUserInfoResponse.userinfo.username)
					.setView(editText)
					.setPositiveButton("发送",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									// Empty input sends nothing; the dialog still closes, and the
									// mail button shakes next to the toast.
									if (editText.getText().toString()
											.equals(""))
									{
										Toast.makeText(OtherUserCenter.this,
												"请输入私信内容！", Toast.LENGTH_SHORT)
												.show();

										Animation shakeAnim = AnimationUtils
												.loadAnimation(
														OtherUserCenter.this,
														R.anim.shake);
										mailButton.startAnimation(shakeAnim);
									} else
									{
										SendMailData(
												handler,
												4,
												GlobalParams
														.getMailURL(
																GlobalParams.loginUserInfo.oauth_token,
																GlobalParams.loginUserInfo.oauth_token_secret),
												editText.getText().toString(),
												ouid);
									}
								}
							}).setNegativeButton("取消", null).show();
		}
	};

	/**
	 * Flips the follow state at once on screen and asks the server to match. Leaving the "y" state
	 * sends "2", entering it sends "1", and a failed reply to code 2 reverts the change.
	 */
	View.OnClickListener onClickAttentionListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (otherUserInfoResponse.userinfo.inattention.equals("y"))
			{
				otherUserInfoResponse.userinfo.inattention = "n";
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.otheruserattention_on_btn));

				GlobalUtils.GetJSONDate(handler, 2, GlobalParams
						.getSetAttentionURL("2", ouid,
								GlobalParams.loginUserInfo.oauth_token,
								GlobalParams.loginUserInfo.oauth_token_secret));
			} else
			{
				otherUserInfoResponse.userinfo.inattention = "y";
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.otheruserattention_off_btn));

				GlobalUtils.GetJSONDate(handler, 2, GlobalParams
						.getSetAttentionURL("1", ouid,
								GlobalParams.loginUserInfo.oauth_token,
								GlobalParams.loginUserInfo.oauth_token_secret));
			}
		}
	};

	/**
	 * Goes back to the screen named by backActivity with a slide animation, then finishes this one
	 * so it leaves the back stack.
	 */
	View.OnClickListener onClickBackListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent;
			// 跳到SearchWeibo
			if (backActivity == 1)
			{
				intent = new Intent(OtherUserCenter.this,
						SearchWeiBo.class);
			} else// 跳到Frame
			{
				intent = new Intent(OtherUserCenter.this,
						FrameActivity.class);
			}

			OtherUserCenter.this.startActivity(intent);
			OtherUserCenter.this.overridePendingTransition(
					R.anim.push_left_in, R.anim.push_right_out);

			OtherUserCenter.this.finish();
		}
	};

	/**
	 * The clicked view's tag holds the image URL to show full size; 5 tells ShowImage which screen
	 * to return to.
	 */
	View.OnClickListener onClickImageViewListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(OtherUserCenter.this,
					ShowImage.class);
			intent.putExtra("bitmapURL", (String) v.getTag());
			intent.putExtra("backactivity", 5);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	/**
	 * The button's view id is used as the index into myWeiBoDatalists; it is stored so onResume
	 * can update that post's comment count.
	 */
	View.OnClickListener onClicCommentkListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Log.i(tag, "onClicCommentkListener++++++++++++++");

			curCommentBtnIndex = v.getId();

			Intent intentTemp = new Intent(OtherUserCenter.this,
					Comment.class);
			intentTemp.putExtra("commentid",
					myWeiBoDatalists.get(curCommentBtnIndex).id);
			// 6 tells the comment screen which screen opened it.
			intentTemp.putExtra("backactivity", 6);
			startActivity(intentTemp);
			// 切换效果
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	};

	/**
	 * The view id again selects the post; it is kept in curLikeBtnIndex for the code-3 reply, so a
	 * second tap before the first reply comes back changes which post gets the increment.
	 */
	View.OnClickListener onClickLikeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			curLikeBtnIndex = v.getId();

			GlobalUtils.GetJSONDate(handler, 3, GlobalParams.getLikeURL(
					myWeiBoDatalists.get(curLikeBtnIndex).id,
					GlobalParams.loginUserInfo.oauth_token,
					GlobalParams.loginUserInfo.oauth_token_secret));
		}
	};

	/**
	 * Captures the post index from the view id, then offers the share targets listed in items.
	 */
	View.OnClickListener onClickShareListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			final int index = v.getId();

			new AlertDialog.Builder(OtherUserCenter.this).setTitle("分享")
					.setItems(items, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (which == 0)
							{
								Intent intent = new Intent(
										OtherUserCenter.this,
										TempShareToSina.class);
								intent.putExtra("backactivity", 4);
								intent.putExtra("text",
										myWeiBoDatalists.get(index).content);
								// The first photo's bitmap is passed only when the post has
								// photos, and it comes from the adapter's cache, so an image that
								// has not been downloaded is passed as null.
								if (myWeiBoDatalists.get(index).photoList != null
										&& myWeiBoDatalists.get(index).photoList.length > 0)
								{
									intent.putExtra(
											"image",
											myWeiBoListAdapter.imageCache
													.get(myWeiBoDatalists.get(
															index).photoList[0].imageurl));
								}
								startActivity(intent);
							} else if (which == 1)
							{
								//初始化一个WXTextObject对象
								String text = myWeiBoDatalists.get(index).content;
								// Text is the default payload; it is replaced by an image object
								// only when the first photo's bitmap is already in the adapter's
								// cache.
								WXTextObject textObj = new WXTextObject();
								textObj.text = text;

								//用WXTextObject对象初始化一个WXMediaMessage对象
								WXMediaMessage msg = new WXMediaMessage(textObj);
								msg.mediaObject = textObj;
								msg.description = text;
								
								if (myWeiBoDatalists.get(index).photoList != null
										&& myWeiBoDatalists.get(index).photoList.length > 0
										&& myWeiBoListAdapter.imageCache.get(myWeiBoDatalists.get(index).photoList[0].imageurl) != null)	// 图片还没下载时分享文字
								{
									//初始化一个WXImageObject对象
									WXImageObject imgObj = new WXImageObject(myWeiBoListAdapter.imageCache
													.get(myWeiBoDatalists.get(
															index).photoList[0].imageurl));
									msg.mediaObject = imgObj;
								}
							
								//构造一个Req
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								// The current time in milliseconds serves as the transaction id of
								// this request.
								req.transaction = String.valueOf(System.currentTimeMillis());
								req.message = msg;
								// The timeline scene posts to WeChat Moments instead of a single
								// chat.
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								//调用api接口发送数据到微信
								api.sendReq(req);
							}
						}
					}).show();
		}
	};
}
