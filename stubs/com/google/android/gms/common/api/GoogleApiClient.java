/*
 * Stand-in for Google Play services' GoogleApiClient (Play services is not here): connecting
 * succeeds when the device holds a Google account, and otherwise fails with a resolution that asks
 * the user to choose (or add) one.
 */
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		/**
		 * This stub never calls onConnectionSuspended; Play services calls it when its service
		 * connection drops.
		 */
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/**
	 * APIs and scopes are accepted but not checked: every connection grants them all.
	 */
	public static final class Builder {
		private final Context mContext;
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private static final String ACCOUNT_TYPE = "com.google";

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private volatile boolean mConnected = false;
	private volatile boolean mConnecting = false;

	private GoogleApiClient(Builder builder) {
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
		mFailedListener = builder.mFailedListener;
	}

	/**
	 * Does nothing while connected or connecting; the outcome reaches the callbacks on the main
	 * thread, unless disconnect() comes first.
	 */
	public synchronized void connect() {
		if (mConnected || mConnecting) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			public void run() {
				finishConnect();
			}
		});
	}

	private void finishConnect() {
		synchronized (this) {
			if (!mConnecting) {
				return;
			}
			mConnecting = false;
			mConnected = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE).length > 0;
		}

		if (mConnected) {
			mCallbacks.onConnected(null);
		}
		else {
			Intent choose = AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE }, null, null, null, null);
			PendingIntent resolution = PendingIntent.getActivity(mContext, 0, choose, PendingIntent.FLAG_IMMUTABLE);
			mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
		}
	}

	public synchronized void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return mConnected;
	}
}
