/*
 * Builds a loading dialog from the loading_dialog layout, with a spinning image and a message. The
 * dialog can be cancelled with the back key, and the caller shows and dismisses it.
 */
package com.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorel.R;

/**
 * 加载中对话框（调用者自己show/dismiss）
 */
public class LoadingDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		// The layout is inflated with no parent, so the size comes from the MATCH_PARENT params
		// passed to setContentView below rather than from the XML root.
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		// The view found as dialog_view, not the inflated root v, becomes the dialog's content.
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// 旋转动画
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.load_animation));
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(true);// 可用返回键取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
}
