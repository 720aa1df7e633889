/*
 * Stand-in for Firebase Analytics (the Firebase service is not here): each event or user property
 * is written, with its bundle, to the Android log under the tag FirebaseAnalytics.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics mInstance;

	public static class Event {
		public static final String JOIN_GROUP = "join_group";
		public static final String LOGIN = "login";
		public static final String TUTORIAL_COMPLETE = "tutorial_complete";
		public static final String LEVEL_UP = "level_up";
		public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
	}

	public static class Param {
		public static final String VALUE = "value";
		public static final String LEVEL = "level";
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FirebaseAnalytics();
		}
		return mInstance;
	}

	/**
	 * No name checks here; Firebase drops invalid or reserved event names.
	 */
	public void logEvent(String name, Bundle params) {
		Log.i(TAG, "logEvent " + name + " " + params);
	}

	public void setUserProperty(String name, String value) {
		Log.i(TAG, "setUserProperty " + name + " " + value);
	}
}
