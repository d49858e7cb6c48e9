package com.bravorio.fsds.ads.banner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.IntentUtil;

/**
 * App store pages (details / rating) and the system settings pages for the app's notifications
 * and permissions.
 */
public class MarketUtil {
    private static final String TAG = "MarketUtil";

    /** Open the store page in the vendor's own store app when the device has one. */
    public static final int OPEN_MODE_VENDOR_STORE = 1;

    public static final MarketUtil INSTANCE = new MarketUtil();

    /**
     * Shows the package's page in an app store; false when no store app can take it.
     */
    public boolean openMarket(Context context, String packageName) {
        return openStorePage(context, packageName, null);
    }

    /**
     * Opens the store page of targetPkg so the user can rate it; with openMode
     * {@link #OPEN_MODE_VENDOR_STORE} the vendor's store app is asked first.
     */
    public static boolean gradeByType(Context context, String targetPkg, int openMode) {
        String pkg = TextUtils.isEmpty(targetPkg) ? context.getPackageName() : targetPkg;
        String store = openMode == OPEN_MODE_VENDOR_STORE ? vendorStorePackage(context) : null;
        return openStorePage(context, pkg, store);
    }

    private static boolean openStorePage(Context context, String packageName, String storePackage) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(storePackage)) {
            intent.setPackage(storePackage);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            if (!TextUtils.isEmpty(storePackage)) {
                return openStorePage(context, packageName, null);
            }
            Log.d(TAG, "openStorePage: no store for " + packageName);
            return false;
        }
    }

    /**
     * The store app of the device's vendor, when it is installed.
     */
    private static String vendorStorePackage(Context context) {
        String[] candidates;
        switch (RomUtil.get().getType()) {
            case HUAWEI:
                candidates = new String[]{"com.huawei.appmarket"};
                break;
            case XIAOMI:
                candidates = new String[]{"com.xiaomi.market"};
                break;
            case OPPO:
                candidates = new String[]{"com.heytap.market", "com.oppo.market"};
                break;
            case VIVO:
                candidates = new String[]{"com.bbk.appstore"};
                break;
            case MEIZU:
                candidates = new String[]{"com.meizu.mstore"};
                break;
            case SAMSUNG:
                candidates = new String[]{"com.sec.android.app.samsungapps"};
                break;
            default:
                return null;
        }
        PackageManager pm = context.getPackageManager();
        for (String candidate : candidates) {
            try {
                pm.getPackageInfo(candidate, 0);
                return candidate;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    /**
     * The system "app info" page of the package.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = IntentUtil.getAppSettingsIntent(packageName);
        if (context == null || intent == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "openAppSettings: " + e);
        }
    }

    /**
     * The notice asking to switch notifications on shows while they are off.
     */
    public static boolean shouldShowNotificationTip(Context context) {
        return context != null && !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Reports the notification notice of the message centre; type 2 is its display.
     */
    public static void reportNotificationTip(Context context, int type) {
        BiReport.builder().putKey("da_activity", "消息中心")
                .putKey("da_view", "消息中心-通知权限提示")
                .putKey("da_type", type)
                .apply("da_notification_tip");
    }

    /**
     * The system page of this app's notification settings (the app info page before Android 8).
     */
    public static void openNotificationSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = IntentUtil.getAppSettingsIntent(context.getPackageName());
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openAppSettings(context, context.getPackageName());
        }
    }
}
