// Stand-in for the FloatWindow library (com.yhao.floatwindow): invisible screen that asks for the overlay permission.
package com.yhao.floatwindow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system page for "draw over other apps" and tells every waiting listener the outcome.
 * Needs a translucent theme in the manifest.
 */
public class FloatActivity extends Activity {
    private static final int REQUEST_OVERLAY = 756;
    private static final List<PermissionListener> sListeners = new ArrayList<>();
    private static FloatActivity sCurrent;

    /**
     * Answers at once when the permission is held; else opens the settings page (one screen for
     * all requests made meanwhile).
     */
    public static synchronized void request(Context context, PermissionListener listener) {
        if (PermissionUtil.hasPermission(context)) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        if (listener != null) {
            sListeners.add(listener);
        }
        if (sListeners.size() <= 1) {
            Intent intent = new Intent(context, FloatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Forgets the waiting requests without answering them and closes the screen.
     */
    static synchronized void cancelPending() {
        sListeners.clear();
        if (sCurrent != null) {
            sCurrent.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCurrent = this;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onResult(true);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        try {
            startActivityForResult(intent, REQUEST_OVERLAY);
        } catch (ActivityNotFoundException e) {
            onResult(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY) {
            onResult(PermissionUtil.hasPermissionOnActivityResult(this));
        }
    }

    @Override
    protected void onDestroy() {
        if (sCurrent == this) {
            sCurrent = null;
        }
        super.onDestroy();
    }

    private void onResult(boolean granted) {
        List<PermissionListener> listeners;
        synchronized (FloatActivity.class) {
            listeners = new ArrayList<>(sListeners);
            sListeners.clear();
        }
        finish();
        for (PermissionListener listener : listeners) {
            if (granted) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
    }
}
