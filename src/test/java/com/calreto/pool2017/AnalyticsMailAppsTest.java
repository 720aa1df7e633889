/*
 * Checks analytics events, two mail entry points, launching other apps and the progress dialog.
 * Each call goes through UnityHost with a method name and space-separated arguments, and the test
 * then reads what the call logged or started.
 */
package com.calreto.pool2017;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsMailAppsTest {
	@Test
	public void firebaseEventsAreLogged() throws Exception {
		UnityHost.launch(null);
		// Events sent with a quoted empty argument log a null bundle.
		for (String event : new String[] { "join_group 5", "login \"\"", "tutorial_complete \"\"", "level_up 3", "ecommerce_purchase 9.99", "extra_user_7days \"\"", "unknown 1" }) {
			UnityHost.call("MainActivity.Firebase_SendLogEvent " + event);
		}
		// Six lines for seven events, since unknown logs nothing; join_group and
		// ecommerce_purchase put the argument under value, level_up puts it under level, and
		// extra_user_7days becomes a user property instead of an event.
		assertEquals(Arrays.asList("logEvent join_group Bundle[{value=5}]", "logEvent login null", "logEvent tutorial_complete null",
				"logEvent level_up Bundle[{level=3}]", "logEvent ecommerce_purchase Bundle[{value=9.99}]", "setUserProperty extra_user_7days null"),
				ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.toList()));
	}

	@Test
	public void mailOtherAppsAndProgressDialog() throws Exception {
		MainActivity activity = UnityHost.launch(null);
		ShadowActivity shadow = shadowOf(activity);
		// The address and the quoted body go into an ACTION_SEND intent, while the subject comes
		// from the app and not from the caller.
		UnityHost.call("AMG.SendIntentMail help@example.com \"my report\"");
		Intent mail = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "help@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Pool 2017 customer support", mail.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
		assertEquals("my report", mail.getStringExtra(Intent.EXTRA_TEXT));

		// This entry wraps a send-to intent in a chooser and puts the address in the URI's
		// scheme-specific part.
		UnityHost.call("AMGNativeWrapper.sendEmailMessage help@example.com Title Body");
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sendTo = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("help@example.com", sendTo.getData().getSchemeSpecificPart());
		assertEquals("Title", sendTo.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", sendTo.getStringExtra(Intent.EXTRA_TEXT));

		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.other.app";
		launcher.activityInfo.name = "com.other.app.Main";
		// Gives the package manager a launcher activity for the other package, so the launch call
		// can find its main component.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.app"), launcher);
		UnityHost.call("AMG.ExcuteInstalledApp com.other.app");
		assertEquals("com.other.app.Main", shadow.getNextStartedActivity().getComponent().getClassName());
		// Neither entry starts anything for a package with no launcher activity, so no further
		// intent is queued.
		UnityHost.call("AMG.ExcuteInstalledApp not.installed");
		UnityHost.call("AMGNativeWrapper.startApp not.installed");
		assertNull(shadow.getNextStartedActivity());

		UnityHost.call("AMGNativeWrapper.OpenProgressDialog Wait Loading");
		// Robolectric runs the test on the main thread, so runOnUiThread shows the dialog before
		// the call returns.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("Wait", shadowOf(progress).getTitle());
		UnityHost.call("AMGNativeWrapper.CloseProgressDialog");
		// Close dismisses that same dialog and does not make a new one.
		assertFalse(progress.isShowing());
	}
}
