package adcache;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AdConfigUtil;

import org.json.JSONObject;

import app.config.GlobalConfig;

/**
 * The cache switches of the ad config ("switch" object): which price caches are on, and how many
 * units a cache may hold. Read once from the stored config; AdNewConfigUtil reloads them after a
 * new config arrives. Everything is off until the server turns it on.
 */
public class AdConfigSwitch {
    private static final String TAG = "AdConfigSwitch";
    public static final int DEFAULT_MAX_CACHE_COUNT = 3;

    public static int maxCacheCount = DEFAULT_MAX_CACHE_COUNT;
    private static JSONObject switches;

    public static synchronized void reload(Context context) {
        JSONObject config = AdConfigUtil.getAdConfigJson(context);
        JSONObject sw = config != null ? config.optJSONObject("switch") : null;
        switches = sw != null ? sw : new JSONObject();
        maxCacheCount = switches.optInt("maxCacheCount", DEFAULT_MAX_CACHE_COUNT);
        Log.d(TAG, "reload: " + switches);
    }

    private static synchronized boolean isOn(String key) {
        if (switches == null) {
            Context context = GlobalConfig.getAppContext();
            if (context == null) {
                return false;
            }
            reload(context);
        }
        return switches.optBoolean(key, false);
    }

    /** Splash high-price cache filled by the pool position. */
    public static boolean isHighPriceEnabled() {
        return isOn("highPrice");
    }

    /** Splash second-price cache of losing units. */
    public static boolean isSecondPriceEnabled() {
        return isOn("secondPrice");
    }

    public static boolean isPoolSplashCacheEnabled() {
        return isOn("poolSplashCache");
    }

    public static boolean isPoolInsertCacheEnabled() {
        return isOn("poolInsertCache");
    }

    public static boolean isSplashTypeCacheEnabled() {
        return isOn("splashCache");
    }

    public static boolean isInsertCacheEnabled() {
        return isOn("insertCache");
    }

    public static boolean isBannerCacheEnabled() {
        return isOn("bannerCache");
    }

    /** The server switched the extra ad actions (ad-to-pay button, insert follow-ups) off. */
    public static boolean isAdConfigOff() {
        return isOn("configOff");
    }
}
