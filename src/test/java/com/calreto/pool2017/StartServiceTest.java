/*
 * Checks that AMG.StartService sends AMGAndroidManager both the market type google and the
 * start-service-done notice.
 */
package com.calreto.pool2017;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartServiceTest {
	@Test
	public void startServiceTellsUnityTheMarketAndThatItIsDone() throws Exception {
		UnityHost.launch(null);
		UnityHost.call("AMG.StartService");
		String received = UnityHost.received();
		assertTrue(received, received.contains("AMGAndroidManager AMGAndroid_NotifyMarketType google\n"));
		// No newline is required after the done notice, so trailing text still matches.
		assertTrue(received, received.contains("AMGAndroidManager AMGAndroid_NotifyStartServiceDone"));
	}
}
