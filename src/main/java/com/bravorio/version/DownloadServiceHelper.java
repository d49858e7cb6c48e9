package com.bravorio.version;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Starts the download service with a request; a refused start is logged. */
public class DownloadServiceHelper {

    public static boolean start(Context context, Intent intent) {
        try {
            if (intent.getComponent() == null && intent.getPackage() == null) {
                intent.setPackage(context.getPackageName());
            }
            return context.startService(intent) != null;
        } catch (Exception e) {
            Log.e("DownloadServiceHelper", "start: " + e.getMessage());
            return false;
        }
    }
}
