package com.bravorio.fsds.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AdConfigUtil;
import com.bravorio.fsds.common.SpM;
import com.galtenor.kxqp.avds.InitFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.GlobalConfig;

/**
 * Ad frequency rules from the server's frequency configs (stored by NetRequestUtil in
 * adConfig/ad_frequency_config and adConfig/ad_all_frequency_config): per position the minimum
 * time between two splash ads ("time", seconds) and between ads of any position
 * ("minInterTime", seconds); and the long delays that keep an ad item or launch window up for
 * five minutes.
 */
public class AdTimeUtil {
    private static final String TAG = "AdTimeUtil";
    private static final String KEY_FREQUENCY = "ad_frequency_config";
    private static final String KEY_ALL_FREQUENCY = "ad_all_frequency_config";

    private static JSONObject readConfig(Context context, String key) {
        if (context == null) {
            return null;
        }
        String json = SpM.getString(context, AdConfigUtil.SP_NAME, key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            Log.e(TAG, "readConfig: " + key + ", " + e.getMessage());
            return null;
        }
    }

    /**
     * Copies the server's rule for a position into the ad switch preferences, where the splash
     * check reads it ("sl_<position>time" and "sl_<position>minInterTime").
     */
    public static void refreshTimeConfig(Context context, int position) {
        refreshTimeConfig(context, position, "sl");
    }

    /** The same for the ads of a kind: "sl" splash, "ch" interstitial ("ch_<position>time"). */
    public static void refreshTimeConfig(Context context, int position, String kind) {
        JSONObject config = readConfig(context, KEY_FREQUENCY);
        JSONObject rule = config != null ? config.optJSONObject(String.valueOf(position)) : null;
        if (rule == null) {
            return;
        }
        String keyPre = InitFactory.getPref(kind, position);
        context.getSharedPreferences(InitFactory.ADSP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(keyPre + "time", rule.optInt("time", 0))
                .putInt(keyPre + "minInterTime", rule.optInt("minInterTime", 0))
                .apply();
        Log.d(TAG, "refreshTimeConfig: " + position + ", " + rule);
    }

    /**
     * True when at least interval seconds passed since the position's last splash (lastTime in
     * milliseconds). The position's current rule, when the server sent one, replaces interval.
     */
    public static boolean isTimeOk(Context context, int interval, long lastTime, int miniTime, int position) {
        JSONObject config = readConfig(context, KEY_FREQUENCY);
        JSONObject rule = config != null ? config.optJSONObject(String.valueOf(position)) : null;
        int seconds = rule != null ? rule.optInt("time", interval) : interval;
        long passed = Math.abs(System.currentTimeMillis() - lastTime) / 1000;
        boolean ok = passed >= seconds;
        Log.d(TAG, "isTimeOk: position = " + position + ", interval = " + seconds + "s, passed = " + passed + "s, min = " + miniTime + "s, ok = " + ok);
        return ok;
    }

    /** The server asks to keep ad items for five minutes after the page is left. */
    public static boolean isLongDelay() {
        JSONObject config = readConfig(GlobalConfig.getAppContext(), KEY_ALL_FREQUENCY);
        return config != null && config.optBoolean("long_delay", false);
    }

    /** The server asks to keep the launch window of this app up for five minutes. */
    public static boolean isLongDelayApp(String packageName) {
        JSONObject config = readConfig(GlobalConfig.getAppContext(), KEY_ALL_FREQUENCY);
        JSONArray apps = config != null ? config.optJSONArray("long_delay_apps") : null;
        if (apps == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (int i = 0; i < apps.length(); i++) {
            if (packageName.equals(apps.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
