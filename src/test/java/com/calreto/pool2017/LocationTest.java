/*
 * Drives the location commands through UnityHost as Unity would, and checks that a simulated GPS
 * fix reaches Unity as a coordinate message and as a geocoded address message. The Geocoder shadow
 * is primed before the service starts, so the lookup the fix triggers returns the single fake
 * address. Stopping must remove the GPS request that starting registered.
 */
package com.calreto.pool2017;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.calreto.util.AMGNativeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	@Test
	public void locationAndAddressReachUnityUntilStopped() throws Exception {
		MainActivity activity = UnityHost.launch(null);
		Address address = new Address(Locale.KOREA);
		address.setCountryName("Korea");
		address.setAdminArea("Seoul");
		address.setAddressLine(0, "1 Sejong-daero");
		// mGeoCoder is static, so get(null) reads it without an instance; the shadowOf call needs
		// it already set by launch.
		Field geocoder = AMGNativeWrapper.class.getDeclaredField("mGeoCoder");
		geocoder.setAccessible(true);
		shadowOf((Geocoder) geocoder.get(null)).setFromLocation(Collections.singletonList(address));
		ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		UnityHost.call("AMG.InitLocationService");
		// The two words are converted by UnityHost.convert to the method's parameter types.
		UnityHost.call("AMG.StartLocationService 1000 true");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5);
		fix.setLongitude(127.25);
		locations.simulateLocation(fix);
		UnityHost.idle();
		String received = UnityHost.received();
		// Coordinates are expected with six decimals, so 37.5 shows as 37.500000 and 127.25 as
		// 127.250000, joined by '&'.
		assertTrue(received, received.contains("AMGAndroid_NotifyGeoLocationChange gps&37.500000&127.250000\n"));
		assertTrue(received, received.contains("AMGAndroid_NotifyGeoAddressChange 37.500000&127.250000&Korea&Seoul&1 Sejong-daero\n"));
		assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		UnityHost.call("AMG.StopLocationService");
		assertEquals(0, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}
}
