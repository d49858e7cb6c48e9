package com.bravorio.fsds.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.ThreadUtil;

import app.config.GlobalConfig;

/**
 * Brings the logged-in account up to date when the main process starts (after consent): the VIP
 * state is fetched from the server again (VipStatusFetcher stores it), so a purchase, renewal or
 * expiry made elsewhere shows up. Runs once per process and only in the main process.
 */
public final class AccountSync {
    private static final String TAG = "AccountSync";
    private static boolean started;

    private AccountSync() {
    }

    /**
     * @param processName name of the current process; nothing happens outside the main process
     */
    public static void init(String processName) {
        final Context context = GlobalConfig.getAppContext();
        synchronized (AccountSync.class) {
            if (started || context == null) {
                return;
            }
            if (!TextUtils.isEmpty(processName) && !processName.equals(context.getPackageName())) {
                return;
            }
            started = true;
        }
        if (!SpStateNative.getInstance().isLoggedIn(context)) {
            Log.d(TAG, "init: not logged in");
            return;
        }
        ThreadUtil.execute(() -> new VipStatusFetcher().fetchVipStatus(context, new ResultCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "VIP state synced");
            }

            @Override
            public void onError() {
                Log.d(TAG, "VIP state sync failed");
            }
        }));
    }
}
