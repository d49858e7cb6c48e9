package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.bravorio.version.GUB;
import com.bravorio.version.VersionManager;

import java.util.Calendar;

/**
 * Facts about this apk and its install: version code and name (current, first installed, previous,
 * and the virtual-engine component version in use), the channel ids from the manifest meta-data
 * ("MainChId", "SubChId"), the advertising ids (OAID) and the ad attribution that the server reports,
 * and a few first-time marks. Everything that is remembered lives in the preference file
 * {@link #PREFS}; the first installed version is the one SpUtils.saveVersionCode keeps in "hello".
 */
public class DualaidApkInfoUser {
    private static final String TAG = "DualaidApkInfoUser";
    private static final String PREFS = "dualaid_apk_info";

    private static final String KEY_OAID = "oaid";
    private static final String KEY_OAID_MSA = "oaid_msa";
    private static final String KEY_OAID_UMENG = "oaid_umeng";
    private static final String KEY_OAID_BYTE = "oaid_byte";
    private static final String KEY_RECORDED_VERSION = "recorded_apk_version";
    private static final String KEY_LAST_VERSION = "last_apk_version";
    private static final String KEY_FIRST_MAIN_VERSION = "first_main_version";
    private static final String KEY_FIRST_COMP_VERSION = "first_comp_version";
    private static final String KEY_FIRST_AGREE_TIME = "first_agree_privacy_time";
    private static final String KEY_LAUNCH_APP_SUCCESS = "launch_app_success";
    private static final String KEY_TOUFANG_PLATFORM = "toufang_platform";
    private static final String KEY_TOUFANG_PLAT = "toufang_plat";
    private static final String KEY_TOUFANG_CHANNEL = "toufang_channel";
    private static final String KEY_WHITE_APP_LIST = "white_app_list";
    private static final String KEY_ADD_MM_TIME = "add_mm_time";

    /** This build is the dual-space app itself, not the multi-open helper variant. */
    private static final boolean MULTI_APP = false;

