package com.galtenor.kxqp.util;

import android.content.Context;

import com.bravorio.fsds.common.SpM;

/** Local on/off switches kept in the preference file "switch_config". */
public class SwitchUtil {
    private static final String FILE = "switch_config";
    private static final String KEY_CRASH_REPORT = "crash_report_enabled";

    /** Whether crashes are reported; on unless switched off. */
    public static boolean isCrashReportEnabled(Context context) {
        return SpM.getBoolean(context, FILE, KEY_CRASH_REPORT, true);
    }

    public static void setCrashReportEnabled(Context context, boolean enabled) {
        SpM.putBoolean(context, FILE, KEY_CRASH_REPORT, enabled);
    }
}
