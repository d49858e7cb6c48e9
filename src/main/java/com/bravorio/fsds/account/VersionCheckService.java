package com.bravorio.fsds.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galtenor.kxqp.util.ThreadUtil;

/**
 * Runs the app's version check (CkServiceManager) off the main thread; a newer version is
 * announced with the update dialog. Stops itself when the check is done.
 */
public class VersionCheckService extends Service {

    private static final String TAG = "VersionCheckService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Log.d(TAG, "onStartCommand: " + (intent != null ? intent.getAction() : null));
        ThreadUtil.runOnSubThread(() -> {
            try {
                CkServiceManager.getInstance(getApplicationContext()).checkIsNewVersion(getApplicationContext(), true);
            } catch (Exception e) {
                Log.e(TAG, "version check failed: " + e.getMessage());
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
