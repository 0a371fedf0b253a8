// Stand-in for Google Cloud Messaging: registration returns an id made from the sender ids and
// the app's package name ("gcm-<ids joined by ,>-<package>").
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new GoogleCloudMessaging(app != null ? app : context);
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("No sender ids given");
		}
		StringBuilder id = new StringBuilder("gcm-");
		for (int i = 0; i < senderIds.length; i++) {
			if (i > 0) {
				id.append(',');
			}
			id.append(senderIds[i]);
		}
		id.append('-').append(context.getPackageName());
		return id.toString();
	}
}
