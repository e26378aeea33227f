// Stand-in for the old Sina Weibo SDK Weibo: no account on this phone, so authorising reports cancel.
package com.weibo.sdk.android;

import android.content.Context;

public class Weibo {

	public static Weibo getInstance(String appKey, String redirectUrl, String scope) {
		return new Weibo();
	}

	public void anthorize(Context context, WeiboAuthListener listener) {
		listener.onCancel();
	}
}
