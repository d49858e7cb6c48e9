package insertad;

import com.bravorio.fsds.ads.banner.InsertAdManager;

import java.util.HashMap;
import java.util.Map;

/** Interstitials loaded ahead of time, one per position, until they are shown or cleared. */
public class InsertAdCache {
    private static final Map<Integer, InsertAdManager> cache = new HashMap<>();

    public static synchronized void put(int position, InsertAdManager manager) {
        cache.put(position, manager);
    }

    /** Takes the loaded interstitial of a position out of the cache; null if none. */
    public static synchronized InsertAdManager take(int position) {
        return cache.remove(position);
    }

    public static synchronized void clear() {
        cache.clear();
    }
}
