/*
 * Static pass-throughs that start and end a FlurryAgent analytics session for the given activity.
 */
package com.calreto.util;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

public class AMGFlurryAgent {
	public static void onStartSession(Activity activity) {
		FlurryAgent.onStartSession(activity);
	}

	public static void onEndSession(Activity activity) {
		FlurryAgent.onEndSession(activity);
	}
}
