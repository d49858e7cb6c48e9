package com.bravorio.fsds.util.log;

/**
 * Base logging facade. logEnabled starts false.
 */
public class LogUtil {
    public static boolean logEnabled = false;

    public static native void log(String string);

    public static native void logInfo(String tag, String msg);

    public static native void logDebug(String tag, String msg);

    public static native void logWarn(String tag, String msg);

    public static native void logError(String tag, String msg);

    public static native void logWtf(String tag, String msg);

    public static native void logVerbose(String tag, String msg);
}
