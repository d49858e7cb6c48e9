package com.android.app.content.avds;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.AdToNoAdBean;
import com.galtenor.kxqp.model.NoAdBtnBean;
import com.galtenor.kxqp.splash.bean.NewUserConfig;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ad.model.AdPubConfig;
import app.config.GlobalConfig;

/**
 * Reads the ad config the server sent (stored by AdNewConfigUtil in the "adConfig" preferences):
 * "pub" (AdPubConfig), "show" (new-user spare time per position), "shake" (shake-to-open settings
 * per position), "noAdBtn" (the ad-to-pay button per position), "adToNoAd" and "switch"
 * (AdConfigSwitch). It also keeps the clone launch counts the ad requests are sent with.
 */
public class AdConfigUtil {
    private static final String TAG = "AdConfigUtil";
    public static final String SP_NAME = "adConfig";
    public static final String KEY_CONFIG = "ad_config_json";
    private static final String SP_LAUNCH = "ad_launch_record";
    private static final String MM_PACKAGE = "com.tencent.mm";

    public static void saveAdConfig(Context context, String json) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_CONFIG, json).apply();
    }

    /** The whole stored config, or null when none was received yet. */
    public static JSONObject getAdConfigJson(Context context) {
        if (context == null) {
            return null;
        }
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_CONFIG, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            Log.e(TAG, "getAdConfigJson: " + e.getMessage());
            return null;
        }
    }

    private static <T> T part(Context context, String key, Class<T> cls) {
        JSONObject config = getAdConfigJson(context);
        JSONObject item = config != null ? config.optJSONObject(key) : null;
        return item == null ? null : new Gson().fromJson(item.toString(), cls);
    }

    /** The entry of a per-position array whose "position" matches, or null. */
    private static JSONObject positionItem(Context context, String key, int position) {
        JSONObject config = getAdConfigJson(context);
        JSONArray array = config != null ? config.optJSONArray(key) : null;
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optInt("position", -1) == position) {
                return item;
            }
        }
        return null;
    }

    public static AdPubConfig getAdPubConfig(Context context) {
        return part(context, "pub", AdPubConfig.class);
    }

    public static AdToNoAdBean getAdToNoAdBean(Context context) {
        return part(context, "adToNoAd", AdToNoAdBean.class);
    }

    /** The ad-to-pay button shown on the splash of a position, or null when it has none. */
    public static NoAdBtnBean getNoAdBtnBean(int position) {
        JSONObject item = positionItem(GlobalConfig.getAppContext(), "noAdBtn", position);
        return item == null ? null : new Gson().fromJson(item.toString(), NoAdBtnBean.class);
    }

    public static NewUserConfig getAdNewUserConfig(Context context, int position) {
        JSONObject item = positionItem(context, "show", position);
        return item == null ? null : new Gson().fromJson(item.toString(), NewUserConfig.class);
    }

    /**
     * The position id the server uses: the local positions 4 (back to the app) and 5 (switch) are
     * configured on the server as 8 and 13.
     */
    public static int getServerSplashPosition(int position) {
        switch (position) {
            case 4:
                return 8;
            case 5:
                return 13;
            default:
                return position;
        }
    }

    /** Shake-to-open settings by position. */
    public static Map<Integer, JSONObject> getShakeBeanMap(Context context) {
        Map<Integer, JSONObject> map = new HashMap<>();
        JSONObject config = getAdConfigJson(context);
        JSONArray array = config != null ? config.optJSONArray("shake") : null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    map.put(item.optInt("position", -1), item);
                }
            }
        }
        return map;
    }

    /**
     * Adds the shake settings of the position the ad is requested for to the ad's request
     * parameters ("shake"), when that position has any.
     */
    public static void scheduleSplashAdMapWithShakeBean(ParallelAdBean adData, int position, Map<Integer, JSONObject> shakeMap, Map<String, Object> params) {
        if (shakeMap == null || params == null) {
            return;
        }
        JSONObject shake = shakeMap.get(position);
        if (shake != null) {
            params.put("shake", shake.toString());
            Log.d(TAG, "scheduleSplashAdMapWithShakeBean: " + position + ", " + (adData != null ? adData.getAdId() : null) + ", " + shake);
        }
    }

    /** Reports whether the new-user spare rule was checked for a campaign user or an organic one. */
    public static void reportAdNewUserShowBi(Context context, boolean fromCampaign) {
        BiReport.builder()
                .putKey("da_ad_new_user_type", fromCampaign ? "投放用户" : "自然用户")
                .apply("da_ad_new_user_check");
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }

    /** Records one start of a cloned app, for the launch counts below. */
    public static void recordAppLaunch(Context context, String packageName) {
        SharedPreferences sp = context.getSharedPreferences(SP_LAUNCH, Context.MODE_PRIVATE);
        String today = day(System.currentTimeMillis());
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("history", sp.getInt("history", 0) + 1);
        editor.putInt("day_" + today, sp.getInt("day_" + today, 0) + 1);
        if (MM_PACKAGE.equals(packageName)) {
            editor.putInt("mm", sp.getInt("mm", 0) + 1);
        } else {
            editor.putInt("other_" + today, sp.getInt("other_" + today, 0) + 1);
        }
        editor.apply();
    }

    /** Starts of cloned apps other than WeChat today. */
    public static int getOtherAppLaunchCount(Context context) {
        return context.getSharedPreferences(SP_LAUNCH, Context.MODE_PRIVATE).getInt("other_" + day(System.currentTimeMillis()), 0);
    }

    /** Starts of cloned apps since install. */
    public static int getHistoryAppLaunchCount(Context context) {
        return context.getSharedPreferences(SP_LAUNCH, Context.MODE_PRIVATE).getInt("history", 0);
    }

    /** Starts of cloned apps today and the two days before. */
    public static int getLast3DaysAppLaunchCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_LAUNCH, Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        int count = 0;
        for (int i = 0; i < 3; i++) {
            count += sp.getInt("day_" + day(calendar.getTimeInMillis()), 0);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        return count;
    }

    /** Starts of the cloned WeChat since install. */
    public static int getMMAppLaunchCount(Context context) {
        return context.getSharedPreferences(SP_LAUNCH, Context.MODE_PRIVATE).getInt("mm", 0);
    }
}
