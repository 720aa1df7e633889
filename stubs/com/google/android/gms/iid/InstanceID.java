/*
 * Stand-in for Google Play services' InstanceID (the push server is not here): the token is an
 * opaque random value made once per install and kept in the app's preferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private final SharedPreferences mPrefs;

	private InstanceID(Context context) {
		mPrefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String key = "token|" + authorizedEntity + "|" + scope;
		String token = mPrefs.getString(key, null);
		// Made locally and never throws; Google's getToken asks a server.
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			mPrefs.edit().putString(key, token).commit();
		}
		return token;
	}
}
