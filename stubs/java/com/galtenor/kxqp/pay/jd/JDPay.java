// Stand-in for the JD pay channel (JD Pay / Baitiao SDK wrapper loaded by PayType): reports every payment as cancelled by the user (result 1); only a test may set another result.
package com.galtenor.kxqp.pay.jd;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;

import java.util.Map;

public class JDPay extends BasePay {

    /** Results passed on to the app: 0 paid, 1 cancelled, 2 failed. */
    public static final int RESULT_CANCELLED = 1;

    private static JDPay instance;
    private static Integer testResult;

    public static synchronized JDPay getInstance(Context context) {
        if (instance == null) {
            instance = new JDPay();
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
        Object type = params != null ? params.get("pay_type") : null;
        final int payType = type instanceof Integer ? (Integer) type : 3;
        final Object payId = params != null ? params.get("payId") : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onPayFinish(payType, result, String.valueOf(payId));
            }
        });
        return 0;
    }
}
