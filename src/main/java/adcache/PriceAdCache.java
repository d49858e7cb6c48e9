package adcache;

import android.util.Log;

import com.android.app.content.avds.BaseAvd;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A cache of loaded ad units kept by price, highest first. An "sdk" unit is kept together with its
 * loaded ad object; other units (server ads) keep only the bean and are usable while the bean's
 * data is fresh. The named caches (HighPriceAdCache, SecondPriceAdCache, ...) each own one.
 */
public class PriceAdCache<A extends BaseAvd> {
    /** Entries kept with a live ad object. */
    public static final int KIND_SDK = 1;
    /** Entries kept as bean only. */
    public static final int KIND_BEAN = 2;

    private final String name;
    private final int cacheType;
    private final List<ParallelAdBean> beans = new ArrayList<>();
    private final Map<ParallelAdBean, A> ads = new HashMap<>();
    private final Map<ParallelAdBean, String> keys = new HashMap<>();

    private static final Comparator<ParallelAdBean> BY_PRICE_DESC = (a, b) -> Integer.compare(b.getPrice(), a.getPrice());

    /**
     * @param cacheType the value written to each cached bean's cacheType, so a winner can be traced
     *                  back to the cache it came from
     */
    public PriceAdCache(String name, int cacheType) {
        this.name = name;
        this.cacheType = cacheType;
    }

    public String toKey(String slotKey) {
        return name + "_" + slotKey;
    }

    public synchronized void add(int kind, ParallelAdBean bean) {
        if (bean == null || beans.contains(bean)) {
            return;
        }
        bean.setCacheType(cacheType);
        beans.add(bean);
        keys.put(bean, toKey(String.valueOf(bean.getBeanPosition())));
        Collections.sort(beans, BY_PRICE_DESC);
        Log.d(name, "add: kind = " + kind + ", size = " + beans.size() + ", " + bean);
    }

    public synchronized void addAvd(ParallelAdBean bean, A avd) {
        if (bean != null && avd != null) {
            ads.put(bean, avd);
        }
    }

    public synchronized A getAd(ParallelAdBean bean) {
        return bean == null ? null : ads.get(bean);
    }

    public synchronized int size() {
        return beans.size();
    }

    private boolean usable(ParallelAdBean bean) {
        A avd = ads.get(bean);
        if (avd != null) {
            return avd.cacheCanUse();
        }
        return bean.isApiAdCacheCanUse();
    }

    /**
     * The highest-priced entry that can still be shown. Entries that expired are dropped and their
     * ads destroyed on the way.
     */
    public synchronized ParallelAdBean getFirstAvailable(int position) {
        Iterator<ParallelAdBean> iterator = beans.iterator();
        while (iterator.hasNext()) {
            ParallelAdBean bean = iterator.next();
            if (usable(bean)) {
                Log.d(name, "getFirstAvailable: position = " + position + ", " + bean);
                return bean;
            }
            iterator.remove();
            release(bean, true);
            Log.d(name, "getFirstAvailable: expired " + bean);
        }
        return null;
    }

    public synchronized ParallelAdBean getBest() {
        return beans.isEmpty() ? null : beans.get(0);
    }

    /**
     * The entry removed from the cache because it is about to be shown. The ad object is
     * destroyed only when destroy is true; a shown ad stays alive.
     */
    public synchronized void markUsed(ParallelAdBean bean, boolean destroy) {
        if (bean != null && beans.remove(bean)) {
            release(bean, destroy);
        }
    }

    /**
     * Takes out the lowest-priced entry of the slot key (of the whole cache when the slot has
     * none) and returns its bean.
     */
    public synchronized ParallelAdBean take(String key, boolean destroy) {
        ParallelAdBean lowest = null;
        for (int i = beans.size() - 1; i >= 0; i--) {
            ParallelAdBean bean = beans.get(i);
            if (key != null && key.equals(keys.get(bean))) {
                lowest = bean;
                break;
            }
        }
        if (lowest == null && !beans.isEmpty()) {
            lowest = beans.get(beans.size() - 1);
        }
        if (lowest != null) {
            beans.remove(lowest);
            release(lowest, destroy);
        }
        return lowest;
    }

    /** Drops the cheapest entries until at most max remain. */
    public synchronized void trim(int max, boolean destroy) {
        while (beans.size() > Math.max(max, 0)) {
            ParallelAdBean bean = beans.remove(beans.size() - 1);
            release(bean, destroy);
            Log.d(name, "trim: " + bean);
        }
    }

    private void release(ParallelAdBean bean, boolean destroy) {
        A avd = ads.remove(bean);
        keys.remove(bean);
        if (destroy && avd != null) {
            avd.destory();
        }
    }

    public synchronized String getPoolStatus() {
        StringBuilder builder = new StringBuilder(name).append("[");
        for (ParallelAdBean bean : beans) {
            builder.append(bean.getAdPlat()).append(':').append(bean.getAdId()).append(':').append(bean.getPrice())
                    .append(ads.containsKey(bean) ? ":sdk" : ":bean").append(usable(bean) ? "" : ":expired").append(' ');
        }
        return builder.append("]").toString();
    }
}
