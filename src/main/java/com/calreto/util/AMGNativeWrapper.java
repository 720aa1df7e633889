/*
 * Bridges callers to Android services through static methods: local alarms, push state, stored
 * data, device facts, share screens, web views and location updates. Init must run first with the
 * host activity and handler, because nearly every method reads the stored activity; it also caches
 * locale data, may start a backup restore and prepares location services. SendMsg turns a command
 * word into a numeric code and posts it to the handler, and handleMessage runs the UI work for the
 * codes it knows. Results such as locations, addresses and item details go back as handler
 * messages through SendMessage, while push state goes out through AMG.UnitySendMessage. Alarms,
 * the device id and the location listener each keep static state that later calls depend on.
 */
package com.calreto.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.ShareCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import com.calreto.pool2017.AMG;
import com.calreto.pool2017.AMGAlarmReceiver;
import com.calreto.pool2017.MainActivity;
import com.calreto.pool2017.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crash.FirebaseCrash;
import com.kakao.kakaolink.AppActionBuilder;
import com.kakao.kakaolink.AppActionInfoBuilder;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.UnknownFormatConversionException;

/**
 * All state is static, so one activity and one handler serve the whole process, and a second Init
 * call replaces them for every later call.
 */
public class AMGNativeWrapper {

    /**
     * Host activity stored by Init and used as the Context for intents, preferences, system
     * services and package queries.
     */
    static Activity mAct;
    /**
     * Target of the messages built by SendMessage and LoadWebView; SendMessage drops messages
     * while it is null, but LoadWebView sends without checking.
     */
    protected static Handler mMsgHandler;
    /**
     * Maps command words to message codes; SendMsg fills it on its first call, while it is still
     * empty, and nothing here clears it.
     */
    protected static HashMap<String, Integer> mMsgMap = new HashMap<>();
    private static AlarmManager mAlarmManager;
    /**
     * Class name of the alarm broadcast receiver; while it is null, SetLocalAlarm,
     * CancelLocalAlarm and the receiver enable and disable calls return at once.
     */
    private static String mAlarmReceiverClass;
    /**
     * Pending intents of alarms set by this process, keyed by request code, so they can be
     * cancelled later. The map lives in memory only, so it does not hold alarms that an earlier
     * process set.
     */
    static HashMap<Integer, PendingIntent> mPendingAlarmIntents = new HashMap<>();
    private static int mLocalAlarmRequestCode = -1;
    protected static String mLanguage;
    /**
     * Once this is set, getCountryCode returns it without asking the SIM again.
     */
    protected static String mCountryCode;
    private static LocationManager mLocManager;
    private static Geocoder mGeoCoder;

    public static void Init(Activity act, Handler msgHandler)
    {
        // The activity is stored before anything else, because getCountryCode, createLoadBackup
        // and InitLocationService all read it.
        mAct = act;
        mLanguage = act.getResources().getConfiguration().locale.getLanguage();
        // mCountryCode is still null on the first Init, so this call works out a fresh value
        // instead of returning the cached one.
        mCountryCode = getCountryCode();
        AMGUtil.PrintLog(String.format("Language %s Country %s", mLanguage, mCountryCode));
        mAlarmManager = (AlarmManager)mAct.getSystemService(Context.ALARM_SERVICE);
        mMsgHandler = msgHandler;
        // Any restore is started here, before a device id is read, so GetUniqueDeviceId can wait
        // for restored preferences.
        createLoadBackup();

        try {
            // When AMGUtil.IsAmazonDevice reports true, the receiver class is set to null and
            // local alarms are switched off. If the check throws, the field keeps its old value
            // and the exception is reported to Firebase Crash.
            if (AMGUtil.IsAmazonDevice() == false) {

                mAlarmReceiverClass = AMGAlarmReceiver.class.getName();
            } else {
                mAlarmReceiverClass = null;
            }
        } catch (Exception e) {
            FirebaseCrash.log("FirebaseCrash : AMGNativeWrapper Init");
            FirebaseCrash.report(e);
        }

        // Returns early if a listener already exists, so repeated Init calls keep the first
        // listener.
        InitLocationService();
    }

    //#region data backup
    public static BackupManager mBackupManager;
    /**
     * True while a restore started by createLoadBackup is running; GetUniqueDeviceId polls it
     * before it reads preferences.
     */
    static boolean mRestoringBackup;
    /**
     * A stored "uniqueid_registered" value of 0 in group "" means no restore has succeeded yet, so
     * a restore is requested. The flag becomes 1 only when restoreFinished reports error 0, so a
     * failed attempt leads to another request on the next Init.
     */
    private static void createLoadBackup() {
        mBackupManager = new BackupManager(mAct);
        if(AMGNativeWrapper.LoadDataInt("", "uniqueid_registered") == 0)
        {
            AMGUtil.PrintLog("backup agent: need restore");
            mRestoringBackup = true;
            mBackupManager.requestRestore(new RestoreObserver() {

                @Override
                public void restoreFinished(int error) {
                    if (error == 0) {
                        AMGNativeWrapper.SaveDataInt("", "uniqueid_registered", 1);
                        AMGUtil.PrintLog("backup agent: restored");
                    } else {
                        AMGUtil.PrintLog("backup agent: restore error " + error);
                    }
                    // The flag is cleared on success and on failure alike, which ends the wait in
                    // GetUniqueDeviceId either way.
                    mRestoringBackup = false;
                }

                @Override
                public void onUpdate(int nowBeingRestored, String currentPackage) {
                    //empty
                }

                @Override
                public void restoreStarting(int numPackages) {
                    //empty
                }

            });
        }
    }
    //#endregion

