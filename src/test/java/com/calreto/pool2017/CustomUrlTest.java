/*
 * Checks that an encrypted exec from the install referrer and the query of a custom URL both reach
 * UnityHost, and that the conversion report is logged.
 */
package com.calreto.pool2017;

import android.content.Intent;
import android.net.Uri;

import com.calreto.util.AMGUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomUrlTest {
	@Test
	public void customUrlReachesUnityWithTheInstallExecParam() throws Exception {
		UnityHost.launch(null);
		String exec = AMGUtil.EnCryptString("action=B&param=Q&userkey=V");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "calreto&exec=" + AMGUtil.URLEncode(exec)));
		// Lets the referrer receiver run, so the exec is stored before the activity is launched.
		UnityHost.idle();
		UnityHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("calreto://pool2017?action=A&param=P&userkey=U")));
		assertTrue(UnityHost.received(), UnityHost.received().contains("AMGAndroid_NotifyCustomUrl A&P&U&" + exec + "\n"));
		assertTrue(ShadowLog.getLogsForTag("AdWordsConversion").stream().anyMatch(l -> l.msg.startsWith("report 965158288 QdbzCJeeu2cQkMuczAM")));

		String link = "calreto://pool2017?exec=" + AMGUtil.URLEncode(AMGUtil.EnCryptString("action=C&param=R&userkey=W"));
		UnityHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		// A link that carries only an encrypted exec is decrypted into action, param and userkey,
		// while the last field is still the stored referrer exec.
		assertTrue(UnityHost.received(), UnityHost.received().contains("AMGAndroid_NotifyCustomUrl C&R&W&" + exec + "\n"));
	}
}
