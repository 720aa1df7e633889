/*
 * Checks AMGNativeWrapper's helpers through UnityHost: grouped preferences with and without
 * encryption, the network-change message, an install referrer delivered while the activity is
 * gone, the persistent unique device id and the placed WebView dialog. Each test launches first,
 * so received holds only that test's output.
 */
package com.calreto.pool2017;

import android.app.Application;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.calreto.util.AMGInstallReferrer;
import com.calreto.util.AMGNativeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Test
	public void storedDataPlainEncryptedIntAndCleared() throws Exception {
		UnityHost.launch(null);
		// "" passes an empty group name. The checks below show false reading and writing plain
		// values and true encrypted ones.
		UnityHost.call("AMGNativeWrapper.SaveData \"\" plain \"a value\" false");
		assertEquals("a value", UnityHost.call("AMGNativeWrapper.LoadData \"\" plain false"));
		UnityHost.call("AMGNativeWrapper.SaveData grp secret \"hidden value\" true");
		assertEquals("hidden value", UnityHost.call("AMGNativeWrapper.LoadData grp secret true"));
		// Reading the encrypted entry with false gives the stored text. It must differ from the
		// value yet decrypt back to it.
		String stored = (String) UnityHost.call("AMGNativeWrapper.LoadData grp secret false");
		assertNotEquals("hidden value", stored);
		assertEquals("hidden value", UnityHost.call("AMGNativeWrapper.DeCrypteString " + stored));
		// Encrypting the same value again must give the same stored text.
		assertEquals(stored, UnityHost.call("AMGNativeWrapper.EnCrypteString \"hidden value\""));
		// Text that was never encrypted decrypts to "" rather than throwing.
		assertEquals("", UnityHost.call("AMGNativeWrapper.DeCrypteString notEncrypted"));
		UnityHost.call("AMGNativeWrapper.SaveDataInt grp count 7");
		assertEquals(7, UnityHost.call("AMGNativeWrapper.LoadDataInt grp count"));
		// Clearing grp drops its int (now 0) and its encrypted entry (now ""). The entry under the
		// empty group name survives.
		UnityHost.call("AMGNativeWrapper.ClearPrefData grp");
		assertEquals(0, UnityHost.call("AMGNativeWrapper.LoadDataInt grp count"));
		assertEquals("", UnityHost.call("AMGNativeWrapper.LoadData grp secret true"));
		assertEquals("a value", UnityHost.call("AMGNativeWrapper.LoadData \"\" plain false"));
	}

	@Test
	public void networkChangeReachesUnity() throws Exception {
		UnityHost.launch(null);
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With wifi connected and no mobile network, the broadcast must make the app report
		// OldState 2 and CurrState 1.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		UnityHost.idle();
		assertTrue(UnityHost.received(), UnityHost.received().contains(
				"Unity <- AppInstance NativeNetstatusChange {\"OldState\":2,\"CurrState\":1}"));
	}

	@Test
	public void installReferrerReachesUnityOnLaunchAndResets() throws Exception {
		UnityHost.launch(null);
		String exec = (String) UnityHost.call("AMGNativeWrapper.EnCrypteString action=gift&param=p1&userkey=u1");
		// The activity is torn down before the broadcast, so the referrer must be kept and
		// reported on the next launch.
		UnityHost.controller.pause().stop().destroy();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "calreto&exec=" + exec));
		UnityHost.idle();
		UnityHost.launch(null);
		// The fields of "action=gift&param=p1&userkey=u1" are expected as gift&p1&u1 with a
		// trailing '&'.
		assertTrue(UnityHost.received(), UnityHost.received().contains("AMGAndroid_NotifyInstallReferrer gift&p1&u1&"));
		UnityHost.call("AMG.ResetInstallRefereer");
		assertEquals("", AMGInstallReferrer.getExecParam(app));
	}

	@Test
	public void uniqueDeviceIdMadeOnceKeptAndReplaced() throws Exception {
		UnityHost.launch(null);
		String id = (String) UnityHost.call("AMGNativeWrapper.GetUniqueDeviceId");
		// A new id is 32 lowercase hex characters, and the next Get returns it unchanged.
		assertTrue(id, id.matches("[0-9a-f]{32}"));
		assertEquals(id, UnityHost.call("AMGNativeWrapper.GetUniqueDeviceId"));
		UnityHost.call("AMGNativeWrapper.SetUniqueDeviceId other-id");
		assertEquals("other-id", UnityHost.call("AMGNativeWrapper.GetUniqueDeviceId"));
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("other-id", app.getSharedPreferences("user_preferences", 0).getString("hanpaanpool_PREF_UNIQUE_ID", null));
		// Two backup data-changed notices are expected across the three calls above.
		assertEquals(2, shadowOf(new BackupManager(app)).getDataChangedCount());

		// Another device without an IMEI makes an id of its own.
		Field uniqueID = AMGNativeWrapper.class.getDeclaredField("uniqueID");
		uniqueID.setAccessible(true);
		// With the static cache and the stored preference cleared, nothing is left to reuse, so
		// the next Get must make a new id.
		uniqueID.set(null, null);
		app.getSharedPreferences("user_preferences", 0).edit().clear().commit();
		assertNotEquals(id, UnityHost.call("AMGNativeWrapper.GetUniqueDeviceId"));
	}

	@Test
	public void webViewShownAtItsPlaceAndReleased() throws Exception {
		UnityHost.launch(null);
		// The numbers 10, 20, 300 and 200 are checked as the window's x, y, width and height. The
		// final false is not checked.
		UnityHost.call("AMGNativeWrapper.LoadWebView file:///android_asset/notice.html 10 20 300 200 false");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		assertEquals("10 20 300 200", lp.x + " " + lp.y + " " + lp.width + " " + lp.height);
		// The WebView is expected as the first child of the dialog's content view.
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/notice.html", shadowOf(web).getLastLoadedUrl());
		UnityHost.call("AMGNativeWrapper.ReleaseWebView");
		assertFalse(dialog.isShowing());
	}
}
