/*
 * Splash ad callback whose overrides and overloads only record that an event arrived, by setting
 * the inherited callBackHasUsed flag. Load, apply, click and error events set it; dismissal, load
 * results and exposure do not. onAdHandle maps action codes onto the same flag, and the KEY_
 * constants name entries of the params maps.
 */
package com.galtenor.kxqp.avds;

import com.android.app.content.avds.AvdSplashCallBack;

import com.android.app.content.avds.Avds_TongjiData;

import android.util.Log;
import android.view.ViewGroup;

import java.util.Map;

public class AvdSplashCallBackImp extends AvdSplashCallBack {
    public static final String KEY_ACTION_TYPE = "action";
    public static final String KEY_AD_VIEW = "adView";
    public static final String KEY_AD_ID = "adId";
    public static final String KEY_AD_PLAT = "adPlat";
    public static final String KEY_TEMPLET_ID = "tempLetId";
    public static final String KEY_AD_ERROR_MSG = "errorMsg";
    /**
     * Action codes run from 1000 to 1006: success 1001, failure 1002, timeout 1003, show 1004,
     * click 1005, exposure 1006.
     */
    public static final int ACTION_REQUEST_AD = 1000;
    public static final int ACTION_REQUEST_AD_SUCCESS = ACTION_REQUEST_AD + 1;
    public static final int ACTION_REQUEST_AD_FAILD = ACTION_REQUEST_AD + 2;
    public static final int ACTION_REQUEST_AD_OUT_TIME = ACTION_REQUEST_AD + 3;
    public static final int ACTION_AD_SHOW = ACTION_REQUEST_AD + 4;
    public static final int ACTION_AD_CLICK = ACTION_REQUEST_AD + 5;
    public static final int ACTION_AD_EXPOSURE = ACTION_REQUEST_AD + 6;
    private static final String TAG = "AdSplashCallBack";

    public void onAdLoadResult(Avds_TongjiData data, Map<String, Object> params) {

    }

    @Override
    public void onAdclick(Avds_TongjiData data) {
        callBackHasUsed = true;
    }

    public void onAdclick(Avds_TongjiData data, Map<String, Object> params) {
        callBackHasUsed = true;
    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onAdLoaded(ViewGroup adContainer, Avds_TongjiData data) {
        callBackHasUsed = true;
    }

    public void onAdLoaded(ViewGroup adContainer, Avds_TongjiData data, Map<String, Object> params) {
        callBackHasUsed = true;
    }

    public void onAdApply(Avds_TongjiData data, Map<String, Object> params) {
        callBackHasUsed = true;
    }

    public void onAdHandle(int type, Map<String, Object> params) {
        // Request (1000), exposure (1006) and unknown codes leave the flag untouched; only the
        // five outcome codes in between set it.
        switch (type) {
            case ACTION_REQUEST_AD:

                break;
            case ACTION_REQUEST_AD_SUCCESS:
            case ACTION_REQUEST_AD_FAILD:
            case ACTION_REQUEST_AD_OUT_TIME:
            case ACTION_AD_SHOW:
            case ACTION_AD_CLICK:
                callBackHasUsed = true;
                Log.d(TAG, "onAdHandle: callBackHasUsed true");
                break;
            case ACTION_AD_EXPOSURE:

                break;
            default:
                break;
        }
    }

    @Override
    public void onError(String xmPara, int xmPara1) {
        callBackHasUsed = true;
    }
}
