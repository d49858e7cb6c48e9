package com.bravorio.fsds.account;

import android.content.Context;

import com.bravorio.fsds.common.SpM;

/**
 * Remembers when an activity icon of each type on the home grid was last clicked, in the
 * preference file "activity_icon_sp_file".
 */
public class ActivityIconTracker {
    private static final ActivityIconTracker INSTANCE = new ActivityIconTracker();

    public static ActivityIconTracker getInstance() {
        return INSTANCE;
    }

    public void markClicked(Context context, int type) {
        SpM.putLong(context, "activity_icon_sp_file", "activity_icon_click_time_" + type, System.currentTimeMillis());
    }
}
