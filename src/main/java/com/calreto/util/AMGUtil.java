/*
 * Gives the plug-in static helpers that all act on one shared activity: logging under a tag,
 * string encryption, URL encoding, preference storage with optional encryption, alert and progress
 * dialogs, immersive system UI and a launcher shortcut. Init must run before anything that touches
 * mActivity or mEncrypter, since both start null. Dialog and system UI work is posted with
 * runOnUiThread, so callers may be on any thread. Stored values go to a private preferences file
 * picked by group name, and are encrypted on save and decrypted on load when the caller asks.
 */
package com.calreto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.calreto.iap.util.DesEncrypter;
import com.calreto.pool2017.MyBackupAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Static helpers of the plug-in: log, cipher, stored data, dialogs and screen mode, all on the
 * activity given to Init.
 */
public class AMGUtil {
	/**
	 * Set by Init from the application's debuggable flag; false until then.
	 */
	public static boolean mbIsDebuggable = false;

	private static Activity mActivity;
	private static String mTag = "AMGUtil";
	/**
	 * Built by SetCypherKey; both cipher methods and the encrypted paths of SaveData and LoadData
	 * go through it.
	 */
	private static DesEncrypter mEncrypter;
	/**
	 * Kept so the visibility listener can post the re-hiding; while null the listener does
	 * nothing.
	 */
	private static Handler mImmersiveHandler;
	/**
	 * The one progress dialog this class tracks; replaced by OpenProgressDialog and cleared by
	 * CloseProgressDialog.
	 */
	private static ProgressDialog mProgressDialog;

	/**
	 * The LAYOUT flags lay content out as if the bars were hidden, so it does not jump when they
	 * show; STICKY lets a swipe reveal the bars briefly without clearing the other flags.
	 */
	private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	public static void Init(Activity activity, String tag, String encodeKey)
	{
		mActivity = activity;
		mTag = tag;
		mbIsDebuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		// Replaces any earlier cipher, so values saved under another key no longer decrypt and
		// LoadData gives null for them.
		SetCypherKey(encodeKey);
	}

	public static void SetCypherKey(String key)
	{
		mEncrypter = new DesEncrypter(key);
	}

	public static void PrintLog(String msg)
	{
		Log.d(mTag, msg);
	}

	public static void PrintLogError(String msg)
	{
		Log.e(mTag, msg);
	}

	//#region cipher and url
	public static String EnCryptString(String src)
	{
		return mEncrypter.encrypt(src);
	}

	/**
	 * Returns null when the text does not decrypt.
	 */
	public static String DeCryptString(String src)
	{
		return mEncrypter.decrypt(src);
	}

