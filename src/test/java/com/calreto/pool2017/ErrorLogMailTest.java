/*
 * Checks that the error handler writes a log file holding logcat output and offers it by mail
 * through a chooser.
 */
package com.calreto.pool2017;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ErrorLogMailTest {
	@Test
	public void errorHandleWritesLogAndOffersMail() throws Exception {
		UnityHost.launch(null);
		UnityHost.call("MainActivity.CallErrorHandle");
		Application app = RuntimeEnvironment.getApplication();
		String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "error_log.txt").toPath()), "UTF-8");
		assertTrue(log, log.contains("logcat"));
		// The chooser is started from the application and not from an activity, so it must carry
		// FLAG_ACTIVITY_NEW_TASK.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(app.getString(R.string.cs_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body is the whole log file text, compared exactly.
		assertEquals(log, mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
