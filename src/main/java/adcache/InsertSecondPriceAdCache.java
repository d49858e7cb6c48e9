package adcache;

import com.android.app.content.avds.CallBackForAdAction;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Interstitial second-price cache: the callback of each interstitial shown from the cache is
 * registered under the bean of that interstitial.
 */
public class InsertSecondPriceAdCache {
    private static final Map<ParallelAdBean, CallBackForAdAction> CALLBACKS = new ConcurrentHashMap<>();

    public static void registerCallback(ParallelAdBean bean, CallBackForAdAction callback) {
        if (bean == null) {
            return;
        }
        if (callback == null) {
            CALLBACKS.remove(bean);
        } else {
            CALLBACKS.put(bean, callback);
        }
    }

    public static CallBackForAdAction getCallBack(ParallelAdBean bean) {
        return bean == null ? null : CALLBACKS.get(bean);
    }
}
