package adcache;

import com.android.app.content.avds.InterstitialAvd;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/**
 * Interstitial high-price cache (bean cacheType 1): pre-rendered interstitials loaded on the pool
 * position, kept to be shown later.
 */
public class InterstitialPreRenderCache {
    public static final int CACHE_TYPE = 1;
    private static final PriceAdCache<InterstitialAvd> CACHE = new PriceAdCache<>("InterstitialPreRenderCache", CACHE_TYPE);

    public static void add(int kind, ParallelAdBean bean) {
        CACHE.add(kind, bean);
    }

    public static void addAvd(ParallelAdBean bean, InterstitialAvd avd) {
        CACHE.addAvd(bean, avd);
    }

    public static int size() {
        return CACHE.size();
    }

    public static void trim(int max, boolean destroy) {
        CACHE.trim(max, destroy);
    }
}
