/*
 * Keeps app-wide mutable state in static fields and builds every server request URL. Each builder
 * starts from BASE_URL through url(mod, act, op) and adds parameters URL-encoded with enc;
 * signed-in calls also add both token parts through token. The login and registration URLs are
 * switched to https by secure before their parameters are added. Passwords never appear in any
 * URL. The last builder targets the public Weibo API instead of this server.
 */
package com.common;

import java.net.URLEncoder;

import android.graphics.Bitmap;

import com.sydalor.LoginUserInfo;

/**
 * 全局参数与服务器接口地址
 */
public class GlobalParams {

	public static final String HOST = "http://api.prinorel.example";
	/**
	 * Already ends in a query, so each builder adds its parameters starting with "&".
	 */
	public static final String BASE_URL = HOST + "/index.php?app=api";

	/**
	 * These statics last as long as the process and are shared by every screen, with no locking.
	 */
	public static LoginUserInfo loginUserInfo = null;
	/**
	 * Starts empty; enc sends it as an empty parameter value.
	 */
	public static String clientID = "";
	public static int g_ScreenWidth = 0;
	public static int g_ScreenHeight = 0;
	public static double g_Latitude = 0;
	public static double g_Longtitude = 0;
	public static long lTimeMill = 0;
	public static Bitmap bmp1, bmp2, bmp3, bmp4, bmp5, bmp6;	//首页图片
	public static boolean bOfficalWeiBo = false;	//官方微博
	public static boolean bSendWeiBo = false;		//已发送微博，需刷新
	public static int nCommentNum = 0;				//当前微博评论数

