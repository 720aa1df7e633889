/*
 * Walks the storage-permission flow of AMG.CheckPermission. With both permissions granted, Unity
 * is told at once. With both denied, the activity requests them, and each denial result shows a
 * dialog that click dismisses. Results are fed by calling onRequestPermissionsResult directly. A
 * later granted result must bring the same Unity line again.
 */
package com.calreto.pool2017;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
	/**
	 * assertArrayEquals compares the requested array element by element with this one, so the
	 * order matters.
	 */
	static final String[] STORAGE = { WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE };

	@Test
	public void storagePermissionsAreCheckedRequestedAndExplained() throws Exception {
		MainActivity activity = UnityHost.launch(null);
		shadowOf(activity.getApplication()).grantPermissions(STORAGE);
		UnityHost.call("AMG.CheckPermission");
		assertTrue(UnityHost.received().contains("AMGAndroid_NextProcessByPermission All_Permission_Have\n"));

		// Clearing the captured output means the final check can pass only on a message sent after
		// the granted result.
		UnityHost.received.reset();
		shadowOf(activity.getApplication()).denyPermissions(STORAGE);
		UnityHost.call("AMG.CheckPermission");
		assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		int[] denied = { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED };
		activity.onRequestPermissionsResult(100, STORAGE, denied);
		assertEquals("Allow", click(activity.getString(R.string.request_permission_message)));
		activity.onRequestPermissionsResult(100, STORAGE, denied);
		assertEquals("Allow", click(activity.getString(R.string.request_permission_message)));
		// After the second denial and click, the test expects the app-details settings screen for
		// this package and a finishing activity.
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.calreto.pool2017", settings.getDataString());
		assertTrue(activity.isFinishing());

		int[] granted = { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED };
		activity.onRequestPermissionsResult(100, STORAGE, granted);
		assertEquals("OK", click(activity.getString(R.string.request_permission_message_ok)));
		assertTrue(UnityHost.received().contains("AMGAndroid_NextProcessByPermission All_Permission_Have\n"));
	}

	/**
	 * Idles first so a posted dialog is showing, then checks its message. It reads and clicks the
	 * positive button, and idles again so the click's work has run before the label is returned.
	 */
	static String click(String message) {
		UnityHost.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		String label = dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		UnityHost.idle();
		return label;
	}
}
