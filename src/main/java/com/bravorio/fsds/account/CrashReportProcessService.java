/*
 * Runs as an Android service that receives crash intents and routes them to one of two crash
 * handlers. onCreate reads a switch and, when crash reporting is off or the base setup throws,
 * stops itself without setting up the context or reporter. Otherwise onStartCommand looks at each
 * intent's action. The app-specific crash action is unpacked by reportCrash on a background thread
 * and passed to CrashReportUtils.handleCrashEvent. The platform crash-report action goes to the
 * CrashReporter instead. The service cannot be bound, and its ReportSink callbacks only log.
 */
package com.bravorio.fsds.account;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.galtenor.kxqp.util.SwitchUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.CrashReporter;
import com.bravorio.version.ReportSink;

public class CrashReportProcessService  extends Service  implements ReportSink{

    /**
     * Set only in onCreate after the switch check passes, so it stays null on a disabled instance.
     */
    public Context appContext;
    public CrashReporter crashReporter;
    /**
     * Stays false if onCreate bailed out early, which makes onStartCommand ignore any start
     * request delivered before stopSelf takes effect.
     */
    public boolean enabled;

    @Override
    public void add(Object obj) {
        Log.d("CrashReportProcessService", "add: " + obj);
    }

    @Override
    public void remove(Object obj) {
        Log.d("CrashReportProcessService", "remove: " + obj);
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // If base setup throws, the service stops before reading the switch; enabled keeps its
        // false default.
        try {
            super.onCreate();
        }catch (Exception e){
            e.printStackTrace();
            stopSelf();
            return;
        }
        enabled = SwitchUtil.isCrashReportEnabled(this);
        if(!enabled){
            stopSelf();
            return;
        }

        Log.d("CrashReportProcessService", String.format("CrashReportProcessService/onCreate:thread(%s)", Thread.currentThread().getName()));
        appContext = getApplicationContext();
        // The service itself is passed as the first argument, and it is both a Context and a
        // ReportSink.
        crashReporter = new CrashReporter(this, appContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(!enabled){
            return super.onStartCommand(intent, flags, startId);
        }
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        Log.d("CrashReportProcessService", "onStartCommand: action = " + action);
        // The expected action is built from this app's own package name, so only crash intents
        // aimed at this package match. The crash is handled on a sub thread so the main thread is
        // not held up.
        if (action.equals(appContext.getPackageName() + ".action.appcrash")) {
            ThreadUtil.runOnSubThread(() -> reportCrash(intent));
        }else if(action.equals("com.galtenor.kxqp.platform.action.CRASH_REPORT")){
            // Guards against a missing reporter even though reaching this branch requires enabled
            // to be true.
            if(crashReporter!=null){
                crashReporter.handleIntent(intent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void reportCrash(Intent intent) {
        // Extra keys must match those used by the sender; any missing extra arrives as null and is
        // passed on unchanged.
        Throwable throwable = (Throwable) intent.getSerializableExtra("exception");
        String pkg = intent.getStringExtra("pkg");
        String processName = intent.getStringExtra("processName");
        String biPartner = intent.getStringExtra("bi-info");
        String otherInfo = intent.getStringExtra("otherInfo");
        CrashReportUtils.handleCrashEvent(appContext, throwable, pkg, biPartner, otherInfo, processName);

    }

}
