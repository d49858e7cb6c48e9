package com.galtenor.kxqp.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;

/**
 * Base of the payment channels that {@link PayType#getPayByType} loads by class name (Alipay,
 * WeChat, JD, UnionPay). A channel whose class is not present is not offered.
 */
public abstract class BasePay {

    /** Order type of the VIP auto-renew package. */
    public static final String TYPE_ELVE_TIX = "107";
    /** Order type of the ad-free auto-renew package. */
    public static final String TYPE_AD_ELVE_TIX = "114";

    /**
     * Starts a payment. {@code params} holds the order ("flag", "payId", "wx_params" ...); the
     * result comes back through {@code callback}. Returns -1 when the payment could not start.
     */
    public abstract int pay(Activity activity, Map<String, Object> params, PayCallBack callback);

    /** Result of a payment screen that the channel started for a result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Auto-renew (monthly contract) packages. */
    public static boolean isElveTix(String type) {
        return TextUtils.equals(type, TYPE_ELVE_TIX) || TextUtils.equals(type, TYPE_AD_ELVE_TIX);
    }
}
