/*
 * Replacement of the support library's LocalBroadcastManager: in-process delivery, on the main
 * thread, to each registered receiver whose IntentFilter matches.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {
	private static LocalBroadcastManager mInstance;
	private final Context mAppContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Object[]> mReceivers = new ArrayList<>();

	private LocalBroadcastManager(Context context) {
		mAppContext = context;
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LocalBroadcastManager(context.getApplicationContext());
		}
		return mInstance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		mReceivers.add(new Object[] { receiver, filter });
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		mReceivers.removeIf(entry -> entry[0] == receiver);
	}

	public synchronized boolean sendBroadcast(final Intent intent) {
		boolean matched = false;
		for (Object[] entry : mReceivers) {
			final BroadcastReceiver receiver = (BroadcastReceiver) entry[0];
			IntentFilter filter = (IntentFilter) entry[1];
			// Matches on intent.getType() alone. The support library first resolves a missing type
			// for content: data through the ContentResolver.
			if (filter.match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
					intent.getCategories(), "LocalBroadcastManager") >= 0) {
				matched = true;
				mHandler.post(new Runnable() {
					public void run() {
						receiver.onReceive(mAppContext, intent);
					}
				});
			}
		}
		return matched;
	}
}
