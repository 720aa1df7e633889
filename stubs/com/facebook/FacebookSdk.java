/* Stand-in for the Facebook SDK (the Facebook service is not here): writes to the Android log. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
	public static synchronized void sdkInitialize(Context context) {
		Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
	}
}
