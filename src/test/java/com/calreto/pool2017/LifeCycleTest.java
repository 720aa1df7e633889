/*
 * Follows one activity through pause, resume, a locked resume, destroy and process exit, checking
 * the wake lock, alarms, receivers, immersive flags and billing connection at each step.
 */
package com.calreto.pool2017;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LifeCycleTest {
	@Test
	public void pauseResumeDestroyAndExit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity activity = UnityHost.launch(null);
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ComponentName alarmReceiver = new ComponentName(app, AMGAlarmReceiver.class);
		assertTrue(wakeLock.isHeld());
		UnityHost.call("AMG.SetLocalAlarm 7 60 \"come back\" \"\" \"\" false");
		// One alarm is pending before the first pause.
		assertEquals(1, alarms.getScheduledAlarms().size());

		assertFalse(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
		UnityHost.controller.pause();
		assertFalse(wakeLock.isHeld());
		// Pausing releases the wake lock and unregisters the connectivity receiver.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
		// The flags are cleared by hand, so the next check shows that resume sets immersive mode
		// again.
		activity.getWindow().getDecorView().setSystemUiVisibility(0);
		UnityHost.controller.resume();
		UnityHost.idle();
		assertTrue(wakeLock.isHeld());
		// Resume cancels scheduled alarms and disables the alarm receiver component.
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(alarmReceiver));
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		// Resumed while locked, the activity waits for the unlock; pausing first drops the wait.
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		UnityHost.controller.pause();
		shadowOf(keyguard).setinRestrictedInputMode(true);
		UnityHost.controller.resume();
		// While input is restricted, resume does not take the wake lock.
		assertFalse(wakeLock.isHeld());
		UnityHost.controller.pause().resume();
		shadowOf(keyguard).setinRestrictedInputMode(false);
		// Once the unlock broadcast is handled, the wake lock is taken.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		UnityHost.idle();
		assertTrue(wakeLock.isHeld());
		UnityHost.controller.pause();
		assertFalse(wakeLock.isHeld());
		// Pausing also removes the user-present receiver.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_USER_PRESENT)).isEmpty());
		UnityHost.controller.resume();

		UnityHost.call("AMG.InitBillingService key");
		UnityHost.controller.pause().stop().destroy();
		UnityHost.idle();
		// Destroy re-enables the alarm receiver, unbinds the billing service and removes its
		// purchase-update receiver.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(alarmReceiver));
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.android.vending.billing.PURCHASES_UPDATED")).isEmpty());
		// sendBroadcast returns false when no local receiver is left for the action.
		assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("registrationComplete")));

		UnityHost.launch(null);
		UnityHost.call("AMG.InitBillingService key");
		UnityHost.call("AMGNativeWrapper.exitProcess");
		// exitProcess also unbinds the new billing connection, which makes two unbinds in all.
		assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
	}
}
