// Stand-in for a native crash handler SDK (com.github.nativehandler): there is no native code here, so nothing is installed.
package com.github.nativehandler;

import android.content.Context;
import android.util.Log;

public final class fsz12ve65izoi {
    private static final String TAG = "NativeHandler";
    private static final fsz12ve65izoi INSTANCE = new fsz12ve65izoi();

    private boolean initialized;

    private fsz12ve65izoi() {
    }

    /** The handler instance. */
    public static fsz12ve65izoi a() {
        return INSTANCE;
    }

    /**
     * Would install the handler for native crashes; the app here loads no native library, so
     * the stand-in only records that it was asked.
     */
    public synchronized void c(Context context) {
        if (!initialized) {
            initialized = true;
            Log.d(TAG, "init: no native crash handler in this build");
        }
    }
}
