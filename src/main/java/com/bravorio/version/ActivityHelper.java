package com.bravorio.version;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds an activity weakly for work that may outlive it, and tells whether it is still usable.
 */
public class ActivityHelper {
    private final WeakReference<Activity> activityRef;

    public ActivityHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /** The activity, or null once it is gone. */
    public Activity getActivity() {
        return activityRef.get();
    }

    /** True while the activity exists and is neither finishing nor destroyed. */
    public boolean isAlive() {
        Activity activity = activityRef.get();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
