package com.example.util;

import android.app.ProgressDialog;
import android.content.Context;

/** One loading dialog at a time; showLoading replaces an open one. */
public class ProgressDialogUtil {
	private static ProgressDialog dialog;

	public static void showLoading(Context context) {
		dismiss(context);
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();
	}

	public static void dismiss(Context context) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
