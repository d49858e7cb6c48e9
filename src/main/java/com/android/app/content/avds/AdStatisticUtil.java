package com.android.app.content.avds;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.example.bytedancebi.BiReport;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.config.GlobalConfig;
import netrequest.NetRequestUtil;

/**
 * Statistics of the splash flow: the tag of the current splash request, the time each position
 * started loading, the splash steps (1 load started, 2 ad loaded, 3 shown, 4 clicked, 5 no ad) and
 * the media information of the app's own ads.
 */
public class AdStatisticUtil {
    private static final String TAG = "AdStatisticUtil";
    public static final AdStatisticUtil INSTANCE = new AdStatisticUtil();

    public enum AD_POSITION {
        MAIN,
        APP,
        SHORT,
        HOME,
        SWITCH,
        POOL,
        NOTIFICATION,
        OTHER
    }

    private static final Map<AD_POSITION, Long> loadTimes = new ConcurrentHashMap<>();
    private volatile String splashTag = "";

    private AdStatisticUtil() {
    }

    /** The tag the server gave the current splash request, or "" before any. */
    public String getSplashTag() {
        return splashTag;
    }

    /** Marks the start of loading at a position under the request's tag. */
    public static void setSplashLoadTime(AD_POSITION position, String tag) {
        loadTimes.put(position, System.currentTimeMillis());
        INSTANCE.splashTag = tag == null ? "" : tag;
    }

    public static void uploadSplashAction(Context context, AD_POSITION position, String tag, int action) {
        Long start = loadTimes.get(position);
        long cost = start == null ? -1 : System.currentTimeMillis() - start;
        Log.d(TAG, "uploadSplashAction: " + position + ", " + tag + ", " + action + ", cost = " + cost);
        BiReport.builder()
                .putKey("da_ad_position", position.name().toLowerCase())
                .putKey("da_tag", tag)
                .putKey("da_splash_action", action)
                .putKey("da_ad_diff_load_time", cost)
                .apply("da_ad_splash_action");
    }

    /**
     * Collects what is known about a shown or clicked own ad: position, platform, id, price and
     * the creative from the report map, title and link from the ad data. Returns it as JSON text.
     */
    public static String scheduleSaveSplashAdMedia(int position, Map<String, Object> map, JSONObject adData) {
        JSONObject info = new JSONObject();
        try {
            info.put("position", position);
            if (map != null) {
                copy(map, info, "adId");
                copy(map, info, "adPlat");
                copy(map, info, "price_param");
                copy(map, info, "win_price");
                copy(map, info, "tag");
                copy(map, info, "ad_image_url");
                copy(map, info, "ad_creative_id");
            }
            if (adData != null) {
                info.put("title", adData.optString("title"));
                info.put("url", adData.optString("url"));
                if (!info.has("ad_image_url") && adData.has("image")) {
                    info.put("ad_image_url", adData.optString("image"));
                }
            }
            info.put("time", System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            Log.d(TAG, "scheduleSaveSplashAdMedia: " + e.getMessage());
        }
        return info.toString();
    }

    private static void copy(Map<String, Object> map, JSONObject info, String key) throws Exception {
        Object value = map.get(key);
        if (value != null) {
            info.put(key, value);
        }
    }

    /** Sends the media information built above ("ad_ty" names the ad type) to the server. */
    public static void uploadSplashMediaInfo(String json) {
        Context context = GlobalConfig.getAppContext();
        if (context == null || TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject media = new JSONObject(json);
            NetRequestUtil.instance.reportAdMediaInfo(context, media.optString("ad_ty"), media);
        } catch (Exception e) {
            Log.d(TAG, "uploadSplashMediaInfo: " + e.getMessage());
        }
    }
}
