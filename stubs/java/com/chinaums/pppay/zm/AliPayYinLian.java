// Stand-in for the Alipay-through-UnionPay channel (ChinaUMS SDK wrapper loaded by PayType): reports every payment as cancelled by the user (result 1); only a test may set another result.
package com.chinaums.pppay.zm;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;

import java.util.Map;

public class AliPayYinLian extends BasePay {

    /** Results passed on to the app: 0 paid, 1 cancelled, 2 failed. */
    public static final int RESULT_CANCELLED = 1;

    private static AliPayYinLian instance;
    private static Integer testResult;

    public static synchronized AliPayYinLian getInstance(Context context) {
        if (instance == null) {
            instance = new AliPayYinLian();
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
                callback.onPayFinish(6, result, String.valueOf(payId));
            }
        });
        return 0;
    }
}
