package com.share.bonus;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.billing.points.store.LocalDataStore;

import java.io.IOException;

/**
 * Backs up the points inventory file under the helper key "pointsInventory".
 */
public class PointsBackupAgent extends BackupAgentHelper {
	private static final String TAG = "Backup";

	@Override
	public void onCreate() {

		// A helper to backup a file
		FileBackupHelper fileHelper = new FileBackupHelper(this,
				"pointV2Inventory");
		addHelper("pointsInventory", fileHelper);
		Log.d(TAG, "onCreate");
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState) throws IOException {
		// While the superclass object reads the backup data, we must
		// block the synchronization of the data store.
		synchronized (LocalDataStore.LOCK) {
			super.onBackup(oldState, data, newState);
		}
		Log.d(TAG, "onBackup");
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) throws IOException {
		// While the superclass object restores the backup data, we must
		// block the synchronization of the data store.
		synchronized (LocalDataStore.LOCK) {
			super.onRestore(data, appVersionCode, newState);
		}
		Log.d(TAG, "onRestore");
	}

}
