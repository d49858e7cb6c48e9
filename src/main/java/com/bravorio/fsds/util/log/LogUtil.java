/*
 * Static wrappers over android.util.Log. Debug, info, warning and verbose output is written only
 * while logEnabled is true, whereas error, c and logWtf always write. The short aliases i, info,
 * d, b and c forward to the level methods, and String.valueOf turns a null message into the text
 * "null".
 */
package com.bravorio.fsds.util.log;

import android.util.Log;

public class LogUtil {
    /**
     * False by default, so the gated methods stay silent until something sets it.
     */
    public static boolean logEnabled = false;

    /** Debug-build switch for extra diagnostic dumps (kept apart from the runtime log switch). */
    public static boolean isDebug = false;

    /**
     * log and debug produce the same debug-level output.
     */
    public static void log(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logInfo(String tag, String msg) {
        if (logEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void b(String tag, String msg) {
        debug(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (logEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    /** Errors are always written, whatever logEnabled says. */
    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void c(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * Not gated by logEnabled, like error.
     */
    public static void logWtf(String tag, String msg) {
        Log.wtf(tag, String.valueOf(msg));
    }

    public static void logVerbose(String tag, String msg) {
        if (logEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }
}
