/*
 * Fetches the push registration token on a worker thread and reports progress to MainActivity
 * through local broadcasts: "registrationGenerating" first, then "registrationComplete" carrying
 * the token.
 */
package com.calreto.pool2017;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.crash.FirebaseCrash;

/**
 * This {@code IntentService} does the actual handling of the device token
 * management.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationGenerating"));

		InstanceID instanceID = InstanceID.getInstance(this);
		String token = null;

		try {
			// Locking on the shared TAG string keeps token requests from running at the same time.
			synchronized (TAG) {
				token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
						GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			}
		} catch (Exception e) {
			FirebaseCrash.log("RegistrationIntentService : onHandleIntent");
			FirebaseCrash.report(e);
		}

		// pass along this data
		Intent registrationComplete = new Intent("registrationComplete");
		// On any failure the token extra is null, yet the completion broadcast is still sent, so
		// listeners learn the attempt ended.
		registrationComplete.putExtra("token", token);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}
}
