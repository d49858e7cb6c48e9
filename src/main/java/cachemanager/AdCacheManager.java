package cachemanager;

import android.util.Log;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad data of the running splash rounds, by position name: the winner, the SDK units the
 * server sent and the server's priority config. It lives while a splash run lasts; the loader
 * clears it when the run ends.
 */
public class AdCacheManager {
    private static final String TAG = "AdCacheManager";
    private static volatile AdCacheManager instance;

    private final Map<String, ParallelAdBean> bestBeans = new ConcurrentHashMap<>();
    private final Map<String, List<ParallelAdBean>> sdkLists = new ConcurrentHashMap<>();
    private final Map<String, String> priorityConfigs = new ConcurrentHashMap<>();

    private AdCacheManager() {
    }

    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    /** Keeps the data of one decided round; null values leave the earlier entry out. */
    public void put(String position, ParallelAdBean bestBean, List<ParallelAdBean> sdkList, String priorityConfig) {
        if (position == null) {
            return;
        }
        if (bestBean != null) {
            bestBeans.put(position, bestBean);
        }
        if (sdkList != null) {
            sdkLists.put(position, new ArrayList<>(sdkList));
        }
        if (priorityConfig != null) {
            priorityConfigs.put(position, priorityConfig);
        }
        Log.d(TAG, "put: " + position + ", best = " + bestBean + ", sdk = " + (sdkList == null ? 0 : sdkList.size()));
    }

    public void clear() {
        bestBeans.clear();
        sdkLists.clear();
        priorityConfigs.clear();
    }
}
