// Stand-in for the APM Insight crash/performance SDK (com.apm.insight): its accessor for the application context.
package com.apm.insight;

import android.content.Context;

public final class g_2 {
    private g_2() {
    }

    /** The application context of this process (null before the application exists). */
    public static Context E() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object app = activityThread.getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
