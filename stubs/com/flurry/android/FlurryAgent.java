/* Stand-in for the Flurry analytics SDK (the Flurry service is not here): writes to the Android log. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	public static void onStartSession(Context context) {
		Log.i("FlurryAgent", "onStartSession " + context);
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "onEndSession " + context);
	}
}
