package com.bravorio.version;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.bravorio.fsds.account.VersionCheckService;
import com.bravorio.fsds.common.SpM;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import java.util.List;

/**
 * Start-up chores of the app process: the privacy agreement state, the new-user time, the app
 * root folder, the platform type, the first app list load and the version check service.
 */
public class GUB {
    private static final String TAG = "GUB";
    private static final String PREFS = "gub_state";
    private static final String KEY_USER_AGREE = "user_agree";
    private static final String KEY_NEW_USER_TIME = "new_user_time";
    private static final String KEY_AD_PERSONAL = "ad_personal_allowed";

    /** Platform type of this build: the Android phone app. */
    private static final int PLATFORM_TYPE_PHONE = 1;

    private GUB() {
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True once the user agreed to the privacy terms. */
    public static boolean isUserAgree(Context context) {
        return context != null && prefs(context).getBoolean(KEY_USER_AGREE, false);
    }

    /**
     * Records the agreement, with the time of the first agreement, lets analytics events go out
     * and updates the ad setting.
     */
    public static void agreePrivacy(Context context) {
        prefs(context).edit().putBoolean(KEY_USER_AGREE, true).commit();
        BiReport.setAgreePrivcyAndLog(true);
        DualaidApkInfoUser.getFirstAgreePrivcyTime(context);
        initPrivacyForAd(context);
    }

    /**
     * Ads may use personal data only after the privacy agreement and while the user's
     * personal-ads switch is on; the result is kept for the ad set-up.
     */
    public static void initPrivacyForAd(Context context) {
        boolean allowed = isUserAgree(context)
                && SpM.getBoolean(context, "app_info", "privacy_setting_status", true).booleanValue();
        prefs(context).edit().putBoolean(KEY_AD_PERSONAL, allowed).apply();
        Log.d(TAG, "initPrivacyForAd: allowed = " + allowed);
    }

    /** Keeps the time of the first start as the new-user time; later calls leave it unchanged. */
    public static void initNewUserTime(Context context) {
        SharedPreferences sp = prefs(context);
        if (sp.getLong(KEY_NEW_USER_TIME, 0L) == 0L) {
            sp.edit().putLong(KEY_NEW_USER_TIME, System.currentTimeMillis()).apply();
        }
    }

    /** Logs which backend host the requests go to (system property backend.host, else local). */
    public static void checkDebugSever() {
        String host = System.getProperty("backend.host");
        Log.d(TAG, "checkDebugSever: backend host = " + (host == null || host.isEmpty() ? "127.0.0.1" : host));
    }

    /** Loads the app list of the first space once, so the first screen finds it ready. */
    public static void initPkgList(Context context) {
        List<AppInfo> list = AppListNotifier.getInstance(context).getAppList(false, 0, false);
        Log.d(TAG, "initPkgList: " + (list == null ? 0 : list.size()));
    }

    /** Loads the icons of the first space's apps into the image cache when they are not there yet. */
    public static void checkNeddPreLoadImg(Context context) {
        List<AppInfo> list = AppListNotifier.getInstance(context).getAppList(false, 0, false);
        if (list == null) {
            return;
        }
        com.bravorio.fsds.account.ImageCache cache = com.bravorio.fsds.account.ImageCache.getInstance(context);
        for (AppInfo info : list) {
            String key = info.getPackageName() + info.getUid();
            if (cache.get(key) == null && info.iconPath != null) {
                android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(info.iconPath);
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
            }
        }
    }

    public static void startServiceForCheckNewVersion(Context context) {
        try {
            context.startService(new Intent(context, VersionCheckService.class));
        } catch (Exception e) {
            Log.e(TAG, "startServiceForCheckNewVersion: " + e.getMessage());
        }
    }

    public static int getPlatformType() {
        return PLATFORM_TYPE_PHONE;
    }

    /** Root folder of the app's own data ("game_res" and the rest live under it). */
    public static String getAppRootDir(Context context) {
        VersionManager manager = VersionManager.getInstance();
        if (manager.context == null) {
            manager.init(context);
        }
        return manager.getDataRootPath();
    }
}
