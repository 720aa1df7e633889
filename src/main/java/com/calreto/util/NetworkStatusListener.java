/*
 * Watches connectivity broadcasts on the given activity, folds wifi and mobile state into a
 * two-bit mask, and messages the handler only when the mask differs from the last one. State lives
 * in static fields shared by every start, and stop does not reset them, so a restart reports only
 * a real change.
 */
package com.calreto.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * Follows the connectivity of wifi (mask 1) and mobile (mask 2); each change of the mask is sent
 * to the handler as message `what`.
 */
public class NetworkStatusListener {
	public static boolean mWifiConnected = false;
	public static boolean mMobileConnected = false;
	public static int mOldStateMask = 0;
	public static int mCurStateMask = 0;

	private static Activity mActivity;
	private static BroadcastReceiver mReceiver;

	public static void start(Activity activity, final Handler handler, final int what)
	{
		// Unregisters any earlier receiver first, so repeated starts leave only one registered.
		stop();
		mActivity = activity;
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				update(context, handler, what);
			}
		};
		activity.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Checks at once, so a state that already differs from the stored mask is reported without
		// waiting for a broadcast; with nothing connected and the mask still 0, nothing is sent.
		update(activity, handler, what);
	}

	public static void stop()
	{
		if (mReceiver != null) {
			try {
				mActivity.unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
				AMGUtil.PrintLogError("NetworkStatusListener: " + e);
			}
			mReceiver = null;
		}
	}

	private static boolean isConnected(ConnectivityManager cm, int type)
	{
		NetworkInfo info = cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	static void update(Context context, Handler handler, int what)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean wifi = isConnected(cm, ConnectivityManager.TYPE_WIFI);
		boolean mobile = isConnected(cm, ConnectivityManager.TYPE_MOBILE);
		// Wifi alone gives 1, mobile alone 2, both 3; going from 3 to 1 leaves 3 in mOldStateMask.
		int mask = (wifi ? 1 : 0) | (mobile ? 2 : 0);
		if (mask != mCurStateMask) {
			mOldStateMask = mCurStateMask;
			mCurStateMask = mask;
			mWifiConnected = wifi;
			mMobileConnected = mobile;
			AMGUtil.PrintLog("NetworkStatusListener: " + mOldStateMask + " -> " + mCurStateMask);
			handler.sendEmptyMessage(what);
		}
	}
}
