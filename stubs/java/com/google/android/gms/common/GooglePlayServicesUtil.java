// Stand-in for Google Play services (the real library is not available from the package registry).
// The maps stand-in is compiled with the app, so the services are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	/** ConnectionResult.SUCCESS */
	static final int SUCCESS = 0;

	public static int isGooglePlayServicesAvailable(Context context) {
		return SUCCESS;
	}

	/** Null for SUCCESS, as in the library; otherwise a dialog naming the error code. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (errorCode == SUCCESS) {
			return null;
		}
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play-Dienste sind nicht verfügbar (Fehler " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
