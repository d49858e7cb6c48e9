package com.galtenor.kxqp.util;

import android.app.Activity;
import android.view.View;

/**
 * Null-safe view lookups: a missing parent, window or id (0) gives null instead of an exception.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    public static View findViewById(int id, View parent) {
        if (parent == null || id == 0) {
            return null;
        }
        return parent.findViewById(id);
    }

    public static View find(int id, Activity activity) {
        if (activity == null || id == 0 || activity.getWindow() == null) {
            return null;
        }
        return activity.findViewById(id);
    }
}
