package com.bravorio.version;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.fsds.uuu.info.DAI;

import java.util.Map;

/**
 * Helpers of the activity-icon and price requests: the common request fields, system property
 * lookup, the last working price URL, the key of the stored icon config, and starting services.
 */
public class ActivityIconHelper {
    private static final String TAG = "ActivityIconHelper";
    private static final String PREFS = "activity_icon_helper";
    private static final String KEY_RECORD = "record_key";
    private static final String KEY_RECORD_TIME = "record_time";
    private static final String KEY_URL_PREFIX = "url_";

    private ActivityIconHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Adds the channel and device fields every request carries. */
    @SuppressWarnings("unchecked")
    public static void fillCommonParams(Context context, Map params) {
        params.put("chid", DAI.getApkMainCh(context));
        params.put("subchid", DAI.getApkSubCh(context));
        params.put("model", Build.MODEL);
        params.put("brand", Build.BRAND);
        params.put("andver", Build.VERSION.RELEASE);
        params.put("sdkint", Build.VERSION.SDK_INT);
    }

    /** What may be uploaded on request; this build keeps no files for upload, so it is empty. */
    public static String getUploadNeedInfo(Context context) {
        return "";
    }

    /** The value of the system property name, "" when it is not set or cannot be read. */
    public static String normalizeName(String name) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object value = c.getMethod("get", String.class, String.class).invoke(null, name, "");
            return value == null ? "" : value.toString().trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** The URL to ask for original: the one last saved for it, else original itself. */
    public static String resolveUrl(Context context, String original) {
        if (TextUtils.isEmpty(original)) {
            return original;
        }
        return prefs(context).getString(KEY_URL_PREFIX + original, original);
    }

    /** Remembers that url answered. */
    public static void saveUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            prefs(context).edit().putString(KEY_URL_PREFIX + url, url).apply();
        }
    }

    /** Records which config URL the stored activity-icon content came from, and when. */
    public static void onIconConfigUpdated(Context context, String url) {
        prefs(context).edit().putString(KEY_RECORD, url).putLong(KEY_RECORD_TIME, System.currentTimeMillis()).apply();
    }

    /** The config URL of the stored activity-icon content; "" when none is stored. */
    public static String loadRecordKey(Context context) {
        return prefs(context).getString(KEY_RECORD, "");
    }

    /** Starts the service; failures (e.g. background limits) are logged. */
    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "startService: " + e.getMessage());
        }
    }

    /** Starts the service, as a foreground service when the system refuses a background start. */
    public static void startServiceCompat(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    context.startForegroundService(intent);
                } catch (Exception e2) {
                    Log.e(TAG, "startServiceCompat: " + e2.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "startServiceCompat: " + e.getMessage());
        }
    }
}
