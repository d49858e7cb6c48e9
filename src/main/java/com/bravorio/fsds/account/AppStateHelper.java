package com.bravorio.fsds.account;

import android.content.Context;

/** Remembers which clones are being updated, so they are not started half-written. */
public final class AppStateHelper {
    private static final String PREFS = "app_update_state";

    private AppStateHelper() {
    }

    public static void setState(Context context, String packageName, boolean updating) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(packageName, updating).apply();
    }

    public static boolean isUpdating(Context context, String packageName) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(packageName, false);
    }
}
