package com.prinorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.adapter.FoodShareListAdapter;
import com.adapter.MyWeiBoListAdapter;
import com.adapter.SearchFriendListAdapter;
import com.adapter.SearchWeiBoListAdapter;
import com.common.ImageCache;

public class WeiboTest extends AppTestCase {

	static final String POST7 = "签到送积分活动开始啦";	// seed post 7 (newest seed post, by prinorel)

	// J21: official and public timelines, paging, like, share to WeChat (nothing sent) and to Sina (85)
	@Test
	public void foodShareTimelines() {
		login("xiaoming", "123456");
		FrameActivity frame = start();
		HomePage home = tab(frame, HomePage.class).get();
		home.findViewById(R.id.weiBolayout).performClick();	// the latest official post
		idle();
		ActivityController<FoodShare> fs = tab(frame, FoodShare.class);
		ListView list = fs.get().findViewById(R.id.listViewWeiBo);
		waitFor("official timeline", () -> rows(list) > 0);
		assertEquals("官方微博", text(fs.get(), R.id.textView1));
		assertEquals("prinorel", text(row(list, rows(list) - 1), R.id.textViewUserName));
		fs.get().findViewById(R.id.buttonmenu).performClick();	// the side menu slides in
		menuSettled();
		((ListView) frame.findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);	// 首页
		assertEquals("homepage", shadowOf(frame.getTabHost()).getCurrentTabSpec().getTag());
		// The tab is paused while the home page is in front and resumed on return, as a real tab
		// switch would do. This triggers the reload of the public timeline.
		fs.pause();
		menuSettled();
		home.findViewById(R.id.buttonfoodshare).performClick();	// 美食分享
		idle();
		fs.resume();
		waitFor("public timeline", () -> rows(list) == 5);
		assertEquals("美食分享", text(fs.get(), R.id.textView1));
		// Selecting past the last of the 5 rows scrolls to the end of the list.
		list.setSelection(5);
		idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("second page", () -> rows(list) > 5);
		settle();	// at rest twice before it came: asked for once
		assertEquals(rows(list), fs.get().weiboLists.stream().map(w -> w.id).distinct().count());

		String content = "本周推荐：肥妈私房菜";
		FoodShareListAdapter.ViewHolder post = weibo(list, content);
		int likes = Integer.parseInt(post.buttonLike.getText().toString());
		post.buttonLike.performClick();
		waitFor("like counted", () -> weibo(list, content).buttonLike.getText().toString().equals("" + (likes + 1)));

		post.buttonShare.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// 分享到微信朋友圈
		idle();
		// Sharing to WeChat starts no activity.
		assertNull(shadowOf(frame).getNextStartedActivity());
		post.buttonShare.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// 分享到新浪微博
		idle();
		Intent share = shadowOf(frame).getNextStartedActivity();
		assertEquals(TempShareToSina.class.getName(), share.getComponent().getClassName());
		assertEquals(content, share.getStringExtra("text"));
		// back twice before the first page came (slow network): the list holds the last one's page, once
		fs.pause().resume();
		Backend.delay = 300;
		fs.pause().resume().pause().resume();
		Backend.delay = 0;
		settle();
		assertEquals(5, rows(list));
	}

	// J21 branch: liking a post twice; the second is refused and the count stays
	@Test
	public void likeTwice() {
		login("xiaohong", "123456");
		FrameActivity frame = start();
		ListView list = publicTimeline(frame).get().findViewById(R.id.listViewWeiBo);
		// POST7 has to arrive in the loaded timeline before its row can be used.
		waitFor("timeline", () -> indexOf(list, POST7) >= 0);
		int likes = Integer.parseInt(weibo(list, POST7).buttonLike.getText().toString());
		weibo(list, POST7).buttonLike.performClick();
		waitFor("like counted", () -> weibo(list, POST7).buttonLike.getText().toString().equals("" + (likes + 1)));
		weibo(list, POST7).buttonLike.performClick();
		// The second like is refused with a toast.
		waitForToast("您已赞过！");
		assertEquals("" + (likes + 1), weibo(list, POST7).buttonLike.getText().toString());
	}

