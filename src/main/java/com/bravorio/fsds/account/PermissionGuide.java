package com.bravorio.fsds.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/** Sends the user to the system page that grants the overlay permission, when it is missing. */
public class PermissionGuide {
    private static final String TAG = "PermissionGuide";

    /** True when the guide was shown (the start should wait for the user). */
    public static boolean showIfNeeded(Activity activity) {
        if (activity == null || !GuideChecker.shouldShowGuide(activity)) {
            return false;
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "showIfNeeded: no settings page: " + e.getMessage());
            return false;
        }
    }
}
