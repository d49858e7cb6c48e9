package com.android.network;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Repeats a failed request when the user comes back to the app: while started, the action runs
 * each time an activity of the app is resumed, at most once per MIN_INTERVAL_MS.
 */
public class RetryOnActiveHelper implements Application.ActivityLifecycleCallbacks {
    private static final long MIN_INTERVAL_MS = 30 * 1000L;

    private final Application application;
    private final Runnable action;
    private boolean started;
    private long lastRun;

    public RetryOnActiveHelper(Application application, Runnable action) {
        this.application = application;
        this.action = action;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        application.registerActivityLifecycleCallbacks(this);
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            if (!started || now - lastRun < MIN_INTERVAL_MS) {
                return;
            }
            lastRun = now;
        }
        action.run();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
