package com.galtenor.kxqp.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.core.pay.PayMoreCountsActivity;
import com.bravorio.fsds.util.log.LogUtil;

import abtest.AbTestResult;

/**
 * Holds the on-screen state of the discount offer: the bottom hint that tells the user a discount
 * is running, and the discount drawer dialog (shown once per group by DiscountManager). The
 * dialog's show time is saved for PangolinIntelligentHelper2.checkDiscountState.
 */
public class DiscountCacheManager {
    private static final String TAG = "PangolinIntelligent";
    private static final String SP_NAME = "pangolin_intelligent";
    private static final String KEY_DIALOG_SHOW_TIME = "discount_dialog_show_time";

    private boolean hintShowing;
    private Dialog dialog;

    /** True while the bottom discount hint is shown. */
    public boolean isShowing() {
        return hintShowing;
    }

    /**
     * Shows the bottom hint when show is true and a discount with a title is saved, else hides it.
     */
    public void showBottomHint(final Context context, boolean show) {
        LogUtil.debug(TAG, "showBottomHint: " + show);
        if (!show || context == null) {
            hintShowing = false;
            return;
        }
        AbTestResult bean = DiscountManager.getDiscountBean(context);
        if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
            hintShowing = false;
            return;
        }
        hintShowing = true;
        final String text = bean.getTitle();
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the discount dialog (title, text and button of the offer); the button opens the pay
     * page. Needs an activity; with another context nothing is shown.
     */
    public void showDiscountDialog(final Context context, AbTestResult bean) {
        if (!(context instanceof Activity) || bean == null) {
            LogUtil.debug(TAG, "showDiscountDialog: no activity or no discount");
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(bean.getTitle());
        builder.setMessage(bean.getPrefix());
        String button = TextUtils.isEmpty(bean.getButtonText())
                ? activity.getString(android.R.string.ok) : bean.getButtonText();
        builder.setPositiveButton(button, (d, which) -> {
            PangolinIntelligentHelper2.report(context, 2);
            context.startActivity(new Intent(context, PayMoreCountsActivity.class));
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
        dialog.show();
        PangolinIntelligentHelper2.dialogShown = true;
        SpM.putLong(context, SP_NAME, KEY_DIALOG_SHOW_TIME, System.currentTimeMillis());
        PangolinIntelligentHelper2.report(context, 1);
    }

    /** Closes the dialog and forgets the hint state. */
    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        hintShowing = false;
    }
}
