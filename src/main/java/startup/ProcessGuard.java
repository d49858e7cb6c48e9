package startup;

import android.content.Context;
import android.util.Log;

import com.bravorio.version.GUB;
import com.galtenor.kxqp.util.ProcessUtil;

/**
 * Decides whether the start-up work of CP.init may run: only in the main process, only after
 * the user agreed to the privacy terms, and only once per process.
 */
public final class ProcessGuard {
    private static final String TAG = "ProcessGuard";
    private static boolean started;

    private ProcessGuard() {
    }

    public static synchronized boolean isAllowed(Context context) {
        if (context == null || started) {
            return false;
        }
        if (!GUB.isUserAgree(context) || !ProcessUtil.isMainProcess(context)) {
            Log.d(TAG, "isAllowed: no consent or not the main process");
            return false;
        }
        started = true;
        return true;
    }
}
