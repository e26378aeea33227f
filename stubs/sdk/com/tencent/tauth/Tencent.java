// Stand-in for the Tencent QQ open SDK Tencent: no QQ on this phone, so there is no session and login reports cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public String getOpenId() {
		return null;
	}

	/**
	 * Cancels at once; the SDK answers after its login page.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
	}

	public void reAuth(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
	}

	public void logout(Context context) {
	}

	// 没有登录，接口请求都失败
	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			IRequestListener listener, Object state) {
		listener.onUnknowException(new Exception("not logged in"), state);
	}
}
