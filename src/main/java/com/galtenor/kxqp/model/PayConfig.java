package com.galtenor.kxqp.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import netrequest.NetRequestUtil;

/**
 * The app-defend pay configuration the server sends (stored by NetRequestUtil.prepareOrder):
 * which apps get the "unblock" pay offer, and the pay dialog and prompt switches.
 */
public class PayConfig {
    @SerializedName("payType")
    private PayTypeConfig payTypeConfig;

    @SerializedName("payDialog")
    private int payDialog;

    @SerializedName("payPrompt")
    private int payPrompt;

    @SerializedName("newPayVip")
    private int newPayVip;

    public PayTypeConfig getPayTypeConfig() {
        return payTypeConfig;
    }

    public int getPayDialog() {
        return payDialog;
    }

    public int getPayPrompt() {
        return payPrompt;
    }

    public int getNewPayVip() {
        return newPayVip;
    }

    private static PayConfig stored(Context context) {
        return NetRequestUtil.INSTANCE.getLocalAppDefendBean(context);
    }

    /** The server switched the pay dialog on. */
    public static boolean isPayDialogEnabled(Context context) {
        PayConfig config = stored(context);
        return config != null && config.payDialog == 1;
    }

    /** The server switched the pay prompt on. */
    public static boolean isPayPromptEnabled(Context context) {
        PayConfig config = stored(context);
        return config != null && config.payPrompt == 1;
    }

    /** The newer VIP pay page is used when the server asks for it and this build has it. */
    public static boolean useNewPayVip(Context context) {
        PayConfig config = stored(context);
        if (config == null || config.newPayVip != 1) {
            return false;
        }
        try {
            Class.forName("com.galtenor.kxqp.pay.ali.NewPayVipActivity");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "PayConfig{payType=" + payTypeConfig + ", payDialog=" + payDialog + ", payPrompt="
                + payPrompt + ", newPayVip=" + newPayVip + "}";
    }
}