    private static PackageInfo sPackageInfo;

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized PackageInfo packageInfo(Context context) {
        if (sPackageInfo == null) {
            try {
                sPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "packageInfo: " + e.getMessage());
            }
        }
        return sPackageInfo;
    }

    private static int metaInt(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta == null) {
                return 0;
            }
            Object value = meta.get(key);
            if (value instanceof Integer) {
                return (Integer) value;
            }
            return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------- versions ----------------

    /** versionCode of the running apk. */
    @SuppressWarnings("deprecation")
    public static int getApkVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getApkVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The running version, after recording a version change (see {@link #getLastApkVersion}). */
    public static int getCurrentApkVersion(Context context) {
        recordVersion(context);
        return getApkVersion(context);
    }

    /** The version the user first installed; the running one while none has been recorded yet. */
    public static int getFirstApkVersion(Context context) {
        int first = context.getSharedPreferences("hello", Context.MODE_PRIVATE).getInt("new_user_version", 0);
        return first != 0 ? first : getApkVersion(context);
    }

    /** The version that ran before the current one, or the current one if there was no upgrade. */
    public static int getLastApkVersion(Context context) {
        recordVersion(context);
        return prefs(context).getInt(KEY_LAST_VERSION, getApkVersion(context));
    }

    private static synchronized void recordVersion(Context context) {
        SharedPreferences sp = prefs(context);
        int current = getApkVersion(context);
        int recorded = sp.getInt(KEY_RECORDED_VERSION, 0);
        if (recorded == current) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit().putInt(KEY_RECORDED_VERSION, current);
        editor.putInt(KEY_LAST_VERSION, recorded != 0 ? recorded : current);
        editor.apply();
    }

    /** True when the first installed version is older than the running one. */
    public static boolean checkHasUpgradeApk(Context context) {
        return getFirstApkVersion(context) < getApkVersion(context);
    }

    /** Version of the virtual-engine component in use: the extracted one, else the one built in. */
    public static int getCurrentUseCompVersion(Context context) {
        String comp = context.getSharedPreferences("extractInfo", Context.MODE_MULTI_PROCESS)
                .getString("components", "");
        if (!TextUtils.isEmpty(comp)) {
            try {
                return Integer.parseInt(comp.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return getApkVersion(context);
    }

    public static int getFirstCompVersion(Context context) {
        SharedPreferences sp = prefs(context);
        int first = sp.getInt(KEY_FIRST_COMP_VERSION, 0);
        if (first == 0) {
            first = getCurrentUseCompVersion(context);
            sp.edit().putInt(KEY_FIRST_COMP_VERSION, first).apply();
        }
        return first;
    }

    public static int getFirstMainVersion(Context context) {
        SharedPreferences sp = prefs(context);
        int first = sp.getInt(KEY_FIRST_MAIN_VERSION, 0);
        if (first == 0) {
            first = getFirstApkVersion(context);
            sp.edit().putInt(KEY_FIRST_MAIN_VERSION, first).apply();
        }
        return first;
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    // ---------------- channels ----------------

    public static int getMainChId(Context context) {
        return metaInt(context, "MainChId");
    }

    public static int getSubChId(Context context) {
        return metaInt(context, "SubChId");
    }

    // ---------------- build and user state ----------------

    public static boolean isMultiApp() {
        return MULTI_APP;
    }

    /** Whether any clone has been started successfully at least once. */
    public static boolean isLaunchAppSuccess(Context context) {
        return prefs(context).getBoolean(KEY_LAUNCH_APP_SUCCESS, false);
    }

    public static void setLaunchAppSuccess(Context context) {
        prefs(context).edit().putBoolean(KEY_LAUNCH_APP_SUCCESS, true).apply();
    }

    /** A user of a fresh install (not an upgrade of an older version). */
    public static boolean checkIsNewUser(Context context) {
        return !checkHasUpgradeApk(context);
    }

    /** An upgraded install, or a user who agreed to the privacy terms on an earlier day. */
    public static boolean checkIsOldMan(Context context) {
        if (checkHasUpgradeApk(context)) {
            return true;
        }
        long agreeTime = getFirstAgreePrivcyTime(context);
        return agreeTime > 0 && agreeTime < getTimeSmorning();
    }

    /**
     * When the user first agreed to the privacy terms; recorded at the first call that finds the
     * consent given, 0 before consent.
     */
    public static long getFirstAgreePrivcyTime(Context context) {
        if (context == null) {
            return 0L;
        }
        SharedPreferences sp = prefs(context);
        long time = sp.getLong(KEY_FIRST_AGREE_TIME, 0L);
        if (time == 0L && GUB.isUserAgree(context)) {
            time = System.currentTimeMillis();
            sp.edit().putLong(KEY_FIRST_AGREE_TIME, time).apply();
        }
        return time;
    }

    /** Start of today (local midnight) in milliseconds. */
    public static long getTimeSmorning() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static void setAddMmTime(Context context) {
        prefs(context).edit().putLong(KEY_ADD_MM_TIME, System.currentTimeMillis()).apply();
    }

    public static void setWhiteAppList(Context context, String json) {
        prefs(context).edit().putString(KEY_WHITE_APP_LIST, json).apply();
    }

    /** Whether this device runs Android apps through HarmonyOS' compatibility layer (卓易通). */
    public static boolean supportZhuoyitong(Context context) {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(null);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable e) {
            return false;
        }
    }

    /** Asks the server for this install's uid (kept by VersionManager), off the main thread. */
    public static void pullUUIdFromServer(Context context) {
        new Thread(() -> {
            try {
                VersionManager.getInstance().initUid();
            } catch (Exception e) {
                Log.e(TAG, "pullUUIdFromServer: " + e.getMessage());
            }
        }, "pull-uid").start();
    }

    // ---------------- advertising ids ----------------

    /** The OAID: the one resolved by {@link #setOAID}, else the first one any SDK reported. */
    public static String getOAID(Context context) {
        if (context == null) {
            return "";
        }
        String oaid = prefs(context).getString(KEY_OAID, "");
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        return firstNonEmpty(getMsaOaid(context), getUmengOAID(context), getByteOAID(context));
    }

    /**
     * Resolves the OAID after consent. No OAID SDK is part of this build, so this keeps the first
     * value that the analytics SDKs reported (MSA, then Umeng, then ByteDance); it stays empty when
     * none did.
     */
    public static void setOAID(Context context) {
        String oaid = firstNonEmpty(getMsaOaid(context), getUmengOAID(context), getByteOAID(context));
        if (!TextUtils.isEmpty(oaid)) {
            prefs(context).edit().putString(KEY_OAID, oaid).apply();
        }
        Log.d(TAG, "setOAID: " + oaid);
    }

    public static String getMsaOaid(Context context) {
        return prefs(context).getString(KEY_OAID_MSA, "");
    }

    public static String getUmengOAID(Context context) {
        return prefs(context).getString(KEY_OAID_UMENG, "");
    }

    public static String getByteOAID(Context context) {
        return prefs(context).getString(KEY_OAID_BYTE, "");
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    // ---------------- ad attribution (投放) ----------------

    public static String getTouFangPlatFrom(Context context) {
        return prefs(context).getString(KEY_TOUFANG_PLATFORM, "");
    }

    public static void setTouFangPlatForm(Context context, String platform) {
        prefs(context).edit().putString(KEY_TOUFANG_PLATFORM, platform).apply();
    }

    public static String getTouFangPlat(Context context) {
        return prefs(context).getString(KEY_TOUFANG_PLAT, "");
    }

    public static void setTouFangPlat(Context context, String aid) {
        prefs(context).edit().putString(KEY_TOUFANG_PLAT, aid).apply();
    }

    public static void setToufangChannel(Context context, String vid) {
        prefs(context).edit().putString(KEY_TOUFANG_CHANNEL, vid).apply();
    }

    // ---------------- process and device ----------------

    public static int getThreadCount() {
        return Thread.getAllStackTraces().size();
    }

    /** Free space of the data partition, as readable text (e.g. "1.20 GB"). */
    public static String getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytes = stat.getAvailableBytes();
        Context context = app.config.GlobalConfig.getAppContext();
        return context != null ? Formatter.formatFileSize(context, bytes) : bytes + " B";
    }
}
