package com.android.app.content.avds;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdSplashCallBackImp;

import java.util.HashMap;
import java.util.Map;

/**
 * One native (banner) ad: the platform fills title, body, logo and the ad view; the host lays them
 * out and calls whenShow when the banner holding the ad becomes visible.
 */
public class NativeAvd extends BaseAvd {
    public AvdParallelCallBack callBack;
    public ViewGroup adContainer;
    public String ad_title;
    public String ad_body;
    public Bitmap adLogo;
    public View adView;
    public String adId;
    /** whenShow reports the exposure only once per loaded ad. */
    public boolean exposed = false;

    public NativeAvd(AvdsFactory rootFactory) {
        super(rootFactory);
    }

    public void setCallBack(AvdParallelCallBack callBack) {
        this.callBack = callBack;
    }

    public void applyNativeAd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map<String, Object> data) {
        setContext(context);
        setCallBack(callBack);
        this.adContainer = container;
        if (data != null && data.get("adId") != null) {
            adId = String.valueOf(data.get("adId"));
        }
    }

    public String getAd_title() {
        return ad_title;
    }

    public String getAd_body() {
        return ad_body;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public View getAdView() {
        return adView;
    }

    /**
     * The banner showing this ad is on screen: reports the exposure (1006) the first time.
     */
    public void whenShow() {
        if (exposed) {
            return;
        }
        exposed = true;
        if (callBack != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("adId", adId);
            data.put("adPlat", getAd_source());
            data.put("adView", adView);
            callBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_EXPOSURE, data);
        }
    }

    @Override
    public void destory() {
        super.destory();
        adView = null;
        adLogo = null;
        adContainer = null;
    }
}
