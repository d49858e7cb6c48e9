package com.bravorio.fsds.account;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Whether the app is in the foreground. Activities set it in onStart/onStop; {@link #sync} reads it
 * from the system when no activity has reported yet.
 */
public class AppState {
    private static volatile boolean foreground;
    private static Context appContext;

    private AppState() {
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    /** Keeps the application context for {@link #sync}. */
    public static void prepare(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Reads from the system whether this process is in the foreground. */
    public static void sync(Context context) {
        Context c = context != null ? context : appContext;
        if (c == null) {
            return;
        }
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                foreground = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                return;
            }
        }
    }
}
