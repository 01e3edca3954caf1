/*
 * initDatas builds a CustomDialog with a title, a message and two buttons, and shows it at once;
 * both buttons dismiss the dialog first, and only the positive one goes on to open downloadUrl.
 */
package com.example.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.example.view.CustomDialog;

/** Update prompt: confirming opens the download URL. */
public class UpData {
	private Activity activity;
	private String downloadUrl;

	public UpData(Activity activity, String downloadUrl) {
		this.activity = activity;
		this.downloadUrl = downloadUrl;
	}

	public void initDatas() {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("发现新版本");
		builder.setMessage("有新版本可以下载，是否现在更新？", false);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Opening the URI with ACTION_VIEW leaves the choice of the app that shows it to
				// the system.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
