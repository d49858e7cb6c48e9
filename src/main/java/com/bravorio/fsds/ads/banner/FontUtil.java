package com.bravorio.fsds.ads.banner;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typeface for the input boxes of the feedback pages. The app ships no font files, so this is the
 * system sans-serif face in normal style; it is created once and shared.
 */
public class FontUtil {
    private static Typeface sTypeface;

    public static synchronized Typeface getTypeface(Context context) {
        if (sTypeface == null) {
            sTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
            if (sTypeface == null) {
                sTypeface = Typeface.DEFAULT;
            }
        }
        return sTypeface;
    }
}
