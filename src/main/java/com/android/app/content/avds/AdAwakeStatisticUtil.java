package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.example.bytedancebi.BiReport;

import java.util.Map;

import app.config.GlobalConfig;
import app.config.LifeCycleUtil;

/**
 * Tracks ad clicks that open another app through a deep link ("awake"). A click is kept until
 * the ad page is seen leaving (stopped); a click still kept at the next start means the app went
 * away before that and is reported then.
 */
public class AdAwakeStatisticUtil {
    private static final String TAG = "AdAwakeStatisticUtil";
    public static final AdAwakeStatisticUtil INSTANCE = new AdAwakeStatisticUtil();
    private static final String SP_NAME = "ad_awake_click";

    private AdAwakeStatisticUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** Keeps the click: platform, ad id and time. */
    public void click(Context context, int adPlat, String adId) {
        prefs(context).edit()
                .putInt("adPlat", adPlat)
                .putString("adId", adId)
                .putLong("time", System.currentTimeMillis())
                .putString("deeplink", null)
                .apply();
    }

    private static String deepLinkOf(Map<String, Object> data) {
        if (data == null) {
            return null;
        }
        Object link = data.get("deeplink");
        if (link == null) {
            link = data.get("deep_link");
        }
        return link == null ? null : String.valueOf(link);
    }

    /**
     * When the clicked ad carries a deep link, watches the ad page: its pause and stop go to
     * listener, and the stop ends the watch and reports the leave.
     */
    public void checkDeepLinkLeaveApp(Activity activity, Map<String, Object> data, LifeCycleUtil.ActivityLifecycleListener listener) {
        String deepLink = deepLinkOf(data);
        if (activity == null || TextUtils.isEmpty(deepLink)) {
            return;
        }
        prefs(activity).edit().putString("deeplink", deepLink).apply();
        final String name = activity.getComponentName().getClassName();
        final Context app = activity.getApplicationContext();
        LifeCycleUtil.registerListener(name, new LifeCycleUtil.ActivityLifecycleListener() {
            @Override
            public void onActivityCreated(Activity a) {
                listener.onActivityCreated(a);
            }

            @Override
            public void onActivityStarted(Activity a) {
                listener.onActivityStarted(a);
            }

            @Override
            public void onActivityResumed(Activity a) {
                listener.onActivityResumed(a);
            }

            @Override
            public void onActivityPaused(Activity a) {
                listener.onActivityPaused(a);
            }

            @Override
            public void onActivityStopped(Activity a) {
                listener.onActivityStopped(a);
                LifeCycleUtil.listeners.remove(name);
                report(app, "离开应用");
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                listener.onActivityDestroyed(a);
                LifeCycleUtil.listeners.remove(name);
            }
        });
    }

    /** At start: a deep-link click kept from the last run is reported now. */
    public void checkCacheClickInfo() {
        Context context = GlobalConfig.getAppContext();
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(prefs(context).getString("deeplink", null))) {
            report(context, "下次启动补报");
        } else {
            prefs(context).edit().clear().apply();
        }
    }

    private static void report(Context context, String status) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains("time")) {
            return;
        }
        Log.d(TAG, "report: " + status + ", " + sp.getAll());
        BiReport.builder()
                .putKey("da_ad_plat", sp.getInt("adPlat", 0))
                .putKey("da_ad_id", sp.getString("adId", null))
                .putKey("da_ad_deeplink", sp.getString("deeplink", null))
                .putKey("da_ad_click_time", sp.getLong("time", 0))
                .putKey("da_ad_awake_status", status)
                .apply("da_ad_awake");
        sp.edit().clear().apply();
    }
}
