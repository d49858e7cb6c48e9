package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every ad object a factory hands out (splash, interstitial, native, reward, list) and of
 * the host's own banner elements. It keeps the factory, the context, the platform id the ad was
 * made for and the time the ad finished loading, which decides how long a cached ad stays usable.
 */
public class BaseAvd {
    /** A loaded ad can be shown within this time; later the platform no longer pays for it. */
    public static final long CACHE_VALID_TIME = 60 * 60 * 1000L;

    public AvdsFactory rootFactory;
    public Context context;
    public Activity activity;
    /** Percentage of the own bid reported as the winning price to the platform; 0 means unset. */
    public int winRatio;
    /** True when a loaded ad can wait in a price cache and be shown later. */
    public boolean supportPreRender = false;
    public int placeId;
    public long loadSuccessTime;
    private int ad_source;
    private final Map<String, Object> infoMap = new HashMap<>();

    public BaseAvd() {
    }

    public BaseAvd(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
        if (rootFactory != null) {
            this.context = rootFactory.context;
            this.ad_source = rootFactory.getAd_source() > 0 ? rootFactory.getAd_source() : rootFactory.getAdPlatId();
        }
    }

    public void setContext(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    public Context getContext() {
        return context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            this.context = activity;
        }
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int adSource) {
        this.ad_source = adSource;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    /** Stamps the moment the ad finished loading. */
    public void setLoadSuccessTime() {
        loadSuccessTime = System.currentTimeMillis();
    }

    /** Milliseconds since the ad loaded, or Long.MAX_VALUE when it never loaded. */
    public long cacheDiffTime() {
        if (loadSuccessTime <= 0) {
            return Long.MAX_VALUE;
        }
        return Math.abs(System.currentTimeMillis() - loadSuccessTime);
    }

    public boolean cacheCanUse() {
        return cacheDiffTime() < CACHE_VALID_TIME;
    }

    /**
     * Tells the platform that this ad lost a bidding round. winPrice is the winner's price or -1
     * when unknown, lossReason the platform's reason code, adnId a hint about the winner.
     */
    public void sendLossNotification(int winPrice, int lossReason, String adnId) {
        Log.d("BaseAvd", "sendLossNotification: " + getClass().getSimpleName() + ", " + winPrice + ", " + lossReason + ", " + adnId);
    }

    public void putInfoMap(String key, Object value) {
        infoMap.put(key, value);
    }

    public Object getInfoMap(String key) {
        return infoMap.get(key);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Releases the ad. Subclasses release their SDK objects and call through. */
    public void destory() {
        infoMap.clear();
        activity = null;
    }
}
