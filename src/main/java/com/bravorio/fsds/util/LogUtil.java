package com.bravorio.fsds.util;

/**
 * Extends the base log utility with a file logging switch and lazy message logging.
 */
public class LogUtil extends com.bravorio.fsds.util.log.LogUtil {
    public static boolean fileLogEnabled = false;

    public static native void configure(boolean logEnabled, boolean fileLog);

    public static native void printInfo(String tag, String message);

    public static native void printError(String tag, String message);

    /**
     * Supplies a message only on demand, so logLazy can avoid building text that would not be
     * logged.
     */
    @FunctionalInterface
    public interface MessageSupplier {
        String getMessage();
    }

    public static native void logLazy(String tag, MessageSupplier supplier);

    /** A line meant for the file log: kept (at info level) while fileLogEnabled, else logged as usual. */
    public static void logFile(String tag, String msg) {
        if (fileLogEnabled) {
            android.util.Log.i(tag, String.valueOf(msg));
        } else {
            log(tag, msg);
        }
    }
}
