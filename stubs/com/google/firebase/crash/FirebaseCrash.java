/* Stand-in for Firebase Crash reporting (the Firebase service is not here): writes to the Android log. */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
	private static final String TAG = "FirebaseCrash";

	public static void log(String message) {
		Log.i(TAG, message);
	}

	public static void report(Throwable throwable) {
		Log.e(TAG, "report", throwable);
	}
}
