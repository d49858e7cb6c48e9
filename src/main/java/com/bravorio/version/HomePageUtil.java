package com.bravorio.version;

import android.content.Context;

/**
 * Pages of the home grid: each page shows one space, page i holding the clones of space uid i.
 */
public class HomePageUtil {

    /** The index of the last page, i.e. the highest space uid in use (0: one page). */
    public static int getPageCount(Context context) {
        return UidManager.getMaxUid(context);
    }
}
