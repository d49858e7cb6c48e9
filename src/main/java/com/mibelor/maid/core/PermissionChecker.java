package com.mibelor.maid.core;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.bravorio.fsds.account.PermissionDialogUtil;
import com.bravorio.fsds.account.PermissionResultHandler;
import com.galtenor.kxqp.util.ListenerHelper;

/**
 * Storage permission check for the older screens: asks the activity for storage when it is
 * missing, keeping the callback for the activity's onRequestPermissionsResult.
 */
public class PermissionChecker {
    /** Waits for the answer of the pending request; the activity clears it after use. */
    public static ListenerHelper.PermissionCallback callback;

    /**
     * True when storage is already granted. Otherwise, when context is an activity, asks for it
     * with requestCode (keeping cb in {@link #callback}) and returns false.
     */
    public static boolean checkPermissions(Context context, int requestCode, ListenerHelper.PermissionCallback cb) {
        if (PermissionDialogUtil.hasStoragePermission(context)) {
            return true;
        }
        if (context instanceof Activity) {
            callback = cb;
            ActivityCompat.requestPermissions((Activity) context, PermissionDialogUtil.STORAGE_PERMISSIONS, requestCode);
        }
        return false;
    }

    /**
     * See {@link PermissionResultHandler#handlePermissionResult(Context, String[], int[], int)}.
     */
    public static void handleDenied(Context context, String[] permissions, int[] grantResults, int requestCode) {
        PermissionResultHandler.handlePermissionResult(context, permissions, grantResults, requestCode);
    }
}
