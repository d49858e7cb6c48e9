package com.bravorio.fsds.ads.banner;

import android.app.AlertDialog;
import android.content.Context;

import com.bravorio.version.R;

/**
 * The help entry for Huawei ROMs about notifications: opening the notification settings of this
 * app, and a short guide of how to switch them on.
 */
public class HuaweiSettings {

    public static void openSettings(Context context) {
        MarketUtil.openNotificationSettings(context);
    }

    /** Shows the steps (the help entry's answer text) with a button that opens the settings. */
    public static void showSettingGuide(final Context context) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.help_huawei_notification_ask)
                .setPositiveButton(R.string.go_setting, (dialog, which) -> openSettings(context))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
