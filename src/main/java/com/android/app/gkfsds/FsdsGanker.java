package com.android.app.gkfsds;

import android.app.Application;
import android.util.Log;

/**
 * Start-up hook of the main process, run after consent next to the user-id and analytics set-up.
 * What it set up is not known from its callers (its only use is this init call), so it keeps the
 * Application and marks itself started; it runs once per process.
 */
public final class FsdsGanker {
    private static final String TAG = "FsdsGanker";
    private static Application application;

    private FsdsGanker() {
    }

    public static synchronized void init(Application app) {
        if (application != null || app == null) {
            return;
        }
        application = app;
        Log.d(TAG, "init");
    }

    public static synchronized boolean isInitialized() {
        return application != null;
    }
}
