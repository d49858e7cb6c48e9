package com.bravorio.version;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.galtenor.kxqp.nat.NativeHelper;
import com.bravorio.fsds.process.BP;

import java.io.File;

public class KXApplication extends MultiDexApplication {

    public String processName;
    public BP bpProcess;
    public boolean initDone = false;

    /**
     * NativeHelper runs before super.attachBaseContext. That order puts it ahead of the base
     * context being attached and ahead of the MultiDex setup. The native a(base) runs after both.
     */
    @Override
    public void attachBaseContext(Context base) {
        NativeHelper.onAttachBaseContext(base);
        super.attachBaseContext(base);

        a(base);
    }

    public static native void c(String str);

    public static native void f(File file);

    public final native void a(Context context);

    public final native void b();

    public final native BP d(String processName, Application application);

    @SuppressLint("NewApi")
    public final native boolean e();

    public final native void g(Context context);

    @Override
    public native void onConfigurationChanged(Configuration newConfig);

    @Override
    public native void onCreate();

    @Override
    public native void onTerminate();
}
