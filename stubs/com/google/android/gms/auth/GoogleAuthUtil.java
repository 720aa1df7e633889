/*
 * Stand-in for Google Play services' GoogleAuthUtil (Play services is not here): the token is the
 * device AccountManager's token of that scope for that Google account; where it has none, the user
 * is asked for consent.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		String token;
		try {
			token = AccountManager.get(context).blockingGetAuthToken(
					new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope, false);
		} catch (OperationCanceledException | AuthenticatorException e) {
			throw new GoogleAuthException(e.toString());
		}
		if (token == null) {
			Intent consent = new Intent(ACTION_CONSENT)
					.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
					.putExtra("scope", scope);
			throw new UserRecoverableAuthException("NeedPermission", consent);
		}
		return token;
	}

	public static void invalidateToken(Context context, String token) {
		AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
	}
}
