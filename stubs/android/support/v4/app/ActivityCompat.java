/*
 * Stand-in for the Android support library's ActivityCompat (not served by any registry here):
 * only the call the app makes, passed on to the platform.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
	/**
	 * This always calls the API 23 platform method, while the support library falls back below API
	 * 23.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
