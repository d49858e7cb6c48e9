package com.bravorio.fsds.core;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/** Reports that a clone was added to a space. */
public class AppReporter {

    public static void onAppAdded(Context context, String pkg, int uid) {
        BiReport.builder()
                .putKey("da_pkg", pkg)
                .putKey("da_uid", String.valueOf(uid))
                .apply("da_app_added");
    }
}
