package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.DisplayMetrics;

import app.config.GlobalConfig;

/**
 * The home screen display style (GlobalConfig's "defDisplayStyle2", 7 being the default) kept
 * in memory, and the screen's shape.
 */
public final class DisplayStyleUtil {

    /** No style known yet; the stored one is read on first use. */
    private static final int UNSET = -1;

    /** Height/width up to this counts as a short (16:9 or wider) screen. */
    private static final float SHORT_MAX_RATIO = 1.8f;

    /** Height/width from this counts as a long (18:9 or taller) screen. */
    private static final float LONG_MIN_RATIO = 2.0f;

    private static volatile int style = UNSET;

    private DisplayStyleUtil() {
    }

    public static void setStyle(int newStyle) {
        style = newStyle;
    }

    /** Told by GlobalConfig when the stored style changes. */
    public static void onStyleChanged(int newStyle) {
        style = newStyle;
    }

    public static int getDisplayStyle(Context context) {
        if (style == UNSET && context != null) {
            style = GlobalConfig.getDisplayStyle(context);
        }
        return style;
    }

    /** A screen of 16:9 or wider, measured in its portrait orientation. */
    public static boolean isShortDisplay(Context context) {
        return context != null && ratio(context) <= SHORT_MAX_RATIO;
    }

    /** A screen of 18:9 or taller, measured in its portrait orientation. */
    public static boolean isLongDisplay(Context context) {
        return context != null && ratio(context) >= LONG_MIN_RATIO;
    }

    private static float ratio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortSide == 0 ? 0f : (float) longSide / shortSide;
    }
}
