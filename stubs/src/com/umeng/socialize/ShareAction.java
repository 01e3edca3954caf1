// Stand-in for the share SDK's share dialog (not served by any registry); nothing is sent anywhere.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
	private UMShareListener[] listeners = new UMShareListener[0];

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
		return this;
	}

	public ShareAction setListenerList(UMShareListener... listeners) {
		this.listeners = listeners;
		return this;
	}

	/**
	 * Drops its argument, unlike the share SDK, which puts the text in what gets shared;
	 * withTitle, withTargetUrl and withMedia here ignore theirs too.
	 */
	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	/** Lists the platforms; picking one reports it to the listeners. */
	public void open() {
		String[] names = new String[platforms.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms[i].toString();
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (UMShareListener l : listeners) {
							l.onResult(platforms[which]);
						}
					}
				}).show();
	}
}
