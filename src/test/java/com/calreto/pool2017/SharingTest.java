/*
 * Checks the links built by AMG.Open_SNS_ShareLink and AMG.Open_KakaoLink, plus the native
 * messages that open the store, open a URL and reset the stored install referrer. A share's target
 * depends on which packages install has registered, so they are added before the shares that rely
 * on them.
 */
package com.calreto.pool2017;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calreto.util.AMGInstallReferrer;
import com.calreto.util.AMGUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	/**
	 * %26 and %3D are URL-encoded '&' and '=', so URL + "exec%3D" + value decodes to the referrer
	 * "calreto&exec=value".
	 */
	static final String URL = "https://play.google.com/store/apps/details?id=com.calreto.pool2017&referrer=calreto%26";

	@Test
	public void shareLinksCarryTheEncryptedParam() throws Exception {
		UnityHost.launch(null);
		// At first only Band and Google+ resolve, so Facebook and Twitter fall back to their web
		// sharer URLs.
		install("com.nhn.android.band", new Intent(Intent.ACTION_SEND).setType("text/plain"));
		install("com.google.android.apps.plus", new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.google.android.apps.plus"));
		String link = URL + "exec%3D" + AMGUtil.URLEncode(AMGUtil.EnCryptString("action=share&param=7"));
		// The chooser wraps the send intent in EXTRA_INTENT. Only that inner intent's text ends
		// with a newline after the link.
		Intent chooser = share("chooser").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", chooser.getType());
		assertEquals("Pool\n\n" + link + "\n", chooser.getStringExtra(Intent.EXTRA_TEXT));
		Uri facebookWeb = share("facebook").getData();
		// Scheme, host and path are joined so that the query string stays out of the comparison.
		assertEquals("https://www.facebook.com/sharer/sharer.php", facebookWeb.getScheme() + "://" + facebookWeb.getHost() + facebookWeb.getPath());
		assertEquals(link, facebookWeb.getQueryParameter("u"));
		Uri twitterWeb = share("twitter").getData();
		assertEquals("https://twitter.com/intent/tweet", twitterWeb.getScheme() + "://" + twitterWeb.getHost() + twitterWeb.getPath());
		assertEquals("Pool", twitterWeb.getQueryParameter("text"));
		assertEquals(link, twitterWeb.getQueryParameter("url"));
		assertEquals("Pool\n\n" + link, share("band").getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Pool\n\n" + link, share("google+").getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Pool\n\n" + link, share("kakaolink").getData().getQueryParameter("text"));
		// Once the Facebook app resolves, a Facebook share targets it by package, with the bare
		// link as text.
		install("com.facebook.katana", new Intent(Intent.ACTION_SEND).setType("text/plain"));
		Intent facebook = share("facebook");
		assertEquals("com.facebook.katana", facebook.getPackage());
		assertEquals(link, facebook.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void kakaoLinkAndNativeMessages() throws Exception {
		MainActivity activity = UnityHost.launch(null);
		// The quoted argument's '|'-separated fields are matched to text, button and the exec
		// param. The other fields are not checked.
		UnityHost.call("AMG.Open_KakaoLink \"Join me|Play|image.png|200|100|action=invite&param=9\"");
		Uri kakao = shadowOf(activity).getNextStartedActivity().getData();
		String exec = "exec%3D" + AMGUtil.EnCryptString("action=invite&param=9");
		assertEquals("Join me", kakao.getQueryParameter("text"));
		assertEquals("Play", kakao.getQueryParameter("button"));
		assertEquals(exec, kakao.getQueryParameter("execparam"));
		assertEquals("referrer=calreto%26" + exec, kakao.getQueryParameter("marketparam"));

		// "" supplies the empty second argument that SendMsg needs, because call matches methods
		// by argument count.
		UnityHost.call("AMGNativeWrapper.SendMsg goto_market \"\"");
		assertEquals("market://details?id=com.calreto.pool2017", shadowOf(activity).getNextStartedActivity().getDataString());
		UnityHost.call("AMGNativeWrapper.SendMsg open_url https://example.com/news");
		assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
		// The referrer carries exec=abc, which getExecParam must return until the reset message
		// clears it to "".
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "calreto&exec=abc"));
		UnityHost.idle();
		assertEquals("abc", AMGInstallReferrer.getExecParam(activity));
		UnityHost.call("AMGNativeWrapper.SendMsg reset_install_referrer_link \"\"");
		assertEquals("", AMGInstallReferrer.getExecParam(activity));
	}

	/**
	 * Sends type|title|url|action as one argument, then pops the next activity that the current
	 * MainActivity started.
	 */
	static Intent share(String type) throws Exception {
		UnityHost.call("AMG.Open_SNS_ShareLink " + type + "|Pool|" + URL + "|action=share&param=7");
		return shadowOf(MainActivity.get()).getNextStartedActivity();
	}

	/**
	 * Registers a resolver with only a package name, enough for that package to appear to handle
	 * the intent.
	 */
	static void install(String app, Intent intent) {
		ResolveInfo share = new ResolveInfo();
		share.activityInfo = new ActivityInfo();
		share.activityInfo.packageName = app;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, share);
	}
}
