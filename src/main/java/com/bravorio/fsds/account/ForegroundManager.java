package com.bravorio.fsds.account;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers which activity of the app is in the foreground (weakly, so a closed activity is not
 * kept alive). Activities set themselves in onResume and clear themselves when they go away.
 */
public class ForegroundManager {
    private static final ForegroundManager INSTANCE = new ForegroundManager();

    private WeakReference<Activity> current = new WeakReference<>(null);

    private ForegroundManager() {
    }

    public static ForegroundManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /** Forgets activity if it is the current one. */
    public synchronized void clearCurrentActivity(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    /** The foreground activity, or null when none is set or it is finishing. */
    public synchronized Activity getCurrentActivity() {
        Activity activity = current.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }
}
