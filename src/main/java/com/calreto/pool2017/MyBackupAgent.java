package com.calreto.pool2017;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class MyBackupAgent extends BackupAgentHelper {

    // A key to uniquely identify the set of backup data
    static final String PREFS_BACKUP_KEY = "hanpanpool_prefs";

    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {
        super.onCreate();
        // Backs up only the shared preferences file named by PREFS.
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,
                PREFS);
        addHelper(PREFS_BACKUP_KEY, helper);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        super.onBackup(oldState, data, newState);
    }

    public static final String PREFS = "user_preferences";
}
