/*
 * Checks two notification paths. A local alarm scheduled through AMG.SetLocalAlarm posts its text
 * when its PendingIntent fires and is gone after cancelling. A push token registered through AMG
 * reaches Unity, and a push intent handed straight to MyGcmListenerService posts a titled
 * notification.
 */
package com.calreto.pool2017;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	@Test
	public void localAlarmFiresNotificationAndIsCancelled() throws Exception {
		UnityHost.launch(null);
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// UnityHost's tokenizer keeps "come back" as one argument and turns each "" into an empty
		// string, giving six arguments.
		UnityHost.call("AMG.SetLocalAlarm 7 60 \"come back\" \"\" \"\" true");
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Sends the scheduled PendingIntent at once instead of advancing a clock, then idles so
		// the work it starts runs.
		alarms.peekNextScheduledAlarm().operation.send();
		UnityHost.idle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("come back", n.extras.getString(Notification.EXTRA_TEXT));
		UnityHost.call("AMG.CancelLocalAlarm 7");
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void pushTokenReachesUnityAndPushShowsNotification() throws Exception {
		UnityHost.launch(null);
		String token = (String) UnityHost.call("MainActivity.getToken");
		assertTrue(token, !token.isEmpty());
		UnityHost.call("AMG.RegisterPushAlarm");
		// endsWith requires the state message, carrying the token, to be the last output of the
		// call.
		assertTrue(UnityHost.received(), UnityHost.received().endsWith("AMGAndroid_NotifyPushAlarmState " + token + "\n"));
		UnityHost.call("AMG.UnregisterPushAlarm");
		// After unregistering, the token is empty, so the line ends in a space and a newline.
		assertTrue(UnityHost.received(), UnityHost.received().endsWith("AMGAndroid_NotifyPushAlarmState \n"));
		Intent push = new Intent().putExtra("title", "Pool").putExtra("message", "A match awaits");
		// startCommand(0, 1) passes flags 0 and start id 1 to a service built with the push
		// extras.
		Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
		Context app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("Pool", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A match awaits", n.extras.getString(Notification.EXTRA_TEXT));
	}
}
