/*
 * Creates the ad objects for one ad SDK integration. Factories are kept either as one shared
 * default or as one per platform key passed to getInstance. Every factory, whichever getInstance
 * builds it, initializes TtAdManagerHolder with platform 31 in its constructor. setPersonalStatus
 * forwards the personalisation switch to both the base factory and that holder. getAD chooses a
 * concrete ad class from the platform id reported by getAdPlatId and the requested type, and
 * builds a new object with this factory as its root on each call.
 */
package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AvdsFactory;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 穿山甲-上下文NEW-广告工厂
 */
public class JrttNewFactory extends AvdsFactory {
    private static final String TAG = "JrttNewFactory";
    public static final int ver = 112;
    /**
     * Keyed by the adPlat argument of getInstance(Context, int) and separate from the default in
     * factory, so the two getInstance methods return different factory objects.
     */
    private static final Map<Integer, JrttNewFactory> adsFactoryMap = new HashMap<>();
    private static JrttNewFactory factory;
    protected String version = String.valueOf(ver);

    /**
     * Private, so instances come only from the getInstance methods. The platform handed to
     * TtAdManagerHolder is fixed at 31 even when the instance is stored under another adPlat key.
     */
    private JrttNewFactory(Context mContext) {
        super(mContext);
        Log.d(TAG, "JrttNewFactory: getSDKVersion = " + TTAdSdk.getAdManager().getSDKVersion());
        // 初始化广告SDK
        TtAdManagerHolder.initialize(mContext, 31);
    }

    /**
     * Creates the default factory lazily. The second null check inside the lock stops two threads
     * that both saw null from each building one. Only the context of the creating call is used,
     * and later contexts are ignored.
     */
    public static JrttNewFactory getInstance(Context context) {
        if (factory == null) {
            synchronized (JrttNewFactory.class) {
                if (factory == null) {
                    factory = new JrttNewFactory(context);
                }
            }
        }
        return factory;
    }

    /**
     * Uses the same double-checked creation, but per key. For example, calls with 85 and then 124
     * build two distinct factories, and a second call with 85 returns the first one. The key is
     * used for lookup and logging only and is not passed to the constructor.
     */
    public static JrttNewFactory getInstance(Context context, int adPlat) {
        if (adsFactoryMap.get(adPlat) == null) {
            synchronized (JrttNewFactory.class) {
                if (adsFactoryMap.get(adPlat) == null) {
                    adsFactoryMap.put(adPlat, new JrttNewFactory(context));
                }
            }
        }
        Log.d(TAG, "getInstance: " + adPlat + ", " + adsFactoryMap.get(adPlat));
        return adsFactoryMap.get(adPlat);
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public <T> T getAD(int adType) {
        // Passes null data; no object built by getAD below receives the data map.
        return getAD(adType, null);
    }

    @Override
    public String getJarVersion() {
        // Returns "112", the string form of ver.
        return version;
    }

    @Override
    public boolean setPersonalStatus(boolean status) {
        // Always reports success after passing the flag to the base class and to
        // TtAdManagerHolder.
        super.setPersonalStatus(status);
        TtAdManagerHolder.setPersonalAdsStatus(status);
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getAD(int adType, Map<String, Object> data) {
        Log.v(TAG, "getAD  type>>>" + adType + ", " + data);
        // Branching uses the platform id from the base factory, not the map key. An id other than
        // 31, 85 or 124, or a type missing from its switch, falls through to null.
        int adPlat = getAdPlatId();
        if (adPlat == 31) {
            // Each cast is unchecked, so a caller whose T does not match the class built for the
            // type gets a ClassCastException at its own assignment.
            switch (adType) {
                case 2:
                    JrttNewInterstitialAvd jrttNewInt = new JrttNewInterstitialAvd(this);
                    return (T) jrttNewInt;
                case 1:
                    JrttNewBannerAvd jrttNewBanner = new JrttNewBannerAvd(this);
                    return (T) jrttNewBanner;
                case 9:
                    JrttNewDrawAvd jrttNewDraw = new JrttNewDrawAvd(this);
                    return (T) jrttNewDraw;
                case 10:
                    JrttNewFeedAvd jrttNewFeed = new JrttNewFeedAvd(this);
                    return (T) jrttNewFeed;
                case 8:
                    JrttNewNativeAvd jrttNewNative = new JrttNewNativeAvd(this);
                    return (T) jrttNewNative;
                case 4:
                    JrttSplashAd jrttNewSplash = new JrttSplashAd(this);
                    return (T) jrttNewSplash;
                case 11:
                    JrttNewPayAvd jrttNewPay = new JrttNewPayAvd(this);
                    return (T) jrttNewPay;
            }
        } else if (adPlat == 85 || adPlat == 124) {
            // For 85 and 124 only types 1, 2 and 4 are served. Type 1 reuses the banner class of
            // platform 31, while 2 and 4 use the Render variants.
            switch (adType) {
                case 1:
                    JrttNewBannerAvd jrttNewRenderBanner = new JrttNewBannerAvd(
                            this);
                    return (T) jrttNewRenderBanner;
                case 2:
                    JrttNewRenderInterstitialAvd jrttNewRenderNative = new JrttNewRenderInterstitialAvd(
                            this);
                    return (T) jrttNewRenderNative;
                case 4:
                    JrttNewRenderSplashAvd jrttNewRenderSplash = new JrttNewRenderSplashAvd(
                            this);
                    return (T) jrttNewRenderSplash;
            }
        }
        return null;
    }
}
