package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app's backend (not to be had): a small HTTP server on port 80 (and HTTPS on 443) of this machine that
 * answers the app's API (index.php?app=api&mod=..&act=..&op=..) whatever the host, with state kept in
 * memory and seeded from stubs/backend/data.json. Images under /img/ are a blank placeholder PNG;
 * uploaded pictures are served as their bytes under /upload/.
 */
public class Backend {

	static final String HOST = "http://api.prinorel.example";
	static final int PAGE = 5;	// 每页条数

	static JSONObject db;	// 种子数据
	static Map<String, List<JSONObject>> t = new HashMap<>();	// 表: cities categories articles businesses coupons pwds users weibo notices
	static Map<String, String[]> tokens = new HashMap<>();	// oauth_token -> {secret, uid}
	static Map<String, String> clients = new HashMap<>();	// clientid -> cityid
	static Map<String, byte[]> uploads = new ConcurrentHashMap<>();	// path -> bytes
	static byte[] placeholder;
	public static Map<String, String> seen = new ConcurrentHashMap<>();	// mod/act/op -> the last such request's address, as it came (emptied at each start)
	public static volatile int delay;	// ms each answer waits, as on a slow network (0 at each start)
	static int seq = 1000;

	interface F {
		Object f(JSONObject x) throws Exception;
	}

