package com.bravorio.fsds.account;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Account and process state used by reports and the multi-space rules.
 */
public class AccountUtil {

    private AccountUtil() {
    }

    /** Whether this process is in the foreground (a visible activity of the app). */
    public static boolean isForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /** Whether an account is signed in, which enables the account-bound features. */
    public static boolean isEnabled(Context context) {
        return SpStateNative.getInstance().isLoggedIn(context);
    }
}
