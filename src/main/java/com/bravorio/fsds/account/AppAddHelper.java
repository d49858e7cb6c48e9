package com.bravorio.fsds.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bravorio.version.AppInfo;
import com.bravorio.version.AppInstaller;

/**
 * The check before a clone is used: the clone must be in its space (it is added there when it is
 * missing, which needs the app on the device). When the check passes, the action runs on the main
 * thread.
 */
public class AppAddHelper {
    private static final String TAG = "AppAddHelper";

    /** Listener of a request made while adding an app (payment or login first). */
    public interface RequestListener {
    }

    private AppAddHelper() {
    }

    public static void check(Context context, AppInfo appInfo, Runnable onPassed) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(() -> {
            boolean ok = AppInstaller.getInstance().prepareApp(app, appInfo.getApkPath(), appInfo.getPackageName(),
                    appInfo.getUid());
            Log.d(TAG, "check: " + appInfo.getPackageName() + ", uid = " + appInfo.getUid() + ", ok = " + ok);
            if (ok && onPassed != null) {
                new Handler(Looper.getMainLooper()).post(onPassed);
            }
        }, TAG).start();
    }
}
