package com.bravorio.version;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.galtenor.kxqp.nat.NativeHelper;
import com.bravorio.fsds.process.BP;
import com.bravorio.fsds.process.CP;

import app.config.GlobalConfig;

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

    /**
     * Runs right after the base context is attached: makes the application and its context known
     * to GlobalConfig before any other class of the app reads them, and notes the name of this
     * process.
     */
    public final void a(Context context) {
        GlobalConfig.setApplication(this);
        GlobalConfig.setAppContext(context);
        processName = Application.getProcessName();
    }

    public final native void b();

    /**
     * Returns the object that runs the start-up of this process. CP serves every process of the
     * app: it does the full start-up in the main process and the reduced one of the other
     * processes (":cloudPhone" and the rest) itself.
     */
    public final BP d(String processName, Application application) {
        return new CP(application);
    }

    /**
     * True in the main process, whose name is the package name (also when no name is known).
     */
    @SuppressLint("NewApi")
    public final boolean e() {
        String name = processName != null ? processName : Application.getProcessName();
        return name == null || getPackageName().equals(name);
    }

    public final native void g(Context context);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bpProcess != null) {
            bpProcess.b(newConfig);
        }
    }

    /**
     * Hands this process to its BP object: a() gives it the process name, then onCreate runs the
     * process start-up with the Application itself as context.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        GlobalConfig.setApplication(this);
        GlobalConfig.setAppContext(getApplicationContext());
        if (processName == null) {
            processName = Application.getProcessName();
        }
        // A host that does not report a process name (a test harness) runs only the main process.
        if (processName == null) {
            processName = getPackageName();
        }
        bpProcess = d(processName, this);
        bpProcess.a(this, processName);
        bpProcess.onCreate(this);
        initDone = true;
    }

    @Override
    public void onTerminate() {
        if (bpProcess != null) {
            bpProcess.d();
        }
        super.onTerminate();
    }
}
