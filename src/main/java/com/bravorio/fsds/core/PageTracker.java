package com.bravorio.fsds.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseLongArray;

import com.bravorio.fsds.account.BiEventBuilder;

/**
 * Time spent on tracked pages (1 the home screen, 2 the VIP page): resuming a page starts its
 * clock, pausing it reports the visible time as a "page_duration" statistics event.
 */
public class PageTracker {
    private static final SparseLongArray resumedAt = new SparseLongArray();

    public static synchronized void onPageResume(int pageId) {
        resumedAt.put(pageId, SystemClock.elapsedRealtime());
    }

    public static void onPagePause(Context context, int pageId) {
        long start;
        synchronized (PageTracker.class) {
            start = resumedAt.get(pageId, -1L);
            resumedAt.delete(pageId);
        }
        if (start < 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - start;
        BiEventBuilder.create().setName("page_duration").setPageId(pageId).setValue(duration).send(context);
    }
}
