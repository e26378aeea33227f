/*
 * Provides shared helpers: background HTTP requests whose response text is posted to a Handler,
 * filling public fields from JSON by reflection, image download, and file storage in a dot-named
 * folder on external storage. Each network helper starts a new thread, so callers get results only
 * as a Handler message carrying their what code. request sends a message only on HTTP 200, so
 * other status codes and exceptions produce no message. The file helpers all build paths from
 * getPrinoRelSDPath.
 */
package com.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

/**
 * 公共方法：网络请求、JSON解析、图片存取
 */
public class GlobalUtils {

	private static final String tag = "GlobalUtils";

	/**
	 * GET请求，返回内容以Message(what, String)发给handler
	 */
	public static void GetJSONDate(final Handler handler, final int what, final String url) {
		// Each call starts its own thread; the result reaches the caller on the handler's Looper
		// thread.
		new Thread() {
			@Override
			public void run() {
				request(handler, what, url, null);
			}
		}.start();
	}

	/**
	 * POST请求，参数在url中
	 */
	public static void GetJSONDatePost(final Handler handler, final int what, final String url) {
		new Thread() {
			@Override
			public void run() {
				// An empty body rather than null is what makes request use POST; the parameters
				// stay in the URL, and zero bytes are written.
				request(handler, what, url, "");
			}
		}.start();
	}

	/**
	 * 表单POST请求，内容为 key + 编码后的value（如 "content=" + 内容）
	 */
	public static void GetJSONDatePostData(final Handler handler, final int what, final String url,
			final String key, final String value) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Only value is encoded, so key must already end in "=": key "content=" with
					// value "a b" sends "content=a+b". A null value makes encode throw; the catch
					// stops it and no message is sent.
					request(handler, what, url, key + URLEncoder.encode(value, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// body为null时GET，否则POST
	private static void request(Handler handler, int what, String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A null body means GET; any non-null body, even an empty one, means POST.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			// Any status other than 200 sends nothing, so a caller waiting on what gets no reply.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String result = new String(readStream(conn.getInputStream()), "UTF-8");
				// 地址和回复里有密码、令牌，只记下路径
				Log.i(tag, "地址：" + url.replaceAll("\\?.*", ""));
				// The message obj is the whole response body as a String, always decoded as UTF-8
				// whatever the server declares.
				handler.sendMessage(handler.obtainMessage(what, result));
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static byte[] readStream(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Reads in 1 KB chunks until read returns -1 at end of stream.
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		return out.toByteArray();
	}

	/**
	 * 把JSON对象按字段名填入target的public字段
	 */
	public static void convertSingleObject(Object target, String json) {
		try {
			fillObject(target, new JSONObject(json));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void fillObject(Object target, JSONObject jo) {
		// getFields returns public fields only, including inherited ones. isNull is also true for
		// a missing key, so absent and JSON-null keys leave the field's current value.
		for (Field field : target.getClass().getFields()) {
			String name = field.getName();
			if (jo.isNull(name))
				continue;
			try {
				field.set(target, getValue(field.getType(), jo.get(name)));
			} catch (Exception e) {
				// A field that fails to convert is logged and skipped, so one bad value does not
				// stop the rest from filling.
				Log.e(tag, "字段解析失败：" + name);
			}
		}
	}

	// 按声明的类型转换JSON值（数字可为字符串，对象和数组递归）
	private static Object getValue(Class<?> type, Object v) throws Exception {
		// A String field takes any JSON value's text, so the number 5 becomes "5".
		if (type == String.class)
			return v.toString();
		if (type.isArray()) {
			JSONArray ja = (JSONArray) v;
			// JSON-null elements are skipped and keep the component type's default: null, 0 or
			// false.
			Object array = Array.newInstance(type.getComponentType(), ja.length());
			for (int i = 0; i < ja.length(); i++) {
				if (!ja.isNull(i))
					Array.set(array, i, getValue(type.getComponentType(), ja.get(i)));
			}
			return array;
		}
		if (type == boolean.class)
			return "true".equals(v.toString()) || "1".equals(v.toString());
		if (type.isPrimitive()) {
			String s = v.toString();
			// Numbers pass through double: "12.7" into an int field gives 12, an empty string
			// gives 0, and longs above 2^53 can lose precision.
			double d = s.length() == 0 ? 0 : Double.parseDouble(s);
			if (type == int.class)
				return (int) d;
			if (type == long.class)
				return (long) d;
			return d;
		}
		// Any other type is treated as a nested object. It needs an accessible no-argument
		// constructor and v must be a JSONObject; otherwise the exception makes fillObject skip
		// the field.
		Object obj = type.getDeclaredConstructor().newInstance();
		fillObject(obj, (JSONObject) v);
		return obj;
	}

	/**
	 * 下载图片，以Message(what, Bitmap)发给handler
	 */
	public static void loadBitmapFromUrl(final String url, final Handler handler, final int what) {
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					// decodeStream returns null for data it cannot decode, so a null bitmap can
					// arrive on the success path too.
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					handler.sendMessage(handler.obtainMessage(what, bitmap));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, null));	//图片可为空，页面用默认图
				}
			}
		}.start();
	}

	/**
	 * 在SD卡上创建目录（dir如 "/.PrinoRel"）
	 */
	public static void createSDCardDir(String dir) {
		// dir is added to the storage path directly, so it must start with "/".
		File file = new File(Environment.getExternalStorageDirectory().getPath() + dir);
		if (!file.exists())
			file.mkdirs();
	}

	/**
	 * 程序的SD卡目录，以"/"结尾
	 */
	public static String getPrinoRelSDPath() {
		// Creates the directory on every call if it is missing, so callers can add file names
		// right after the trailing "/".
		String path = Environment.getExternalStorageDirectory().getPath() + "/.PrinoRel/";
		File file = new File(path);
		if (!file.exists())
			file.mkdirs();
		return path;
	}

	/**
	 * 保存图片为 <目录>name.jpg
	 */
	public static void saveBitmap(Bitmap bitmap, String name, int quality) {
		// ".jpg" is always added to name; quality is the JPEG setting from 0 to 100.
		try (FileOutputStream fos = new FileOutputStream(getPrinoRelSDPath() + name + ".jpg")) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取保存的图片，没有时返回null
	 */
	public static Bitmap getBitmap(String name) {
		File file = new File(getPrinoRelSDPath() + name + ".jpg");
		if (!file.exists())
			return null;
		// decodeFile returns null if the file is not a decodable image.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * 保存数据到 <目录>name，返回文件路径，失败返回null
	 */
	public static String saveData(byte[] data, String name, boolean bAppend) {
		// bAppend true adds data to the end of an existing file; false replaces its contents.
		String path = getPrinoRelSDPath() + name;
		try (FileOutputStream fos = new FileOutputStream(path, bAppend)) {	// 写失败时也关闭
			fos.write(data);
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void deleteData(String name) {
		// delete's result is ignored, so deleting a missing file is simply a no-op.
		new File(getPrinoRelSDPath() + name).delete();
	}

	/**
	 * 读取图片的旋转角度（EXIF）
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Values other than the three plain rotations, mirrored ones included, fall through to
			// 0, as do read errors.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				return 90;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				return 180;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				return 270;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 清除缓存的图片
	 */
	public static void DeleteAllPic() {
		// listFiles returns null when the directory cannot be listed. Every file in it is deleted,
		// including data written by saveData, but File.delete does not remove subfolders that are
		// not empty.
		File[] files = new File(getPrinoRelSDPath()).listFiles();
		if (files == null)
			return;
		for (File file : files) {
			file.delete();
		}
	}
}
