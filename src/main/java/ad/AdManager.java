package ad;

import android.content.Context;
import android.util.Log;

/**
 * Marks the start-up phase of the main process for the ad set-up: CP calls init at the
 * beginning of the main-process start and release at its end. While the phase lasts the
 * application context is available from here, and isStarting tells ad code that the app is
 * still starting (so it should not show anything yet).
 */
public class AdManager {
    private static final String TAG = "AdManager";
    private static final AdManager INSTANCE = new AdManager();

    private Context appContext;
    private boolean starting;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        starting = true;
        Log.d(TAG, "init");
    }

    /** Ends the start-up phase. */
    public synchronized void release() {
        starting = false;
        Log.d(TAG, "release");
    }

    public synchronized boolean isStarting() {
        return starting;
    }

    /** The application context given to init, or null before it. */
    public synchronized Context getContext() {
        return appContext;
    }
}
