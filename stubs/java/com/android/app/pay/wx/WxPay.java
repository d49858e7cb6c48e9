// Stand-in for the WeChat pay channel (WeChat OpenSDK wrapper loaded by PayType): reports every payment as cancelled by the user (WeChat errCode -2, passed on as result 1); only a test may set another result.
package com.android.app.pay.wx;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;

import java.util.Map;

public class WxPay extends BasePay {

    /** Results passed on to the app: 0 paid, 1 cancelled, 2 failed. */
    public static final int RESULT_CANCELLED = 1;

    private static WxPay instance;
    private static Integer testResult;

    public static synchronized WxPay getInstance(Context context) {
        if (instance == null) {
            instance = new WxPay();
        }
        return instance;
    }

    /** Test hook: the result the next payments report (null: cancelled). */
    public static void setTestResult(Integer result) {
        testResult = result;
    }

    @Override
    public int pay(Activity activity, Map<String, Object> params, final PayCallBack callback) {
        final int result = testResult != null ? testResult : RESULT_CANCELLED;
        final Object payId = params != null ? params.get("payId") : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onPayFinish(2, result, String.valueOf(payId));
            }
        });
        return 0;
    }
}
