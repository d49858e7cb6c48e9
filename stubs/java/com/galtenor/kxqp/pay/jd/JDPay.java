// Stand-in for the JD pay channel (JD Pay / Baitiao SDK wrapper loaded by PayType): reports every payment as cancelled by the user (result 1); only a test may set another result.
package com.galtenor.kxqp.pay.jd;

import android.content.Context;

import java.util.Map;

import standin.CancellingPay;

public class JDPay extends CancellingPay {

    private static JDPay instance;

    public static synchronized JDPay getInstance(Context context) {
        if (instance == null) {
            instance = new JDPay();
        }
        return instance;
    }

    @Override
    protected int payType(Map<String, Object> params) {
        Object type = params != null ? params.get("pay_type") : null;
        return type instanceof Integer ? (Integer) type : 3;
    }
}
