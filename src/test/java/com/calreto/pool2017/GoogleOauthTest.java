/*
 * Walks the OAuth token flow: an account chooser result, then a consent screen, then the token
 * reaching UnityHost. Results are handled later, so each one is followed by idle.
 */
package com.calreto.pool2017;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleOauthTest {
	@Test
	public void tokenComesAfterTheChooserAndConsent() throws Exception {
		MainActivity activity = UnityHost.launch(null);
		ShadowActivity shadow = shadowOf(activity);
		UnityHost.call("MainActivity.GetGoogleOauthOrToken");
		ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
		assertEquals(98, chooser.requestCode);
		// Cancelling the chooser sends the cancel message with an empty argument.
		shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		UnityHost.idle();
		assertTrue(UnityHost.received().contains("AMGAndroid_GoogleOauthUserCancel \n"));

		Account account = new Account("player@example.com", "com.google");
		AccountManager accounts = AccountManager.get(activity.getApplicationContext());
		shadowOf(accounts).addAccount(account);
		UnityHost.call("MainActivity.GetGoogleOauthOrToken");
		chooser = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
		UnityHost.idle();
		// The chosen account name is saved under accountName in the default preferences.
		assertEquals(account.name, PreferenceManager.getDefaultSharedPreferences(activity).getString("accountName", null));
		ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
		// A second activity, with request code 99, follows the chooser for consent.
		assertEquals(99, consent.requestCode);

		// The token for the test's scope is set before the consent result, and that value is what
		// UnityHost receives.
		accounts.setAuthToken(account, "oauth2: https://www.googleapis.com/auth/youtube", "token-1");
		shadow.receiveResult(consent.intent, Activity.RESULT_OK, null);
		UnityHost.idle();
		assertTrue(UnityHost.received(), UnityHost.received().contains("AMGAndroid_GoogleOauthToken token-1\n"));
	}
}
