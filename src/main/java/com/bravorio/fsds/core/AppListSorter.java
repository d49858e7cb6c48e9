package com.bravorio.fsds.core;

import android.content.Context;

import com.bravorio.fsds.account.AppItem;

import java.util.Collections;
import java.util.List;

/**
 * Orders the clones of all spaces for the lock-mode list: space by space (uid ascending); within a
 * space the stored order is kept (the sort is stable).
 */
public class AppListSorter {

    public static void sort(Context context, List<AppItem> apps) {
        if (apps == null || apps.size() < 2) {
            return;
        }
        Collections.sort(apps, (a, b) -> Integer.compare(a.getUid(), b.getUid()));
    }
}