	/**
	 * Encodes with UTF-8 for a query string and treats null as empty: "a b&c" becomes "a+b%26c".
	 * The catch returns an empty string, but UTF-8 is always supported on the platform.
	 */
	private static String enc(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * url("coupon", "data", null) gives BASE_URL + "&mod=coupon&act=data" with no op. mod, act and
	 * op are added unencoded, so they must already be query-safe.
	 */
	private static String url(String mod, String act, String op) {
		return BASE_URL + "&mod=" + mod + "&act=" + act + (op == null ? "" : "&op=" + op);
	}

	// 带密码的请求走https
	private static String secure(String url) {
		// Anchored at the start, so only the scheme changes; a URL that is already https passes
		// through unchanged.
		return url.replaceFirst("^http:", "https:");
	}

	/**
	 * Both token parameters are always present; token(null, "s") gives
	 * "&oauth_token=&oauth_token_secret=s".
	 */
	private static String token(String oauth_token, String oauth_token_secret) {
		return "&oauth_token=" + enc(oauth_token) + "&oauth_token_secret=" + enc(oauth_token_secret);
	}

	// 初始化数据（城市列表、客户端ID）
	public static String getInitDataURL(boolean bSaveClientID) {
		// When bSaveClientID is true, the static clientID is sent; when false, no clientid
		// parameter is added at all.
		return url("function", "data", "init") + (bSaveClientID ? "&clientid=" + enc(clientID) : "");
	}

	/**
	 * The clientID parameter hides the static field, so the caller's value is sent, not the stored
	 * one.
	 */
	public static String getHomePageDataURL(String clientID, String imgStr) {
		return url("function", "data", "homepage") + "&clientid=" + enc(clientID) + "&img=" + enc(imgStr);
	}

	public static String getLocationURL(String clientID, String cityId) {
		return url("function", "result", "setlocation") + "&clientid=" + enc(clientID) + "&cityid=" + enc(cityId);
	}

	public static String getDinersReadyRecommendURL(String clientID) {
		return url("content", "data", "recommend") + "&clientid=" + enc(clientID);
	}

	public static String getDinersReadyDataURL(String page, String categoryId, String menuId, String clientID) {
		return url("content", "data", "list") + "&page=" + enc(page) + "&categoryid=" + enc(categoryId)
				+ "&menuid=" + enc(menuId) + "&clientid=" + enc(clientID);
	}

	public static String getDinersReadyContentURL(String contentid, String clientID) {
		return url("content", "data", "content") + "&contentid=" + enc(contentid) + "&clientid=" + enc(clientID);
	}

	// 商家
	public static String getDinersReadyBusURL(String busid) {
		// Reading business info needs no token.
		return url("business", "data", "info") + "&busid=" + enc(busid);
	}

	public static String getSaveBusURL(String busid, String oauth_token, String oauth_token_secret) {
		return url("business", "result", "save") + "&busid=" + enc(busid) + token(oauth_token, oauth_token_secret);
	}

	public static String getMyBusURL(String oauth_token, String oauth_token_secret) {
		return url("business", "data", "mybus") + token(oauth_token, oauth_token_secret);
	}

	public static String getDeleteBusURL(String businessid, String oauth_token, String oauth_token_secret) {
		return url("business", "result", "delete") + "&busid=" + enc(businessid) + token(oauth_token, oauth_token_secret);
	}

	/**
	 * Coordinates and range are added with Java's string conversion, not enc, so 116.4 shows as is
	 * and a tiny double would show in exponent form such as 1.0E-4.
	 */
	public static String getSearchURL(String clientID, double longitude, double latitude, int range) {
		return url("business", "data", "search") + "&clientid=" + enc(clientID) + "&longitude=" + longitude
				+ "&latitude=" + latitude + "&range=" + range;
	}

	// 优惠券
	public static String getAssignBusCoupon(String busid) {
		// op is null, so this URL has no "&op=" part.
		return url("coupon", "data", null) + "&busid=" + enc(busid);
	}

	public static String getCouponURL(String couponId, String oauth_token, String oauth_token_secret) {
		return url("coupon", "result", "getcoupon") + "&couponid=" + enc(couponId) + token(oauth_token, oauth_token_secret);
	}

	public static String getMyCouponsURL(String oauth_token, String oauth_token_secret) {
		return url("coupon", "data", "mycoupons") + token(oauth_token, oauth_token_secret);
	}

	public static String getDeleteCouponURL(String pwd_id, String oauth_token, String oauth_token_secret) {
		return url("coupon", "result", "delete") + "&pwd_id=" + enc(pwd_id) + token(oauth_token, oauth_token_secret);
	}

	public static String getBusAllCouponURL(String oauth_token, String oauth_token_secret) {
		return url("coupon", "data", "buscoupons") + token(oauth_token, oauth_token_secret);
	}

	public static String getSearchBusCouponURL(String keyword, String oauth_token, String oauth_token_secret) {
		// Uses the same endpoint as getBusAllCouponURL and differs only by the keyword parameter.
		return url("coupon", "data", "buscoupons") + "&keyword=" + enc(keyword) + token(oauth_token, oauth_token_secret);
	}

	public static String getCheckCouponURL(String pwd_id, String oauth_token, String oauth_token_secret) {
		return url("coupon", "result", "check") + "&pwd_id=" + enc(pwd_id) + token(oauth_token, oauth_token_secret);
	}

	// 用户（密码不在地址里，POST时放在内容里："passwd=" + 密码）
	public static String getLoginURL(String uname) {
		// Send this URL through GlobalUtils.GetJSONDatePostData with the key "passwd=" so the
		// password goes in the body of the https request.
		return secure(url("user", "result", "login")) + "&uname=" + enc(uname);
	}

	public static String getRegistURL(String uname, String email) {
		return secure(url("user", "result", "regist")) + "&uname=" + enc(uname) + "&email=" + enc(email);
	}

	/**
	 * Logout goes over plain http and sends only uid, with no token.
	 */
	public static String getLoginOutURL(String uid) {
		return url("user", "result", "logout") + "&uid=" + enc(uid);
	}

	public static String getUserInfoURL(String uid) {
		return url("user", "data", "userinfo") + "&uid=" + enc(uid);
	}

	public static String getUpLoadUserHeadURL(String uid, String oauth_token, String oauth_token_secret) {
		return url("user", "result", "uploadhead") + "&uid=" + enc(uid) + token(oauth_token, oauth_token_secret);
	}

	public static String getOtherUserInfoURL(String userid, String oauth_token, String oauth_token_secret) {
		// userid is sent under the parameter name uid.
		return url("user", "data", "otheruser") + "&uid=" + enc(userid) + token(oauth_token, oauth_token_secret);
	}

	// type: 1关注 2粉丝 3互相关注
	public static String getAttentionURL(String type, String uid, String oauth_token, String oauth_token_secret) {
		// type is passed as a string and encoded like the other values, so "1" goes out as "1".
		return url("user", "data", "attention") + "&type=" + enc(type) + "&uid=" + enc(uid) + token(oauth_token, oauth_token_secret);
	}

	// type: 1关注 2取消关注
	public static String getSetAttentionURL(String type, String uid, String oauth_token, String oauth_token_secret) {
		return url("user", "result", "setattention") + "&type=" + enc(type) + "&uid=" + enc(uid) + token(oauth_token, oauth_token_secret);
	}

	// 通知
	public static String getNewMsgURL(String oauth_token, String oauth_token_secret) {
		// Returns the new-notice count request; the notice list itself is fetched by
		// getNoticeMsgURL with a type.
		return url("notice", "data", "newcount") + token(oauth_token, oauth_token_secret);
	}

	public static String getNoticeMsgURL(String type, String oauth_token, String oauth_token_secret) {
		return url("notice", "data", "list") + "&type=" + enc(type) + token(oauth_token, oauth_token_secret);
	}

	public static String getMailURL(String oauth_token, String oauth_token_secret) {
		return url("notice", "result", "sendmail") + token(oauth_token, oauth_token_secret);
	}

	// 签到
	public static String getSignInfoURL(String oauth_token, String oauth_token_secret) {
		return url("sign", "data", "info") + token(oauth_token, oauth_token_secret);
	}

	public static String getSignURL(String oauth_token, String oauth_token_secret) {
		// getSignInfoURL reads the sign-in state, while this URL records the sign-in.
		return url("sign", "result", "sign") + token(oauth_token, oauth_token_secret);
	}

	// 微博
	public static String getOfficalURL(String clientID) {
		// The official timeline needs only clientid, so it works without signing in.
		return url("weibo", "result", "getofficaltimeline") + "&clientid=" + enc(clientID);
	}

	public static String getMyWeiBoURL(String oauth_token, String oauth_token_secret) {
		return url("weibo", "result", "getmytimeline") + token(oauth_token, oauth_token_secret);
	}

	public static String getLikeURL(String weiboId, String oauth_token, String oauth_token_secret) {
		return url("weibo", "result", "like") + "&weiboid=" + enc(weiboId) + token(oauth_token, oauth_token_secret);
	}

	public static String getDelWeiboURL(String weiboId, String oauth_token, String oauth_token_secret) {
		return url("weibo", "result", "delete") + "&weiboid=" + enc(weiboId) + token(oauth_token, oauth_token_secret);
	}

	public static String getSendWeiBoURL(String oauth_token, String oauth_token_secret) {
		return url("weibo", "result", "send") + token(oauth_token, oauth_token_secret);
	}

	// bBus: true商家点评 false微博评论
	public static String getCommentURL(String id, boolean bBus) {
		// bBus picks the module: getCommentURL("7", true) gives
		// "&mod=business&act=data&op=comments&id=7", and false swaps in "weibo".
		return url(bBus ? "business" : "weibo", "data", "comments") + "&id=" + enc(id);
	}

	public static String getSendCommentURL(String id, String oauth_token, String oauth_token_secret, boolean bBus) {
		// The same bBus switch as getCommentURL, with the token added because sending a comment
		// needs a signed-in user.
		return url(bBus ? "business" : "weibo", "result", "sendcomment") + "&id=" + enc(id) + token(oauth_token, oauth_token_secret);
	}

	// type: 1微博 2用户
	public static String getSearchWeiBoURL(String type, String keyword, String oauth_token, String oauth_token_secret) {
		// type and keyword are both encoded, so a keyword with spaces or "&" cannot split the
		// query.
		return url("weibo", "data", "search") + "&type=" + enc(type) + "&keyword=" + enc(keyword) + token(oauth_token, oauth_token_secret);
	}

	// 新浪微博注销
	public static String getSinaLoginOutURL(String access_token) {
		// Skips BASE_URL and secure; only the access token is encoded onto a fixed https endpoint.
		return "https://api.weibo.com/2/account/end_session.json?access_token=" + enc(access_token);
	}
}
