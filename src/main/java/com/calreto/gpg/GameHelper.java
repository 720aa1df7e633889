/*
 * Runs one Google Play Games sign-in at a time. setup builds the client and must come before any
 * call that uses mClient. Then onStart or beginUserInitiatedSignIn calls connect, and the client's
 * callbacks arrive in onConnected, onConnectionSuspended or onConnectionFailed. A failure that has
 * a resolution starts the resolution activity, and its answer comes back through onActivityResult,
 * which either reconnects or gives up. mResolutionStarted, mExpectingResolution and
 * mConnectionResult are shared by these callbacks, and connect resets them for each new attempt.
 * Successes and failures that are given up on reach the listener through notifyListener, and a
 * failure is also kept for getSignInError.
 */
package com.calreto.gpg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;

/**
 * Signs in to Google Play Games through one GoogleApiClient and reports the outcome to a
 * GameHelperListener. A failure with a resolution is resolved once per sign-in attempt (request
 * code RC_RESOLVE, answered through onActivityResult); any other failure is kept and reported.
 */
public class GameHelper
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Told the outcome of sign-in. onSignInSucceeded runs after onConnected, or when
	 * beginUserInitiatedSignIn finds the client already connected. onSignInFailed runs only from
	 * giveUp.
	 */
	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	/**
	 * The service error code of a failed sign-in and, when it ended in a resolution activity, that
	 * activity's result code (NO_ACTIVITY_RESULT_CODE otherwise).
	 */
	public static class SignInFailureReason {
		/**
		 * Sentinel for "no activity result", distinct from RESULT_OK (-1) and RESULT_CANCELED (0),
		 * so toString can leave the field out.
		 */
		public static final int NO_ACTIVITY_RESULT_CODE = -100;

		private final int mServiceErrorCode;
		private final int mActivityResultCode;

		public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
			mServiceErrorCode = serviceErrorCode;
			mActivityResultCode = activityResultCode;
		}

		/**
		 * Used for failures that never went through a resolution activity, such as those given up
		 * in onConnectionFailed.
		 */
		public SignInFailureReason(int serviceErrorCode) {
			this(serviceErrorCode, NO_ACTIVITY_RESULT_CODE);
		}

		public int getServiceErrorCode() {
			return mServiceErrorCode;
		}

		public int getActivityResultCode() {
			return mActivityResultCode;
		}

		/**
		 * Example: (4, 0) prints "SignInFailureReason(serviceErrorCode:4,activityResultCode:0)",
		 * while (4) alone prints "SignInFailureReason(serviceErrorCode:4)".
		 */
		@Override
		public String toString() {
			return "SignInFailureReason(serviceErrorCode:" + mServiceErrorCode
					+ (mActivityResultCode == NO_ACTIVITY_RESULT_CODE ? ")" : ",activityResultCode:" + mActivityResultCode + ")");
		}
	}

	/**
	 * Bit flags for clientsToUse, and setup tests only CLIENT_SNAPSHOT. So 9 (1|8) adds the Drive
	 * app-folder scope, while 1 gets Games alone, which is always added.
	 */
	public static final int CLIENT_GAMES    = 1;
	public static final int CLIENT_SNAPSHOT = 8;

	/**
	 * Request code of the resolution activity. onActivityResult ignores every other code, so the
	 * host activity must forward its results unchanged.
	 */
	static final int RC_RESOLVE = 9001;

	// Key of the invitation in the connection hint (Multiplayer.EXTRA_INVITATION), kept as a String.
	static final String EXTRA_INVITATION = "invitation";

	// Saved games live in the Drive app folder.
	static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

	static final String TAG = "GameHelper";

	/**
	 * Replaced on each onStart, so resolutions and dialogs use the current activity instance,
	 * while the client stays built on the one that setup saw.
	 */
	private Activity mActivity;
	private final int mRequestedClients;
	private GoogleApiClient mClient = null;
	private GameHelperListener mListener = null;
	private boolean mDebugLog = false;

	// Set once a resolution is started in the current attempt, so a second failure is reported.
	private boolean mResolutionStarted = false;
	// Set while the resolution activity is up, so onStart does not connect over it.
	private boolean mExpectingResolution = false;
	/**
	 * Last failure seen by onConnectionFailed. onActivityResult takes its error code when the user
	 * declines the resolution.
	 */
	private ConnectionResult mConnectionResult = null;
	/**
	 * Set only by giveUp; cleared by onConnected and by each user-initiated attempt.
	 */
	private SignInFailureReason mSignInFailureReason = null;
	/**
	 * Invitation id from the last onConnected hint, or null when the hint had none.
	 */
	private String mInvitationId = null;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}

	/**
	 * Registers this object as both connection callback and failure listener, so every client
	 * event comes back to this class. Games.API and the games scope are always requested.
	 */
	public void setup(GameHelperListener listener) {
		mListener = listener;

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES);
		if ((mRequestedClients & CLIENT_SNAPSHOT) != 0) {
			builder.addScope(SCOPE_APPFOLDER);
		}
		mClient = builder.build();
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	/**
	 * Returns false before setup, while mClient is still null.
	 */
	public boolean isSignedIn() {
		return mClient != null && mClient.isConnected();
	}

	/**
	 * Meant for the activity's onStart, which runs again when the resolution activity returns.
	 * Connecting then would reset mResolutionStarted before onActivityResult has the user's
	 * answer, so it is skipped.
	 */
	public void onStart(Activity activity) {
		mActivity = activity;
		if (mExpectingResolution) {
			debugLog("onStart: waiting for the resolution result, not connecting");
			return;
		}
		connect();
	}

	/**
	 * Clears any kept error. If already connected, it reports success at once without
	 * reconnecting. Otherwise it drops any pending-resolution flag and starts a fresh attempt,
	 * which may use one resolution again.
	 */
	public void beginUserInitiatedSignIn() {
		mSignInFailureReason = null;
		if (mClient.isConnected()) {
			debugLog("beginUserInitiatedSignIn: already signed in");
			notifyListener(true);
			return;
		}
		mExpectingResolution = false;
		connect();
	}

	/**
	 * Resets the per-attempt state first, so each attempt starts at most one resolution and
	 * onActivityResult never reads an older attempt's ConnectionResult.
	 */
	void connect() {
		debugLog("connect");
		mResolutionStarted = false;
		mConnectionResult = null;
		mClient.connect();
	}

	/**
	 * Signs out of Games while the client is still connected, then disconnects; the listener is
	 * not told.
	 */
	public void signOut() {
		if (!isSignedIn()) {
			debugLog("signOut: not signed in");
			return;
		}
		Games.signOut(mClient);
		mClient.disconnect();
	}

	/**
	 * Bypasses connect, so mResolutionStarted keeps its value and a failure after reconnect may be
	 * given up without a resolution.
	 */
	public void reconnectClient() {
		mClient.reconnect();
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public boolean hasSignInError() {
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return mSignInFailureReason;
	}

	/**
	 * A null hint leaves mInvitationId null. The failure state of the attempt is cleared before
	 * the listener hears of success.
	 */
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected");
		mInvitationId = connectionHint == null ? null : connectionHint.getString(EXTRA_INVITATION);
		mSignInFailureReason = null;
		mConnectionResult = null;
		notifyListener(true);
	}

	/**
	 * Connects again at once, keeping the per-attempt state and not telling the listener.
	 */
	public void onConnectionSuspended(int cause) {
		debugLog("onConnectionSuspended: " + cause);
		mClient.connect();
	}

	/**
	 * Trace: the first failure with a resolution sets both flags and returns. If that resolution
	 * answers RESULT_OK and the reconnect fails again, mResolutionStarted is still true, so this
	 * second failure goes to giveUp. A failure without a resolution is given up at once.
	 */
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed: " + result.getErrorCode());
		mConnectionResult = result;

		if (result.hasResolution() && !mResolutionStarted) {
			mResolutionStarted = true;
			mExpectingResolution = true;
			try {
				result.startResolutionForResult(mActivity, RC_RESOLVE);
			}
			catch (IntentSender.SendIntentException e) {
				// The resolution is gone; a new failure will now be reported.
				mExpectingResolution = false;
				mClient.connect();
			}
			return;
		}

		giveUp(new SignInFailureReason(result.getErrorCode()));
	}

	/**
	 * RESULT_OK reconnects within the same attempt, with mResolutionStarted still set. Any other
	 * result gives up with the last recorded error code, or SIGN_IN_REQUIRED when none was kept,
	 * plus the result code; for example, a cancel yields (code, 0).
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		debugLog("onActivityResult: resolution answered " + responseCode);
		mExpectingResolution = false;

		if (responseCode == Activity.RESULT_OK) {
			mClient.connect();
		}
		else {
			int errorCode = mConnectionResult != null ? mConnectionResult.getErrorCode() : ConnectionResult.SIGN_IN_REQUIRED;
			giveUp(new SignInFailureReason(errorCode, responseCode));
		}
	}

	/**
	 * Single exit for failures: it stores the reason, logs it even when debug logging is off, and
	 * tells the listener.
	 */
	void giveUp(SignInFailureReason reason) {
		mSignInFailureReason = reason;
		Log.w(TAG, "Sign-in failed: " + reason);
		notifyListener(false);
	}

	/**
	 * Does nothing before setup or when no listener was given.
	 */
	void notifyListener(boolean success) {
		if (mListener == null) {
			return;
		}
		if (success) {
			mListener.onSignInSucceeded();
		}
		else {
			mListener.onSignInFailed();
		}
	}

	public Dialog makeSimpleDialog(String message) {
		return makeSimpleDialog(null, message);
	}

	/**
	 * Built on the current mActivity. A null title shows no title bar text, and the OK button only
	 * dismisses the dialog.
	 */
	public Dialog makeSimpleDialog(String title, String message) {
		return new AlertDialog.Builder(mActivity)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(android.R.string.ok, null)
				.create();
	}
}
