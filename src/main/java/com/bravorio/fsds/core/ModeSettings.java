package com.bravorio.fsds.core;

import android.content.Context;

import com.bravorio.fsds.common.SpM;

/**
 * Display mode of the space grids. In compact mode only expanded grids show their apps.
 */
public class ModeSettings {
    private static final String FILE = "app_info";
    private static final String KEY_COMPACT = "grid_compact_mode";

    public static boolean isCompactMode(Context context) {
        return SpM.getBoolean(context, FILE, KEY_COMPACT, false);
    }

}
