package adcache;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.SplashAvd;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/**
 * Splash second-price cache (bean cacheType 2): units that loaded in a round but lost to a higher
 * price. They can win a later splash, or replace a live winner that is below the price floor.
 */
public class SecondPriceAdCache {
    public static final int CACHE_TYPE = 2;
    private static final PriceAdCache<SplashAvd> CACHE = new PriceAdCache<>("SecondPriceAdCache", CACHE_TYPE);
    private static CallBackForAdAction callBack;

    public static void registerCallback(CallBackForAdAction callback) {
        callBack = callback;
    }

    public static CallBackForAdAction getCallBack() {
        return callBack;
    }

    public static void add(int kind, ParallelAdBean bean) {
        CACHE.add(kind, bean);
    }

    public static void addAvd(ParallelAdBean bean, SplashAvd avd) {
        CACHE.addAvd(bean, avd);
    }

    public static SplashAvd getAd(ParallelAdBean bean) {
        return CACHE.getAd(bean);
    }

    public static int size() {
        return CACHE.size();
    }

    public static ParallelAdBean getFirstAvailable(int position) {
        return CACHE.getFirstAvailable(position);
    }

    /**
     * The unit to show instead of a live winner that is priced under the floor: the best cached
     * one that can still be shown (usableOnly) or simply the best cached one. It stays in the
     * cache until markUsed.
     */
    public static ParallelAdBean getLowPriceAd(int position, boolean usableOnly) {
        return usableOnly ? CACHE.getFirstAvailable(position) : CACHE.getBest();
    }

    public static void markUsed(ParallelAdBean bean, boolean destroy) {
        CACHE.markUsed(bean, destroy);
    }

    public static String toKey(String slotKey) {
        return CACHE.toKey(slotKey);
    }

    public static ParallelAdBean take(String key, boolean destroy) {
        return CACHE.take(key, destroy);
    }

    public static String getPoolStatus() {
        return CACHE.getPoolStatus();
    }
}
