package com.android.app.content.avds;

import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdSplashCallBackImp;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Splash ad. applySplashAd starts the request into a container; the platform reports through the
 * callback; showAd puts the loaded ad into the container given at show time.
 */
public class SplashAvd extends BaseAvd {
    public AvdSplashCallBack callBack;
    /** True when the platform reports through AvdSplashCallBackImp.onAdHandle action codes. */
    public boolean isSupportNewCallBack = false;
    public ViewGroup adContainer;
    public boolean splashHidden = false;
    public int splashUseType = 1;
    /** Ad data of a server-delivered ("api") ad and the request parameters it came with. */
    public JSONObject apiAdData;
    public Map<String, Object> apiParams;

    public SplashAvd(AvdsFactory rootFactory) {
        super(rootFactory);
    }

    public void setCallBack(AvdSplashCallBack callBack) {
        this.callBack = callBack;
    }

    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container) {
        applySplashAd(context, callBack, container, null);
    }

    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container, Map<String, Object> otherParentMap) {
        setContext(context);
        setCallBack(callBack);
        this.adContainer = container;
    }

    /**
     * Takes a server-delivered ad: the data is kept for showAd, the load time is stamped and the
     * callback hears 1001 (loaded) with the ad's id and platform from params.
     */
    public void onApiLoadSuccess(Context context, JSONObject adData, ViewGroup container, AvdSplashCallBack callBack, Map<String, Object> params) {
        setContext(context);
        if (callBack != null) {
            setCallBack(callBack);
        }
        if (container != null) {
            this.adContainer = container;
        }
        this.apiAdData = adData;
        this.apiParams = params;
        setLoadSuccessTime();
        if (this.callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> data = new HashMap<>();
            if (params != null) {
                data.putAll(params);
            }
            ((AvdSplashCallBackImp) this.callBack).onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS, data);
        }
    }

    /** Shows the loaded ad in viewGroup, or in the container of the request when null. */
    public void showAd(ViewGroup viewGroup) {
        if (viewGroup != null) {
            this.adContainer = viewGroup;
        }
    }

    public void setSplashViewGone() {
        splashHidden = true;
    }

    public void setUseType(int type) {
        this.splashUseType = type;
    }

    @Override
    public void destory() {
        super.destory();
        adContainer = null;
    }
}
