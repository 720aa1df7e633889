/* Stand-in for the AdWords conversion tracking SDK (the ad service is not here): writes to the Android log. */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class AdWordsConversionReporter {
	private static final String TAG = "AdWordsConversion";

	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean isRepeatable) {
		Log.i(TAG, "report " + conversionId + " " + label + " " + value + " " + isRepeatable);
	}

	public static boolean registerReferrer(Context context, Uri uri) {
		Log.i(TAG, "registerReferrer " + uri);
		return uri != null;
	}
}