	public static String URLEncode(String src)
	{
		try {
			// Every Java platform supports UTF-8, so the fallback is not expected to run; spaces
			// become + and & becomes %26, so "a b&c" gives "a+b%26c".
			return URLEncoder.encode(src, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return src;
		}
	}

	public static String URLDecode(String src)
	{
		try {
			// A malformed escape such as a lone % throws IllegalArgumentException; it is logged
			// and the input comes back undecoded.
			return URLDecoder.decode(src, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			PrintLogError("URLDecode: " + e);
			return src;
		}
	}
	//#endregion

	//#region stored data
	/**
	 * The group names the preferences file; the empty group is the file the backup agent keeps.
	 */
	private static SharedPreferences getPrefs(String group)
	{
		// Null and empty both pick the shared file, so the "" group used by InstallShortcut lands
		// there.
		String name = (group == null || group.isEmpty()) ? MyBackupAgent.PREFS : group;
		return mActivity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void SaveData(String group, String key, String value, boolean encrypted)
	{
		// commit writes synchronously, so a LoadData straight after sees the new value.
		getPrefs(group).edit().putString(key, encrypted ? EnCryptString(value) : value).commit();
	}

	/**
	 * Returns null when the key is missing, or when an encrypted value does not decrypt.
	 */
	public static String LoadData(String group, String key, boolean encrypted)
	{
		String value = getPrefs(group).getString(key, null);
		// A missing key skips decryption, so null comes back as is instead of going to the cipher.
		if (value != null && encrypted) {
			value = DeCryptString(value);
		}
		return value;
	}

	public static void SaveDataInt(String group, String key, int value)
	{
		getPrefs(group).edit().putInt(key, value).commit();
	}

	public static int LoadDataInt(String group, String key)
	{
		// A missing key reads as 0, which callers cannot tell from a stored 0.
		return getPrefs(group).getInt(key, 0);
	}

	public static void ClearPrefData(String group)
	{
		// Removes every key in that group's file, including the shortcut flag when the group is
		// empty.
		getPrefs(group).edit().clear().commit();
	}
	//#endregion

	//#region dialogs
	public static void openConfirmDialog(int titleId, int messageId, int okId, int noId, DialogCallback callback)
	{
		// Resolves the string ids on mActivity and shows the dialog there, so Init must have run.
		openConfirmDialog(mActivity, mActivity.getString(titleId), mActivity.getString(messageId),
				mActivity.getString(okId), mActivity.getString(noId), callback);
	}

	public static void openNotifyDialog(int titleId, int messageId, int okId, DialogCallback callback)
	{
		openNotifyDialog(mActivity, mActivity.getString(titleId), mActivity.getString(messageId),
				mActivity.getString(okId), callback);
	}

	public static void openNotifyDialog(Activity activity, String title, String message, String ok,
										DialogCallback callback)
	{
		// A null label for the second button makes openConfirmDialog leave that button out.
		openConfirmDialog(activity, title, message, ok, null, callback);
	}

	/**
	 * Shows the dialog on the UI thread; without a "no" label it has the one button.
	 */
	public static void openConfirmDialog(final Activity activity, final String title, final String message,
								   final String ok, final String no, final DialogCallback callback)
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Not cancelable, so back or an outside touch cannot close it; only the buttons
				// close it, and each then calls the callback if one was given.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (callback != null) callback.onClickOK();
							}
						});
				if (no != null) {
					builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (callback != null) callback.onClickNO();
						}
					});
				}
				builder.show();
			}
		});
	}

	public static void OpenProgressDialog(final String title, final String message)
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Dismissing a dialog that is still showing keeps only one on screen, since the
				// field is about to drop its reference.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Indeterminate and not cancelable, so it stays until CloseProgressDialog.
				mProgressDialog = ProgressDialog.show(mActivity, title, message, true, false);
			}
		});
	}

	public static void CloseProgressDialog()
	{
		// Posted the same way as the open, so a close called after an open from the same worker
		// thread runs after it.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}
	//#endregion

	//#region immersive mode
	/**
	 * Keeps the handler to hide the bars again whenever they come back.
	 */
	public static void initImmersiveMode(boolean enable, Handler handler)
	{
		mImmersiveHandler = handler;
		// When FULLSCREEN has been cleared, for example after the user pulls the bars down, the
		// listener posts setImmersiveMode(true) through the handler, whatever enable was.
		mActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					public void onSystemUiVisibilityChange(int visibility) {
						if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && mImmersiveHandler != null) {
							mImmersiveHandler.post(new Runnable() {
								public void run() {
									setImmersiveMode(true);
								}
							});
						}
					}
				});
		// Applied after the listener is set, so later changes are caught.
		setImmersiveMode(enable);
	}

	public static void setImmersiveMode(final boolean enable)
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// 0 clears every flag and gives back the normal bars.
				mActivity.getWindow().getDecorView().setSystemUiVisibility(enable ? IMMERSIVE_FLAGS : 0);
			}
		});
	}
	//#endregion

	/**
	 * Puts the launcher shortcut once per install.
	 */
	public static void InstallShortcut(Activity activity)
	{
		// Any nonzero flag means a shortcut was already requested, so the broadcast goes out at
		// most once until that file is cleared.
		if (LoadDataInt("", "shortcut_installed") != 0) {
			return;
		}
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, activity.getApplicationInfo().icon));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// Asks the launcher not to add a second icon for the same launch intent.
		shortcut.putExtra("duplicate", false);
		activity.sendBroadcast(shortcut);
		// Saved after sending, whether or not any launcher handled the broadcast.
		SaveDataInt("", "shortcut_installed", 1);
	}

	public static boolean IsAmazonDevice()
	{
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static String getMarketUri()
	{
		return "market://details?id=" + mActivity.getPackageName();
	}

	public static String GetAPKPath()
	{
		return mActivity.getApplicationInfo().sourceDir;
	}
}
