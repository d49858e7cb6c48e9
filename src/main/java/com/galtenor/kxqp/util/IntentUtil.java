package com.galtenor.kxqp.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Intents for system pages and app launches. Each returns null for an empty package name.
 */
public class IntentUtil {
    /**
     * The system "app info" page of the package, where its permissions can be switched on.
     */
    public static Intent getAppSettingsIntent(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The settings page for the package's permissions; this is its app info page.
     */
    public static Intent getSettingsIntent(String packageName) {
        return getAppSettingsIntent(packageName);
    }

    /**
     * Starts the package's launcher activity, resolved by Android when the intent is started.
     */
    public static Intent getLaunchIntent(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
}
