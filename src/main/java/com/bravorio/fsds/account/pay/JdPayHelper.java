package com.bravorio.fsds.account.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.bravorio.fsds.ads.banner.JdPayListener;
import com.bravorio.fsds.ads.banner.JdPayResult;
import com.bravorio.fsds.ads.banner.PayBean;
import com.bravorio.version.R;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * JD payments: JD Pay (pay type 3) and JD Baitiao (4, optionally in installments), carried out
 * by the JD pay channel that PayType loads.
 */
public class JdPayHelper {

    private static final String TAG = "JdPayHelper";

    /** Installment counts offered for JD Baitiao. */
    public static final int[] INSTALLMENTS = {1, 3, 6, 12};

    private JdPayHelper() {
    }

    /**
     * Lets the user pick a Baitiao installment plan for the amount; the listener gets the plan, or
     * null when the dialog is closed without one.
     */
    public static void showInstallmentDialog(FragmentActivity activity, String money,
                                             final JdPayListener.OnResultListener listener) {
        double amount = 0;
        try {
            amount = Double.parseDouble(money);
        } catch (NumberFormatException | NullPointerException e) {
            Log.d(TAG, "showInstallmentDialog: money=" + money);
        }
        String[] items = new String[INSTALLMENTS.length];
        for (int i = 0; i < INSTALLMENTS.length; i++) {
            int n = INSTALLMENTS[i];
            items[i] = String.format(Locale.US, "%d × ¥%.2f", n, amount / n);
        }
        final boolean[] answered = {false};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pay_select_jd_baitiao)
                .setItems(items, (dialog, which) -> {
                    answered[0] = true;
                    if (listener != null) {
                        listener.onResult(new JdPayResult(INSTALLMENTS[which]));
                    }
                })
                .setOnDismissListener(dialog -> {
                    if (!answered[0] && listener != null) {
                        listener.onResult(null);
                    }
                })
                .show();
    }

    /**
     * Starts a JD payment of the order; returns the channel that took it (its activity result
     * must be passed on), or null when JD payments are not available, in which case the callback
     * is told the payment failed.
     */
    public static BasePay startPay(Activity activity, PayBean payBean, int payType, int subPayType,
                                   PayCallBackImpl callback) {
        String flag = payBean.getFlag();
        BasePay jdPay = PayType.getPayByType(activity, PayType.JD);
        Log.d(TAG, "startPay: payType=" + payType + ", subPayType=" + subPayType + ", pay=" + jdPay);
        if (jdPay == null) {
            if (callback != null) {
                callback.onPayFinish(payType, -1, flag);
            }
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("flag", flag);
        map.put("payId", flag);
        map.put("money", payBean.getNeedPayMoney());
        map.put("pay_type", payType);
        map.put("sub_pay_type", subPayType);
        if (!TextUtils.isEmpty(payBean.getBatchOrder())) {
            map.put("batchOrder", payBean.getBatchOrder());
        }
        int result = jdPay.pay(activity, map, callback);
        if (result == -1) {
            return null;
        }
        return jdPay;
    }
}
