// Shared part of the pay-channel stand-ins (WxPay, AliPayYinLian, YinLianPay, JDPay): with no payment SDK here, every payment is reported back on the main thread as cancelled by the user (result 1); only a test may set another result.
package standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;

import java.util.Map;

public abstract class CancellingPay extends BasePay {

    /** Results passed on to the app: 0 paid, 1 cancelled, 2 failed. */
    public static final int RESULT_CANCELLED = 1;

    private Integer testResult;

    /** Test hook: the result the next payments of this channel report (null: cancelled). */
    public void setTestResult(Integer result) {
        testResult = result;
    }

    /** The pay type this channel reports its results under. */
    protected abstract int payType(Map<String, Object> params);

    @Override
    public int pay(Activity activity, Map<String, Object> params, final PayCallBack callback) {
        final int result = testResult != null ? testResult : RESULT_CANCELLED;
        final int payType = payType(params);
        final Object payId = params != null ? params.get("payId") : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onPayFinish(payType, result, String.valueOf(payId));
            }
        });
        return 0;
    }
}