	// J22: post a weibo from the timeline; it comes back first in the timeline
	@Test
	public void sendWeiBo() {
		login("xiaohong", "123456");
		FrameActivity frame = start();
		ActivityController<FoodShare> fs = publicTimeline(frame);
		fs.get().findViewById(R.id.buttonBus).performClick();
		idle();
		SendWeiBo send = next(frame, SendWeiBo.class);
		fs.pause();
		// nanoTime makes the text unique, so indexOf finds only this run's post.
		String text = "J22 早茶 " + System.nanoTime();
		type(send, R.id.edittext1, text);
		send.findViewById(R.id.buttonBus).performClick();
		waitForToast("发表微博成功！");
		assertEquals(FrameActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
		fs.resume();
		ListView list = fs.get().findViewById(R.id.listViewWeiBo);
		waitFor("post first", () -> rows(list) > 0 && text.equals(text(row(list, 0), R.id.textViewContent)));
		// a post that does not get through says so, and the text stays to send again
		SendWeiBo failed = Robolectric.buildActivity(SendWeiBo.class).setup().get();
		type(failed, R.id.edittext1, text);
		// The reserved .example host cannot be reached, so the send fails.
		failed.SendWeiBoData(failed.handler, 1, "http://weibo.example/none", text);
		waitForToast("发表微博失败！");
		// After a failed send the typed text is still in the field.
		assertEquals(text, text(failed, R.id.edittext1));
	}

	// J22 branch: nothing to send is refused; an album photo (returnPhoto) without text goes out as "分享图片"
	@Test
	public void sendPhotoWithoutText() throws Exception {
		login("xiaohong", "123456");
		SearchWeiBo search = searchWeiBo(start());
		search.findViewById(R.id.buttonBus).performClick();
		SendWeiBo send = next(search, SendWeiBo.class);
		send.findViewById(R.id.buttonBus).performClick();
		assertEquals("请输入微博内容！", ShadowToast.getTextOfLatestToast());

		send.findViewById(R.id.takephoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// 手机相册
		Temp temp = next(send, Temp.class);
		Uri picked = Uri.parse("content://media/external/images/media/7");	// the album's part: a JPEG photo
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A real 640x480 JPEG is made in memory so the picked content URI decodes.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		shadowOf(temp.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		Intent album = shadowOf(temp).getNextStartedActivityForResult().intent;
		// This answers Temp's album request with the picked URI, as the gallery would.
		shadowOf(temp).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		waitFor("photo shown", () -> send.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE);
		send.findViewById(R.id.buttonBus).performClick();
		waitForToast("发表微博成功！");
		// After posting, the app goes back to SearchWeiBo, where the send was started.
		assertEquals(SearchWeiBo.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());

		ListView list = search(search, "分享图片");
		SearchWeiBoListAdapter.ViewHolder first = (SearchWeiBoListAdapter.ViewHolder) row(list, 0).getTag();
		assertEquals("分享图片", first.textViewContent.getText().toString());
		// The photo's tag holds its address, which points to the server's upload path.
		assertTrue(((String) first.myImageViewsList.get(0).getTag()).contains("/upload/"));
	}

	// J23: my weibo: list, like, comment, share, delete
	@Test
	public void myWeiBo() {
		login("xiaohong", "123456");
		FrameActivity frame = start();
		String text = "J23 双皮奶 " + System.nanoTime();
		post(text);
		userCentre(frame).findViewById(R.id.buttonFaBiao).performClick();	// my posts (83)
		idle();
		MyWeiBo my = next(frame, MyWeiBo.class);
		ListView list = my.findViewById(R.id.listViewWeiBo);
		// Index 0 shows that my posts are listed newest first.
		waitFor("my weibo", () -> indexOf(list, text) == 0);
		MyWeiBoListAdapter.ViewHolder post = (MyWeiBoListAdapter.ViewHolder) row(list, 0).getTag();
		post.buttonLike.performClick();
		// A new post starts with no likes, so one click shows "1".
		waitFor("like counted", () -> ((MyWeiBoListAdapter.ViewHolder) row(list, 0).getTag()).buttonLike.getText().toString().equals("1"));
		post.buttonComment.performClick();
		Intent comment = shadowOf(my).getNextStartedActivity();
		assertEquals(Comment.class.getName(), comment.getComponent().getClassName());
		assertEquals(5, comment.getIntExtra("backactivity", 0));
		post.buttonShare.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// 分享到新浪微博
		Intent share = shadowOf(my).getNextStartedActivity();
		assertEquals(TempShareToSina.class.getName(), share.getComponent().getClassName());
		assertEquals(text, share.getStringExtra("text"));

		int before = rows(list);
		my.findViewById(R.id.buttonEdit).performClick();
		assertEquals("完成", text(my, R.id.buttonEdit));
		MyWeiBoListAdapter.ViewHolder editing = (MyWeiBoListAdapter.ViewHolder) row(list, 0).getTag();
		assertEquals(View.VISIBLE, editing.imageViewDel.getVisibility());
		editing.imageViewDel.performClick();
		waitForToast("成功删除微博！");
		assertEquals(before - 1, rows(list));
		// A freshly built MyWeiBo loads from the server again, so the missing post shows the
		// delete happened there and not only in the list.
		ListView again = Robolectric.buildActivity(MyWeiBo.class).setup().get().findViewById(R.id.listViewWeiBo);
		waitFor("my weibo again", () -> rows(again) > 0);
		assertEquals(-1, indexOf(again, text));
		// closed before the delete's reply came (slow network): the reply is dropped
		ActivityController<MyWeiBo> closed = Robolectric.buildActivity(MyWeiBo.class).setup();
		ListView closing = closed.get().findViewById(R.id.listViewWeiBo);
		waitFor("my weibo to close", () -> rows(closing) > 0);
		closed.get().findViewById(R.id.buttonEdit).performClick();
		Backend.delay = 300;
		((MyWeiBoListAdapter.ViewHolder) row(closing, 0).getTag()).imageViewDel.performClick();
		// The screen is torn down while the delete's reply is still on its way; settle() must then
		// run without a crash.
		closed.pause().stop().destroy();
		settle();
	}

	// J23 branch: the idle clean-up keeps the pictures on screen; two quick deletes take one; after a delete the next page comes, once
	@Test
	public void myWeiBoPicturesDeletesAndPaging() {
		login("xiaohong", "123456");
		start();
		// Seven posts make more rows than fit on one page of 5, so after the delete there is still
		// a next page to load.
		for (int i = 0; i < 7; i++)
			post("J23 分页 " + i);
		MyWeiBo my = Robolectric.buildActivity(MyWeiBo.class).setup().get();
		ListView list = my.findViewById(R.id.listViewWeiBo);
		waitFor("a head shown", () -> my.myWeiBoListAdapter != null && shownHead(list, my.myWeiBoListAdapter.imageCache) != null);
		Bitmap head = shownHead(list, my.myWeiBoListAdapter.imageCache);
		// The idle clean-up must leave alone any cached picture that a row on screen is still
		// showing.
		my.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertFalse(head.isRecycled());

		my.findViewById(R.id.buttonEdit).performClick();
		// The id is taken before the deletes because the rows shift once one of them is gone.
		String second = my.myWeiBoDatalists.get(1).id;
		((MyWeiBoListAdapter.ViewHolder) row(list, 0).getTag()).imageViewDel.performClick();
		((MyWeiBoListAdapter.ViewHolder) row(list, 1).getTag()).imageViewDel.performClick();
		waitForToast("成功删除微博！");
		settle();
		// Two quick delete clicks remove only one post. Of the 5 rows on the first page, 4 stay,
		// and the post that was second moves up to the top.
		assertEquals(4, rows(list));
		assertEquals(second, my.myWeiBoDatalists.get(0).id);

		list.setSelection(rows(list));
		idle();
		my.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		my.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("next page", () -> rows(list) > 4);
		settle();
		assertEquals(rows(list), my.myWeiBoDatalists.stream().map(w -> w.id).distinct().count());
	}

	// J24: read and send comments on a weibo (count shown back in the timeline) and on a business
	@Test
	public void comments() {
		login("laowang", "123456");
		FrameActivity frame = start();
		ActivityController<FoodShare> fs = publicTimeline(frame);
		ListView list = fs.get().findViewById(R.id.listViewWeiBo);
		waitFor("timeline", () -> indexOf(list, POST7) >= 0);
		int count = Integer.parseInt(weibo(list, POST7).buttonComment.getText().toString());
		weibo(list, POST7).buttonComment.performClick();
		idle();
		Comment comment = next(frame, Comment.class);
		fs.pause();
		sendComment(comment, count, "J24 好活动");
		comment.findViewById(R.id.buttonBack).performClick();
		assertEquals(FrameActivity.class.getName(), shadowOf(comment).getNextStartedActivity().getComponent().getClassName());
		fs.resume();
		assertEquals("" + (count + 1), weibo(list, POST7).buttonComment.getText().toString());

		DinersReadyBus bus = Robolectric.buildActivity(DinersReadyBus.class, new Intent().putExtra("busid", "1")).setup().get();
		bus.findViewById(R.id.buttoncomment).performClick();
		Comment busComment = next(bus, Comment.class);
		ListView busComments = busComment.findViewById(R.id.listView1);
		waitFor("business comments", () -> rows(busComments) > 0);
		sendComment(busComment, rows(busComments), "J24 白切鸡好吃");
		busComment.findViewById(R.id.buttonBack).performClick();
		assertEquals(DinersReadyBus.class.getName(), shadowOf(busComment).getNextStartedActivity().getComponent().getClassName());
		// the comments of a post that is gone: the server refuses, the list stays empty
		Comment gone = Robolectric.buildActivity(Comment.class, new Intent().putExtra("commentid", "999")).setup().get();
		settle();
		// The server refuses post 999, and the list stays empty.
		assertEquals(0, rows((ListView) gone.findViewById(R.id.listView1)));
	}

	// J26: search posts, then users, and follow (and unfollow) from the results
	@Test
	public void searchAndFollow() {
		login("prinorel", "prinorel");
		SearchWeiBo search = searchWeiBo(start());
		ListView posts = search(search, "火锅");
		assertTrue(text(row(posts, 0), R.id.textViewContent).contains("火锅"));

		search.findViewById(R.id.radio1).performClick();
		ListView users = search(search, "xiaohong");
		SearchFriendListAdapter.ViewHolder user = (SearchFriendListAdapter.ViewHolder) row(users, 0).getTag();
		assertEquals("xiaohong", user.textViewName.getText().toString());
		String fans = user.textViewFans.getText().toString();
		// The fans text is read as a number followed by 位粉丝.
		int n = Integer.parseInt(fans.replace("位粉丝", ""));
		user.buttonAttention.performClick();	// 加关注
		idle();
		String followed = (n + 1) + "位粉丝";
		// Searching again fetches fresh counts from the server.
		waitFor("followed", () -> followed.equals(text(row(search(search, "xiaohong"), 0), R.id.textView1)));
		((SearchFriendListAdapter.ViewHolder) row(users, 0).getTag()).buttonAttention.performClick();	// 取消关注
		idle();
		waitFor("unfollowed", () -> fans.equals(text(row(search(search, "xiaohong"), 0), R.id.textView1)));
		// a like whose reply comes after the screen closed (slow network) is dropped
		ActivityController<SearchWeiBo> closed = Robolectric.buildActivity(SearchWeiBo.class).setup();
		View like = ((SearchWeiBoListAdapter.ViewHolder) row(search(closed.get(), "虾饺"), 0).getTag()).buttonLike;
		Backend.delay = 300;
		like.performClick();
		// The same holds for a like: its late reply comes after destroy and must be dropped.
		closed.pause().stop().destroy();
		settle();
	}

	// J31: share a post's text and photo to Sina: no Weibo app supports it, so the screen says so and goes back
	@Test
	public void shareToSina() {
		login("xiaoming", "123456");
		SearchWeiBo search = searchWeiBo(start());
		ListView posts = search(search, "欢迎使用");
		SearchWeiBoListAdapter adapter = (SearchWeiBoListAdapter) posts.getAdapter();
		SearchWeiBoListAdapter.ViewHolder post = (SearchWeiBoListAdapter.ViewHolder) row(posts, 0).getTag();
		String photo = (String) post.myImageViewsList.get(0).getTag();
		// The photo must be in the cache before sharing, otherwise the intent would carry no image
		// extra.
		waitFor("photo loaded", () -> adapter.imageCache.get(photo) != null);
		post.buttonShare.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// 分享到新浪微博
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals("欢迎使用食客准备！", intent.getStringExtra("text"));
		assertTrue(intent.hasExtra("image"));
		TempShareToSina share = Robolectric.buildActivity(TempShareToSina.class, intent).setup().get();
		// Robolectric has no Weibo app installed, so the share is refused.
		assertEquals("本机新浪官方微博版本不支持分享", ShadowToast.getTextOfLatestToast());
		assertEquals(SearchWeiBo.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		assertTrue(share.isFinishing());
	}

	// ---- helpers ----

	/** The user starts the app: the splash opens the frame (the first start's City prompt is left aside). */
	static FrameActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Starts made while the splash is being set up are cleared, so the wait only sees the
		// start it asked for.
		shadowOf(main).clearNextStartedActivities();
		waitFor("frame", () -> shadowOf(main).peekNextStartedActivity() != null);
		FrameActivity frame = next(main, FrameActivity.class);
		idle();
		// Later getNextStartedActivity calls then see only starts that the test itself triggered.
		shadowOf(frame).clearNextStartedActivities();
		return frame;
	}

	/** The home page's 美食分享 button: the public timeline. */
	static ActivityController<FoodShare> publicTimeline(FrameActivity frame) {
		tab(frame, HomePage.class).get().findViewById(R.id.buttonfoodshare).performClick();
		idle();
		ActivityController<FoodShare> fs = tab(frame, FoodShare.class);
		ListView list = fs.get().findViewById(R.id.listViewWeiBo);
		waitFor("public timeline", () -> rows(list) > 0);
		return fs;
	}

	/** The home page's 个人中心 button (logged in: the user centre tab), once it shows the user's counts. */
	static UserCenter userCentre(FrameActivity frame) {
		tab(frame, HomePage.class).get().findViewById(R.id.buttonpersonalcenter).performClick();
		idle();
		UserCenter centre = tab(frame, UserCenter.class).get();
		// The button stays empty until the user's info has come back.
		waitFor("user info", () -> !text(centre, R.id.buttonFaBiao).isEmpty());
		return centre;
	}

	/** The user centre's first row: 搜索 (88). */
	static SearchWeiBo searchWeiBo(FrameActivity frame) {
		((ListView) userCentre(frame).findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		idle();
		return next(frame, SearchWeiBo.class);
	}

	/** Lets the side menu's slide animation end. */
	static void menuSettled() {
		// The slide is over once the shared frame layout no longer carries an animation.
		waitFor("menu settled", () -> FrameActivity.moveFrameLayout.getAnimation() == null);
	}

	/** Posts a weibo through SendWeiBo as the logged-in user. */
	static void post(String text) {
		SendWeiBo send = Robolectric.buildActivity(SendWeiBo.class).setup().get();
		type(send, R.id.edittext1, text);
		send.findViewById(R.id.buttonBus).performClick();
		waitForToast("发表微博成功！");
		shadowOf(send).clearNextStartedActivities();
	}

	/** Waits for the comment list (count rows), sends a comment and waits for it to come back first. */
	static void sendComment(Comment comment, int count, String text) {
		ListView list = comment.findViewById(R.id.listView1);
		// The exact count makes sure the whole list has loaded. Otherwise the new comment could be
		// counted as an old one.
		waitFor("comments", () -> rows(list) == count);
		type(comment, R.id.editText1, text);
		comment.findViewById(R.id.buttonCommit).performClick();
		waitFor("comment sent", () -> rows(list) == count + 1);
		assertEquals(text, text(row(list, 0), R.id.textViewContent));
		// A sent comment clears the input field.
		assertEquals("", text(comment, R.id.editText1));
	}

	/** Types a keyword and presses the keyboard's search key; returns the result list once it shows rows. */
	static ListView search(SearchWeiBo search, String keyword) {
		ListView list = search.findViewById(R.id.listView1);
		ListAdapter old = list.getAdapter();
		type(search, R.id.editText1, keyword);
		((TextView) search.findViewById(R.id.editText1)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		// Waiting for a new adapter keeps the previous search's rows from being read as this
		// search's result. A search with no rows would time out here.
		waitFor("search " + keyword, () -> list.getAdapter() != null && list.getAdapter() != old && rows(list) > 0);
		return list;
	}

	static void idle() {
		// The condition passes at once, so this only does the work waitFor does before its first
		// check.
		waitFor("idle", () -> true);
	}

	/** A cached picture that a row on screen shows as its user's head, once loaded. */
	static Bitmap shownHead(ListView list, ImageCache cache) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).getTag() instanceof MyWeiBoListAdapter.ViewHolder) {
				Drawable head = ((MyWeiBoListAdapter.ViewHolder) list.getChildAt(i).getTag()).myImageViewUserHead.getDrawable();
				// Only a bitmap the cache holds counts, so a placeholder drawable is never taken
				// as a loaded head.
				if (head instanceof BitmapDrawable && cache.containsValue(((BitmapDrawable) head).getBitmap()))
					return ((BitmapDrawable) head).getBitmap();
			}
		return null;
	}

	static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A header or footer wrapper, such as a loading row, is left out of the count.
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		return a == null ? 0 : a.getCount();
	}

	/** The row view the list shows at a position. */
	static View row(ListView list, int position) {
		// This builds a fresh row view with no view to reuse, rather than taking the child on
		// screen. A holder taken earlier can go stale, which is why the waits fetch the row again.
		return list.getAdapter().getView(position, null, list);
	}

	static int indexOf(ListView list, String content) {
		for (int i = 0; i < rows(list); i++)
			if (content.equals(text(row(list, i), R.id.textViewContent)))
				return i;
		return -1;
	}

	/** The timeline row showing the given post. */
	static FoodShareListAdapter.ViewHolder weibo(ListView list, String content) {
		int i = indexOf(list, content);
		// A missing post fails here with its text, rather than with an index of -1.
		assertTrue("no row " + content, i >= 0);
		return (FoodShareListAdapter.ViewHolder) row(list, i).getTag();
	}
}
