/*
 * Checks the device, locale, storage, network, installed-app, version and path values the activity
 * hands to UnityHost, on an xlarge screen.
 */
package com.calreto.pool2017;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	@Test
	@Config(qualifiers = "xlarge-mdpi")
	public void deviceAndAppInformationReachUnity() throws Exception {
		// registerStats takes the total, free and available block counts.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 60, 50);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200, 90, 80);
		MainActivity activity = UnityHost.launch(null);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.app";
		shadowOf(activity.getPackageManager()).installPackage(other);

		UnityHost.call("AMG.StartService");
		UnityHost.call("AMG.UpdateDeviceCapacity");
		String received = UnityHost.received();
		// With the phone type set to none, the serial number comes out as unknown.
		assertTrue(received, received.contains("AMGAndroid_NotifySerialNumber unknown\n"));
		assertTrue(received, received.contains("AMGAndroid_NotifyLanguageCode en\n"));
		assertTrue(received, received.contains("AMGAndroid_NotifyISOCountryCode US\n"));
		// With 4096-byte blocks, these are internal total and available, then external total and
		// available: 100 x 4096 = 409600, 50 x 4096 = 204800, 200 x 4096 = 819200, 80 x 4096 =
		// 327680; free counts are not reported.
		assertTrue(received, received.contains("AMGAndroid_NotifyDeviceCapacity 409600/204800/819200/327680\n"));

		assertEquals(true, UnityHost.call("AMG.IsOnline"));
		// IsOnline follows the active network, so clearing it turns the answer false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(false, UnityHost.call("AMG.IsOnline"));
		assertEquals(true, UnityHost.call("AMG.SearchInstalledApp com.other.app"));
		assertEquals(false, UnityHost.call("AMG.SearchInstalledApp com.absent.app"));
		assertEquals(true, UnityHost.call("AMGNativeWrapper.isPackageInstalled com.other.app"));
		assertEquals(false, UnityHost.call("AMGNativeWrapper.isPackageInstalled com.absent.app"));
		assertEquals("V 1.0(U+)", UnityHost.call("AMGNativeWrapper.CallAppVersionInfo"));
		// The internal path is the files directory with a trailing slash.
		assertEquals(activity.getFilesDir() + "/", UnityHost.call("AMGNativeWrapper.getInternalPathJNI"));
		assertTrue(new File((String) UnityHost.call("AMGNativeWrapper.getExternalPathJNI")).isDirectory());
		// A named subfolder exists inside the download path after the call.
		assertTrue(new File(UnityHost.call("AMGNativeWrapper.getDownloadPathJNI") + "/angryblock").isDirectory());
		assertEquals("US", UnityHost.call("AMGNativeWrapper.getCountryCode"));
		// The xlarge qualifier in the config makes both tablet checks true.
		assertEquals(true, UnityHost.call("AMGNativeWrapper.isTablet"));
		assertEquals(true, UnityHost.call("AMGNativeWrapper.checkTablet"));
	}
}
