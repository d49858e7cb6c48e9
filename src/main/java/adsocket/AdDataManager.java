package adsocket;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

import cachemanager.AdCacheManager;

/**
 * Takes the ad data of a decided splash round into AdCacheManager: the winner, the SDK units the
 * server sent and its priority config. A round that ended by timeout (skipLoad) keeps only its
 * winner, since its unit list is incomplete.
 */
public class AdDataManager {
    private static final String TAG = "AdDataManager";
    private static volatile AdDataManager instance;

    private AdDataManager() {
    }

    public static AdDataManager getInstance() {
        if (instance == null) {
            synchronized (AdDataManager.class) {
                if (instance == null) {
                    instance = new AdDataManager();
                }
            }
        }
        return instance;
    }

    public void loadAd(Context context, String position, ParallelAdBean bestBean, List<ParallelAdBean> sdkList,
                       String priorityConfig, boolean skipLoad) {
        Log.d(TAG, "loadAd: position = " + position + ", best = " + bestBean + ", skipLoad = " + skipLoad);
        if (skipLoad) {
            AdCacheManager.getInstance().put(position, bestBean, null, null);
        } else {
            AdCacheManager.getInstance().put(position, bestBean, sdkList, priorityConfig);
        }
    }
}
