package adcache;

import com.android.app.content.avds.NativeAvd;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/**
 * Native (banner) second-price cache (bean cacheType 2): native units that loaded in a round but
 * lost to a higher price, kept for a later banner.
 */
public class NativeAdCache {
    public static final int CACHE_TYPE = 2;
    private static final PriceAdCache<NativeAvd> CACHE = new PriceAdCache<>("NativeAdCache", CACHE_TYPE);

    public static void add(int kind, ParallelAdBean bean) {
        CACHE.add(kind, bean);
    }

    public static void addAvd(ParallelAdBean bean, NativeAvd avd) {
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
