// Stand-in for the Alipay pay channel (Alipay SDK wrapper loaded by PayType): reports every payment as cancelled by the user (resultStatus "6001"), as the Alipay SDK does; only a test may set another result.
package com.galtenor.kxqp.pay.ali;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;

import java.util.HashMap;
import java.util.Map;

public class AliPay extends BasePay {

    /** Alipay resultStatus of a payment the user cancelled. */
    public static final String RESULT_CANCELLED = "6001";

    private static AliPay instance;
    private static String testResultStatus;

    public static synchronized AliPay getInstance(Context context) {
        if (instance == null) {
            instance = new AliPay();
        }
        return instance;
    }

    /** Test hook: the resultStatus the next payments report (null: cancelled). */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus;
    }

    @Override
    public int pay(Activity activity, Map<String, Object> params, final PayCallBack callback) {
        final String status = testResultStatus != null ? testResultStatus : RESULT_CANCELLED;
        final Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "");
        final Object payId = params != null ? params.get("payId") : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback instanceof PayCallBackImpl) {
                ((PayCallBackImpl) callback).onPayFinish(1, status, result, String.valueOf(payId));
            } else if (callback != null) {
                callback.onPayFinish(1, "9000".equals(status) ? 0 : 1, String.valueOf(payId));
            }
        });
        return 0;
    }
}
