// Stand-in for Google Play services (the real library is not available from the package registry).
// The maps stand-in is compiled with the app, so the services are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	/** ConnectionResult.SUCCESS */
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}

	/** Asked only for an error code, which the stand-in never gives. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play-Dienste sind nicht verfügbar (Fehler " + errorCode + ").").create();
	}
}
