/*
 * Builds and posts one notification from either an alarm intent or a push bundle. Both
 * processMessage overloads feed notify, which fills the custom layout and sets the tap action,
 * plus optional vibration, sound and big picture. The id depends only on mIsPush, so a new push
 * replaces the previous push notification and an alarm the previous alarm.
 */
package com.calreto.pool2017;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

/**
 * Posts the notification of a local alarm (the extras SetLocalAlarm puts on its intent) or of a
 * push message (its bundle), in the given layout; a tap opens MainActivity.
 */
public class AMGNotificationBase {
	private final int mLayoutId;
	private final boolean mIsPush;

	public AMGNotificationBase(int layoutId, boolean isPush) {
		mLayoutId = layoutId;
		mIsPush = isPush;
	}

	public void processMessage(Context context, Intent intent) {
		notify(context, null, intent.getStringExtra("message"), intent.getStringExtra("sound"),
				intent.getBooleanExtra("vibrate", false), intent.getStringExtra("bigPicture"));
	}

	/**
	 * Push bundles give only title and message; sound, vibration and picture stay off.
	 */
	public void processMessage(Context context, Bundle bundle) {
		notify(context, bundle.getString("title"), bundle.getString("message"), null, false, null);
	}

	private void notify(Context context, String title, String message, String sound, boolean vibrate, String bigPicture) {
		// A missing or empty title falls back to the app name.
		if (title == null || title.isEmpty()) {
			title = context.getString(R.string.app_name);
		}
		RemoteViews content = new RemoteViews(context.getPackageName(), mLayoutId);
		content.setTextViewText(R.id.noti_title, title);
		content.setTextViewText(R.id.noti_message, message);

		Intent open = new Intent(context, MainActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent.
		PendingIntent tap = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);

		// From API 21 on the dedicated status icon is used; older versions show the app icon.
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(Build.VERSION.SDK_INT > 20 ? R.mipmap.ic_stat_notify_icon : R.mipmap.app_icon)
				.setContent(content)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(message)
				.setAutoCancel(true)
				.setContentIntent(tap);

		int defaults = 0;
		if (vibrate) defaults |= Notification.DEFAULT_VIBRATE;
		// Only whether sound is non-empty matters: it turns on the default sound, not a named one.
		if (sound != null && !sound.isEmpty()) defaults |= Notification.DEFAULT_SOUND;
		builder.setDefaults(defaults);

		// bigPicture is a file path. A missing or undecodable file gives null, and the plain
		// layout stays.
		Bitmap picture = bigPicture == null ? null : BitmapFactory.decodeFile(bigPicture);
		if (picture != null) {
			builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture).setSummaryText(message));
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(mIsPush ? 0 : 1, builder.build());
	}
}