	/** Starts the server once per JVM (also across class loaders); each call puts the seed data back. */
	public static synchronized void start() {
		synchronized (System.getProperties()) {
			delay = 0;
			seen.clear();
			try {
				db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
				for (Iterator<String> it = db.keys(); it.hasNext();) {
					String k = it.next();
					if (db.get(k) instanceof JSONArray)
						t.put(k, objs(db.getJSONArray(k)));
				}
				if (System.getProperty("backend.started") != null)
					return;
				BufferedImage im = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 160; x++)
					for (int y = 0; y < 120; y++)
						im.setRGB(x, y, 0xDDDDDD);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(im, "png", png);
				placeholder = png.toByteArray();
				HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.prinorel.example"), 80), 0);
				server.createContext("/", Backend::serve);
				server.setExecutor(Executors.newFixedThreadPool(4, r -> {
					Thread th = new Thread(r, "backend");
					th.setDaemon(true);
					return th;
				}));
				server.start();
				// https on 443 for the app's https addresses (login, register, version check), same answers;
				// the key is made at build time by keytool (pom.xml), and the test JVM trusts it (surefire argLine)
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ks.load(new FileInputStream("target/backend.p12"), "prinorel".toCharArray());
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
				kmf.init(ks, "prinorel".toCharArray());
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.prinorel.example"), 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", Backend::serve);
				https.setExecutor(server.getExecutor());
				https.start();
				System.setProperty("backend.started", "80");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void serve(HttpExchange ex) {
		try {
			Thread.sleep(delay);
			String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
			byte[] body = ex.getRequestBody().readAllBytes(), out;
			int code = 200;
			if (path.startsWith("/img/")) {
				out = placeholder;
				type = "image/png";
			} else if (uploads.containsKey(path)) {
				out = uploads.get(path);
				type = "image/jpeg";
			} else if (path.equals("/index.php")) {
				Map<String, String> p = new HashMap<>();
				Map<String, byte[]> files = new HashMap<>();
				String query = ex.getRequestURI().getRawQuery(), ct = ex.getRequestHeaders().getFirst("Content-Type");
				form(query, p);
				if (ct != null && ct.startsWith("multipart/"))
					multipart(body, ct.replaceAll(".*boundary=\"?([^\";]*).*", "$1"), p, files);
				else
					form(new String(body, StandardCharsets.UTF_8), p);
				String self = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + path + "?" + query;
				out = answer(p, files, self).toString().getBytes(StandardCharsets.UTF_8);
			} else {
				out = "not found".getBytes();
				code = 404;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ex.close();
	}

	static void form(String s, Map<String, String> p) throws Exception {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	static void multipart(byte[] b, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
		for (int i = find(b, d, 0), e; i >= 0 && (e = find(b, d, i + d.length)) >= 0; i = e) {
			int s = i + d.length + 2, h = find(b, "\r\n\r\n".getBytes(), s);
			String head = new String(b, s, h - s, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, h + 4, e - 2);
			Matcher m = name.matcher(head);
			if (!m.find())
				continue;
			if (head.contains("filename="))
				files.put(m.group(1), data);
			else
				p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
		}
	}

	static int find(byte[] b, byte[] d, int from) {
		outer: for (int i = from; i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++)
				if (b[i + j] != d[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static synchronized JSONObject answer(Map<String, String> p, Map<String, byte[]> files, String self) throws Exception {
		String mod = p.get("mod"), op = mod + "/" + p.get("act") + "/" + p.getOrDefault("op", "");
		String content = p.getOrDefault("content", "");
		seen.put(op, self);
		switch (op) {
		case "function/data/init": {
			String id = p.getOrDefault("clientid", "");
			if (id.isEmpty()) {
				id = "c" + (++seq);
				clients.put(id, "");
			}
			return ok("cityList", db.getJSONArray("cities"), "clientInfo", o("clientid", id));
		}
		case "function/data/homepage": {
			JSONObject w = posts(null).get(0), u = user(w.getString("uid"));
			return o("status", "0", "message", "", "moduleInfo", o("weiboInfo", o("username", u.getString("uname"),
					"content", w.getString("content"), "avatar_big", u.getString("head")),
					"module1_title_image", img("module1"), "module2_title_image", img("module2"),
					"module_image_coupon", img("coupon"), "module_image_map", img("map"), "module_image_myweibo", img("myweibo")));
		}
		case "function/result/setlocation":
			if (find("cities", "id", p.get("cityid")) == null)
				return fail("没有该城市");
			clients.put(p.get("clientid"), p.get("cityid"));
			return ok();
		case "function/result/getclientversion":
			return ok("versionInfo", o("version", "1.0", "url", HOST + "/download/prinorel.apk"));
		case "content/data/recommend": {
			JSONArray rec = new JSONArray();
			for (JSONObject a : t.get("articles"))
				if (a.optBoolean("recommend"))
					rec.put(o("title", a.getString("title"), "imageurl", a.getString("imageurl"), "contentid", a.getString("id")));
			return o("status", "0", "message", "", "recommendList", rec, "categoryList", db.getJSONArray("categories"));
		}
		case "content/data/list":
			return paged(o("status", "0", "message", ""), "contentList", where("articles", "menuid", p.get("menuid")), p, self,
					a -> pick(a, "id", "title", "imageurl"));
		case "content/data/content": {
			JSONObject a = find("articles", "id", p.get("contentid"));
			if (a == null)
				return o("status", "1", "message", "没有该内容");
			return o("status", "0", "message", "", "contentInfo", pick(a, "title", "content", "busid", "videoList"));
		}
		case "business/data/info": {
			JSONObject b = find("businesses", "id", p.get("busid"));
			if (b == null)
				return fail("没有该商家");
			JSONObject info = pick(b, "id", "title", "series", "price", "taste", "environment", "service", "address", "call",
					"latitude", "longitude", "wifi", "creditcard", "parking", "videoList", "photoList");
			info.put("couponList", o("data", map(where("coupons", "busid", b.getString("id")),
					c -> pick(c, "id", "title", "score", "expiretime", "imageurl"))));
			return ok("contentInfo", info);
		}
		case "business/data/search": {
			double lat = Double.parseDouble(p.get("latitude")), lon = Double.parseDouble(p.get("longitude"));
			double r = Double.parseDouble(p.getOrDefault("range", "5"));	// 范围 r 公里
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject b : t.get("businesses"))
				if (km(b, lat, lon) <= r)
					l.add(b);
			l.sort(Comparator.comparingDouble(b -> km(b, lat, lon)));
			return ok("dataList", map(l, b -> o("id", b.getString("id"), "username", b.getString("title"), "address", b.getString("address"),
					"latitude", b.getString("latitude"), "longitude", b.getString("longitude"), "imageurl", photo(b))));
		}
		case "business/data/comments":
		case "weibo/data/comments": {
			JSONObject x = find(mod.equals("weibo") ? "weibo" : "businesses", "id", p.get("id"));
			if (x == null)
				return fail("没有该内容");
			List<JSONObject> l = objs(x.optJSONArray("comments"));
			Collections.reverse(l);
			return ok("commentList", map(l, c -> {
				JSONObject u = user(c.getString("uid"));
				return o("id", c.getString("id"), "userid", u.getString("uid"), "username", u.getString("uname"), "userhead", u.getString("head"),
						"content", c.getString("content"), "publishtime", c.getString("time"));
			}));
		}
		case "coupon/data/": {
			List<JSONObject> l = p.containsKey("busid") ? where("coupons", "busid", p.get("busid")) : t.get("coupons");
			return paged(ok(), "dataList", l, p, self, c -> {
				JSONObject b = find("businesses", "id", c.getString("busid")), j = pick(c, "id", "title", "content", "expiretime", "imageurl");
				j.put("score", String.valueOf(c.getInt("score")));
				return j.put("username", b.getString("title")).put("address", b.getString("address")).put("phone", b.getString("call"))
						.put("latitude", b.getString("latitude")).put("longitude", b.getString("longitude"));
			});
		}
		case "user/result/login": {
			JSONObject u = find("users", "uname", p.get("uname"));
			if (u == null || !u.optString("passwd").equals(p.get("passwd")))
				return fail("用户名或密码错误");
			return login(u);
		}
		case "loginex/data/": {	// 第三方登录
			String key = p.get("logintype") + ":" + p.get("openid");
			JSONObject u = find("users", "openid", key);
			if (u == null)
				u = newUser(p.get("nickname"), "").put("openid", key).put("head", p.get("headurl"));
			return login(u);
		}
		case "user/result/regist": {
			String name = p.getOrDefault("uname", "");
			if (name.isEmpty() || p.getOrDefault("passwd", "").isEmpty())
				return fail("请输入用户名和密码");
			if (find("users", "uname", name) != null)
				return fail("该用户名已被注册");
			JSONObject u = newUser(name, p.get("passwd")).put("email", p.get("email"));
			return ok("userInfo", pick(u, "uid", "uname"));
		}
		case "user/result/logout":
			tokens.values().removeIf(v -> v[1].equals(p.get("uid")));
			return ok();
		case "user/data/userinfo": {
			JSONObject u = user(p.get("uid"));
			if (u == null)
				return fail("没有该用户");
			return ok("userInfo", o("userid", u.getString("uid"), "username", u.getString("uname"), "userhead", u.getString("head"),
					"attentionnum", String.valueOf(following(u).size()), "messagenum", String.valueOf(posts(u.getString("uid")).size()),
					"score", String.valueOf(u.getInt("score")), "sex", u.getString("sex"), "business", u.getInt("business")));
		}
		case "weibo/result/getpublictimeline":
			return paged(ok(), "weiboList", posts(null), p, self, Backend::weibo);
		case "weibo/result/getofficaltimeline":
			return paged(ok(), "weiboList", posts(db.getString("official")), p, self, Backend::weibo);
		}

		// 以下需要登录
		String[] tok = tokens.get(p.get("oauth_token"));
		JSONObject me = tok != null && tok[0].equals(p.get("oauth_token_secret")) ? user(tok[1]) : null;
		if (me == null)
			return fail("请先登录");
		String uid = me.getString("uid");
		switch (op) {
		case "user/result/uploadhead":
			if (!files.containsKey("file"))
				return fail("没有图片");
			me.put("head", store(files.get("file")));
			return ok();
		case "user/data/otheruser": {
			JSONObject u = user(p.get("uid"));
			if (u == null)
				return fail("没有该用户");
			JSONObject out = ok("userinfo", o("userid", u.getString("uid"), "username", u.getString("uname"), "userhead", u.getString("head"),
					"attentionnum", following(u).size(), "messagenum", posts(u.getString("uid")).size(), "score", u.getInt("score"),
					"sex", Integer.parseInt(u.getString("sex")), "business", u.getInt("business"), "inattention", yn(me, u)));
			// 下一页地址不带令牌，客户端自己加上
			return paged(out, "weibo", posts(u.getString("uid")), p, self.replaceAll("&oauth_token(_secret)?=[^&]*", ""), Backend::weibo);
		}
		case "user/data/attention": {	// type 1关注 2粉丝 3互相关注
			JSONObject u = user(p.getOrDefault("uid", uid));
			List<JSONObject> l = p.get("type").equals("2") ? fans(u) : following(u);
			if (p.get("type").equals("3"))
				l.retainAll(fans(u));
			return ok("dataList", map(l, x -> o("userid", x.getString("uid"), "username", x.getString("uname"), "avatar_middle", x.getString("head"),
					"sex", x.getString("sex"), "fanscount", String.valueOf(fans(x).size()), "inattention", yn(me, x))));
		}
		case "user/result/setattention": {	// type 1关注 2取消关注
			String to = p.get("uid");
			List<String> f = strs(me, "following");
			if (user(to) == null || to.equals(uid))
				return fail("无法关注该用户");
			if (p.get("type").equals("1")) {
				if (f.contains(to))
					return fail("已经关注过了");
				f.add(to);
				notice(to, 5, me, "粉丝", me.getString("uname") + "关注了你");
			} else if (!f.remove(to))
				return fail("没有关注该用户");
			me.put("following", new JSONArray(f));
			return ok();
		}
		case "notice/data/newcount": {
			int[] n = new int[6];
			for (JSONObject x : where("notices", "uid", uid))
				if (!x.optBoolean("read"))
					n[x.getInt("type")]++;
			return ok("data", o("unread_notify", n[1], "unread_atme", n[2], "unread_comment", n[3], "unread_message", n[4],
					"new_folower_count", n[5], "unread_total", n[1] + n[2] + n[3] + n[4] + n[5]));
		}
		case "notice/data/list": {	// type 1系统通知 2@我的 3评论 4私信 5粉丝
			int type = Integer.parseInt(p.get("type"));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : where("notices", "uid", uid))
				if (x.getInt("type") == type) {
					x.put("read", true);
					l.add(0, x);
				}
			if (type == 5)
				return ok("dataList", map(fans(me), x -> o("userid", x.getString("uid"), "username", x.getString("uname"), "imageurl", x.getString("head"),
						"sex", x.getString("sex"), "fanscount", fans(x).size(), "inattention", yn(me, x))));
			return ok("dataList", map(l, x -> {
				JSONObject f = user(x.getString("from"));
				return o("id", x.getString("id"), "from_id", f.getString("uid"), "from_name", f.getString("uname"), "title", x.getString("title"),
						"content", x.getString("content"), "datatime", x.getString("time"), "imageurl", f.getString("head"));
			}));
		}
		case "notice/result/sendmail":
			if (user(p.get("to_uid")) == null || content.isEmpty())
				return fail("发送失败");
			notice(p.get("to_uid"), 4, me, "私信", content);
			return ok();
		case "sign/data/info":
			return o("status", LocalDate.now().toString().equals(me.optString("lastSign")) ? 1 : 0, "message", "",
					"signInfo", o("totalDay", String.valueOf(me.optInt("totalDay"))));
		case "sign/result/sign":
			if (LocalDate.now().toString().equals(me.optString("lastSign")))
				return o("status", 1, "message", "今天已经签到过了");
			me.put("lastSign", LocalDate.now().toString()).put("totalDay", me.optInt("totalDay") + 1);
			return ok();
		case "business/result/save":
		case "business/result/delete": {
			List<String> favs = strs(me, "favs");
			String busid = p.get("busid");
			if (op.endsWith("save")) {
				if (find("businesses", "id", busid) == null || favs.contains(busid))
					return fail("已经收藏过该商家");
				favs.add(busid);
			} else if (!favs.remove(busid))
				return fail("没有收藏该商家");
			me.put("favs", new JSONArray(favs));
			return ok();
		}
		case "business/data/mybus": {
			List<JSONObject> l = new ArrayList<>();
			for (String id : strs(me, "favs"))
				l.add(find("businesses", "id", id));
			return ok("dataList", map(l, b -> o("businessid", b.getString("id"), "businessname", b.getString("title"),
					"address", b.getString("address"), "imageurl", photo(b))));
		}
		case "coupon/result/getcoupon": {
			JSONObject c = find("coupons", "id", p.get("couponid"));
			if (c == null)
				return fail("没有该优惠券");
			for (JSONObject x : where("pwds", "uid", uid))
				if (x.getString("couponid").equals(c.getString("id")))
					return fail("您已经领取过该优惠券");
			if (me.getInt("score") < c.getInt("score"))
				return fail("积分不足");
			me.put("score", me.getInt("score") - c.getInt("score"));
			t.get("pwds").add(o("pwd_id", String.valueOf(++seq), "couponid", c.getString("id"), "uid", uid,
					"coupon_pwd", String.format("%08d", new Random().nextInt(100000000)), "status", "0"));
			return ok();
		}
		case "coupon/data/mycoupons":
			return ok("dataList", map(where("pwds", "uid", uid), Backend::pwd));
		case "coupon/result/delete": {
			JSONObject x = find("pwds", "pwd_id", p.get("pwd_id"));
			if (x == null || !x.getString("uid").equals(uid))
				return fail("没有该优惠券");
			t.get("pwds").remove(x);
			return ok();
		}
		case "coupon/data/buscoupons": {	// 商家发出的优惠券，可按关键字搜索
			if (me.getInt("business") != 1)
				return fail("您不是商家用户");
			String k = p.getOrDefault("keyword", "");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : t.get("pwds"))
				if (owner(x).equals(uid) && (x.getString("coupon_pwd").contains(k) || coupon(x).getString("title").contains(k)))
					l.add(x);
			return ok("dataList", map(l, Backend::pwd));
		}
		case "coupon/result/check": {
			JSONObject x = find("pwds", "pwd_id", p.get("pwd_id"));
			if (x == null || !owner(x).equals(uid))
				return fail("无效的优惠券");
			if (!x.getString("status").equals("0"))
				return fail("该优惠券已使用");
			x.put("status", "1");
			return ok();
		}
		case "weibo/result/getmytimeline":
			return paged(ok(), "weiboList", posts(uid), p, self, Backend::weibo);
		case "weibo/result/like": {
			JSONObject w = find("weibo", "id", p.get("weiboid"));
			List<String> likes = strs(w, "likes");
			if (w == null || likes.contains(uid))
				return fail("您已赞过");
			likes.add(uid);
			w.put("likes", new JSONArray(likes));
			return ok();
		}
		case "weibo/result/delete": {
			JSONObject w = find("weibo", "id", p.get("weiboid"));
			if (w == null || !w.getString("uid").equals(uid))
				return fail("只能删除自己的微博");
			t.get("weibo").remove(w);
			return ok();
		}
		case "weibo/result/send": {
			if (content.isEmpty())
				return fail("请输入微博内容");
			JSONArray photos = new JSONArray();
			if (files.containsKey("pic"))
				photos.put(o("imageurl", store(files.get("pic"))));
			String id = String.valueOf(++seq);
			t.get("weibo").add(o("id", id, "uid", uid, "content", content, "time", now(), "photoList", photos, "sharenum", "0"));
			for (JSONObject u : t.get("users"))
				if (content.contains("@" + u.getString("uname")))
					notice(u.getString("uid"), 2, me, "@我的", content);
			return ok("data", o("feed_id", Integer.parseInt(id)));
		}
		case "weibo/result/sendcomment":
		case "business/result/sendcomment": {
			JSONObject x = find(mod.equals("weibo") ? "weibo" : "businesses", "id", p.get("id"));
			if (x == null || content.isEmpty())
				return fail("评论失败");
			if (!x.has("comments"))
				x.put("comments", new JSONArray());
			x.getJSONArray("comments").put(o("id", String.valueOf(++seq), "uid", uid, "content", content, "time", now()));
			if (mod.equals("weibo") && !x.getString("uid").equals(uid))
				notice(x.getString("uid"), 3, me, "评论", content);
			return ok();
		}
		case "weibo/data/search": {	// type 1微博 2用户
			String k = p.getOrDefault("keyword", "");
			List<JSONObject> l = new ArrayList<>();
			if ("2".equals(p.get("type"))) {
				for (JSONObject u : t.get("users"))
					if (u.getString("uname").contains(k))
						l.add(u);
				return ok("dataList", map(l, x -> o("userid", x.getString("uid"), "username", x.getString("uname"), "avatar_middle", x.getString("head"),
						"sex", x.getString("sex"), "fanscount", fans(x).size(), "inattention", yn(me, x))));
			}
			for (JSONObject w : posts(null))
				if (w.getString("content").contains(k))
					l.add(w);
			return ok("dataList", map(l, w -> {
				JSONObject j = weibo(w);
				return j.put("repost_count", j.remove("sharenum"));
			}));
		}
		}
		return fail("未知接口 " + op);
	}

	// ---- 数据 ----

	static List<JSONObject> objs(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	static List<String> strs(JSONObject o, String key) throws Exception {
		List<String> l = new ArrayList<>();
		JSONArray a = o == null ? null : o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getString(i));
		return l;
	}

	static List<JSONObject> where(String table, String field, String value) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject x : t.get(table))
			if (x.optString(field).equals(value))
				l.add(x);
		return l;
	}

	static JSONObject find(String table, String field, String value) {
		List<JSONObject> l = where(table, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	static JSONObject user(String uid) {
		return find("users", "uid", uid);
	}

	static JSONObject newUser(String uname, String passwd) throws Exception {
		JSONObject u = o("uid", String.valueOf(++seq), "uname", uname, "passwd", passwd, "sex", "1", "score", 0, "business", 0,
				"head", img("head"), "following", new JSONArray());
		t.get("users").add(u);
		return u;
	}

	static JSONObject login(JSONObject u) throws Exception {
		String tok = UUID.randomUUID().toString().replace("-", ""), sec = UUID.randomUUID().toString().replace("-", "");
		tokens.put(tok, new String[] { sec, u.getString("uid") });
		return ok("userInfo", o("uid", u.getString("uid"), "uname", u.getString("uname"), "oauth_token", tok, "oauth_token_secret", sec));
	}

	static List<JSONObject> following(JSONObject u) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (String id : strs(u, "following"))
			l.add(user(id));
		return l;
	}

	static List<JSONObject> fans(JSONObject u) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject x : t.get("users"))
			if (strs(x, "following").contains(u.getString("uid")))
				l.add(x);
		return l;
	}

	static String yn(JSONObject me, JSONObject u) throws Exception {
		return strs(me, "following").contains(u.getString("uid")) ? "y" : "n";
	}

	static void notice(String to, int type, JSONObject from, String title, String content) throws Exception {
		t.get("notices").add(o("id", String.valueOf(++seq), "uid", to, "type", type, "from", from.getString("uid"),
				"title", title, "content", content, "time", now(), "read", false));
	}

	/** 微博，新的在前；uid 为 null 时为全部 */
	static List<JSONObject> posts(String uid) {
		List<JSONObject> l = uid == null ? new ArrayList<>(t.get("weibo")) : where("weibo", "uid", uid);
		l.sort(Comparator.comparingLong((JSONObject w) -> w.optLong("time")).thenComparingInt(w -> w.optInt("id")).reversed());
		return l;
	}

	static JSONObject weibo(JSONObject w) throws Exception {
		JSONObject u = user(w.getString("uid"));
		JSONArray c = w.optJSONArray("comments");
		return o("id", w.getString("id"), "userid", u.getString("uid"), "username", u.getString("uname"), "content", w.getString("content"),
				"publishtime", w.getString("time"), "sharenum", w.getString("sharenum"), "commentnum", String.valueOf(c == null ? 0 : c.length()),
				"likenum", String.valueOf(strs(w, "likes").size()), "avatar_middle", u.getString("head"), "photoList", w.getJSONArray("photoList"));
	}

	static JSONObject coupon(JSONObject pwd) throws Exception {
		return find("coupons", "id", pwd.getString("couponid"));
	}

	static String owner(JSONObject pwd) throws Exception {
		return find("businesses", "id", coupon(pwd).getString("busid")).optString("owner");
	}

	static JSONObject pwd(JSONObject x) throws Exception {
		JSONObject c = coupon(x);
		return o("id", c.getString("id"), "title", c.getString("title"), "score", String.valueOf(c.getInt("score")),
				"end_time", c.getString("expiretime"), "coupon_thumb", c.getString("imageurl"), "status", x.getString("status"),
				"coupon_pwd", x.getString("coupon_pwd"), "pwd_id", x.getString("pwd_id"));
	}

	static String photo(JSONObject b) throws Exception {
		return b.getJSONArray("photoList").getJSONObject(0).getString("imageurl");
	}

	static double km(JSONObject b, double lat, double lon) {
		double la = Math.toRadians(b.optDouble("latitude")), lb = Math.toRadians(lat);
		double dl = Math.toRadians(b.optDouble("longitude") - lon);
		double a = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dl / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	static String store(byte[] bytes) {
		String path = "/upload/" + (++seq) + ".jpg";
		uploads.put(path, bytes);
		return HOST + path;
	}

	static String img(String name) {
		return HOST + "/img/" + name + ".png";
	}

	static String now() {
		return String.valueOf(Instant.now().getEpochSecond());
	}

	// ---- JSON ----

	static JSONObject o(Object... kv) throws Exception {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	static JSONObject ok(Object... kv) throws Exception {
		return o(kv).put("status", 0).put("message", "");
	}

	static JSONObject fail(String message) throws Exception {
		return o("status", 1, "message", message);
	}

	static JSONObject pick(JSONObject src, String... keys) throws Exception {
		JSONObject j = new JSONObject();
		for (String k : keys)
			j.put(k, src.get(k));
		return j;
	}

	static JSONArray map(List<JSONObject> l, F f) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject x : l)
			a.put(f.f(x));
		return a;
	}

	/** 分页: page 从 1 开始，nextpage 为下一页完整地址，最后一页为 "" */
	static JSONObject paged(JSONObject out, String key, List<JSONObject> all, Map<String, String> p, String self, F f) throws Exception {
		int page = Integer.parseInt(p.getOrDefault("page", "1"));
		int from = Math.min((page - 1) * PAGE, all.size()), to = Math.min(from + PAGE, all.size());
		out.put(key, map(all.subList(from, to), f));
		return out.put("nextpage", to < all.size() ? self.replaceAll("&page=[^&]*", "") + "&page=" + (page + 1) : "");
	}
}
