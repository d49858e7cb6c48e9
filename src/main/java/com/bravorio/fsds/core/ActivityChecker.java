package com.bravorio.fsds.core;

import android.app.Activity;

/** Whether an activity can still show views and dialogs. */
public class ActivityChecker {

    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
