/*
 * Hosts the Unity player and bridges it to Android services. Lifecycle callbacks are forwarded to
 * AMG, while public methods called from Unity log Firebase events, report ad conversions, request
 * storage permissions, check connectivity and fetch Google OAuth tokens, with results returned
 * through AMG.UnitySendMessage. onCreate must run first, because it stores the static instance
 * returned by get() and builds the wake lock, credential and receivers that later callbacks use.
 * Push registration progress reaches a local receiver through broadcasts from
 * RegistrationIntentService.
 */
package com.calreto.pool2017;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;

import com.calreto.iap.AMGPromotionCodeReceiver;
import com.calreto.util.AMGUtil;
import com.calreto.util.DialogCallback;
import com.facebook.FacebookSdk;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Static so onPause and resuming reach it through the class; each onCreate replaces it.
	 */
	static protected PowerManager.WakeLock sWakeLock;
	/**
	 * Set in onCreate; get() returns the most recently created instance, or null before the first
	 * onCreate.
	 */
	private static MainActivity mActivity;
	public static MainActivity get() { return mActivity; }

	/**
	 * Wall-clock time in ms of the last pause or resume; 0 means nothing is recorded yet, which
	 * keeps the restart check in onResume from firing on the first resume.
	 */
	private long mLastSleepTime = 0;
	/**
	 * Must be true for onResume to restart the app after a long time in the background.
	 */
	private boolean mbRestartAppInLongTimeBackground = false;

	private FirebaseAnalytics mFirebaseAnalytics;

	final int REQUEST_PERMISSION_CALLBACK = 100;
	/**
	 * Set in RequestNeedPermission from shouldShowRequestPermissionRationale and read in
	 * onRequestPermissionsResult to tell a repeat refusal from a first one.
	 */
	boolean isRequestPermissionRationale = false;

	private static final int GOOGLE_OAUTH_AUTHORIZE = 99;
	private static final int GOOGLE_OAUTH_CHOOSE_ACCOUNT = 98;
	private static final String GOOGLE_ACCOUNT_KEY = "accountName";
	private static final String[] GOOGLE_OAUTH_SCOPES = { "https://www.googleapis.com/auth/youtube" };
	/**
	 * Built in onCreate with the YouTube scope and exponential back-off; its selected account
	 * mirrors mChosenGoogleAccountName.
	 */
	private GoogleAccountCredential credentialGoogle;
	/**
	 * Null means no account is chosen, which makes GetGoogleOauthOrToken open the account chooser;
	 * persisted under "accountName" in the default shared preferences.
	 */
	private String mChosenGoogleAccountName;

	/**
	 * Guards RegRegisterReceiver and RegUnregisterReceiver so the local receiver is added and
	 * removed at most once each.
	 */
	private boolean isReceiverRegistered;
	private SendRegistrationBroadcast mRegistrationBroadcastReceiver;
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private static final String TAG = "MainActivity";

	private UnlockReceiver mUnlockReceiver;
	/**
	 * One-shot receiver registered by onResume while the keyguard is up; on ACTION_USER_PRESENT it
	 * runs resuming and unregisters itself, so later unlocks do nothing.
	 */
	private class UnlockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Other actions are ignored; a null action throws NullPointerException, which the
				// catch below logs.
				if(intent.getAction().equals("android.intent.action.USER_PRESENT")) {
					resuming();

					if(mUnlockReceiver != null) {
						MainActivity.get().unregisterReceiver(mUnlockReceiver);
						mUnlockReceiver = null;
					}
				}
			} catch (RuntimeException e) {
				// Runtime errors are logged instead of rethrown, so a failure in resuming or in
				// unregistering does not crash the receiver callback.
				AMGUtil.PrintLogError("UnlockReceiver: exception "); e.printStackTrace();
			}
		}
	}

	private AMGPromotionCodeReceiver mPromotionCodeReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate ( savedInstanceState );

		// Requested only when SDK_INT is above 9; the value 6 is the framework's sensor-landscape
		// orientation.
		if(Build.VERSION.SDK_INT > ANDROID_BUILD_GINGERBREAD)
			setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// Published before the receivers and callbacks that call get() are set up.
		MainActivity.mActivity = this;

		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		// The lock is acquired in resuming and released in onPause.
		this.sWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "poolwakelock");

		// AMG setup runs in two steps, first with the activity and then with the saved state,
		// before the app-link and receiver setup below.
		AMG amg = new AMG();
		amg.onCreate(this);
		amg.onCreate2(savedInstanceState);

		//AppLink Check Start
		Intent intent = getIntent();
		Uri data = intent.getData();
		// Launches without a data URI skip conversion reporting.
		if (data == null) {
			Log.d("Intent Data", "Intent Url is Null");
		} else {
			Log.d("Intent Data", data.toString());
			String Scheme = data.getScheme();
			String Host = data.getHost();

			// Only a link with exactly this scheme and host reports a conversion, through the same
			// method Unity calls; the value is "1.00" and marked repeatable.
			if (Scheme.equals("calreto") && Host.equals("pool2017")) {
				AdWordsConversionReporter("965158288","QdbzCJeeu2cQkMuczAM","1.00",true);
			}
		}
		//AppLink Check End

		mPromotionCodeReceiver = new AMGPromotionCodeReceiver();
		// The billing PURCHASES_UPDATED receiver registered here is unregistered in onDestroy, so
		// creation and destruction must stay paired.
		final IntentFilter myFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		this.registerReceiver( this.mPromotionCodeReceiver, myFilter );
		Log.i("pool2017", "PURCHASES_UPDATED Receiver Register");

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		//Login Check
		credentialGoogle = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(GOOGLE_OAUTH_SCOPES));
		credentialGoogle.setBackOff(new ExponentialBackOff());
		// After a recreate, the name comes from the saved bundle; otherwise the last persisted
		// choice is loaded. Either path may give null.
		if(savedInstanceState != null) {
			mChosenGoogleAccountName = savedInstanceState.getString(GOOGLE_ACCOUNT_KEY); 
		} else {
			loadGoogleAccount();
		}

		// Keeps the credential in step with the chosen name before any token request.
		credentialGoogle.setSelectedAccountName(mChosenGoogleAccountName);
		
		mRegistrationBroadcastReceiver = new SendRegistrationBroadcast();
		// The receiver is registered before the registration service starts, so the service's
		// first "registrationGenerating" broadcast is not missed.
		RegRegisterReceiver();
		getInstanceIdToken();

		FacebookSdk.sdkInitialize(getApplicationContext());

	}

	/**
	 * Hands error handling to SendLogMailService in log-write mode; as a started service it runs
	 * apart from this activity's lifecycle.
	 */
	public void CallErrorHandle() {
		Intent logMailIntent = new Intent(this, SendLogMailService.class);
		logMailIntent.putExtra("LogWriteMode", true);
		logMailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(logMailIntent);
	}

	//Call From Unity
	public void AdWordsConversionReporter(final String conversionId, final String label, final String value, final boolean isRepeatable) {
		// Thin pass-through so Unity can report a conversion with this activity as the context.
		AdWordsConversionReporter.reportWithConversionId(this, conversionId, label, value, isRepeatable);
	}

	/**
	 * Maps a Unity event name to a Firebase event in two steps: the name picks an index, then the
	 * index picks what is logged. For example, ("level_up", "7") logs LEVEL_UP with LEVEL "7";
	 * "login" and "tutorial_complete" ignore eventValue; unknown names log nothing.
	 */
	public void Firebase_SendLogEvent(String eventName, String eventValue) {
		int index = -1;
		switch (eventName) {
			case "join_group":
				index = 0;
				break;
			case "login":
				index = 1;
				break;
			case "tutorial_complete":
				index = 2;
				break;
			case "level_up":
				index = 3;
				break;
			case "ecommerce_purchase":
				index = 4;
				break;
			case "extra_user_7days":
				index = 5;
				break;
			default:
				index = -1;
				break;
		}

		switch (index) {
			case 0:
				Bundle join_group = new Bundle();
				join_group.putString(FirebaseAnalytics.Param.VALUE, eventValue);
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, join_group);
				break;
			case 1:
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, null);
				break;
			case 2:
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
				break;
			case 3:
				Bundle level_up = new Bundle();
				level_up.putString(FirebaseAnalytics.Param.LEVEL, eventValue);
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, level_up);
				break;
			case 4:
				Bundle ecommerce_purchase = new Bundle();
				ecommerce_purchase.putString(FirebaseAnalytics.Param.VALUE, eventValue);
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, ecommerce_purchase);
				break;
			// Logs no event; it writes the user property extra_user_7days with a null value and
			// ignores eventValue.
			case 5:
				mFirebaseAnalytics.setUserProperty("extra_user_7days",null);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy () {		
		super.onDestroy ();
		
		// AMG teardown runs after the framework's onDestroy and before the receivers are removed.
		AMG.onDestroy();
		
		this.unregisterReceiver ( this.mPromotionCodeReceiver ) ;
		Log.i( "pool2017", "PURCHASES_UPDATED Receiver UnRegister");
		RegUnregisterReceiver();
	}

	@Override
	protected void onPause () {
		super.onPause ();

		// Releasing only when held avoids the RuntimeException a wake lock throws when it is
		// released more times than acquired.
		if ( MainActivity.sWakeLock != null && MainActivity.sWakeLock.isHeld() ) {	MainActivity.sWakeLock.release(); }
		// Drops an unlock receiver still waiting from onResume, so it cannot run resuming while
		// the activity is paused.
		if ( mUnlockReceiver != null ) { this.unregisterReceiver(mUnlockReceiver); mUnlockReceiver = null; }
		// The pause time feeds the background-duration check in the next onResume.
		mLastSleepTime = System.currentTimeMillis() ;
		AMG.onPause() ;
	}
	
	@Override
	protected void onStart () {
		super.onStart ();
		AMG.onStart() ;		
	}
	
	@Override
	protected void onStop () {
		super.onStop ();
		AMG.onStop();

	}
	
	@Override
	protected void onResume () {

		// The restart path needs the flag, a recorded time and more than 180000 ms (3*60*1000)
		// since the last pause. For example, pausing at t and resuming at t+200000 schedules
		// MainActivity 100 ms ahead through AlarmManager and ends the process, so the alarm
		// relaunches it fresh.
		if ( mbRestartAppInLongTimeBackground && mLastSleepTime!=0
				&& (System.currentTimeMillis() - mLastSleepTime) > 3*60*1000 )
		{
			// 오랫동안 백그라운드에 있었으면 앱을 재시작한다.
			PendingIntent intent = PendingIntent.getActivity(this, 2008040199,
					new Intent(this, MainActivity.class),
					PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent); // 0.1초후에 알람이벤트 발생
			System.exit(0); // 현재 액티비티를 종료한다. (알람이벤트가 발생하기전에 종료해야함)
		}
		// Recorded after the check, so each resume starts a new interval.
		mLastSleepTime = System.currentTimeMillis() ;
		super.onResume ();


		KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		// While the keyguard is showing, resuming is deferred until ACTION_USER_PRESENT, so the
		// wake lock and AMG.onResume only run once the user has unlocked; onPause drops a waiting
		// receiver, and the next onResume registers a new one.
		if(km.inKeyguardRestrictedInputMode() == false)
			resuming();
		else {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_USER_PRESENT);
			mUnlockReceiver = new UnlockReceiver();
			this.registerReceiver(mUnlockReceiver, filter);
		}

		//android studio 에서 로그 Filter > pool2017 로 Search
		Log.i("pool2017", "AdWordsConversionReporter : registerReferrer");
		// Reads getIntent on every resume, so a link delivered through onNewIntent is the one
		// registered.
		AdWordsConversionReporter.registerReferrer(getApplicationContext() ,  getIntent().getData());
	}
	/**
	 * Shared by onResume and UnlockReceiver; acquires the wake lock if onCreate built it and
	 * forwards the resume to AMG.
	 */
	protected void resuming()
	{		
		if ( MainActivity.sWakeLock != null ) { MainActivity.sWakeLock.acquire(); }
		AMG.onResume();
	}

	/**
	 * True only for PERMISSION_GRANTED; any other result counts as missing.
	 */
	public boolean HasPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Below API 23 there are no runtime permissions, so the list is always empty there. Otherwise
	 * it holds each of the two external-storage permissions not yet granted, e.g.
	 * [READ_EXTERNAL_STORAGE] when only write is granted.
	 */
	public List<String> GetListNeedPermission() {
		List<String> listPermissionNeeded = new ArrayList<String>();
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return listPermissionNeeded;
		}
		String[] strArrPermCheck = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};

		int len = strArrPermCheck.length;
		for (int i = 0; i < len; i++) {
			if (!HasPermission(strArrPermCheck[i])) {
				listPermissionNeeded.add(strArrPermCheck[i]);
			}
		}
		return listPermissionNeeded;
	}

	public void RequestNeedPermission(List<String> listPermission) {
		// An empty list sends no request and leaves the rationale flag unchanged.
		if (listPermission.size() > 0) {
			String[] strArrPermNeeded = listPermission.toArray(new String[listPermission.size()]);
			int len = strArrPermNeeded.length;
			for (int i = 0; i < len; i++) {
				// Each pass overwrites the flag, so after the loop it holds the answer for the
				// last permission in the list.
				isRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, strArrPermNeeded[i]);
			}

			// The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSION_CALLBACK.
			ActivityCompat.requestPermissions(this, strArrPermNeeded, REQUEST_PERMISSION_CALLBACK);
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The first denied permission decides the dialog, then the method returns; the success
		// dialog shows only when every result is granted. Empty results are an interrupted
		// request and show nothing.
		if( requestCode == REQUEST_PERMISSION_CALLBACK && grantResults.length > 0){
			for(int i = 0;i<grantResults.length;i++)
			{
				int grantResult = grantResults[i];
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					if(isRequestPermissionRationale)
					{
						// A permission refused before whose rationale is no longer offered will
						// not be prompted for again by the system, so the user is sent to the
						// app's settings page and the activity finishes.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
							isRequestPermissionRationale = false;
							Intent goSetting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
							startActivity(goSetting);
							finish();
						}
						else {
							// While the rationale is still offered, OK rebuilds the missing list
							// and asks again, and NO finishes the activity.
							AMGUtil.openConfirmDialog(R.string.request_permission_title, R.string.request_permission_message
									, R.string.request_permission_access, R.string.request_permission_button, new DialogCallback() {
								@Override
								public void onClickNO() {
									finish();
								}

								@Override
								public void onClickOK() {
									List<String> listPermission = MainActivity.get().GetListNeedPermission();
									RequestNeedPermission(listPermission);
								}
							});
						}
					}
						//최초 한번만 다시 묻는 메세지를 띄우고 그 뒤로는 해당 문구를 띄우지 않는다.
					else if(AMGUtil.LoadDataInt("", "permissionchecked") == 0) {
						// Saved as 1 before the dialog opens, so a later refusal without a
						// rationale takes the settings branch instead.
						AMGUtil.SaveDataInt("", "permissionchecked", 1);
						AMGUtil.openConfirmDialog(R.string.request_permission_title, R.string.request_permission_message,
								R.string.request_permission_access, R.string.request_permission_button, new DialogCallback() {
									@Override
									public void onClickNO() {
										finish();
									}

									@Override
									public void onClickOK() {
										List<String> listPermission = MainActivity.get().GetListNeedPermission();
										RequestNeedPermission(listPermission);
									}
								});
					}
					else
					{
						// OK opens the app's system settings page and finishes; NO only finishes.
						AMGUtil.openConfirmDialog(R.string.request_permission_title, R.string.request_permission_message
								, R.string.request_permission_access, R.string.request_permission_button, new DialogCallback() {
									@Override
									public void onClickNO() {
										finish();
									}

									@Override
									public void onClickOK() {
										Intent goSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
										.setData(Uri.parse("package:" + getPackageName()));
										MainActivity.this.startActivity(goSettings);
										finish();
									}
						});
					}
					return;
				}
			}
			
			//모두 권한 승인시
			//게임에서 메시지 처리해야 됨.
			AMGUtil.openNotifyDialog(R.string.request_permission_title, R.string.request_permission_message_ok, R.string.request_permission_ok, new DialogCallback() {
				@Override
				public void onClickOK() {
					// Unity is told only after the user confirms the dialog, not when the grant
					// arrives.
					AMG.UnitySendMessage("NextProcessByPermission","All_Permission_Have");
				}
			});
		}
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged (hasFocus);
		AMG.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onNewIntent (Intent intent) {
		super.onNewIntent (intent);
		setIntent(intent);
		AMG.onNewIntent (intent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode,event);
	}
	
	// check network connectivity
	public boolean IsOnline() {
		// Defaults to false, so any exception reports offline.
		boolean isOnline = false;
		try {
			ConnectivityManager conMgr = (ConnectivityManager)getSystemService (Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNet = conMgr.getActiveNetworkInfo();
			// A connecting network counts as online along with a connected one.
			if (activeNet != null && activeNet.isAvailable() && activeNet.isConnectedOrConnecting())
				isOnline = true;
		} catch (Exception e) {
			FirebaseCrash.log("FirebaseCrash : NetworkInfo IsOnline");
			FirebaseCrash.report(e);
		} 
		
		return isOnline;
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {

		super.onActivityResult (requestCode, resultCode, data); 
		// AMG sees every result first, including the OAuth codes handled below.
		AMG.onActivityResult (requestCode, resultCode, data);
		
		switch (requestCode) {
		// After the user grants consent, the token request is retried; a cancel is reported to
		// Unity as GoogleOauthUserCancel.
		case GOOGLE_OAUTH_AUTHORIZE:
			if (resultCode == Activity.RESULT_OK) {
				GetGoogleOauthOrToken();
			} else if(resultCode == Activity.RESULT_CANCELED) {
				AMG.UnitySendMessage("GoogleOauthUserCancel","");
			}
			break;
			
		// A picked account is stored in memory, on the credential and in preferences before the
		// token request repeats, and an OK with no name does nothing. Any result other than OK or
		// cancel clears the saved account, so the next call shows the chooser again.
		case GOOGLE_OAUTH_CHOOSE_ACCOUNT:
			if(resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
				String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
				
				if (accountName != null) {
					mChosenGoogleAccountName = accountName;
					credentialGoogle.setSelectedAccountName(accountName);
					saveGoogleAccount();			
					GetGoogleOauthOrToken();
				}
			} else if(resultCode == Activity.RESULT_CANCELED) {
				AMG.UnitySendMessage("GoogleOauthUserCancel","");
			} else {
				mChosenGoogleAccountName = null;
				credentialGoogle.setSelectedAccountName(mChosenGoogleAccountName);
				saveGoogleAccount();
			}
			break;
		}

	}
	
	private void saveGoogleAccount() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// apply writes asynchronously; a null name is stored as a removal, so loadGoogleAccount
		// later reads null.
		settings.edit().putString(GOOGLE_ACCOUNT_KEY, mChosenGoogleAccountName).apply();
	}
	
	private void loadGoogleAccount() {
		mChosenGoogleAccountName = PreferenceManager.getDefaultSharedPreferences(this).getString(GOOGLE_ACCOUNT_KEY, null);		
		invalidateOptionsMenu();
	}
		
	/**
	 * With no account it opens the chooser, and onActivityResult calls back here once one is
	 * picked. With an account it fetches a token off the main thread. Consent-required errors
	 * launch the consent screen under GOOGLE_OAUTH_AUTHORIZE, whose OK result calls this method
	 * again. I/O and auth errors are only logged.
	 */
	public void GetGoogleOauthOrToken() {
		Log.i("GoogleOauth", "GetGoogleOauthOrToken Call From Unity!");
		if (mChosenGoogleAccountName == null) {
			startActivityForResult(credentialGoogle.newChooseAccountIntent(), GOOGLE_OAUTH_CHOOSE_ACCOUNT);
		} else {
			new AsyncTask<Void, Void, String>() {
				
				@Override
				protected String doInBackground(Void... params) {
					String token = null;
					
					try {
						token = credentialGoogle.getToken();
						
					} catch (UserRecoverableAuthException e) {
						startActivityForResult(e.getIntent(), GOOGLE_OAUTH_AUTHORIZE);
					} catch (IOException e) {
						Log.e("GoogleOauth", "IOException : " + e.getMessage());						
					} catch (GoogleAuthException e) {
						Log.e("GoogleOauth", "GoogleAuthException : " + e.getMessage());
					}
					return token;
				}
				
				@Override
				protected void onPostExecute(String token) {
					// A null token means an error or a launched consent screen, and Unity hears
					// nothing then.
					if(token != null) {
						AMG.UnitySendMessage("GoogleOauthToken",token);
					}
				}
			}.execute();
		}
	}

	//call from Unity
	public String getToken(){
		// Returns "" instead of null when the receiver has not been built, e.g. before onCreate.
		return mRegistrationBroadcastReceiver != null ? mRegistrationBroadcastReceiver.getToken() : "";
	}
	
	/**
	 * One receiver serves three local actions; RegistrationIntentService sends
	 * "registrationGenerating" and "registrationComplete".
	 */
	private void RegRegisterReceiver(){
		if(!isReceiverRegistered) {
			LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
					new IntentFilter("registrationReady"));
			LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
					new IntentFilter("registrationGenerating"));
			LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
					new IntentFilter("registrationComplete"));
			isReceiverRegistered = true;
			Log.i( "pool2017", "RegistrationBroadcast Receiver Register");
		}
	}
		
	private void RegUnregisterReceiver(){
		if(isReceiverRegistered) {
			// A single unregister removes the receiver from all three filters.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
			isReceiverRegistered = false;
			Log.i( "pool2017", "RegistrationBroadcast Receiver UnRegister");
		}
	}
	
	public void getInstanceIdToken() {
		// Registration starts only when Play services are usable; otherwise checkPlayServices has
		// already shown a dialog or finished the activity.
		if (checkPlayServices()) {
			// Start IntentService to register this application with GCM.
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
	}
		
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		// Resolvable errors show the Play services dialog with request code 9000, and unresolvable
		// ones finish the activity; both return false.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}
}
