// Stand-in for the WeChat pay channel (WeChat OpenSDK wrapper loaded by PayType): reports every payment as cancelled by the user (WeChat errCode -2, passed on as result 1); only a test may set another result.
package com.android.app.pay.wx;

import android.content.Context;

import java.util.Map;

import standin.CancellingPay;

public class WxPay extends CancellingPay {

    private static WxPay instance;

    public static synchronized WxPay getInstance(Context context) {
        if (instance == null) {
            instance = new WxPay();
        }
        return instance;
    }

    @Override
    protected int payType(Map<String, Object> params) {
        return 2;
    }
}
