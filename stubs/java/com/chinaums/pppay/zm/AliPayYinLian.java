// Stand-in for the Alipay-through-UnionPay channel (ChinaUMS SDK wrapper loaded by PayType): reports every payment as cancelled by the user (result 1); only a test may set another result.
package com.chinaums.pppay.zm;

import android.content.Context;

import java.util.Map;

import standin.CancellingPay;

public class AliPayYinLian extends CancellingPay {

    private static AliPayYinLian instance;

    public static synchronized AliPayYinLian getInstance(Context context) {
        if (instance == null) {
            instance = new AliPayYinLian();
        }
        return instance;
    }

    @Override
    protected int payType(Map<String, Object> params) {
        return 6;
    }
}
