package com.bravorio.fsds.process;

import android.content.Context;
import android.util.Log;

import com.bravorio.fsds.wra.PMW;

/**
 * The app's side of the virtual engine: whether the engine is connected, and binding it.
 */
public class VL {
    private static final String TAG = "VL";

    private VL() {
    }

    /** True once the engine is connected. */
    public static boolean isVmReady() {
        return PMW.getInstance().isConnected();
    }

    /** Connects the engine to the app (with a context when it was not connected yet). */
    public static boolean init(Context context) {
        return PMW.getInstance(context).isConnected();
    }

    /**
     * Called from the keep-alive screen: makes sure the engine stays connected to this process.
     */
    public static void startProcessGuard(Context context) {
        boolean ready = init(context);
        Log.d(TAG, "startProcessGuard: engine ready = " + ready);
    }
}
