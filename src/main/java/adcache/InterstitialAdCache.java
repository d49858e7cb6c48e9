package adcache;

import com.android.app.content.avds.InterstitialAvd;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/**
 * Interstitial second-price cache (bean cacheType 2): interstitial units that loaded in a round
 * but lost to a higher price, kept for a later interstitial.
 */
public class InterstitialAdCache {
    public static final int CACHE_TYPE = 2;
    private static final PriceAdCache<InterstitialAvd> CACHE = new PriceAdCache<>("InterstitialAdCache", CACHE_TYPE);

    public static void add(int kind, ParallelAdBean bean) {
        CACHE.add(kind, bean);
    }

    public static void addAvd(ParallelAdBean bean, InterstitialAvd avd) {
        CACHE.addAvd(bean, avd);
    }

    public static int size() {
        return CACHE.size();
    }

    public static String toKey(String slotKey) {
        return CACHE.toKey(slotKey);
    }

    public static ParallelAdBean take(String key, boolean destroy) {
        return CACHE.take(key, destroy);
    }
}
