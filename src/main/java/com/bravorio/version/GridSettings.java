package com.bravorio.version;

import android.content.Context;

import com.bravorio.fsds.account.MultiAppManager;

/** How many space grids the home page may show: one per space after the first (uid 1..max). */
public class GridSettings {

    public static int getGridCount(Context context) {
        return Math.max(0, MultiAppManager.getMaxUid(context));
    }
}
