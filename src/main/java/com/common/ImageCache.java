package com.common;

import java.util.HashMap;

import android.graphics.Bitmap;

/**
 * 图片缓存（url -> Bitmap）
 */
public class ImageCache extends HashMap<String, Bitmap> {

	// 是否已缓存（已回收的不算）
	public boolean isCached(String url) {
		Bitmap bitmap = get(url);
		return bitmap != null && !bitmap.isRecycled();
	}
}
