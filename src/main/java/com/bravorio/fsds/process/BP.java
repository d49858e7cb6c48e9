package com.bravorio.fsds.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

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

    public native void b(Configuration newConfig);

    public abstract void onCreate(Context context);

    public native void d();

    public native void e(Application application);
}
