// Stand-in for the Facebook SDK: the share dialog. Showing records the content, readable with
// getLastShown().
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	private static ShareLinkContent lastShown;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<?> contentType) {
		return true;
	}

	public void show(ShareLinkContent content) {
		synchronized (ShareDialog.class) {
			lastShown = content;
		}
	}

	/** The content of the last show() call, or null if nothing was shown. */
	public static synchronized ShareLinkContent getLastShown() {
		return lastShown;
	}
}
