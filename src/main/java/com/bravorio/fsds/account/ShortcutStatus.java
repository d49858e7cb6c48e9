package com.bravorio.fsds.account;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;

import app.config.GlobalConfig;

/** Whether the launcher lets this app put a shortcut on the home screen. */
public final class ShortcutStatus {
    /** The launcher takes pinned shortcuts: one can be added right away. */
    public static final int ADD_DIRECTLY = 0;
    /** The launcher takes no shortcuts from apps. */
    public static final int NOT_SUPPORTED = 1;
    /** Older system: the launcher's own permission decides, so the user is guided to grant it. */
    public static final int NEEDS_PERMISSION = 2;

    private ShortcutStatus() {
    }

    public static int getStatus() {
        Context context = GlobalConfig.getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context == null) {
                return NEEDS_PERMISSION;
            }
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            return manager != null && manager.isRequestPinShortcutSupported() ? ADD_DIRECTLY : NOT_SUPPORTED;
        }
        return NEEDS_PERMISSION;
    }
}
