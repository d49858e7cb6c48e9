/*
 * Ad factory that stores its platform id and passes it to TtAdManagerHolder on creation, with 37
 * used for the default instance. Factories are cached either as that default or per adPlat key.
 * getAD picks a splash, native or app-start ad class from the type, and uses the stored platform
 * only to choose between two splash classes for type 1.
 */
package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AvdsFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 穿山甲-上下文NEW2-广告工厂: 使用新版37
 */
public class JrttNewFactory37 extends AvdsFactory {
    private static final String TAG = "JrttNewFactory37";
    public static final int ver = 112;
    private static JrttNewFactory37 factory;
    private static Map<Integer, JrttNewFactory37> adsFactoryMap = new HashMap<>();
    protected String version = String.valueOf(ver);
    /**
     * Set once in the constructor and read by getAD to choose the splash class for type 1.
     */
    private final int adPlat;

    private JrttNewFactory37(Context mContext, int adPlat) {
        super(mContext);
        this.adPlat = adPlat;
        // 初始化广告SDK
        TtAdManagerHolder.initialize(mContext, adPlat);
    }

    public static JrttNewFactory37 getInstance(Context context) {
        if (factory == null) {
            synchronized (JrttNewFactory37.class) {
                if (factory == null) {
                    factory = new JrttNewFactory37(context, 37);
                }
            }
        }
        Log.d(TAG, "getInstance: " + factory.toString());
        return factory;
    }

    /**
     * Here the map key and the stored platform are the same value. The default from
     * getInstance(Context) is still a separate object, even when 37 is requested here.
     */
    public static JrttNewFactory37 getInstance(Context context, int adPlat) {
        if (adsFactoryMap.get(adPlat) == null) {
            synchronized (JrttNewFactory37.class) {
                if (adsFactoryMap.get(adPlat) == null) {
                    adsFactoryMap.put(adPlat, new JrttNewFactory37(context, adPlat));
                }
            }
        }
        Log.d(TAG, "getInstance: " + adPlat + ", " + adsFactoryMap.get(adPlat).toString());
        return adsFactoryMap.get(adPlat);
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public <T> T getAD(int adType) {
        return getAD(adType, null);
    }

    @Override
    public String getJarVersion() {
        return version;
    }

    @Override
    public boolean setPersonalStatus(boolean status) {
        super.setPersonalStatus(status);
        TtAdManagerHolder.setPersonalAdsStatus(status);
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getAD(int adType, Map<String, Object> data) {
        Log.v(TAG, "getAD  type>>>" + adType + ", " + data);
        switch (adType) {
            case 1:
                // Only platform 49 gets JrttNewSplashAvd; every other platform, including the
                // default 37, gets the skip variant. Both receive the caller's data map, which is
                // null when reached through getAD(int).
                if (adPlat == 49) {
                    JrttNewSplashAvd jrttSplashAD37 = new JrttNewSplashAvd(this, data);
                    return (T) jrttSplashAD37;
                }
                JrttNewSkipSplashAvd jrttSkipSplashAD37 = new JrttNewSkipSplashAvd(this, data);
                return (T) jrttSkipSplashAD37;
            case 8:
                JrttNewNativeAvd jrttNativeAD37 = new JrttNewNativeAvd(this);
                return (T) jrttNativeAD37;
            // Types other than 1, 8 and 4 return null. The native object is built without the data
            // map, while the app-start object receives it.
            case 4:
                JrttNewAppStartAvd jrttSkipSplashApp = new JrttNewAppStartAvd(this, data);
                return (T) jrttSkipSplashApp;
        }
        return null;
    }
}
