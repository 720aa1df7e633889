package com.calreto.pool2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hears RegistrationIntentService's broadcasts and keeps the push token of registrationComplete.
 */
public class SendRegistrationBroadcast extends BroadcastReceiver {
	/**
	 * Held only by this receiver instance; other actions are only logged.
	 */
	private String mToken;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("pool2017", "Registration: " + intent.getAction());
		if ("registrationComplete".equals(intent.getAction())) {
			mToken = intent.getStringExtra("token");
		}
	}

	/**
	 * The push token, "" while there is none.
	 */
	public String getToken() {
		return mToken == null ? "" : mToken;
	}
}
