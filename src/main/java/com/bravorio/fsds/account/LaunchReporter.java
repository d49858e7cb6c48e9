package com.bravorio.fsds.account;

import android.content.Context;

/** Reports that the user asked to start a clone from the home grid. */
public class LaunchReporter {

    public static void report(Context context, AppEntry item, boolean fromShortcut) {
        if (context == null || item == null) {
            return;
        }
        BiEventBuilder.create()
                .setName("launch_app")
                .setTarget(item.getPackageName())
                .setValue(item.getUid())
                .setSource(fromShortcut ? "shortcut" : "grid")
                .send(context);
    }
}
