/*
 * Receives push messages and turns each message bundle into a notification through a shared
 * AMGNotificationBase built with the pushtext layout. The constructor replaces the static notifier
 * whenever the service is created. onMessageReceived passes the whole bundle on and skips it if no
 * base context exists. A separate private path builds a plain notification from a message string,
 * then briefly wakes the screen.
 */
package com.calreto.pool2017;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    public MyGcmListenerService() {
        // Each new service instance rebuilds the static notifier, so all instances share the
        // latest one.
        notiObj = new AMGNotificationBase(R.layout.pushtext, true);
    }

    private static AMGNotificationBase notiObj;

    /**
     * Called when message is received.
     *
     * @param from   SenderID of the sender.
     * @param bundle Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {

        String title = bundle.getString("title");
        String msg = bundle.getString("message");

        // The whole bundle, not only title and message, goes to the notifier.
        sendNotification(bundle);
    }

    private void sendNotification(Bundle bundle) {
        Context baseContext = this.getBaseContext();
        // Without a base context nothing is shown and the message is dropped.
        if (baseContext != null) {
            notiObj.processMessage(baseContext, bundle);
        }
    }

    private void processMessage(String msg) {
        Log.d(TAG, "processMessage()");

        Intent intent = new Intent(this, MainActivity.class);

        Log.d(TAG, "intent != null");
        // CLEAR_TOP reuses an existing MainActivity by clearing activities above it instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the pending intent fire only once; request code 0 makes every call
        // match the same pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        if (pendingIntent == null)
        {
            Log.d(TAG, "pendingIntent == null");
        }
        else
        {
            Log.d(TAG, "pendingIntent != null");
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification noti = new NotificationCompat.Builder(this).setSmallIcon(GetSmallIcon()).setContentTitle("GCM Message")
                .setContentText(msg).setSound(defaultSoundUri).setContentIntent(pendingIntent).build();

        noti.flags = noti.flags | Notification.FLAG_AUTO_CANCEL;

        noti.defaults = noti.defaults | Notification.DEFAULT_SOUND;
        noti.defaults = noti.defaults | Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0 /* ID of notification */, noti);

        wakePowerManager();
    }

    int GetSmallIcon()
    {
        // Above KITKAT_WATCH (API 20) the dedicated status icon is used; older versions fall back
        // to the app icon.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)

            return R.mipmap.ic_stat_notify_icon;

        return R.mipmap.app_icon;
    }

    private void wakePowerManager() {
        PowerManager pm;

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Only when the screen is off, ACQUIRE_CAUSES_WAKEUP turns it on and the calling thread
        // blocks 10000 ms while holding the lock. ON_AFTER_RELEASE keeps the screen on briefly
        // after release.
        if (pm.isScreenOn() == false) {
            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, "TwimAlarm");
            wl.acquire();

            SystemClock.sleep(10000); // 10초
            wl.release();
        }
    }
}
