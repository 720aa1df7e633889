/*
 * Static bridge between the Unity activity and the app's native services: in-app billing, Google
 * Play Games, device information, alarms and launch links. The host activity calls onCreate first
 * to store the activity and start the helpers. It then calls onCreate2, which posts message
 * 1000001 to mCommonHandler so that initOnCreate builds the billing bridge and the Play Games
 * wrapper on the handler's thread. State is shared through static fields (mAct, mIAPHandler,
 * mGPG), and most calls do nothing while their object is null. Results go back to Unity as strings
 * through UnitySendMessage or direct UnityPlayer calls.
 */
package com.calreto.pool2017;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calreto.gpg.AMGGPGWrapper;
import com.calreto.iap.AMGInAppBridge;
import com.calreto.util.AMGFlurryAgent;
import com.calreto.util.AMGInstallReferrer;
import com.calreto.util.AMGNativeWrapper;
import com.calreto.util.AMGUtil;
import com.calreto.util.NetworkStatusListener;
import com.google.android.gms.games.Games;
import com.google.firebase.crash.FirebaseCrash;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AMG implements AMGGPGWrapper.GPGSignResultListener {
    public static String TAG = "UnityAMGPlugin";
    /**
     * Read only by StartService, which reports "tstore" when it is true and "google" otherwise.
     */
    public static boolean mIsTStoreApp = false;
    /**
     * Starts empty and stays so until SetVersionType receives a value from 0 to 3.
     */
    public static String mVersionTypeTag = "";
    /**
     * Set by the constructor and passed to the Play Games wrapper as its sign-in listener, so an
     * AMG instance must exist before initOnCreate runs.
     */
    private static AMG mAmgInstance = null;
    static final int RC_RESOLVE = 5000;
    static final int RC_UNUSED = 5001;
    /**
     * Name of the Unity GameObject that receives every message sent through UnitySendMessage.
     */
    static final String AMG_UNITY_OBJECT = "AMGAndroidManager";
    private static Activity mAct = null;

    /**
     * Created in initOnCreate and set back to null by onDestroy and exitGame. The billing wrappers
     * below check it before they forward a call.
     */
    public static AMGInAppBridge mIAPHandler = null;
    private static AMGGPGWrapper mGPG = null;
    static final int REQUEST_LEADERBOARD = 20000;
    static final int REQUEST_ACHIEVEMENTS = 20001;
    private static boolean mInited = false;
    /**
     * Gates every immersive-mode call in onCreate, onResume and onWindowFocusChanged.
     */
    private static boolean mbUseImmersiveMode = true;


    /*
    ***********************************************************
    * global handler
    ***********************************************************
    */
    public static Handler mCommonHandler = new Handler()
    {
        // mCommonHandler was built with the no-argument Handler constructor, so it runs on the
        // Looper of the thread that first loaded this class. Every message posted here, including
        // the network updates started in onResume, is handled on that thread.
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // Posted by onCreate2 to start the deferred part of initialisation.
                case 1000001:
                    Bundle bundle = (Bundle)msg.obj;
                    initOnCreate( bundle );
                    break;

                // The location codes below pass msg.obj to Unity unchanged, so the sender must put
                // a String there or the cast throws.
                case 100301:
                    UnitySendMessage("NotifyGeoAddressChange", (String)msg.obj);
                    break;

                case 100300:
                    UnitySendMessage("NotifyGeoLocationChange", (String)msg.obj);
                    break;

                case 100320:
                    UnitySendMessage("GetInAppItemDetailInfo", (String)msg.obj);
                    break;

                // Network state code registered with NetworkStatusListener in onResume. Both masks
                // are packed into JSON such as {"OldState":1,"CurrState":2}.
                case 1000012:
                {
                    JSONObject data = new JSONObject();
                    try
                    {
                        data.put("OldState", NetworkStatusListener.mOldStateMask);
                        data.put("CurrState", NetworkStatusListener.mCurStateMask);
                        // Goes straight to the "AppInstance" object, not through UnitySendMessage,
                        // so no "AMGAndroid_" prefix is added and an UnsatisfiedLinkError is not
                        // caught here.
                        UnityPlayer.UnitySendMessage("AppInstance",
                                "NativeNetstatusChange",
                                data.toString() );
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrash.log("FirebaseCrash : NetworkStatusListener NativeNetstatusChange");
                        FirebaseCrash.report(e);
                    }
                }
                break;

                // Any code not matched above goes to the native wrapper, which owns the rest of
                // the message protocol.
                default:
                    AMGNativeWrapper.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * Records itself as the singleton listener. Nothing else here assigns mAmgInstance.
     */
    protected AMG() {
        mAmgInstance = this;
    }

    ///////////////////////////////////////////////////////////////////////// main activity function
    //
    static Activity getUnityActivity()
    {
        // Returns Unity's current activity, which can differ from the mAct stored in onCreate. The
        // Play Games screens are launched from it.
        return UnityPlayer.currentActivity;
    }
    /**
     * Must run before onCreate2, initOnCreate, checkCustomUrl or checkInstallReferrer, because
     * each of them reads mAct.
     */
    public static void onCreate(Activity activity)
    {
        if( mInited )
        {
            Log.e(TAG, "AMG::onCreate - already inited");
            return;
        }

        mAct = activity;
        Log.e(TAG, "AMG::onCreate");

        // AMGUtil is set up before the immersive-mode and native-wrapper calls that follow.
        AMGUtil.Init(mAct, TAG, "ENCODE_KEY_PLACEHOLDER");
        if( mbUseImmersiveMode )
        {
            AMGUtil.initImmersiveMode(true, mCommonHandler);
        }
        AMGNativeWrapper.Init(mAct, mCommonHandler);
    }

    /**
     * Runs from the handler, not directly. A launch URI takes priority: checkCustomUrl returns
     * true whenever the intent carries data, and only then is the install referrer skipped. The
     * bundle is received but never read.
     */
    public static void initOnCreate( Bundle savedInstanceState )
    {
        AMGUtil.PrintLog( "initOnCreate: start" );

        // check customUrl or InstallReferrer
        if( AMG.checkCustomUrl() == false )
        {
            AMG.checkInstallReferrer();
        }

        AMGUtil.InstallShortcut( mAct );

        // init in-app
        mIAPHandler = new AMGInAppBridge( mAct, mAct.getApplicationContext() );

        // init GPG
        mGPG = new AMGGPGWrapper();
        // Passes mAmgInstance so that onSignInSucceeded and onSignInFailed below receive the
        // sign-in result.
        mGPG.onCreate( mAct, mAmgInstance );

        AMGUtil.PrintLog( "initOnCreate: done" );
    }


    /**
     * Defers initialisation by posting to mCommonHandler, so initOnCreate runs on the handler's
     * thread once the current work on that thread has finished.
     */
    public static void onCreate2(Bundle savedInstanceState)
    {
        Message msg = new Message();
        msg.what = 1000001;
        msg.obj = savedInstanceState;

        mCommonHandler.sendMessage(msg);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if( mIAPHandler != null )
        {
            // The billing bridge only sees purchase requests. The native wrapper and Play Games
            // wrapper below receive every result, including REQUEST_LEADERBOARD and
            // REQUEST_ACHIEVEMENTS.
            if( requestCode == AMGInAppBridge.ACTIVITY_PURCHASE )
            {
                mIAPHandler.doActivityResult(requestCode, resultCode, data);
            }
        }

        // AMG Native
        AMGNativeWrapper.onActivityResult(requestCode, resultCode, data);

        // GPlus
        if( mGPG != null ) {
            mGPG.onActivityResult(requestCode, resultCode, data);
        }

    }

    public static void onStart()
    {
        AMGFlurryAgent.onStartSession(mAct);

    }

    public static void onStop()
    {
        if( mGPG != null )
        {
            mGPG.onStop();
        }

        AMGNativeWrapper.onStop();
        AMGFlurryAgent.onEndSession(mAct);
    }



    public static void onPause()
    {
        // stop network status listening
        NetworkStatusListener.stop();

        AMGNativeWrapper.onPause();
    }

    /**
     * Cancels all pending local alarms on every resume. It then restarts network listening with
     * code 1000012, which the handler turns into a NativeNetstatusChange message, and onPause
     * stops that listening.
     */
    public static void onResume()
    {
        // cancel all local push
        CancelAllLocalAlarms();

        AMGNativeWrapper.onResume();

        if( mbUseImmersiveMode )
        {
            AMGUtil.setImmersiveMode(true);
        }

        // start network status listening
        NetworkStatusListener.start(mAct, mCommonHandler, 1000012);
    }


    /**
     * Only the billing bridge is released. mGPG stays set, so Play Games calls keep working while
     * billing calls become no-ops.
     */
    public static void onDestroy()
    {
        // stop iap
        if( mIAPHandler != null )
        {
            mIAPHandler.StopIAPService();
        }

        // clear object
        mIAPHandler = null;

        Log.e(TAG, "UnityAMGActivity - onDestroy");
    }

    public static void onWindowFocusChanged(boolean hasFocus)
    {
        AMGUtil.PrintLog("onWindowFocusChanged: " + hasFocus);
        // Only gaining focus reapplies immersive mode, because the system can leave it when the
        // window loses focus; losing focus changes nothing.
        if( hasFocus && mbUseImmersiveMode ) {
            AMGUtil.setImmersiveMode(hasFocus);
        }
    }

    /**
     * Stops and drops the billing bridge the same way onDestroy does. Calling it twice is harmless
     * because of the null check.
     */
    public static void exitGame()
    {
        if( mIAPHandler !=  null )
        {
            mIAPHandler.StopIAPService();
            mIAPHandler = null;
        }

        AMGUtil.PrintLogError("exitGame: done");
    }

    public static void SetImmersiveModeByUnity( boolean enable )
    {
    }


    public static void CloseInApp()
    {
    }

    /**
     * Maps 0 to "Live", 1 to "QA", 2 to "Test" and 3 to "Dev". Any other value keeps the previous
     * tag: SetVersionType(1) then SetVersionType(9) leaves "QA".
     */
    public static void SetVersionType(int versionType)
    {
        switch(versionType)
        {
            case 0:
                mVersionTypeTag = "Live";
                break;

            case 1:
                mVersionTypeTag = "QA";
                break;

            case 2:
                mVersionTypeTag = "Test";
                break;

            case 3:
                mVersionTypeTag = "Dev";
                break;

            default:
            {
                // Do nothing
            }
            break;
        }

        // The tag reaches Play Games only when mGPG exists. Before initOnCreate it is only stored
        // in the static field.
        if( mGPG != null )
        {
            mGPG.SetVersionTag(mVersionTypeTag);
        }
	}

    /**
     * Starts Play Games login, then sends each device value to Unity in a fixed order. Values that
     * come back empty are skipped, the market type is always sent, and NotifyStartServiceDone is
     * always last, so Unity can treat it as the end of the batch.
     */
    public static void StartService()
    {
        // AMG Wrapper Start service
        // native function call for SerialNumber, EmailAddr, PhoneNumber
        if( mGPG != null )
        {
            mGPG.startLogin();
        }

        String temp = "";

        // 1. send Serial number ( or ADID )
        temp = AMGNativeWrapper.getADIDorSerialNumberJNI();
        Log.e("AMG", "SerialNumber : " + temp);
        // An empty string means the value was unavailable, so no message is sent for it.
        if ( !temp.equals("") )
        {
            AMG.UnitySendMessage("NotifySerialNumber", temp );
        }

        // 2. send emailAddr
        temp = AMGNativeWrapper.getEmailJNI();
        if ( !temp.equals("") )
        {
            AMG.UnitySendMessage("NotifyEmailAddress", temp );
        }

        // 3. send PhoneNumber
        temp = AMGNativeWrapper.getPhoneNumberJNI();
        if ( !temp.equals("") )
        {
            AMG.UnitySendMessage("NotifyPhoneNumber", temp );
        }

        // 4. send market type
        if(mIsTStoreApp)
        {
            AMG.UnitySendMessage("NotifyMarketType", "tstore" );
        }
        else
        {
            AMG.UnitySendMessage("NotifyMarketType", "google" );
        }

        // 5. send Language Code
        temp = AMGNativeWrapper.getLanguageCode();
        Log.e("AMG", "LanguageCode : " + temp);
        if ( !temp.equals("") )
        {
            AMG.UnitySendMessage("NotifyLanguageCode", temp );
        }

        // 6. send Contry Code
        temp = AMGNativeWrapper.getCountryCode();
        Log.e("AMG", "CountryCode : " + temp);
        if ( !temp.equals("") )
        {
            AMG.UnitySendMessage("NotifyISOCountryCode", temp );
        }


        AMG.UnitySendMessage("NotifyStartServiceDone", "");
        Log.e(TAG, "StartService - done");
    }

    /**
     * Sends the four sizes in a fixed order: total internal, available internal, total external,
     * available external. For example, values 100, 40, 0 and 0 become "100/40/0/0".
     */
    public static void UpdateDeviceCapacity()
    {
        long iTotalInternalSize = AMGNativeWrapper.GetTotalInternalMemorySize();
        long iAvailableInternalSize = AMGNativeWrapper.GetAvailableInternalMemorySize();
        long iTotalExternalSize = AMGNativeWrapper.GetTotalExternalMemorySize();
        long iAvailableExternalSize = AMGNativeWrapper.GetAvailableExternalMemorySize();

        AMG.UnitySendMessage("NotifyDeviceCapacity"
                , String.format("%d/%d/%d/%d"
                        , iTotalInternalSize
                        , iAvailableInternalSize
                        , iTotalExternalSize
                        , iAvailableExternalSize )
        );
    }

    /**
     * Routes all plugin messages to the one GameObject named by AMG_UNITY_OBJECT. For example,
     * type "NotifyPhoneNumber" calls method "AMGAndroid_NotifyPhoneNumber" there.
     */
    public static void UnitySendMessage(String type, String data)
    {
        String objectMethod = "AMGAndroid_" + type;

        try
        {
            UnityPlayer.UnitySendMessage(AMG_UNITY_OBJECT, objectMethod, data);
            Log.e(TAG, "UnitySendMessage: message sent " + objectMethod + ", " + data);
        }
        catch (UnsatisfiedLinkError e)
        {
            Log.e(TAG, "UnitySendMessage: message not send, Unity not initialized");
        }
    }

    public static void RegisterPushAlarm()
    {
        AMGNativeWrapper.registerPushAlarm();
    }

    public static void UnregisterPushAlarm()
    {
        AMGNativeWrapper.unRegisterPushAlarm();
    }

    static HashMap<Integer, PendingIntent> mPendingAlarmIntents = new HashMap<Integer, PendingIntent>();

    public static void SetLocalAlarm(int alarmID, int iAfterSec, String alarmMsg, String ticker, String title, boolean keep)
    {
        AMGNativeWrapper.SetLocalAlarm(alarmID, iAfterSec, alarmMsg, ticker, title, keep);
    }

    public static void CancelLocalAlarm(int alarmID)
    {
        AMGNativeWrapper.CancelLocalAlarm(alarmID);
    }

    public static void CancelAllLocalAlarms()
    {
        AMGNativeWrapper.CancelAllLocalAlarms();
    }

    /**
     * These billing calls use static bridge methods but still require the bridge instance. Before
     * initOnCreate, or after onDestroy or exitGame, they are silently ignored.
     */
    public static void InitBillingService( String ip )
    {
        Log.e(TAG, "InitBillingService");

        if( mIAPHandler != null )
        {
            AMGInAppBridge.InitBillingService( ip );
        }
    }

    public static void ConfirmPurchase( String orderId )
    {
        if( mIAPHandler != null )
        {
            AMGInAppBridge.ConfirmInAppOk( orderId );
        }
    }

    public static void PurchaseItem( int itemType, String itemCode )
    {
        if( mIAPHandler != null )
        {
            AMGInAppBridge.ItemPurchase( itemType, itemCode );
        }
    }

    /**
     * Unlike the other billing wrappers, this one does not check mIAPHandler, so item codes can be
     * registered before the bridge is created.
     */
    public static void AddRegisteredInAppItemCode( String itemCode )
    {
        AMGInAppBridge.AddRegisteredInAppItemCode( itemCode );
    }

    public static void GPGSignIn()
    {
        if( mGPG != null )
        {
            mGPG.beginUserInitiatedSignIn();
        }
    }

    public static void GPGSignOut()
    {
        if( mGPG != null )
        {
            mGPG.signOut();
        }
    }

    /**
     * Reports false both when the user is signed out and when the wrapper is missing. The Play
     * Games calls below depend on it before they touch getApiClient.
     */
    public static boolean GPGIsSigned()
    {
        boolean bResult = false;

        if( mGPG != null )
        {
            bResult = mGPG.isSignedIn();
        }

        return bResult;
    }

    /**
     * When the player is not signed in, the unlock is logged as an error and not queued for later.
     */
    public static void GPGUnlockAchievement( String strAchivementID )
    {
        if( GPGIsSigned() )
        {
            Games.Achievements.unlock(mGPG.getApiClient(), strAchivementID);
        }
        else
        {
            PrintGPGError( "GPGUnlockAchievement" );
        }
    }

    public static void GPGAddAchievementScore( String strAchivementID, int iScore )
    {
        if( GPGIsSigned() ) {
            Games.Achievements.increment(mGPG.getApiClient(), strAchivementID, iScore);
        }
        else
        {
            PrintGPGError( "GPGAddAchievementScore" );
        }

    }

    public static void GPGSubmitLeaderBoardScore( String strLBID, int iScore )
    {
        if( GPGIsSigned() ) {
            Games.Leaderboards.submitScore(mGPG.getApiClient(), strLBID, iScore);
        }
        else
        {
            PrintGPGError( "GPGSubmitLeaderBoardScore" );
        }
    }

    /**
     * The returned screen comes back through onActivityResult with REQUEST_ACHIEVEMENTS.
     * Leaderboards below use REQUEST_LEADERBOARD in the same way.
     */
    public static void GPGOpenAchievements()
    {
        if( GPGIsSigned() )
        {
            getUnityActivity().startActivityForResult(
                    Games.Achievements.getAchievementsIntent(mGPG.getApiClient()), REQUEST_ACHIEVEMENTS);
        }
        else
        {
            PrintGPGError( "GPGOpenAchievements" );
        }
    }

    public static void GPGOpenLeaderBoards()
    {
        if( GPGIsSigned() )
        {
            getUnityActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(
                    mGPG.getApiClient()), REQUEST_LEADERBOARD);
        }
        else
        {
            PrintGPGError( "GPGOpenLeaderBoards" );
        }
    }

    /**
     * Called by the Play Games wrapper because AMG registered itself in initOnCreate. Unity gets
     * "fail" here and "success" from onSignInSucceeded.
     */
    @Override
    public void onSignInFailed()
    {
        AMGUtil.PrintLog( "onSignInFailed: failed" );
        AMG.UnitySendMessage("NotifyGPGSignResult", "fail");
    }

    @Override
    public void onSignInSucceeded()
    {
        AMGUtil.PrintLog("onSignInFailed: success");
        AMG.UnitySendMessage("NotifyGPGSignResult", "success");
    }

    public static void PrintGPGError( String strFuncName )
    {
        AMGUtil.PrintLogError( strFuncName + ": not signed" + " or no GPG object " + String.valueOf(mGPG) );
    }

    /**
     * Opens a mail chooser with the address, a subject taken from resources and the given body.
     * EXTRA_EMAIL takes a String array, hence the one-element array.
     */
    public static void SendIntentMail( String mailTo, String text )
    {
        // create the message
        Intent i = new Intent(Intent.ACTION_SEND);

        // Needed when starting an activity from a context that may not be an Activity task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // add attributes to the intent
        i.setType("plain/text");

        // && mailto: field setting -> Intent.EXTRA_EMAIL only(setType = plain/text)
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo });
        i.putExtra(Intent.EXTRA_SUBJECT, MainActivity.get().getText(R.string.cs_mail_subject));
        i.putExtra(Intent.EXTRA_TEXT, text);

        MainActivity.get().startActivity(i);
    }

    /**
     * Scans every installed package and compares names exactly, including case. It returns on the
     * first match and returns false for an empty list.
     */
    public static boolean SearchInstalledApp( String searchPackName )
    {
        PackageManager pm = MainActivity.get().getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(0);
        PackageInfo pi;

        for (Iterator<PackageInfo> iterator = list.iterator();
             iterator.hasNext();) {
            pi = iterator.next();

            if(pi.packageName.equals(searchPackName))
                return true;
        }

        return false;
    }

    public static void ExcuteInstalledApp( String execPackage )
    {
        PackageManager pm = MainActivity.get().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(execPackage);
        // No launch intent means the package is missing or has no launcher entry, so the method
        // returns quietly.
        if( intent == null )
            return;

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.get().startActivity(intent);
    }

    public static boolean IsOnline()
    {
        return MainActivity.get().IsOnline();
    }

    /**
     * Loading reads the stored account without a sign-in check. Saving in saveAccount requires
     * sign-in and otherwise only logs an error.
     */
    public static String loadAccount()
    {
        return AMGGPGWrapper.loadAccount();
    }

    public static void saveAccount(String account, String jsonInfo)
    {
        if( GPGIsSigned() ) {
            AMGGPGWrapper.setAccount(account, jsonInfo);
        }
        else
        {
            PrintGPGError( "saveAccount" );
        }
    }

    public static void ToggleGPGAccountSync()
    {
        AMGGPGWrapper.toggleSyncAccount();
    }

    public static int getGPGAccountSync()
    {
        return AMGGPGWrapper.getSyncAccount();
    }

    public static void setGPGSyncMode( boolean bSync )
    {
        AMGGPGWrapper.setSyncAccount(bSync);
    }

    public static String GetMacAddress()
    {
        return AMGNativeWrapper.getCurrentMacAddress();
    }

    public static String GetADIDorSerialNumber()
    {
        return AMGNativeWrapper.getADIDorSerialNumberJNI();
    }

    public static String GetEmailAddress()
    {
        return AMGNativeWrapper.getEmailJNI();
    }

    public static String GetPhoneNo()
    {
        return AMGNativeWrapper.getPhoneNumberJNI();
    }

    public static String GetPhoneModel()
    {
        return AMGNativeWrapper.getPhoneModel();
    }

    public static String GetOSVersion()
    {
        return AMGNativeWrapper.getOSVersion();
    }

    /**
     * Returns the path of the public Movies directory without checking that it exists or that
     * storage is mounted.
     */
    public static String GetMoviesPath()
    {
        File path;

        // Get the public movies directory.
        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

        return path.getAbsolutePath();
    }

    public static String GetExternalPath()
    {
        File path = Environment.getExternalStorageDirectory();

        return path.getAbsolutePath();
    }

    /**
     * The intent argument is not read. checkCustomUrl looks at mAct.getIntent(), so the activity's
     * stored intent decides what is reported.
     */
    public static void onNewIntent(Intent intent)
    {
        if( AMG.checkCustomUrl() == false )
        {
            AMG.checkInstallReferrer();
        }
    }

    /**
     * Decrypts the stored install parameter and reads action, param and userkey from it. An empty
     * parameter sends nothing, and a failed decryption is only logged.
     */
    public static void checkInstallReferrer()
    {
        String referrerstr = AMGInstallReferrer.getExecParam(mAct);
        String strSecret = null;

        AMGUtil.PrintLogError(
                String.format( "checkInstallReferrer: referrerstr {%s}", referrerstr)
        );

        if( referrerstr.length() > 0)
        {
            strSecret = AMGUtil.DeCryptString(referrerstr);

            // 복호화가 실패하면 공백을 + 로 바꾸고 다시 해독해본다
            if(strSecret == null)
            {
                // Form-style URL decoding turns '+' into a space, so spaces are restored to '+'
                // before the second attempt.
                String enCryptString = referrerstr.replaceAll(" ", "\\+");
                strSecret = AMGUtil.DeCryptString(enCryptString);
            }

            if(strSecret != null)
            {
                // The dummy host makes the decrypted text a query string that getQueryParameter
                // can read. For example, "action=open&param=7" yields action "open", param "7" and
                // userkey "".
                Uri parsedUri = Uri.parse("http://host?" + strSecret);

                String strAction = parsedUri.getQueryParameter("action");
                String strPrm = parsedUri.getQueryParameter("param");
                String strUserKey = parsedUri.getQueryParameter("userkey");

                if(strAction != null && !strAction.isEmpty())
                {
                    AMGUtil.PrintLogError("[LOG] " + strAction);
                }
                else
                {
                    strAction = "";
                }

                if(strPrm != null && !strPrm.isEmpty())
                {
                    AMGUtil.PrintLogError("[LOG] " + strPrm);
                }
                else
                {
                    strPrm = "";
                }

                if(strUserKey != null && !strUserKey.isEmpty())
                {
                    AMGUtil.PrintLogError("[LOG] " + strUserKey);
                }
                else
                {
                    strUserKey = "";
                }

                // Missing values become empty strings, so four fields always arrive. With the
                // example above Unity gets "open&7&&" followed by the raw referrer text.
                AMG.UnitySendMessage("NotifyInstallReferrer", String.format("%s&%s&%s&%s",
                        strAction, strPrm, strUserKey, referrerstr));
            }
            else
            {
                AMGUtil.PrintLogError("fail to decode " + referrerstr);
            }
        }
    }

    /**
     * Checks the launching intent's custom uri and forwards its parameters to Unity.
     */
    public static boolean checkCustomUrl()
    {
        // Becomes false only when the launch intent has no data URI. Any URI returns true, even
        // when decryption fails, and that is what stops initOnCreate from checking the referrer.
        boolean bResult = true;
        String strSecret = null;
        Uri parsedUri = AMG.mAct.getIntent().getData();

        if (parsedUri != null) {
            AMGUtil.PrintLogError( "customuri: " + parsedUri.toString() );

            // The whole URI is decoded and parsed again, so encoded query values are read in
            // decoded form below.
            String inputString = AMGUtil.URLDecode(parsedUri.toString());

            parsedUri = Uri.parse(inputString);

            // An encrypted "exec" value carries further parameters. Once decrypted, they are
            // appended to the URI as extra query text.
            String paramSecret = parsedUri.getQueryParameter("exec");

            // exec 를 가지고 있으면 복호화 해서 재활용한다.
            if(paramSecret != null && paramSecret.length() > 0)
            {
                strSecret = AMGUtil.DeCryptString(paramSecret);

                // 복호화가 실패하면 공백을 + 로 바꾸고 다시 해독해본다
                if(strSecret == null)
                {
                    String enCryptString = paramSecret.replaceAll(" ", "\\+");
                    strSecret = AMGUtil.DeCryptString(enCryptString);
                }

                // 복호화가 성공하면 재활용
                if(strSecret != null)
                {
                    // getQueryParameter returns the first match, so a key already in the plain URI
                    // takes precedence over the same key in the decrypted text.
                    String newString = parsedUri.toString() + "&" + strSecret;
                    parsedUri = Uri.parse(newString);

                    AMGUtil.PrintLogError("orgstring: " + newString);
                }
                else
                {
                    AMGUtil.PrintLogError("fail to decode " + paramSecret);
                }
            }

            // Missing values become empty strings, so Unity always receives four '&'-separated
            // fields.
            String strAction = parsedUri.getQueryParameter("action");
            String strParam = parsedUri.getQueryParameter("param");
            String strUserKey = parsedUri.getQueryParameter("userkey");

            if(strAction != null && !strAction.isEmpty())
            {
                AMGUtil.PrintLogError("[LOG] " + strAction);
            }
            else
            {
                strAction = "";
            }

            if(strParam != null && !strParam.isEmpty())
            {
                AMGUtil.PrintLogError("[LOG] " + strParam);
            }
            else
            {
                strParam = "";
            }

            if(strUserKey != null && !strUserKey.isEmpty())
            {
                AMGUtil.PrintLogError("[LOG] " + strUserKey);
            }
            else
            {
                strUserKey = "";
            }

            String szCustomInstallParam = AMGInstallReferrer.getExecParam( AMG.mAct );

            if( szCustomInstallParam == null )
            {
                szCustomInstallParam = "";
            }

            AMG.UnitySendMessage("NotifyCustomUrl",
                    String.format("%s&%s&%s&%s", strAction, strParam, strUserKey, szCustomInstallParam ));
        }
        else
        {
            bResult = false;
        }

        return bResult;
    }

    /**
     * These three methods hand their work to the native wrapper under fixed message codes.
     * Handling happens there, not in mCommonHandler.
     */
    public static void Open_SNS_ShareLink( String url )
    {
        AMGNativeWrapper.SendMessage(100029, url);
    }

    public static void Open_KakaoLink( String url )
    {
        AMGNativeWrapper.SendMessage(100028, url);
    }

    public static void ResetInstallRefereer()
    {
        AMGNativeWrapper.SendMessage(100030, "");
    }

    public static void InitLocationService()
    {
        AMGNativeWrapper.InitLocationService();
    }

    public static void StartLocationService( int provider, boolean address )
    {
        AMGNativeWrapper.StartLocationService(provider, address);
    }

    public static void StopLocationService()
    {
        AMGNativeWrapper.StopLocationService();
    }

    public static void GetAddressFromGeoCode( double latitude, double longitude )
    {
        AMGNativeWrapper.GetAddressFromGeoCode(latitude, longitude);
    }

    /**
     * If some permissions are still missing, the request is posted to the main Looper so it runs
     * on the UI thread after the current work. Otherwise Unity is told at once that every
     * permission is granted.
     */
    public static void CheckPermission()
    {
        if(MainActivity.get().GetListNeedPermission().size() > 0)
        {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The list is read again when the request runs, so it reflects permissions at
                    // that moment, not at the time of posting.
                    MainActivity.get().RequestNeedPermission(MainActivity.get().GetListNeedPermission());
                }
            }, 0L );
        }
        else
        {
            AMG.UnitySendMessage( "NextProcessByPermission", "All_Permission_Have" );
        }
    }
}
