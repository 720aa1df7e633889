/*
 * Bridges the game to Play Games services through a GameHelper: onCreate stores the activity and
 * listener, builds and sets up the helper and checks that Play services are available, and onStart
 * and onActivityResult are forwarded only after that check has passed. Static entry points act on
 * mGPG, the last wrapper constructed, so a wrapper must exist and onCreate must have run before
 * they are called. A successful sign-in triggers loadGame, which reads the cloud snapshot on a
 * background task, compares its account fields with the locally stored ones and may ask the user
 * to adopt them. setAccount goes the other way: it stores the account locally and, unless the user
 * declined sync, writes it to the snapshot. The sync choice, the stored account and the save time
 * live in preferences under PREF_NAME.
 */
package com.calreto.gpg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.calreto.pool2017.AMG;
import com.calreto.pool2017.R;
import com.calreto.util.AMGNativeWrapper;
import com.calreto.util.AMGUtil;
import com.calreto.util.DialogCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;

public class AMGGPGWrapper
    implements GameHelper.GameHelperListener {
	
	/**
	 * Carries either a value or an exception out of a background task; each constructor sets one
	 * field and leaves the other null.
	 */
	public class AsyncTaskResult<T> {
	    private T result; private Exception error;
	 
	    public T getResult() {
	        return this.result;
	    }
	 
	    public Exception getError() {
	        return this.error;
	    }
	 
	    public AsyncTaskResult(T result) {
	        this.result = result;
	    }
	 
	    public AsyncTaskResult(Exception error) {
	        this.error = error;
	    }
	}
	
	/**
	 * Created lazily by getGameHelper; most instance methods dereference it directly, so they need
	 * onCreate or getGameHelper to have run first.
	 */
	protected GameHelper mHelper = null;
	
	final static int REQUEST_LEADERBOARD = 20000;
	final static int REQUEST_ACHIEVEMENTS = 20001;
	
	final static int RC_RESOLVE = 5000; final static int RC_UNUSED = 5001;

	/**
	 * Together with mGPGWasLogined this decides whether onStart connects; mGPGExists is set only
	 * by a successful checkGPGLibrary.
	 */
	protected static boolean mGPGLoginOnStartup = true;
	protected static boolean mGPGExists         = false;
	protected static boolean mGPGWasLogined     = false;
	protected static boolean mSupportSaveGame   = false;


	/**
	 * Values stored under PREF_USE_SNAPSHOT; setSyncAccount writes only YES or NO, and
	 * toggleSyncAccount treats UNKNOWN like NO.
	 */
	protected static int USE_SNAPSHOT_UNKNOWN   = 0;
	protected static int USE_SNAPSHOT_YES       = 1;
	protected static int USE_SNAPSHOT_NO        = 2;

	
	/**
	 * Empty until SetVersionTag runs; every preference read and write in this class uses it as the
	 * store name, so SetVersionTag has to run before them to reach the tagged store.
	 */
	protected static String PREF_NAME = "";

	/**
	 * Preference keys; PREF_PASSCODE is also appended as the fourth comma-separated field of a
	 * stored account string and checked on read to recognise a well-formed entry.
	 */
	protected static final String PREF_ACCOUNT_KEY = "aec73586-d165-44b2-b52f-23f1e99b303d";
	protected static final String PREF_PASSCODE    = "fbe23955-41ce-4292-879e-f147593cc548";
	protected static final String PREF_TIME_KEY    = "24a13e22-d758-476b-aedf-daee0931211d";
	protected static final String PREF_USE_SNAPSHOT = "100a8972-182e-4579-9bc6-4cd5deffdc4d";
	
	/**
	 * Static so the static GPG* entry points can reach the activity and the most recently
	 * constructed wrapper.
	 */
	private static Activity mMainActivity = null;
	private static AMGGPGWrapper mGPG     = null;

	/**
	 * The single snapshot that both load and save open, creating it if it is missing (the true
	 * flag passed to open).
	 */
	private static String currentSaveName = "snapshotSoulTakerGlobal";
	

	/**
	 * Evaluated once per instance at construction, so changing mSupportSaveGame later does not add
	 * the snapshot client to a helper built from this value.
	 */
	protected int mRequestedClients         = GameHelper.CLIENT_GAMES | (AMGGPGWrapper.mSupportSaveGame ? GameHelper.CLIENT_SNAPSHOT : 0);
	protected boolean mDebugLog             = false;
	
	protected static final String  TAG = "SoulTaker";
	
	GPGSignResultListener mSignResultListener = null;
	
    public interface GPGSignResultListener {
    	public void onSignInFailed();
    	public void onSignInSucceeded();
    }
	
	public AMGGPGWrapper() {
		mGPG = this;
	}
	
    protected AMGGPGWrapper(int requestedClients) {
    	mGPG = this;
        setRequestedClients(requestedClients);
    }

    protected void setRequestedClients(int requestedClients) {
        mRequestedClients = requestedClients;
    }

    /**
     * Builds the helper on the first call, using whatever activity onCreate stored; later calls
     * return the same helper.
     */
    public GameHelper getGameHelper() {
        if (mHelper == null) {
			mHelper = new GameHelper(mMainActivity, mRequestedClients);
			mHelper.enableDebugLog(mDebugLog);
        }
        return mHelper;
    }

    /**
     * Returns true and sets mGPGExists when Play services report SUCCESS. Otherwise it shows the
     * library's error dialog (request code 1111), swallows any exception from building or showing
     * it, and returns false. mGPGExists is never cleared here, so one earlier success keeps it
     * true.
     */
    public boolean checkGPGLibrary() {
    	
    	
		int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
        if( available !=  ConnectionResult.SUCCESS) {
        	
        	try {
        		Dialog dlg = GooglePlayServicesUtil.getErrorDialog( available, mMainActivity, 1111 );
        		dlg.show();
        	}
        	catch ( Exception e) {
        	}
			return false;
        }
        
        
        mGPGExists = true;
        
        return true;
    }

    /**
     * Most other methods depend on this running first: it stores the activity and listener,
     * creates the helper, registers this object for sign-in callbacks and then checks Play
     * services.
     */
    public void onCreate(Activity mainActivity, GPGSignResultListener listener) {
 		
		mMainActivity = mainActivity;
		
		mSignResultListener = listener;
			
		if (mHelper == null) {
			getGameHelper();
		}
		

        mHelper.setup(this);
        
        checkGPGLibrary();
    }

    
    public void SetVersionTag(String str) {    	
    	// The store name becomes the fixed prefix followed by str, so each tag gets its own
    	// preference store.
    	PREF_NAME = "soultaker_global_" + str;
    }
    
    public void startLogin() {
		
		onStart();
    }

    public void onStart() {

		// Connects only if Play services were found and either login on startup is on or the user
		// signed in earlier in this process; the null check covers a call before onCreate.
		if ( mGPGExists && (mGPGLoginOnStartup || mGPGWasLogined) ) {
			if (mHelper != null) {
				mHelper.onStart(mMainActivity);
			}
		}
    }

    public void onActivityResult(int request, int response, Intent data) {

		// Results are passed to the helper only when Play services were found.
		if ( mGPGExists ) {
			if (mHelper != null) {
				mHelper.onActivityResult(request, response, data);
			}
		}
    }

    public GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    public boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    public void beginUserInitiatedSignIn() {
    	
		// Runs on the UI thread, where checkGPGLibrary may show its error dialog; sign-in starts
		// only after the availability check passes.
		mMainActivity.runOnUiThread(new Runnable() {
			public void run() {				
				if ( checkGPGLibrary() )
					mHelper.beginUserInitiatedSignIn();
			}
		});
    }

    public void signOut() {
    	mHelper.signOut();
    }

    public void showAlert(String message) {

		mMainActivity.runOnUiThread(new Runnable() {
			public void run() {
				mHelper.makeSimpleDialog(message).show();
			}
		});    	
    }

    public void showAlert(String title, String message) {

		mMainActivity.runOnUiThread(new Runnable() {
			public void run() {
				mHelper.makeSimpleDialog(title, message).show();
			}
		});    	
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
        if (mHelper != null) {
            mHelper.enableDebugLog(enabled);
        }
    }

    @Deprecated
    protected void enableDebugLog(boolean enabled, String tag) {
    	Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is deprecated. " + "Use enableDebugLog(boolean)");
    	enableDebugLog(enabled);
    }


    public String getInvitationId() {
    	return mHelper.getInvitationId();
    }
    
    public void reconnectClient() {
    	mHelper.reconnectClient();
    }


    public boolean hasSignInError() {
    	return mHelper.hasSignInError();
    }
    
    public GameHelper.SignInFailureReason getSignInError() {
    	return mHelper.getSignInError();
    }


	/**
	 * GameHelperListener callback: notifies the listener, then clears mGPGWasLogined, so the next
	 * onStart reconnects only if login on startup is on.
	 */
	public void onSignInFailed() { 
		
		
		if ( mSignResultListener != null )
			mSignResultListener.onSignInFailed();
		

		mGPGWasLogined = false;
	}

	/**
	 * After notifying the listener, marks the session as signed in and starts loadGame, which
	 * reads the cloud snapshot in the background.
	 */
	public void onSignInSucceeded() { 
		
		if ( mSignResultListener != null )
			mSignResultListener.onSignInSucceeded();

		
		mGPGWasLogined = true;
		
			loadGame();
	}

	/**
	 * Needs a wrapper to have been constructed, since it calls through mGPG.
	 */
	public static void GPGSignIn() {
		mGPG.beginUserInitiatedSignIn();
	}
	
	public static void GPGSignOut() {
		mGPG.signOut();
		mGPGWasLogined = false;
	}
	
	public static boolean GPGIsEnabled() {
		return true;
	}

	/**
	 * Returns false when no wrapper exists; the other GPG* calls use this as their guard and log
	 * through PrintGPGError when it fails.
	 */
	public static boolean GPGIsSigned() {
		return mGPG != null && mGPG.isSignedIn(); 
	}

	public static void GPGUnlockAchievement(String id) {
		// Any exception from the Games API is caught and printed, so a call from the game does not
		// throw.
		try {
			if ( GPGIsSigned() ) {
				Games.Achievements.unlock(mGPG.getApiClient(), id);
			}
			else {
				PrintGPGError("GPGUnlockAchievement");			
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void GPGAddAchievementScore(String id,int val) {
		try {
			if ( GPGIsSigned() ) {
				Games.Achievements.increment(mGPG.getApiClient(), id, val);			
			}
			else {
				PrintGPGError("GPGAddAchievementScore");						
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public static void GPGSubmitLeaderBoardScore(String id, int val) {
		try {
			if ( GPGIsSigned() ) {
				Games.Leaderboards.submitScore(mGPG.getApiClient(), id, val);
			}
			else {
				PrintGPGError("GPGSubmitLeaderBoardScore");			
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public static void GPGOpenAchievements() {
		try {
			if ( GPGIsSigned() ) {
				// REQUEST_ACHIEVEMENTS, and REQUEST_LEADERBOARD below, tag these screens when
				// their results come back through onActivityResult.
				mMainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGPG.getApiClient()),REQUEST_ACHIEVEMENTS);			
			}
			else {
				PrintGPGError("GPGOpenAchievements");						
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public static void GPGOpenLeaderBoards() {
		try {
			if ( GPGIsSigned() ) {
				mMainActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGPG.getApiClient()), REQUEST_LEADERBOARD);			
			}	
			else {
				PrintGPGError("GPPOpenLeaderboards");						
			}		
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Runs only when save games are supported and Play services exist. In the background it opens
	 * the snapshot, parses its bytes as a SaveGame, closes it unchanged, and compares the cloud
	 * account with the local one.
	 */
	void loadFromSnapshot() {
		
		if ( mSupportSaveGame == false || mGPGExists == false ) {
			AMGUtil.PrintLog(String.format("loadFromSnapsho: not enabled (%b) or GPG not exists (%b)",mSupportSaveGame,mGPGExists));
			return;
		}
		
        new AsyncTask<Void,Void,AsyncTaskResult<Integer>>() {
        	
        	// Helper overload called from the real doInBackground; it blocks on await, so it has
        	// to stay off the UI thread. It returns the open status code.
        	protected int doInBackground() {

        		AMGUtil.PrintLog("loadFromSnapshot - started");
            	
        		Snapshots.OpenSnapshotResult open = Games.Snapshots.open(getApiClient(), currentSaveName, true).await();
            	
        		int status = open.getStatus().getStatusCode();
        		AMGUtil.PrintLog("loadFromSnapshot - status " + status);
            	
        		if (status == GamesStatusCodes.STATUS_OK) {
        			Snapshot snapshot = open.getSnapshot();
        			SaveGame loadedSaveGame;
        			
                	// Unreadable contents fall back to an empty SaveGame, which isValid rejects.
                	try {
						loadedSaveGame = new SaveGame(snapshot.getSnapshotContents().readFully());
					} 
                	catch (IOException e) {
                		loadedSaveGame = new SaveGame();
						e.printStackTrace();
					}
                	// Discarded rather than committed, because this pass only reads.
                	Games.Snapshots.discardAndClose(getApiClient(), snapshot);
                	
					boolean samedevice = loadedSaveGame.isSameDevice(AMGNativeWrapper.getCurrentMacAddress());
					boolean isvalid = loadedSaveGame.isValid();
					boolean ret = false;
					
					String encPasscode = AMGUtil.DeCryptString(loadedSaveGame.mSaveData);
					int savedgametime = loadedSaveGame.mSavedTime;
					int mySavedTime   = AMGUtil.LoadDataInt(PREF_NAME,PREF_TIME_KEY);
									
					AMGUtil.PrintLog(String.format("loadFromSnapshot - isvalid %b, samedevice %b",isvalid,samedevice));
					AMGUtil.PrintLog(String.format("loadFromSnapshot - saved game time %d, my time %d",savedgametime,mySavedTime));				

					AMGUtil.PrintLog(String.format("loadFromSnapshot - saved deviceid = '%s'",loadedSaveGame.mDeviceId));
					AMGUtil.PrintLog(String.format("loadFromSnapshot - local deviceid = '%s'",AMGNativeWrapper.getCurrentMacAddress()));
					
					// ret becomes true when the cloud entry is well formed and there is no local
					// account, the local entry does not parse, or the account or password fields
					// differ. A matching pair leaves ret false, and sync is then simply recorded
					// as YES.
					if ( isvalid ) {
									
						// account,password,time,passcode
						String[] field = encPasscode.split(",");
						if ( field != null && field.length == 4 ) {
							if ( !field[3].equals(PREF_PASSCODE) ) {
								AMGUtil.PrintLogError("Fail to parse saved data (invalid passcode)");
							}
							else {	
								
								String currentpasscode = AMGUtil.LoadData(PREF_NAME, PREF_ACCOUNT_KEY, true);
								if ( currentpasscode == null ) {
									
									AMGUtil.PrintLog("loadFromSnapshot: no local account data");
									ret = true;										
								}
								else {

									String subfield[] = currentpasscode.split(",");
									if ( subfield != null && subfield.length == 4 && subfield[3].equals(PREF_PASSCODE) ) {					
										// Example: cloud "a,p,123,K" against local "a,p,456,K",
										// where K is PREF_PASSCODE, match on the first two fields,
										// so ret is false even though the times differ.
										ret = field[0].equals(subfield[0]) && field[1].equals(subfield[1]) ? false : true;
										if ( ret )
											AMGUtil.PrintLog("loadFromSnapshot: local data and cloud data differ.");
									}
									else {
										AMGUtil.PrintLog("loadFromSnapshot: local data parsing error.");
										ret = true;																			
									}
								}
							}
						}
						else {
							AMGUtil.PrintLogError("Fail to parse saved data (split error)");
						}
						
						if ( ret ) {
							
							// The prompt appears unless the user already chose NO, so both UNKNOWN
							// and YES lead to it.
							if ( getSyncAccount() != USE_SNAPSHOT_NO )
								confirmLoadSnapshot(field[0], field[1]);
							
						}
						else {
							setSyncAccount(true);
						}
					}
					else {
						AMGUtil.PrintLogError(String.format("Saved snapshot is invalid (%b) or mine (%b)",isvalid,samedevice));							
					}
				}
				else {
					AMGUtil.PrintLogError("loadFromSnapshot: Error while loading: " + status);
				}
        		
        		return status;
        	}

			@Override
            protected AsyncTaskResult<Integer> doInBackground(Void... params) {
                try {
                	return new AsyncTaskResult<Integer>(doInBackground());
                }
                catch (Exception e) {
                	return new AsyncTaskResult<Integer>(0);
                }
			}

			@Override
			protected void onPostExecute(AsyncTaskResult<Integer> result) {
			}
            			
		}.execute();
        

	}
	
	/**
	 * Asks the user on the UI thread whether to adopt the cloud account. Yes stores it locally,
	 * records YES and sends the joined account to the engine under "NotifyAccount". No records NO,
	 * which makes later loadGame calls return early, and shows a notice.
	 */
	public static void confirmLoadSnapshot(final String account,final String passwd) {
		mMainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AMGUtil.openConfirmDialog(
						R.string.gpg_loadsnapshot_caption, 
						R.string.gpg_loadsnapshot_text, 
						R.string.yes, 
						R.string.no, new DialogCallback() {								

					@Override
					public void onClickOK() {
						Log.e(TAG, "User wants to use account saved in GPG. Save it.");
						
						saveAccount(account, passwd);
						setSyncAccount(true);
						AMG.UnitySendMessage("NotifyAccount", loadAccount());													
					}
					
					@Override
					public void onClickNO() {
						Log.e(TAG, "User don't want use account saved in GPG");								
						setSyncAccount(false);
						
						AMGUtil.openNotifyDialog(
								R.string.gpg_loadsnapshot_caption, R.string.gpg_loadsnapshot_text_no, R.string.yes, null);
					}
										
				});				
			}
		});
	}

	/**
	 * Replaces the snapshot contents with the serialised SaveGame and commits it with a fixed
	 * description; saveSnapshot only logs the returned string.
	 */
	public String writeSnapshot(Snapshot snapshot, SaveGame data) {
	    snapshot.getSnapshotContents().writeBytes(data.toBytes());
	 
	    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
	            .setDescription("Savedata").build();
	 
	    Games.Snapshots.commitAndClose(getApiClient(), snapshot,
	            metadataChange);
	 
	    return snapshot.toString();
	}

	void saveSnapshot(final SaveGame data) {
		if ( mSupportSaveGame == false || mGPGExists == false ) {
			return;
		}
		
        // The open call and conflict resolution both block on await, so both run in the
        // background; onPostExecute only writes the resolved snapshot.
        new AsyncTask<Void,Void,Snapshot>() {        	
            @Override
            protected Snapshot doInBackground(Void... arg0) {            	
                // The conflict-retry count starts at 0; processSnapshotOpenResult may call
                // resolveConflict and await several times here.
                return processSnapshotOpenResult(Games.Snapshots.open(getApiClient(), currentSaveName, true).await(), 0);
            }

            @Override
			protected void onPostExecute(Snapshot toWrite) {
			     if (toWrite == null) {
			         Log.e(TAG, "No snapshot to write");
			         return;
			     }
			     String out = writeSnapshot(toWrite,data);
			     Log.i(TAG, out);
			}

        }.execute();       
	}

	/**
	 * Turns an open result into a writable snapshot. OK and contents-unavailable return the
	 * snapshot as is. A conflict keeps the copy with the later modification time (the opened one
	 * on a tie), resolves it with await and examines the new result recursively. Any other status
	 * returns null, which saveSnapshot reports as nothing to write.
	 */
	Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult open, int retryCount) {
	    Snapshot toReturn = null;

	    retryCount ++;
	 
	    int status = open.getStatus().getStatusCode();
	    Log.i(TAG, "Save Result status: " + status);
	 
	    if (status == GamesStatusCodes.STATUS_OK) {
	        return open.getSnapshot();
	    } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
	        return open.getSnapshot();
	    } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
	        Snapshot snapshot = open.getSnapshot();
	        Snapshot conflictSnapshot = open.getConflictingSnapshot();
	 
	        // keep the most recently modified snapshot
	        Snapshot resolvedSnapshot = snapshot;
	        if (snapshot.getMetadata().getLastModifiedTimestamp() <
	                conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
	            resolvedSnapshot = conflictSnapshot;
	        }
	 
	        Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(getApiClient(), 
	                open.getConflictId(), resolvedSnapshot).await();
	 
	        // Example: starting from 0, successive calls see counts 1 to 5; on a fifth consecutive
	        // conflict the count is 5, so it logs and returns null instead of recursing.
	        if (retryCount < 5) {
	            return processSnapshotOpenResult(resolveResult, retryCount);
	        } else {
	            Log.e(TAG,"Could not resolve snapshot conflicts");
	        }
	    }
	    return toReturn;
	}
	
	/**
	 * Skips the snapshot read when not signed in or when the user declined sync; exceptions are
	 * printed rather than thrown.
	 */
	public static void loadGame() {
		try{
			
	        if (!GPGIsSigned()) {
	        	AMGUtil.PrintLogError("loadGame: not connected");
	            return;
	        }
	        
	        if ( getSyncAccount() == USE_SNAPSHOT_NO )
	        	return;
	            	
	        mGPG.loadFromSnapshot();
	   
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Persists the choice as YES or NO; UNKNOWN is never written here.
	 */
	public static void setSyncAccount(boolean use) {
		AMGUtil.SaveDataInt(PREF_NAME, PREF_USE_SNAPSHOT, use ? USE_SNAPSHOT_YES : USE_SNAPSHOT_NO);
	}

	public static int getSyncAccount() {
		return AMGUtil.LoadDataInt(PREF_NAME, PREF_USE_SNAPSHOT);
	}
	
	/**
	 * UNKNOWN and NO both become YES, YES becomes NO, and any other stored value is left
	 * unchanged.
	 */
	public static void toggleSyncAccount() {
		int use = getSyncAccount();
		
		if ( use == USE_SNAPSHOT_NO || use == USE_SNAPSHOT_UNKNOWN )
			setSyncAccount(true);
		else if ( use == USE_SNAPSHOT_YES )
			setSyncAccount(false);
	}
	
	/**
	 * Builds "account,passwd,millis,PREF_PASSCODE", passes it through AMGUtil.EnCryptString and
	 * stores the result under PREF_ACCOUNT_KEY. It returns the stored string, or an empty string
	 * if anything throws. A comma inside the account or password shifts the fields, so the
	 * four-field checks on read reject the entry.
	 */
	protected static String saveAccount(String account, String passwd) {
		try{

			String passcode = String.format("%s,%s,%d,%s",
					account,
					passwd,
					System.currentTimeMillis(),
					PREF_PASSCODE);
			
			passcode = AMGUtil.EnCryptString(passcode);
					
			AMGUtil.SaveData(PREF_NAME,PREF_ACCOUNT_KEY,passcode, false);
			
			AMGUtil.PrintLog("saveAccount: " + account);
			
			return passcode;
		}
		catch ( Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Stores the account locally first. Unless the user chose NO, it wraps the stored string in a
	 * SaveGame stamped with the device id and the current time, records that time, marks sync YES,
	 * and uploads only when signed in. Example: with sync UNKNOWN and no sign-in, the time and YES
	 * are saved, but no snapshot is written.
	 */
	public static void setAccount(String account, String passwd) {
		try{
			String passcode = saveAccount(account, passwd);
			
			if ( getSyncAccount() != USE_SNAPSHOT_NO ) {
				SaveGame game = new SaveGame(AMGNativeWrapper.getCurrentMacAddress(),passcode);
				
				AMGUtil.SaveDataInt(PREF_NAME, PREF_TIME_KEY, game.mSavedTime);
				setSyncAccount(true);
				
				if ( !GPGIsSigned() ) {
		        	AMGUtil.PrintLogError("saveGame: not connected");
		            return;
		        }				
				
		        mGPG.saveSnapshot(game);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Returns "account&password" when the stored entry splits into four fields ending in
	 * PREF_PASSCODE, otherwise an empty string; a missing entry fails inside the try and also
	 * yields an empty string.
	 */
	public static String loadAccount() {
		try {
			String passcode = AMGUtil.LoadData(PREF_NAME,PREF_ACCOUNT_KEY,true);
			String[] subfield = passcode.split(",");
			
			if ( subfield.length == 4 && subfield[3].equals(PREF_PASSCODE) )
				return String.format("%s&%s", subfield[0],subfield[1]);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}


	public static void PrintGPGError(String func) {
		String error = func + ": not signed or no GPG object";
		AMGUtil.PrintLogError(error);
	}
	
	public void onStop() {
		
	}

}
