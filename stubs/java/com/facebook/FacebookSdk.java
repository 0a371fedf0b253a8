// Stand-in for the Facebook SDK: initialization only keeps the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context applicationContext;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Whether sdkInitialize has been called. */
	public static synchronized boolean isInitialized() {
		return applicationContext != null;
	}
}
