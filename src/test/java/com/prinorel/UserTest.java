package com.prinorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.adapter.AttentionListAdapter;
import com.adapter.FoodShareListAdapter;
import com.adapter.NoticeFansListAdapter;
import com.common.GlobalParams;
import com.common.GlobalUtils;
import com.sydalor.WeiboList;

public class UserTest extends AppTestCase {

	// J17: log in with user name and password, back to the frame
	@Test
	public void loginWithNameAndPassword() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.editText1, "xiaoming");
		type(login, R.id.editText2, "123456");
		login.findViewById(R.id.button2).performClick();
		waitForToast("登录成功！");
		assertEquals("2", GlobalParams.loginUserInfo.uid);
		assertEquals("xiaoming", GlobalParams.loginUserInfo.uname);
		assertNotNull(next(login, FrameActivity.class));
		assertTrue(login.isFinishing());
		// the password goes in the body, over https; neither it nor the session's token is logged
		String seen = Backend.seen.get("user/result/login");
		// Backend.seen records the URL used for each path; the password must not appear in it.
		assertTrue(seen, seen.startsWith("https://") && !seen.contains("123456"));
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.contains("passwd") || item.msg.contains(GlobalParams.loginUserInfo.oauth_token));
	}

	// J17 branch: a Sina or login-server request that fails closes the waiting dialog and says so
	@Test
	public void socialLoginRequestFailureClosesDialog() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The failure paths are called directly, so the dialog is shown by hand to check that they
		// close it.
		login.progressDialog.show();
		login.GetSinaData(login.handler, 2, "http://login.example/none", new ArrayList<BasicNameValuePair>());
		waitForToast("网络错误，登录失败！");
		assertFalse(login.progressDialog.isShowing());
		login.progressDialog.show();
		login.PostSinaData(login.handler, 4, "http://login.example/none", new ArrayList<BasicNameValuePair>());
		waitFor("dialog closed", () -> !login.progressDialog.isShowing());
	}

	// J17: empty name or password sends nothing; a wrong password shows the message; Sina and QQ cancel here
	@Test
	public void loginRefusesEmptyFieldsWrongPasswordAndCancelledSdks() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		View button = login.findViewById(R.id.button2);
		button.performClick();
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		// Refusing an empty field also starts an animation on the button.
		assertNotNull(button.getAnimation());
		type(login, R.id.editText1, "xiaoming");
		button.performClick();
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editText2, "wrong");
		button.performClick();
		waitForToast("用户名或密码错误");
		login.findViewById(R.id.button3).performClick();
		login.findViewById(R.id.button4).performClick();
		// Both social logins end as cancelled here, and the last toast is the cancel message.
		assertEquals("认证取消！", ShadowToast.getTextOfLatestToast());
		// Runs pending callbacks, so a late login would be caught by the checks below.
		idle();
		assertNull(GlobalParams.loginUserInfo);
		assertFalse(login.isFinishing());
	}

	// J18: register a new account through Regist (Login's register button), then log in with it
	@Test
	public void registerThenLogin() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.button5).performClick();
		Regist regist = next(login, Regist.class);
		type(regist, R.id.editText1, "xiaoli");
		type(regist, R.id.editText2, "abc123");
		type(regist, R.id.editText3, "xiaoli@example.com");
		CheckBox agree = (CheckBox) regist.findViewById(R.id.checkBox2);
		// The box starts checked, so this click unchecks it and registering must be refused.
		agree.performClick();
		regist.findViewById(R.id.button2).performClick();
		assertEquals("请先同意用户协议！", ShadowToast.getTextOfLatestToast());
		agree.performClick();
		regist.findViewById(R.id.button2).performClick();
		waitForToast("注册成功！");
		String seen = Backend.seen.get("user/result/regist");
		assertTrue(seen, seen.startsWith("https://") && !seen.contains("abc123"));
		assertTrue(regist.isFinishing());
		// Regist is finished and Login is still there to use the new account.
		type(login, R.id.editText1, "xiaoli");
		type(login, R.id.editText2, "abc123");
		login.findViewById(R.id.button2).performClick();
		waitFor("login", () -> GlobalParams.loginUserInfo != null);
		assertEquals("xiaoli", GlobalParams.loginUserInfo.uname);
	}

	// J19: user centre: profile, counts and new-notice badge; a new head from the album is uploaded; log out
	@Test
	public void userCentreProfileAvatarAndLogout() throws Exception {
		login("xiaoming", "123456");
		FrameActivity frame = frame();
		UserCenter uc = userCentre(frame);
		assertEquals("xiaoming", uc.textViewName.getText().toString());
		assertTrue(uc.guanzhuButton.getText().toString().matches("\\d+"));
		assertTrue(uc.jifenButton.getText().toString().matches("\\d+"));
		// A fresh row view from the adapter, so its content does not depend on the list's layout.
		View notices = uc.listView.getAdapter().getView(2, null, uc.listView);
		assertEquals("消息中心", ((TextView) notices.findViewById(R.id.textView1)).getText().toString());
		assertEquals(View.VISIBLE, notices.findViewById(R.id.textView2).getVisibility());
		// The old head URL, to tell when the profile shows the uploaded one.
		String head = uc.userInfoResponse.userInfo.userhead;
		// change the head: the album (Temp, type 1) hands back a picture
		uc.myImageView.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		Temp temp = next(frame, Temp.class);
		Intent pick = shadowOf(temp).getNextStartedActivityForResult().intent;
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The content resolver serves these JPEG bytes for the picked uri.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture,
				new ByteArrayInputStream(jpeg()));
		shadowOf(temp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		waitForToast("头像上传成功！");
		waitFor("new head", () -> uc.userInfoResponse != null && !head.equals(uc.userInfoResponse.userInfo.userhead));
		assertTrue(uc.userInfoResponse.userInfo.userhead.contains("/upload/"));
		// another app's "returnPhoto" broadcast (it lacks the app's permission) is not taken
		File other = photo("other.jpg");
		otherApp().sendBroadcast(new Intent("returnPhoto").putExtra("requestCode", 1).putExtra("path", other.getPath()));
		idle();
		// The file left in place shows that nothing acted on the broadcast.
		assertTrue(other.exists());
		// an upload the server refuses, and one that fails, close the dialog and say so
		String secret = GlobalParams.loginUserInfo.oauth_token_secret;
		// With this secret the server refuses the upload as not logged in.
		GlobalParams.loginUserInfo.oauth_token_secret = "expired";
		uc.progressDialog.show();
		uc.UploadUserHead(GlobalUtils.getPrinoRelSDPath() + "myheadfile.jpg");
		waitForToast("请先登录");
		// Restored, so the next upload fails only because its file is missing.
		GlobalParams.loginUserInfo.oauth_token_secret = secret;
		uc.progressDialog.show();
		uc.UploadUserHead(GlobalUtils.getPrinoRelSDPath() + "missing.jpg");
		waitForToast("头像上传失败！");
		assertFalse(uc.progressDialog.isShowing());
		settle();	// the refused upload's profile refresh
		// log out: back to the home tab, logged out
		uc.loginoutButton.performClick();
		idle();
		assertNull(GlobalParams.loginUserInfo);
		// Logging out switches the frame back to the home tab.
		assertEquals(HomePage.class.getName(), tabIntent(frame).getComponent().getClassName());
		// in again, with the profile still on its way (slow network): the notice row waits for the count; out again
		login("xiaoming", "123456");
		Backend.delay = 300;
		UserCenter loading = Robolectric.buildActivity(UserCenter.class, new Intent(frame, UserCenter.class)).setup().get();
		// Cleared, so the null check below sees only this click.
		shadowOf(frame).clearNextStartedActivities();
		clickItem(loading.listView, 2);
		idle();
		// The notice row starts nothing until the notice count has arrived.
		assertNull(shadowOf(frame).getNextStartedActivity());
		loading.loginoutButton.performClick();
		settle();	// the late profile reply is dropped
	}

	// J20: Temp takes a photo (camera) or picks one (album) and hands it back by the "returnPhoto" broadcast
	@Test
	public void tempHandsBackCameraAndAlbumPhotos() throws Exception {
		login("xiaoming", "123456");
		// Registered under the media authority, so the camera start's scan gets a content uri.
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
		SendWeiBo send = Robolectric.buildActivity(SendWeiBo.class).setup().get();
		send.findViewById(R.id.takephoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Temp camera = next(send, Temp.class);
		Intent shoot = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
		// Writes the photo where the camera would, at the path Temp chose.
		try (FileOutputStream out = new FileOutputStream(camera.photoPath)) {
			out.write(jpeg());
		}
		// The camera hands back no data; the photo is read from photoPath.
		shadowOf(camera).receiveResult(shoot, Activity.RESULT_OK, null);
		Intent back = lastReturnPhoto();
		assertEquals(1, back.getIntExtra("backActivity", 0));
		// Request code 1 marks a camera photo, 2 an album pick.
		assertEquals(1, back.getIntExtra("requestCode", 0));
		assertEquals(camera.photoPath, back.getStringExtra("path"));
		assertTrue(camera.isFinishing());
		waitFor("the photo in SendWeiBo", () -> send.imageViewPhoto.getVisibility() == View.VISIBLE);
		// album
		send.findViewById(R.id.takephoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Temp album = next(send, Temp.class);
		Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/8");
		shadowOf(send.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg()));
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		back = lastReturnPhoto();
		assertEquals(2, back.getIntExtra("requestCode", 0));
		assertEquals(picture.toString(), back.getStringExtra("data"));
		assertEquals(1, back.getIntExtra("backActivity", 0));
		// another app's "returnPhoto" broadcast (it lacks the app's permission) is not taken
		File other = photo("other.jpg");
		otherApp().sendBroadcast(new Intent("returnPhoto").putExtra("backActivity", 1).putExtra("requestCode", 1)
				.putExtra("path", other.getPath()));
		idle();
		assertTrue(other.exists());
		// Temp made again while the camera is open (rotation) waits for its result, it does not open it twice
		Temp again = Robolectric.buildActivity(Temp.class, new Intent().putExtra("type", 0)).setup(new Bundle()).get();
		// Drains every started-for-result intent; none may be a second camera start.
		for (IntentForResult started; (started = shadowOf(again).getNextStartedActivityForResult()) != null;)
			assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
	}

	// J25 branch: resting at the bottom of another user's posts twice asks for the next page once
	@Test
	public void otherUserNextPageOnce() {
		login("prinorel", "prinorel");
		frame();
		for (int i = 0; i < 3; i++)
			WeiboTest.post("J25 分页 " + i);
		// Cleared before the next login, to switch to another user.
		GlobalParams.loginUserInfo = null;
		login("xiaohong", "123456");
		OtherUserCenter page = open(new Intent().putExtra("userid", "1"));
		ListView list = page.listView;
		list.setSelection(list.getCount() - 1);
		idle();
		// Two idle states at the bottom; the check below accepts only one extra page.
		page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// More than 5 rows means the next page has arrived.
		waitFor("next page", () -> page.myWeiBoDatalists.size() > 5);
		settle();
		// No post may appear twice, which a second page request would cause.
		assertEquals(page.myWeiBoDatalists.size(), page.myWeiBoDatalists.stream().map(w -> w.id).distinct().count());
	}

	// J25: another user's page from a FoodShare avatar: posts, follow and unfollow, private message
	@Test
	public void otherUserPageFollowAndMessage() throws Exception {
		login("xiaohong", "123456");
		FrameActivity frame = frame();
		// activityIndex 5 switches the frame to the food share tab.
		frame.sendBroadcast(new Intent("changeActivity").putExtra("activityIndex", 5));
		idle();
		FoodShare share = Robolectric.buildActivity(FoodShare.class, tabIntent(frame)).setup().get();
		waitFor("timeline", () -> !share.weiboLists.isEmpty());
		int row = 0;	// the newest post by someone xiaohong does not follow (xiaoming or laowang)
		// Stops at the first post by user id 2 or 3.
		while (!share.weiboLists.get(row).userid.matches("[23]"))
			row++;
		WeiboList post = share.weiboLists.get(row);
		View item = share.foodShareListAdapter.getView(row, null, share.weiboListView);
		((FoodShareListAdapter.ViewHolder) item.getTag()).myImageViewUserHead.performClick();
		idle();
		Intent intent = shadowOf(frame).getNextStartedActivity();
		OtherUserCenter page = open(intent);
		assertEquals(post.username + "的主页", page.titleTextView.getText().toString());
		assertTrue(page.myWeiBoDatalists.stream().anyMatch(w -> w.content.equals(post.content)));
		assertEquals("n", page.otherUserInfoResponse.userinfo.inattention);
		page.attentionButton.performClick();
		// The page's own info does not refresh, so each poll opens the page again.
		until("followed", () -> open(intent), p -> p.otherUserInfoResponse.userinfo.inattention.equals("y"));
		page.attentionButton.performClick();
		until("unfollowed", () -> open(intent), p -> p.otherUserInfoResponse.userinfo.inattention.equals("n"));
		page.mailButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("周末有位吗？");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("发送成功！");
		// a message that does not get through says so
		page.SendMailData(page.handler, 4, "http://weibo.example/none", "周末有位吗？", page.ouid);
		waitForToast("发送失败！");
		// signed out elsewhere: the server refuses the follow, and the button shows it was not done
		new URL(GlobalParams.getLoginOutURL(GlobalParams.loginUserInfo.uid)).openStream().close();
		page.attentionButton.performClick();
		waitForToast("请先登录");
		// A refused follow leaves the button unfollowed.
		assertEquals("n", page.otherUserInfoResponse.userinfo.inattention);
	}

	// J27: following, fans and mutual lists; unfollow and follow again from the list
	@Test
	public void attentionListsFollowAndUnfollow() {
		login("xiaoming", "123456");
		FrameActivity frame = frame();
		UserCenter uc = userCentre(frame);
		// Row 1 opens the following list.
		clickItem(uc.listView, 1);
		idle();
		Intent intent = shadowOf(frame).getNextStartedActivity();
		Attention att = attention(intent);
		assertTrue(names(att).contains("prinorel") && names(att).contains("laowang"));
		int following = att.myDataLists.size();
		att.findViewById(R.id.button2).performClick();
		assertEquals("我的粉丝", att.titleTextView.getText().toString());
		waitFor("fans", () -> names(att).contains("laowang"));
		att.findViewById(R.id.button3).performClick();
		waitFor("mutual", () -> names(att).contains("laowang"));
		// The mutual list leaves out a followed user who does not follow back.
		assertFalse(names(att).contains("prinorel"));
		// on to mutual before the fans came: the late fans reply stays out of the list
		att.findViewById(R.id.button2).performClick();
		att.findViewById(R.id.button3).performClick();
		settle();
		// No name twice: the late fans reply was not added to the mutual list.
		assertEquals(names(att).stream().distinct().count(), names(att).size());
		assertFalse(names(att).contains("prinorel"));
		att.findViewById(R.id.button1).performClick();
		waitFor("following", () -> att.myDataLists.size() == following);
		// A fresh row view for that user; its button acts on the server even though the row is not
		// on screen.
		View row = att.attentionListAdapter.getView(names(att).indexOf("prinorel"), null, att.listView);
		View button = ((AttentionListAdapter.ViewHolder) row.getTag()).buttonAttention;
		button.performClick();
		// The row's own list does not refresh, so each poll opens the list again.
		until("unfollowed", () -> attention(intent), a -> a.myDataLists.size() == following - 1);
		button.performClick();
		until("followed again", () -> attention(intent), a -> a.myDataLists.size() == following);
		// closed before its list came (slow network): the reply is dropped
		Backend.delay = 300;
		// Destroyed while its delayed list is pending; the late reply must not fail anything.
		Robolectric.buildActivity(Attention.class, intent).create().start().resume().pause().stop().destroy();
		settle();
	}

	// J28: notice centre counts per kind; private messages list and a reply; follow back a fan
	@Test
	public void noticeCentreReplyAndFollowBack() {
		login("xiaoming", "123456");
		FrameActivity frame = frame();
		UserCenter uc = userCentre(frame);
		clickItem(uc.listView, 2);
		idle();
		NoticeCenter centre = next(frame, NoticeCenter.class);
		View system = centre.listView.getAdapter().getView(0, null, centre.listView);
		// One system notice is waiting.
		assertEquals("1", ((TextView) system.findViewById(R.id.textView3)).getText().toString());
		View mail = centre.listView.getAdapter().getView(3, null, centre.listView);
		assertEquals(View.VISIBLE, mail.findViewById(R.id.textView3).getVisibility());
		clickItem(centre.listView, 3);
		NoticeMsg letters = next(centre, NoticeMsg.class);
		assertEquals("私信", letters.titleTextView.getText().toString());
		waitFor("letters", () -> letters.mySystemDataLists != null);
		int row = 0;
		while (!letters.mySystemDataLists.get(row).content.equals("下次来茶楼打九折"))
			row++;
		clickItem(letters.listView, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("好的，周末去");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("发送成功！");
		letters.SendMailData(letters.handler, 3, "http://weibo.example/none", "好的，周末去", "2");	// not got through
		waitForToast("发送失败！");
		// fans: laowang is followed back; unfollow him, then follow him back from the fans list
		NoticeMsg fans = fans(centre);
		// This fan is already followed back.
		assertEquals("y", fan(fans, "laowang").inattention);
		fanButton(fans, "laowang").performClick();
		until("unfollowed", () -> fans(centre), f -> fan(f, "laowang").inattention.equals("n"));
		NoticeMsg again = fans(centre);
		fanButton(again, "laowang").performClick();
		until("followed back", () -> fans(centre), f -> fan(f, "laowang").inattention.equals("y"));
	}

	// J29: daily sign-in from the user centre; a second visit the same day shows it signed, the count kept
	@Test
	public void dailySignInOncePerDay() throws Exception {
		login("xiaoming", "123456");
		FrameActivity frame = frame();
		UserCenter uc = userCentre(frame);
		clickItem(uc.listView, 4);
		idle();
		Intent intent = shadowOf(frame).getNextStartedActivity();
		Sign sign = sign(intent);
		assertEquals(View.VISIBLE, sign.signButton.getVisibility());
		// The running total before today's sign-in.
		int days = Integer.parseInt(sign.signInfoResponse.signInfo.totalDay);
		sign.signButton.performClick();
		waitFor("signed", () -> sign.signedButton.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, sign.signButton.getVisibility());
		assertEquals("累计签到" + (days + 1) + "天，再接再厉！", sign.msgtexTextView.getText().toString());
		// A fresh screen shows the signed state and count from the server, not from the first
		// screen.
		Sign twice = sign(intent);
		assertEquals(View.GONE, twice.signButton.getVisibility());
		assertEquals(View.VISIBLE, twice.signedButton.getVisibility());
		assertEquals("累计签到" + (days + 1) + "天，再接再厉！", twice.msgtexTextView.getText().toString());
		// the sign reply comes before the sign info (slow network): the info then shows the count with today's
		GlobalParams.loginUserInfo = null;
		login("xiaohong", "123456");
		Backend.delay = 1500;
		Sign early = Robolectric.buildActivity(Sign.class, intent).setup().get();
		// The 1500 ms info request has gone out; the delay is reset so the sign request that
		// follows is answered first.
		Thread.sleep(300);
		Backend.delay = 0;
		early.signButton.performClick();
		waitFor("signed", () -> early.signedButton.getVisibility() == View.VISIBLE);
		waitFor("sign info", () -> early.signInfoResponse != null);
		// The late info must show the total that includes today.
		assertEquals("累计签到" + early.signInfoResponse.signInfo.totalDay + "天，再接再厉！", early.msgtexTextView.getText().toString());
	}

	// ---- helpers ----

	static void idle() {
		// Runs every task already posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the user centre tab (as the menu and home do) and waits for the profile and the notice count. */
	static UserCenter userCentre(FrameActivity frame) {
		// activityIndex 7 switches the frame to the user centre tab.
		frame.sendBroadcast(new Intent("changeActivity").putExtra("activityIndex", 7));
		idle();
		UserCenter uc = Robolectric.buildActivity(UserCenter.class, tabIntent(frame)).setup().get();
		// The notice count comes after the profile, so waiting for it covers both.
		waitFor("user centre", () -> uc.newNoticeResponse != null);
		return uc;
	}

	/** Polls the stand-in through freshly opened screens until the check holds. */
	static <T> void until(String what, Supplier<T> open, Predicate<T> check) {
		// Each poll opens a new screen, since an open screen does not reload by itself.
		waitFor(what, () -> check.test(open.get()));
	}

	static OtherUserCenter open(Intent intent) {
		OtherUserCenter page = Robolectric.buildActivity(OtherUserCenter.class, intent).setup().get();
		waitFor("other user page", () -> page.otherUserInfoResponse != null);
		return page;
	}

	static Attention attention(Intent intent) {
		Attention att = Robolectric.buildActivity(Attention.class, intent).setup().get();
		waitFor("following list", () -> !att.myDataLists.isEmpty());
		return att;
	}

	static List<String> names(Attention att) {
		return att.myDataLists.stream().map(a -> a.username).toList();
	}

	static Sign sign(Intent intent) {
		Sign sign = Robolectric.buildActivity(Sign.class, intent).setup().get();
		waitFor("sign info", () -> sign.signInfoResponse != null);
		return sign;
	}

	/** Opens the fans list from the notice centre. */
	static NoticeMsg fans(NoticeCenter centre) {
		clickItem(centre.listView, 4);
		NoticeMsg fans = next(centre, NoticeMsg.class);
		waitFor("fans", () -> fans.myFansDataLists != null);
		return fans;
	}

	static com.sydalor.NoticeFansDatalist fan(NoticeMsg fans, String name) {
		// get() throws if the name is not among the fans.
		return fans.myFansDataLists.stream().filter(f -> f.username.equals(name)).findFirst().get();
	}

	static View fanButton(NoticeMsg fans, String name) {
		// A fresh row view at that fan's position.
		View row = fans.noticeFansListAdapter.getView(fans.myFansDataLists.indexOf(fan(fans, name)), null, fans.listView);
		return ((NoticeFansListAdapter.ViewHolder) row.getTag()).buttonAttention;
	}

	static Intent lastReturnPhoto() {
		idle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Searched from the end, so the newest "returnPhoto" broadcast is returned.
		for (int i = sent.size() - 1; i >= 0; i--)
			if ("returnPhoto".equals(sent.get(i).getAction()))
				return sent.get(i);
		throw new AssertionError("no returnPhoto broadcast");
	}

	/** The phone's media provider as far as the camera start needs it: MediaStore.scanFile gives a file its content uri. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Returns the same content uri for every call, which is all the scan needs.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports itself as a JPEG.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Another app on the phone, installed without this app's permissions. */
	static Context otherApp() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.other";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		// A context of the other package, so its broadcasts come without this app's permissions.
		return RuntimeEnvironment.getApplication().createPackageContext(info.packageName, 0);
	}

	/** A photo file on the SD card. */
	static File photo(String name) throws Exception {
		File file = new File(GlobalUtils.getPrinoRelSDPath() + name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg());
		}
		return file;
	}

	static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 64 × 48 bitmap at quality 90 makes a small JPEG that decodes as a picture.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
