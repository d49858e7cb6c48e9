package com.bravorio.fsds.ads.banner;

import android.content.Context;

import com.bravorio.fsds.account.SpStateNative;

/**
 * How the home screen shows the clone icons: as tiles (the default) or as a list. The tile grid is
 * the one that takes new clones into its minified tiles and edits icons through its own listener.
 */
public class IconPermissionHelper {

    /**
     * True when the home screen shows tiles.
     */
    public static boolean isTileMode(Context context) {
        return SpStateNative.getInstance().isTileStyle(context);
    }

    /**
     * True when icons are handled by the tile grid, i.e. in tile mode.
     */
    public static boolean hasPermission(Context context) {
        return isTileMode(context);
    }
}