    public static void SetAlarmReceiverClass(String classname)
    {
        // Replaces the receiver class that Init chose; passing null switches local alarms off.
        mAlarmReceiverClass = classname;
    }


    //#region >>> Message operations

    public static void onResume()
    {
        if(mLocalAlarmRequestCode != -1){
            CancelLocalAlarm(mLocalAlarmRequestCode);
        }

        // The alarm receiver is off while the activity is in the foreground; onPause, onStop and
        // SetLocalAlarm turn it back on.
        disableBroadcastReceiver();
    }
    public static void onPause(){ enableBroadcastReceiver();}
    public static void onStop(){ enableBroadcastReceiver();}

    public static void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    }

    /**
     * Returns true only for codes that have a case here. Other codes, including ones SendMsg maps
     * such as the kakao login codes and 100107, reach default and return false.
     */
    public static boolean handleMessage(Message msg) {
        switch (msg.what) {

            case 100024:
                // Code mapped from "goto_market": opens the URI from AMGUtil.getMarketUri with
                // ACTION_VIEW.
                Uri uri = Uri.parse(AMGUtil.getMarketUri());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                mAct.startActivity(marketIntent);

                break;

            case 100026:
                // msg.obj must hold a String URI, as SendMsg passes it for "open_url".
                Uri uri1 = Uri.parse((String)msg.obj);
                Intent intentUrl = new Intent(Intent.ACTION_VIEW, uri1);
                mAct.startActivity(intentUrl);
                break;

            case 100025:
                // Here msg.obj is the LayoutParams object built by LoadWebView, not a String.
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) msg.obj;

                //a width or height of 0 fills the screen minus the margins
                if(param.width == 0 || param.height == 0){
                    // Example: on a 1080 by 1920 screen with margins 40 and 60, a width of 0
                    // becomes 1080 - 80 = 1000 and a height of 0 becomes 1920 - 120 = 1800. Each
                    // margin counts twice, so the same gap is left on both sides.
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    mAct.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                    if(param.width == 0){ param.width = outMetrics.widthPixels - (param.leftMargin*2); }
                    if(param.height == 0){ param.height = outMetrics.heightPixels - (param.topMargin*2); }
                }

                WebViewDialog.start(mAct, param.leftMargin, param.topMargin, param.width, param.height);
                break;

            case 100106:
                // Code mapped from "restart_app": MainActivity is scheduled to start again 500 ms
                // later, and then the process exits.
                restartApp(500);
                break;

            case 100028: {
                // Fields arrive as title|button|image_url|width|height|custom_url, and a missing
                // trailing field becomes "" or 0. StringTokenizer skips empty fields, so
                // "T||img|100|50" makes "img" the button title, "100" the image URL and 50 the
                // width. A non-numeric width or height makes Integer.parseInt throw.
                StringTokenizer tk = new StringTokenizer((String) msg.obj, "|");
                String title, button_title, custom_url, image_url;
                int image_width=0, image_height=0;
                title = tk.hasMoreTokens() ? tk.nextToken() : "";
                button_title = tk.hasMoreTokens() ? tk.nextToken() : "";
                image_url = tk.hasMoreTokens() ? tk.nextToken() : "";
                image_width = tk.hasMoreTokens() ? Integer.parseInt(tk.nextToken()) : 0;
                image_height = tk.hasMoreTokens() ? Integer.parseInt(tk.nextToken()) : 0;

                custom_url = tk.hasMoreTokens() ? tk.nextToken() : "";

                SendKakaoLink(title, button_title, custom_url, image_url, image_width, image_height);

            }break;

            case 100029: {
                // Fields arrive as type|title|url|param. Missing trailing fields become "", and an
                // empty field in the middle is skipped, which moves the later fields forward.
                StringTokenizer tk = new StringTokenizer((String) msg.obj, "|");
                String type, title, url, param_text;
                type = tk.hasMoreTokens() ? tk.nextToken() : "";
                title = tk.hasMoreTokens() ? tk.nextToken() : "";
                url = tk.hasMoreTokens() ? tk.nextToken() : "";
                param_text = tk.hasMoreTokens() ? tk.nextToken() : "";

                OpenShare(type, title, url, param_text);


            }break;

            case 100030:
                // Code mapped from "reset_install_referrer_link".
                AMGInstallReferrer.resetExecParam(mAct);
                break;

            default:
                return false;
        }

        return true;
    }

    public static void SendMsg(String strMsg, String strParam)
    {
        Log.d("HanpanPool","SendMsg: message = " + strMsg + " param = " + strParam);
        // Only the first space-separated word of strMsg picks the code, and strParam is passed on
        // unchanged as the message object. The word must be a key in mMsgMap, because the lookup
        // result is unboxed to int for SendMessage.
        String[] paramArr = strMsg.split(" ");

        //here set self static param
        if (mMsgMap.size() == 0) {

            // "exit_game" and "exit_app" share code 100107.
            mMsgMap.put("exit_game", 100107);

            //Game Function Message Control
            mMsgMap.put("goto_market", 100024);
            mMsgMap.put("open_url", 100026);

            //Kakao Login, Logout, Unregister
            mMsgMap.put("kakao_login", 100020);
            mMsgMap.put("kakao_logout", 100022);
            mMsgMap.put("kakao_unregister", 100023);

            //SEND MSG IAP result
            mMsgMap.put("iap_confirm_fail", 100103);

            //game life control
            mMsgMap.put("restart_app", 100106);
            mMsgMap.put("exit_app", 100107);


            // user invite
            mMsgMap.put("open_kakaolink", 100028);
            mMsgMap.put("open_share", 100029);
            mMsgMap.put("reset_install_referrer_link", 100030);
        }
        SendMessage(mMsgMap.get(paramArr[0]), strParam);
    }

    public static void SendMessage(int what, String msg)
    {
        // sendMessage only queues the message, so the handler deals with it later on its own
        // thread, not inside this call.
        Message _msg = new Message();
        _msg.what = what;
        _msg.obj = msg;
        if(mMsgHandler != null) {
            mMsgHandler.sendMessage(_msg);
        }
    }


    //#endregion (Message operations)



    //#region >>> Push Notification

    public static void registerPushAlarm(){
        // Nothing is sent on devices flagged by AMGUtil.IsAmazonDevice, or when MainActivity holds
        // an empty push token.
        if(AMGUtil.IsAmazonDevice()){
            return;
        }
        String deviceId = MainActivity.get().getToken();
        if(!deviceId.equals("")) //device has a push token
        {
            // State 1 sends the token itself through NotifyPushAlarmState.
            NotifyPushAlarmState(1, deviceId);
        }
    }

    public static void unRegisterPushAlarm(){
        if(AMGUtil.IsAmazonDevice()){
            return;
        }
        String deviceId = MainActivity.get().getToken();
        if(!deviceId.equals("")) //device has a push token
        {
            // State 0 makes NotifyPushAlarmState send an empty string instead of the token.
            NotifyPushAlarmState(0, deviceId);
        }
    }

    public static String GetPushDeviceId(){
        if(AMGUtil.IsAmazonDevice()){
            // Returns "" on devices flagged by AMGUtil.IsAmazonDevice; otherwise returns the token
            // from MainActivity, which may also be "".
            return "";
        }
        return MainActivity.get().getToken();
    }


    public void confirmRegisterPushAlarm(){
        if(AMGUtil.IsAmazonDevice()){
            return;
        }

        // This is an instance method, though it only uses static state. OK in the confirm dialog
        // registers push and cancel unregisters it.
        String message =  mAct.getString(R.string.push_confirm);
        String title = mAct.getString(R.string.confirm);
        String strOk = mAct.getString(R.string.ok);
        String strNo = mAct.getString(R.string.cancel);

        AMGUtil.openConfirmDialog(mAct, title, message, strOk, strNo,
                new DialogCallback() {
                    @Override
                    public void onClickOK() {
                        registerPushAlarm();
                    }

                    @Override
                    public void onClickNO() {
                        unRegisterPushAlarm();
                    }
                });
    }
    //#endregion (push notification)

    //#region >>> Local Alarm

    public static void SetLocalAlarm(int requestcode, int remainsec, String message, String bigPicturePath, String sound, boolean vibrate) {
        // Schedules a single broadcast to the receiver class remainsec seconds from now. Example:
        // remainsec 3600 set at 10:00 fires at 11:00, and RTC_WAKEUP wakes the device for it.
        AMGUtil.PrintLog("SetLocalAlarm: delay "+remainsec);
        if(mAlarmReceiverClass == null){
            AMGUtil.PrintLog("SetLocalAlarm: alarm disabled");
            return;
        }
        // Null picture and sound become "", so the extras are never null and the picture check
        // below can use equals.
        if(bigPicturePath==null) bigPicturePath="";
        if(sound==null) sound="";

        // Any earlier alarm with the same request code is cancelled first, so each code has at
        // most one tracked alarm.
        CancelLocalAlarm(requestcode);
        if(mAlarmManager != null) {
            try {
                Intent intent = new Intent();
                intent.setClassName(mAct, mAlarmReceiverClass);
                intent.putExtra("message", message);
                intent.putExtra("sound", sound);
                intent.putExtra("vibrate", vibrate);
                if(!bigPicturePath.equals("")) {
                    intent.putExtra("bigPicture", bigPicturePath);
                }
                // FLAG_CANCEL_CURRENT replaces an existing pending intent with the same request
                // code and target, so the new extras are the ones delivered.
                PendingIntent sender
                        = PendingIntent.getBroadcast(mAct, requestcode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.SECOND, remainsec);
                if(sender != null) {
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
                    // The intent is stored by request code so that CancelLocalAlarm and
                    // CancelAllLocalAlarms can find it.
                    mPendingAlarmIntents.put(requestcode, sender);
                    AMGUtil.PrintLog("AMG::SetLocalAlarm - remainsec " + remainsec + ", message = " + message);
                }
            } catch (Exception e) {
                // On failure the alarm is reported to Firebase Crash and not tracked; the receiver
                // is still enabled below.
                FirebaseCrash.log("FirebaseCrash : SetLocalAlarm");
                FirebaseCrash.report(e);
            }
        }

        enableBroadcastReceiver();
    }

    /**
     * Only alarms stored in mPendingAlarmIntents can be cancelled here; an unknown code does
     * nothing.
     */
    public static void CancelLocalAlarm(int requestcode) {
        if(mAlarmReceiverClass == null){
            return;
        }
        if(mAlarmManager == null) return;

        PendingIntent intent = mPendingAlarmIntents.get(requestcode);
        if(intent != null){
            mAlarmManager.cancel(intent);
            mPendingAlarmIntents.remove(requestcode);
        }
    }

    public static void CancelAllLocalAlarms() {
        // Unlike CancelLocalAlarm, this runs even when the receiver class is null.
        if(mAlarmManager == null) return;

        for(Integer id : mPendingAlarmIntents.keySet()){
            PendingIntent intent = mPendingAlarmIntents.get(id);
            mAlarmManager.cancel(intent);
        }
        // The map is cleared after the loop, because removing entries while iterating its key set
        // would throw ConcurrentModificationException.
        mPendingAlarmIntents.clear();
    }


    /**
     * DONT_KILL_APP keeps the running process alive while the component state changes. Any
     * exception is ignored, and the receiver keeps its previous state.
     */
    public static void enableBroadcastReceiver() {
        if(mAlarmReceiverClass == null){
            return;
        }
        try {
            ComponentName receiver = new ComponentName(mAct, mAlarmReceiverClass);
            mAct.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            AMGUtil.PrintLog("enableBroadcastReceiver");
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Same steps as enableBroadcastReceiver, with the disabled state; exceptions are also ignored.
     */
    public static void disableBroadcastReceiver() {
        if(mAlarmReceiverClass == null){
            return;
        }
        try {
            ComponentName receiver = new ComponentName(mAct, mAlarmReceiverClass);
            mAct.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            AMGUtil.PrintLog("disableBroadcastReceiver");
        }
        catch (Exception e)
        {

        }
    }

    //#endregion


    //#region >>> Save data and Encryption etc
    public static void ClearPrefData(String group)
    {
        AMGUtil.ClearPrefData(group);
    }

    public static void SaveData(String groupName, String key, String value, boolean bEncrypted)
    {
        // Passes straight to AMGUtil, which chooses the storage group and applies the encryption
        // flag.
        AMGUtil.SaveData(groupName, key, value, bEncrypted);
    }

    public static String LoadData(String groupName, String key, boolean bEncrypted) {
        // A null from AMGUtil becomes "", so callers never get null.
        String val = AMGUtil.LoadData(groupName,key,bEncrypted);
        return (val == null) ? "":val;
    }

    public static void SaveDataInt(String groupName, String key, int value)
    {
        AMGUtil.SaveDataInt(groupName, key, value);
    }

    public static int LoadDataInt(String groupName, String key) {
        return AMGUtil.LoadDataInt(groupName, key);
    }

    public static void SetCypherKey(String key)
    {
        AMGUtil.SetCypherKey(key);
    }

    public static String EnCrypteString(String src)
    {
        return AMGUtil.EnCryptString(src);
    }

    public static String DeCrypteString(String src)
    {
        // A failed decryption that yields null is returned as "".
        String val =  AMGUtil.DeCryptString(src);
        return (val == null) ? "":val;
    }


    //#endregion

    public static String CallAppVersionInfo()
    {
        String str = "V";
        try {
            // Example: versionName "1.2.3" gives "V 1.2.3(U+)"; if the package lookup fails, the
            // result stays "V".
            str = "V "+mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0).versionName+"(U+)";
        } catch (PackageManager.NameNotFoundException e) {
        }

        return str;
    }

    public static String GetLanguage()
    {
        return mLanguage;
    }

    public static boolean isPackageInstalled2(String packagename) {
        try {
            // Asks for package info with GET_ACTIVITIES; a missing package or a
            // NullPointerException gives false.
            mAct.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        }catch (PackageManager.NameNotFoundException e){
            return false;
        }catch (NullPointerException e1){
            return false;
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        try{
            // Tries getApplicationInfo first and falls back to isPackageInstalled2 on failure, so
            // the result is true if either lookup finds the package.
            mAct.getPackageManager().getApplicationInfo(packageName,0);
            return true;
        }catch (PackageManager.NameNotFoundException e) {
            return isPackageInstalled2(packageName);
        }catch (NullPointerException e1) {
            return isPackageInstalled2(packageName);
        }
    }

    /**
     * Gets the application's data directory.
     *
     * Returns the package name if the package info cannot be found.
     */
    public static String getResourceDir() {
        PackageManager pm = mAct.getPackageManager();
        String packageName = mAct.getPackageName();
        String applicationDir = packageName;
        try {
            // Reads dataDir from the package's own ApplicationInfo; the package name stays as the
            // result only if the lookup fails.
            ApplicationInfo info = pm.getPackageInfo(packageName, 0).applicationInfo;
            applicationDir = info.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return applicationDir;
    }

    public static String getPackageNameJNI() {
        return mAct.getPackageName();
    }

    public static String getApkPathJNI() {
        return AMGUtil.GetAPKPath();
    }

    public static boolean FileExistsJNI(String file) {
        try {
            // The name is a path inside the APK assets, not on the file system. Opening and
            // closing a stream is the test, and any exception counts as missing.
            mAct.getAssets().open(file).close();
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /*
        make certain directory.
     */
    public static void CreateDirectory(String path) {
        File fl = new File(path);
        if(!fl.exists()) {
            // mkdirs also creates missing parent directories; its result is not checked.
            fl.mkdirs();
        }
    }

    public static String getInternalPathJNI() {
        String path = null;
        File file = mAct.getFilesDir();
        // The result always ends with "/", so callers can append a file name; a path built from
        // the package name is used when getFilesDir returns null.
        if(file == null) {
            path = "/data/data/" + mAct.getPackageName() + "/files/";
        } else {
            path = file.getAbsolutePath()+"/";
        }

        return path;
    }

    /** Returns the app-specific external files path, creating it if needed.
     * Falls back to a path built from the external storage directory
     * when Context#getExternalFilesDir returns null.
     */
    public static String getExternalPathJNI() {
        String path = null;
        // Example: storage root "/storage/emulated/0" and package "com.example.app" give the
        // fallback "/storage/emulated/0/Android/data/com.example.app/files/".
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (storagePath == null || storagePath.length() == 0) {
            storagePath = "/data/data";
        } else {
            storagePath += "/Android/data";
        }
        File file = mAct.getExternalFilesDir(null);
        if(file == null) {
            path = storagePath + "/" + mAct.getPackageName() + "/files/";
        } else {
            path = file.getAbsolutePath() + "/";
        }

        // The directory is created before returning, so callers can write to it at once.
        CreateDirectory(path);
        return path;
    }

    /**
     * Returns the public download directory, or an empty string
     * when external storage is not writeable.
     */
    public static String getDownloadPathJNI()
    {
        //check if external storage apart from internal storage
        boolean externalStorageAvailable;
        boolean externalStorageWriteable;
        // Storage mounted read-only counts as unusable here, because both flags must be true.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            externalStorageAvailable = externalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            externalStorageAvailable = true;
            externalStorageWriteable = false;
        } else {
            externalStorageAvailable = externalStorageWriteable = false;
        }

        if(externalStorageAvailable && externalStorageWriteable){
            //SD카드 사용가능
            //here, use public path
            String ret = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            CreateDirectory(ret + "/angryblock");
            return ret;
        }else {
            //사용불가
            return "";
        }
    }



    //#region Getter and getting informations

    public static String getCountryCode() {
        //priority get first from sim card network country iso
        //if there has no sim card, get from system
        if(mCountryCode != null)
            return mCountryCode;

        // The SIM country ISO code wins when it is non-empty; otherwise the default locale's
        // country is used. After Init has set mCountryCode, that cached value is returned instead.
        TelephonyManager tm = (TelephonyManager)mAct.getSystemService(Activity.TELEPHONY_SERVICE);
        if(tm != null) {
            String sim_code = tm.getSimCountryIso();
            if(sim_code.length() != 0) return sim_code;
        }

        return Locale.getDefault().getCountry();
    }

    public static String getLanguageCode() {
        // Reads the default locale on each call, so it can differ from mLanguage, which Init took
        // from the activity configuration.
        return Locale.getDefault().getLanguage();
    }

    public static boolean isTablet() {
        TelephonyManager manager = (TelephonyManager)mAct.getSystemService(Context.TELEPHONY_SERVICE);
        // A device with no phone radio (PHONE_TYPE_NONE) counts as a tablet.
        if(manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTabletDevice() {
        // Needs an extra-large screen and a density of medium, high or extra high; any other
        // density, such as xxhigh, gives false.
        boolean tabletDevice = (mAct.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        if(tabletDevice) {
            DisplayMetrics metrics = new DisplayMetrics();
            mAct.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int densityDpi = metrics.densityDpi;
            if(densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || densityDpi == DisplayMetrics.DENSITY_HIGH
                    || densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                tabletDevice =  true;
            } else {
                tabletDevice = false;
            }
        } else {
            tabletDevice = false;
        }
        return tabletDevice;
    }

    public static boolean checkTablet() {
        // True only when both the screen test and the no-radio test pass.
        return (isTabletDevice() && isTablet());
    }

    public static boolean isInstalledOnSdCard() {
        PackageManager packageManager = mAct.getApplicationContext().getPackageManager();
        boolean installedOnSdCard = false;
        try {
            PackageInfo pi = packageManager.getPackageInfo(mAct.getApplicationContext().getPackageName(), 0);
            // FLAG_EXTERNAL_STORAGE marks an app installed on external storage; any Throwable from
            // the lookup leaves the result false.
            if(((pi.applicationInfo.flags&ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE))
                installedOnSdCard = true;
        }
        catch(Throwable o) {}
        return installedOnSdCard;
    }

    /**
     * @param id : url to load in the web view
     * @param left : a number of left margin
     * @param top : a number of top margin
     * @param width : a number of web view's width
     * @param height : a number of web view's height
     */
    public static void LoadWebView(String id, int left, int top, int width, int height, boolean can_goback){

        // A width or height of 0 is turned into full screen minus the margins later, in
        // handleMessage. mMsgHandler must already be set, because the message is sent without a
        // null check.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
        param.leftMargin = left;
        param.topMargin = top;

        // The URL is stored before the message is posted, so the dialog that handleMessage opens
        // finds it.
        WebViewDialog.setUrl(id);

        Message msg = new Message();
        msg.what = 100025;
        msg.obj = param;

        mMsgHandler.sendMessage(msg);
    }

    public static void ReleaseWebView(){
        WebViewDialog.close();
    }

    public static void ShowWebView(int visible) {
    }

    public static boolean CheckNetworkIsOn()
    {
        // True if either the wifi flag or the mobile flag in NetworkStatusListener is set.
        return (NetworkStatusListener.mWifiConnected || NetworkStatusListener.mMobileConnected);
    }

    public static void OpenProgressDialog(String title, String message)
    {
        AMGUtil.OpenProgressDialog(title, message);
    }

    public static void CloseProgressDialog()
    {
        AMGUtil.CloseProgressDialog();
    }

    //ask for serial code via Build Class
    public static String getADIDorSerialNumberJNI()
    {
        String serial = "";
        try
        {
            // Build.SERIAL is read by reflection, and any failure leaves the result as "".
            Field serialField = Build.class.getField("SERIAL");
            serial = (String)serialField.get(null);
        }
        catch(Exception ignored)
        { }
        return serial;
    }

    public static String getEmailJNI() {
        return "";
    }

    //just return empty string
    public static String getPhoneNumberJNI() {
        return "";
    }

    public static String getCurrentIMEI() {
        TelephonyManager tm = (TelephonyManager)mAct.getSystemService(Activity.TELEPHONY_SERVICE);
        // A null device id becomes "".
        String rc = tm.getDeviceId();
        if(rc == null) {
            AMGUtil.PrintLog("getCurrentIMEI: Fail to get IMEI");
            rc = "";
        }
        return rc;
    }

    public static String getCurrentMacAddress() {
        return "";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * get the advertising id from google play services
     */
    public static String getAdvertisingId(){
        AdvertisingIdClient.Info adInfo = null;
        try {
            // getAdvertisingIdInfo blocks and throws IllegalStateException when called on the main
            // thread. That exception and the Play services and I/O failures are caught, leave
            // adInfo null and give "".
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mAct);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }


        return adInfo == null ? "" : adInfo.getId();
    }


    private static String uniqueID = null;

    /**
     * synchronized, so concurrent first calls create a single id. It is cached in uniqueID after
     * the first call.
     */
    public static synchronized String GetUniqueDeviceId() {
        if(uniqueID == null) {
            AMGUtil.PrintLog("GetUniqueDeviceId: uniqueID is null");

            // Polls every 200 ms, at most 50 times (about 10 seconds), while a restore runs, so a
            // restored id is used in place of a new one. An interrupt ends the wait early.
            if (mRestoringBackup) {
                int waittime = 50;
                while (mRestoringBackup && waittime > 0) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        break;
                    }
                    --waittime;
                }
            }

            SharedPreferences prefs = mAct.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
            // An id already in preferences, whether saved earlier or restored, is used as it is.
            uniqueID = prefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                String imei = getCurrentIMEI();
                String macAddress = getCurrentMacAddress();
                // The id is the MD5 of "I" + IMEI + "M" + MAC. getCurrentMacAddress always returns
                // "", so a device without an IMEI gets a random UUID in its place.
                uniqueID = "I" + (imei.length() > 0 ? imei : UUID.randomUUID().toString()) + "M" + macAddress;
                uniqueID = Hash.MD5(uniqueID);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                // commit writes synchronously, and dataChanged then asks the backup service to
                // include the new id.
                editor.commit();
                AMGUtil.PrintLog("GetUniqueDeviceId: imei "+imei+", mac "+macAddress);
                AMGUtil.PrintLog("GetUniqueDeviceId: uniqueID is created" + uniqueID);

                if(mBackupManager != null) {
                    mBackupManager.dataChanged();
                }
            }
        }

        AMGUtil.PrintLog("GetUniqueDeviceId: uniqueID "+uniqueID);
        return uniqueID;
    }

    public static synchronized void SetUniqueDeviceId(String uid) {

        AMGUtil.PrintLog("SetUniqueDeviceId: uniqueID " + uid);
        // This compares references, so an equal string held in another object still rewrites
        // preferences and flags a backup. Storing null with putString removes the key, so the next
        // GetUniqueDeviceId call makes a new id.
        if(uniqueID != uid) {
            uniqueID = uid;

            SharedPreferences prefs = mAct.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREF_UNIQUE_ID, uniqueID);
            editor.commit();

            if(mBackupManager != null)
                mBackupManager.dataChanged();
        }
    }

    /**
     * Preference key shared by GetUniqueDeviceId and SetUniqueDeviceId.
     */
    private static final String PREF_UNIQUE_ID = "hanpaanpool_PREF_UNIQUE_ID";


    public static boolean isDebuggable() {
        return AMGUtil.mbIsDebuggable;
    }

    public static void restartApp(int ms) {
        AMGUtil.PrintLog("restartApp after "+ms);
        Intent i = new Intent(mAct, MainActivity.class);
        // The fixed request code with FLAG_CANCEL_CURRENT replaces any restart still pending. RTC
        // does not wake the device, so a sleeping device starts the app only once it wakes.
        PendingIntent pi = PendingIntent.getActivity(mAct, 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) mAct.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, System.currentTimeMillis() + ms, pi);
        // The process ends at once; the alarm set above lives outside it and starts MainActivity
        // after ms milliseconds.
        System.exit(0);
    }

    public static void exitProcess() {
        AMG.exitGame();
    }
    public static void startApp(String packagename)
    {
        AMGUtil.PrintLog("startApp: "+packagename);
        Intent intent = mAct.getPackageManager().getLaunchIntentForPackage(packagename);
        // Packages with no launch intent are ignored silently.
        if(intent != null)
            mAct.startActivity(intent);
    }

    public static void sendEmailMessage(String email_address, String title, String message)
    {
        // The mailto URI carries the address, and the chooser title comes from R.string.sendmail.
        Intent it =new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email_address, null));
        it.putExtra(Intent.EXTRA_SUBJECT, title);
        it.putExtra(Intent.EXTRA_TEXT, message);
        mAct.startActivity(Intent.createChooser(it,mAct.getText(R.string.sendmail)));
    }

    public static boolean ShareFacebook(String title, String url) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, url);

        // When the app is found, checkIntentPackageFound has already pinned the intent to it.
        // Either way the method returns true.
        boolean bFound = checkIntentPackageFound(intent, "com.facebook.katana");
        if(!bFound) {
            // If the app is missing, this falls back to the web sharer, with the url encoded.
            String purl = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(purl));
        }

        mAct.startActivity(intent);
        AMGUtil.PrintLog("ShareFacebook: "+url);

        return true;
    }

    public static boolean ShareTwitter(String title, String url) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        String forTwitter="";
        // A non-empty title gives the text "title\n\nurl"; an empty title sends the URL alone.
        if(title.length() > 0) {
            forTwitter = String.format("%s\n\n%s", title, url);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, forTwitter);
        } else {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, url);
        }

        // Prefix match, so any installed package whose name starts with "com.twitter" is accepted.
        boolean bFound = checkIntentPackageFound(intent, "com.twitter");
        if(!bFound) {
            try {
                // The title and url are URL-encoded for the web intent. If the encoding fails, the
                // raw text is used.
                title = URLEncoder.encode(title, "UTF-8");
                url = URLEncoder.encode(url, "UTF-8");
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String purl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",title,url) ;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(purl));
        }

        mAct.startActivity(intent);
        AMGUtil.PrintLog("ShareTwitter: "+url);

        return true;
    }

    public static boolean ShareGooglePlus(String title, String url) {
        String sharestring = url;
        if(title.length() > 0) {
            sharestring = String.format("%s\n\n%s", title, url);
        }

        // The package is set before the query, so only that app can resolve the intent.
        Intent intent = ShareCompat.IntentBuilder.from(mAct)
                .setText(sharestring)
                .setType("text/plain")
                .getIntent()
                .setPackage("com.google.android.apps.plus");
        boolean bFound = checkIntentPackageFound(intent, "com.google.android.apps.plus");
        if(bFound) {
            mAct.startActivity(intent);
            return  true;
        } else {
            // Shows a notify dialog and returns false when the app is missing.
            AMGUtil.openNotifyDialog(mAct, "오류", "Google+ 앱이 설치되어 있지 않습니다.", "확인", null);
            return false;
        }
    }

    public static boolean ShareBand(String title, String url) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        String forShare="";
        if(title.length() > 0) {
            forShare = String.format("%s\n\n%s", title, url);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, forShare);
        } else {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, url);
        }

        // Same text format as ShareTwitter, but with no web fallback: a missing app shows a dialog
        // and gives false.
        boolean bFound = checkIntentPackageFound(intent, "com.nhn.android.band");
        if(bFound) {
            mAct.startActivity(intent);
            return true;
        } else {
            AMGUtil.openNotifyDialog(mAct, "오류", "밴드 앱이 설치되어 있지 않습니다.", "확인", null);
        }

        return false;
    }

    public static boolean checkIntentPackageFound(Intent intent, String packageName) {
        PackageManager pm = mAct.getPackageManager();
        // Picks the first resolved activity whose lower-cased package name starts with
        // packageName, and pins the intent to it as a side effect. The argument itself is not
        // lower-cased, so it must be given in lower case.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for(ResolveInfo res : list) {
            if(res.activityInfo.packageName.toLowerCase().startsWith(packageName)) {
                intent.setPackage(res.activityInfo.packageName);
                return true;
            }
        }

        return false;
    }

    public static boolean OpenShare(String type, String title, String url, String param) {

        //append the encrypted exec param to the given url
        String encryptedParam = AMGUtil.URLEncode(AMGUtil.EnCryptString(param));
        String play_store_url;
        try{
            play_store_url = String.format("%sexec%%3D%s", url, encryptedParam);
        }catch(UnknownFormatConversionException e1) {
            e1.printStackTrace();
            play_store_url = "";
        }

        // "all" and "chooser" both open the system chooser. An unknown type returns true without
        // sharing anything.
        if(type.equals("all") || type.equals("chooser")) {
            return OpenShareChooserPlain(title, play_store_url);
        }
        else if(type.equals("facebook")) {
            return ShareFacebook(title, play_store_url);
        }
        else if(type.equals("twitter")) {
            return ShareTwitter(title, play_store_url);
        }
        else if(type.equals("band")) {
            return ShareBand(title, play_store_url);
        }
        else if(type.equals("google+")) {
            return ShareGooglePlus(title, play_store_url);
        }
        else if(type.equals("kakaolink")) {
            return ShareKakaoLink(title, play_store_url);
        }

        return true;
    }

    public static boolean OpenShareChooserPlain(String title, String url) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text is "title\n\nurl\n", with the blank line kept even when the title is empty.
        String forShare = String.format("%s\n\n%s\n", title, url);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, forShare);
        mAct.startActivity(Intent.createChooser(intent, "공유"));

        return true;
    }

    //#endregion Getters

    //#region >>> SNS Shares

    public static boolean ShareKakaoLink(String title, String url) {
        // With a title the text is "title\n\nurl"; otherwise it is the URL alone.
        String sharestring = "";
        if(title.length() > 0) {
            sharestring = String.format("%s\n\n%s", title, url);
        } else {
            sharestring = url;
        }

        try {
            KakaoLink kakaoLink = KakaoLink.getKakaoLink(mAct);
            final KakaoTalkLinkMessageBuilder kakaoBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
            kakaoBuilder.addText(sharestring);
            kakaoBuilder.build();
            kakaoLink.sendMessage(kakaoBuilder, mAct);

        } catch (KakaoParameterException e) {
            e.printStackTrace();
        }
        // Returns true even when a KakaoParameterException was caught and nothing was sent.
        return true;
    }

    public static boolean SendKakaoLink(String title, String button_title, String custom_url, String image_url, int image_width, int image_height) {
        try {
            KakaoLink kakaoLink = KakaoLink.getKakaoLink(mAct);
            final KakaoTalkLinkMessageBuilder kakaoBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
            kakaoBuilder.addText(title);

            // An image is added only when its URL is non-empty; width and height come from the
            // caller, 0 by default.
            if(!image_url.equals(""))
                kakaoBuilder.addImage(image_url, image_width, image_height);

            //use the default button text when none is given
            if(button_title.equals("")) {
                button_title = "연결하기";
            }

            if(!custom_url.equals("")) {

                AMGUtil.PrintLog("KakaoLink: custom url = "+custom_url);

                //encrypted exec param for the custom link
                String parm = String.format("exec%%3D%s", AMGUtil.EnCryptString(custom_url));
                String option = "referrer=calreto%26"+parm;

                kakaoBuilder.addAppButton(
                        button_title,
                        new AppActionBuilder()
                                .addActionInfo(AppActionInfoBuilder
                                        .createAndroidActionInfoBuilder()
                                        .setExecuteParam(parm)
                                        .setMarketParam(option).build())
                                .build()
                );
            }
            else {
                // Without a custom URL the button carries only its title, with no action
                // parameters.
                kakaoBuilder.addAppButton(button_title);
            }

            kakaoBuilder.build();
            kakaoLink.sendMessage(kakaoBuilder, mAct);

        } catch (KakaoParameterException e) {
            e.printStackTrace();
        }

        return true;
    }



    //#endregion (sns)

    public static void NotifyPushAlarmState(int state, String deviceId)
    {
        // State 1 sends the device id; any other state sends "".
        String param = (state == 1 ? deviceId : "");
        AMG.UnitySendMessage("NotifyPushAlarmState", param);
    }

    public static long GetTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The product is computed in long. Example: 2,000,000 blocks of 4096 bytes give
        // 8,192,000,000 bytes, which is more than an int can hold.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static long GetAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long GetTotalExternalMemorySize() {
        if (IsExternalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            // -1 means external storage is not mounted, which no real size can equal.
            return -1;
        }
    }

    public static long GetAvailableExternalMemorySize() {
        if (IsExternalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    private static boolean IsExternalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    //#region >>> LocationService

    static private LocationListener mLocationListener = null;
    private static boolean mUpdateInfinite = false;
    public static void InitLocationService() {
        // Guarded so a second call neither replaces the listener nor reads a new LocationManager.
        if(mLocationListener != null) {
            AMGUtil.PrintLogError("InitLocationService: already inited");
            return;
        }

        // Define a listener that responds to location updates
        mLocationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                double lon = location.getLongitude();
                double lat = location.getLatitude();

                // Example: "gps&37.500000&127.000000". %f gives six decimals and follows the
                // default locale.
                AMGNativeWrapper.SendMessage(100300, String.format("%s&%f&%f", location.getProvider(), lat, lon));

                // Geocoding runs synchronously inside the callback, before the update is removed.
                AMGNativeWrapper.GetAddressFromGeoCode(lat, lon);

                if(location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                    AMGUtil.PrintLog("onLocationChanged - from gps provider: " + lat + "," + lon);
                } else {
                    AMGUtil.PrintLog("onLocationChanged - from cell provider: " + lat + "," + lon);
                }

                // One listener is registered for both providers, so removeUpdates(this) stops both
                // after the first fix unless infinite updates were asked for.
                if(!mUpdateInfinite)
                    mLocManager.removeUpdates(this);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
                AMGUtil.PrintLog("onStatusChanged: "+provider+", "+status);
            }

            public void onProviderEnabled(String provider) {
                AMGUtil.PrintLog("onProviderDisabled");
            }

            public void onProviderDisabled(String provider) {
                AMGUtil.PrintLog("onProviderDisabled");
            }
        };

        mLocManager = (LocationManager) mAct.getSystemService(Context.LOCATION_SERVICE);
        // Korean locale for the Geocoder, which sets the language of the address text it returns.
        mGeoCoder = new Geocoder(mAct, Locale.KOREA);
    }

    public static void StartLocationService(int updatePeriod, boolean update_infinite) {
        // Returns early with an error log when InitLocationService has not run.
        if(mLocManager == null)
        {
            AMGUtil.PrintLogError("StartLocationService: call InitLocationService() first");
            return;
        }

        AMGUtil.PrintLog("StartLocationService: start");
        mUpdateInfinite = update_infinite;
        // Registration runs on the UI thread because requestLocationUpdates without a Looper
        // argument needs a looper on the calling thread; callbacks then arrive on the main thread.
        // updatePeriod is the minimum time in milliseconds, and a minimum distance of 0 reports
        // every move.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Register the listener with the Location Manager to receive location updates
                mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updatePeriod, 0, mLocationListener);
                mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, updatePeriod, 0, mLocationListener);
            }
        });
    }

    public static void StopLocationService() {
        if(mLocManager != null && mLocationListener != null) {
            // Stops both providers at once, because they share the one listener.
            mLocManager.removeUpdates(mLocationListener);
        }
    }


    public static void GetAddressFromGeoCode(double lat, double lon) {
        try {
            // At most one result is asked for; an empty list sends nothing.
            List<Address> addr = mGeoCoder.getFromLocation(lat, lon, 1);
            if(0 < addr.size()) {
                Address firstMatch = addr.get(0);
                String countryCode = firstMatch.getCountryCode();
                String addrLine = "";
                // Joins address lines with "\n" until getAddressLine returns null past the last
                // index.
                for(int i=0; ; ++i) {
                    String line = firstMatch.getAddressLine(i);
                    if(line == null)
                        break;
                    if(i > 0)
                        addrLine += "\n";
                    addrLine += line;
                }

                // Sends "lat&lon&country&adminArea&lines", for example
                // "37.500000&127.000000&<country>&<area>&<lines>"; country or area may print as
                // "null" when the geocoder lacks them.
                AMGNativeWrapper.SendMessage(100301, String.format("%f&%f&%s&%s&%s",
                        lat, lon, firstMatch.getCountryName(), firstMatch.getAdminArea(), addrLine));

                AMGUtil.PrintLog(String.format("GetAddressFromGeoCode: (%f,%f), country %s, address %s", lat, lon, countryCode, addrLine));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void NativeOnItemDetailInfo(String id, String name, String desc, String price){

        //param order is [id,name,desc,price]
        try {
            // The four fields are joined with "&" in the order id, name, desc, price, and a
            // formatting failure is reported to Firebase Crash.
            SendMessage(100320, String.format("%s&%s&%s&%s",id,name, desc, price));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log("FirebaseCrash : NativeOnItemDetailInfo");
            FirebaseCrash.report(e);
        }
    }



    //#endregion
}
