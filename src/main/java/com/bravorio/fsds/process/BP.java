package com.bravorio.fsds.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

/**
 * Base process class for handling application lifecycle events.
 */
public abstract class BP {

    public final String a;

    /**
     * Field a is set once from the runtime subclass name, so each subclass gets its own name.
     */
    public BP() {
        this.a = getClass().getSimpleName();
    }

    public abstract void a(Context context, String processName);

    /**
     * Called from Application.onConfigurationChanged. A process object that reacts to
     * configuration changes overrides it; the base only logs the change.
     */
    public void b(Configuration newConfig) {
        Log.d(a, "onConfigurationChanged: " + newConfig);
    }

    public abstract void onCreate(Context context);

    /**
     * Called from Application.onTerminate. The base has nothing to release and only logs it.
     */
    public void d() {
        Log.d(a, "onTerminate");
    }

    public native void e(Application application);
}
