/*
 * Writes debug-level messages to the Android log under one fixed tag.
 */
package com.bravorio.fsds.account;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "LogUtils";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
