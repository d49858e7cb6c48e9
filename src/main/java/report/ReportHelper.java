package report;

import android.util.Log;

import crash.ExceptionHandler;

/**
 * Installs the crash reporter as the default handler of uncaught exceptions, keeping the handler
 * that was there before behind it. A second call with the same handler changes nothing.
 */
public final class ReportHelper {
    private static final String TAG = "ReportHelper";

    private ReportHelper() {
    }

    public static synchronized void register(ExceptionHandler handler) {
        if (handler == null) {
            return;
        }
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current == handler) {
            return;
        }
        handler.setPrevious(current);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        Log.d(TAG, "register: previous = " + current);
    }
}
