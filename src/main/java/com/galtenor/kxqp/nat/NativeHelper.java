package com.galtenor.kxqp.nat;

import android.content.Context;

/**
 * Early start-up hook of the application. KXApplication calls it first thing in
 * attachBaseContext, before the base context is attached and before the MultiDex setup.
 *
 * This build has no native library, so nothing is loaded here; the hook only keeps the base
 * context that the process was started with.
 */
public final class NativeHelper {

    private static volatile Context baseContext;

    private NativeHelper() {
    }

    /**
     * Called with the base context that Android hands to the application. Only the first call per
     * process is kept.
     */
    public static void onAttachBaseContext(Context base) {
        if (baseContext == null) {
            baseContext = base;
        }
    }
}
