package com.bravorio.fsds.core;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/** Reports how long a page was used. */
public class UsageReporter {

    /**
     * @param page    the page (1: home page)
     * @param seconds how long it was in front
     */
    public static void reportDuration(Context context, int page, long seconds) {
        if (seconds <= 0) {
            return;
        }
        BiReport.builder()
                .putKey("da_page", String.valueOf(page))
                .putKey("da_duration", String.valueOf(seconds))
                .apply("da_page_duration");
    }
}
