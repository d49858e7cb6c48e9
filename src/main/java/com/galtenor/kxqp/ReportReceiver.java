package com.galtenor.kxqp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.bravorio.fsds.account.BiEventBuilder;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import app.config.GlobalConfig;

/**
 * Watches packages being added, replaced and removed on the device while anyone needs it (a screen
 * registers itself, or a package-change listener is set), and reports download state changes to
 * statistics.
 */
public class ReportReceiver extends BroadcastReceiver {
    private static final String TAG = "ReportReceiver";
    private static final ReportReceiver INSTANCE = new ReportReceiver();
    private static final Object LISTENER_OWNER = new Object();

    /** Told about each package change: the broadcast action and the package name. */
    public interface PackageChangeListener {
        void onPackageChanged(Context context, String action, String packageName);
    }

    private static volatile PackageChangeListener packageChangeListener;

    private final Set<Object> owners = Collections.newSetFromMap(new IdentityHashMap<>());
    private Context registeredOn;

    public static ReportReceiver getInstance() {
        return INSTANCE;
    }

    /** Sets (or with null clears) the listener; while one is set the receiver stays registered. */
    public static void setPackageChangeListener(PackageChangeListener listener) {
        packageChangeListener = listener;
        Context context = GlobalConfig.getAppContext();
        if (listener != null) {
            if (context != null) {
                INSTANCE.add(context, LISTENER_OWNER);
            }
        } else {
            INSTANCE.remove(LISTENER_OWNER);
        }
    }

    /** Registers on behalf of {@code owner}; true when the receiver is registered afterwards. */
    public boolean register(Context owner) {
        return owner != null && add(owner, owner);
    }

    public void unregister(Context owner) {
        remove(owner);
    }

    private synchronized boolean add(Context context, Object owner) {
        owners.add(owner);
        if (registeredOn != null) {
            return true;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
            } else {
                app.registerReceiver(this, filter);
            }
            registeredOn = app;
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "register: " + e.getMessage());
            owners.remove(owner);
            return false;
        }
    }

    private synchronized void remove(Object owner) {
        owners.remove(owner);
        if (owners.isEmpty() && registeredOn != null) {
            try {
                registeredOn.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
            }
            registeredOn = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Uri data = intent.getData();
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        Log.d(TAG, "onReceive: " + intent.getAction() + ", " + packageName);
        PackageChangeListener listener = packageChangeListener;
        if (listener != null && packageName != null) {
            listener.onPackageChanged(context, intent.getAction(), packageName);
        }
    }

    /** Reports the download state of a task (downloadStatus) to statistics, with its link as target. */
    public void report(Context context, DownloadTask task) {
        if (context == null || task == null) {
            return;
        }
        BiEventBuilder.create().setName("download_status").setValue(task.downloadStatus)
                .setTarget(task.url).send(context);
    }
}
