/*
 * Single-instance ad factory that initializes TtAdManagerHolder with platform 71 and serves only
 * Render splash and interstitial objects. getInstance creates it once under a class lock. getAD
 * builds a new object per call for type 4 or 2 and returns null for any other type.
 */
package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AvdsFactory;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.Map;

/**
 * 穿山甲-上下文NEW2-广告工厂: 使用新版71
 */
public class JrttNewRenderFactory extends AvdsFactory {
    /**
     * This class initializes the SDK with the stored adPlat, which is 71 for the default instance.
     */
    private static final String TAG = "JrttNewRenderFactory";
    public static final int ver = 112;
    private static JrttNewRenderFactory factory;
    protected String version = String.valueOf(ver);
    private final int adPlat;

    private JrttNewRenderFactory(Context mContext, int adPlat) {
        super(mContext);
        this.adPlat = adPlat;
        Log.d(TAG, "JrttNewRenderFactory: getSDKVersion = " + TTAdSdk.getAdManager().getSDKVersion());
        // 初始化广告SDK
        TtAdManagerHolder.initialize(mContext, adPlat);
    }

    /**
     * There is no per-platform cache and the constructor is private, so 71 is the only platform
     * this class is ever created with. The context of the first call is the one kept.
     */
    public static JrttNewRenderFactory getInstance(Context context) {
        if (factory == null) {
            synchronized (JrttNewRenderFactory.class) {
                if (factory == null) {
                    factory = new JrttNewRenderFactory(context, 71);
                }
            }
        }
        Log.d(TAG, "getInstance: " + factory.toString());
        return factory;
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
        // Returns "112", the string form of ver.
        return version;
    }

    @Override
    public boolean setPersonalStatus(boolean status) {
        super.setPersonalStatus(status);
        // Always returns true after forwarding the flag to the base class and TtAdManagerHolder,
        // as the other factories do.
        TtAdManagerHolder.setPersonalAdsStatus(status);
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getAD(int adType, Map<String, Object> data) {
        Log.v(TAG, "getAD  type>>>" + adType + ", " + data);
        // Type 4 gives a Render splash and type 2 a Render interstitial, each built with this
        // factory as root. The data map is not passed on, and the casts are unchecked.
        switch (adType) {
            case 4:
                JrttNewRenderSplashAvd s = new JrttNewRenderSplashAvd(this);
                return (T) s;
            case 2:
                JrttNewRenderInterstitialAvd i = new JrttNewRenderInterstitialAvd(this);
                return (T) i;
        }
        return null;
    }
}
