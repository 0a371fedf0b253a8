// Stand-in for Google Play services: answers a set availability status (SUCCESS unless a test
// sets another) and builds a plain error dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	private static int availability = ConnectionResult.SUCCESS;

	private GooglePlayServicesUtil() {
	}

	/** Sets the status isGooglePlayServicesAvailable answers, e.g. ConnectionResult.SERVICE_MISSING. */
	public static synchronized void setAvailability(int status) {
		availability = status;
	}

	public static synchronized int isGooglePlayServicesAvailable(Context context) {
		return availability;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode != ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services are missing on this device (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
