// Stand-in for the UnionPay channel (ChinaUMS UnionPay SDK wrapper loaded by PayType): reports every payment as cancelled by the user (result 1); only a test may set another result.
package com.chinaums.pppay.zm;

import android.content.Context;

import java.util.Map;

import standin.CancellingPay;

public class YinLianPay extends CancellingPay {

    private static YinLianPay instance;

    public static synchronized YinLianPay getInstance(Context context) {
        if (instance == null) {
            instance = new YinLianPay();
        }
        return instance;
    }

    @Override
    protected int payType(Map<String, Object> params) {
        return 5;
    }
}
