package adcache;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.SplashAvd;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/**
 * Splash high-price cache (bean cacheType 1): winners pre-loaded by the pool position, served to
 * the next splash that cannot beat them. The host registers the callback that hears the actions
 * of a splash shown from here.
 */
public class HighPriceAdCache {
    public static final int CACHE_TYPE = 1;
    private static final PriceAdCache<SplashAvd> CACHE = new PriceAdCache<>("HighPriceAdCache", CACHE_TYPE);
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

    public static void markUsed(ParallelAdBean bean, boolean destroy) {
        CACHE.markUsed(bean, destroy);
    }

    public static void trim(int max, boolean destroy) {
        CACHE.trim(max, destroy);
    }
}
