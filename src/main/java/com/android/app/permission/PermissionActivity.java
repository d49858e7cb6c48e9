package com.android.app.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

/**
 * Invisible screen that sends the user to the system page for "all files access" (Android 11+)
 * and reports whether the app holds it afterwards. Needs a translucent theme in the manifest.
 */
public class PermissionActivity extends Activity {
    private static final String TAG = "AllFilesPermission";
    private static final int REQUEST_MANAGE_STORAGE = 1001;

    public interface ResultCallback {
        void onResult(boolean granted);
    }

    private static ResultCallback pendingCallback;

    /**
     * Asks for all files access; callback hears whether the app holds it afterwards. Answers at
     * once when it is already held or not needed on this Android version.
     */
    public static void requestAllFilesAccess(Context context, ResultCallback callback) {
        if (hasAllFilesAccess()) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        pendingCallback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as {@link #requestAllFilesAccess(Context, ResultCallback)}.
     */
    public static void startForResult(Context context, ResultCallback callback) {
        requestAllFilesAccess(context, callback);
    }

    private static boolean hasAllFilesAccess() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (hasAllFilesAccess()) {
            deliver(true);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        try {
            startActivityForResult(intent, REQUEST_MANAGE_STORAGE);
        } catch (ActivityNotFoundException e) {
            try {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION),
                        REQUEST_MANAGE_STORAGE);
            } catch (ActivityNotFoundException e2) {
                Log.d(TAG, "onCreate: no settings page for all files access");
                deliver(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MANAGE_STORAGE) {
            deliver(hasAllFilesAccess());
        }
    }

    private void deliver(boolean granted) {
        Log.d(TAG, "deliver: granted = " + granted);
        ResultCallback callback = pendingCallback;
        pendingCallback = null;
        finish();
        if (callback != null) {
            callback.onResult(granted);
        }
    }
}
