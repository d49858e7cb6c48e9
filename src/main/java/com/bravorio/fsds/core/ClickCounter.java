package com.bravorio.fsds.core;

import android.content.Context;

import com.bravorio.fsds.common.SpM;

/**
 * Counts clicks of numbered pay-page actions (13 free-trial button, 19 pay success, 20 pay
 * failure): keeps a running count per id on this device and reports each click as a count event.
 */
public class ClickCounter {

    private static final String SP_FILE = "click_counter";

    private ClickCounter() {
    }

    public static void count(Context context, int id) {
        if (context == null) {
            return;
        }
        String key = "click_" + id;
        int count = SpM.getInt(context, SP_FILE, key, 0) + 1;
        SpM.putInt(context, SP_FILE, key, count);
        StatisticsManager.getInstance().newEvent().setEventId(id).setValue(count).countType().send(context);
    }

    /** How often the action was counted on this device. */
    public static int getCount(Context context, int id) {
        return SpM.getInt(context, SP_FILE, "click_" + id, 0);
    }
}
