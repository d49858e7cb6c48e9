/*
 * Callback for the ad-debug dialog opened by ATFU.handleLogoClicks: the positive callback only
 * dismisses, and the negative one dismisses, inverts the stored ad-debug preference and toasts the
 * new state.
 */
package com.bravorio.fsds.uuu;

import android.app.Dialog;
import android.content.Context;

import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.account.DialogUtil;
import com.bravorio.fsds.account.ToastUtil;

/**
 * 切换广告调试开关
 */
public class AdDebugToggleListener implements DialogUtil.DialogCallback {
    public final Context context;

    public AdDebugToggleListener(Context context) {
        this.context = context;
    }

    @Override
    public void onPositive(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onNegative(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
            // Runs only for a non-null dialog; the toast names the state after the flip, so a
            // stored true becomes false and the "off" message is shown.
            Boolean currentStatus = ATFU.getAdDebugEnabled(context);
            SpM.putBoolean(context, "user_phone_info", "ad_debug", !currentStatus);
            ToastUtil.showToast(context, currentStatus ? "广告调试开关关闭" : "广告调试开关打开");
        }
    }
}
