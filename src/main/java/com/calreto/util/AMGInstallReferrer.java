package com.calreto.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the install referrer the Play Store broadcasts; its exec parameter is what the shared
 * links carry (referrer=calreto&exec=<encrypted>).
 */
public class AMGInstallReferrer extends BroadcastReceiver {
	private static final String PREFS = "amg_install_referrer";
	private static final String KEY_REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String referrer = intent.getStringExtra("referrer");
		AMGUtil.PrintLog("AMGInstallReferrer: " + referrer);
		if (referrer != null) {
			// commit writes before the receiver returns; a new referrer replaces the kept one.
			getPrefs(context).edit().putString(KEY_REFERRER, referrer).commit();
		}
	}

	private static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The URL-decoded exec parameter of the kept referrer, "" when there is none.
	 */
	public static String getExecParam(Context context)
	{
		String referrer = getPrefs(context).getString(KEY_REFERRER, "");
		// The first exec part wins, e.g. "exec=abc" gives "abc" before URL decoding.
		for (String part : referrer.split("&")) {
			if (part.startsWith("exec=")) {
				return AMGUtil.URLDecode(part.substring(5));
			}
		}
		return "";
	}

	public static void resetExecParam(Context context)
	{
		// Removes the whole referrer, so getExecParam returns "" afterwards.
		getPrefs(context).edit().remove(KEY_REFERRER).commit();
	}
}
