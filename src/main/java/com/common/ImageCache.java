/*
 * Holds downloaded bitmaps keyed by URL as a plain HashMap, where a recycled bitmap counts as not
 * cached. isShown searches a whole view tree to tell whether any ImageView in it is displaying a
 * given bitmap.
 */
package com.common;

import java.util.HashMap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 图片缓存（url -> Bitmap）
 */
public class ImageCache extends HashMap<String, Bitmap> {

	// 是否已缓存（已回收的不算）
	public boolean isCached(String url) {
		Bitmap bitmap = get(url);
		// A recycled bitmap stays in the map; only this check treats it as missing.
		return bitmap != null && !bitmap.isRecycled();
	}

	// view（如列表）里是否有图片正在显示bm
	public static boolean isShown(View view, Bitmap bm) {
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (isShown(((ViewGroup) view).getChildAt(i), bm))
					return true;
		// The bitmap is compared by identity, so an equal copy of it does not match.
		return view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() == bm;
	}
}
