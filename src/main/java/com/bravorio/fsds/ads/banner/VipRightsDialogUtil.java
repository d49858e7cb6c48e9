/*
 * Builds and drives the VIP-rights dialog for three cases, setting its text and button visibility
 * per case. It wires the buttons and back key to the static handlers below and reports exposure
 * and analytics events. Static state is shared across dialogs: the coupon in currentVipInfo, read
 * by getDiscountPrice and the countdown badge, and one countDownTimer that any dismissal cancels.
 * Results go back through the PluginCallback: onSuccess from the main button, onCancel on back,
 * onFailure after a granted free trial.
 */
package com.bravorio.fsds.ads.banner;

import com.bravorio.fsds.account.PluginManager.PluginCallback;

import com.bravorio.fsds.account.banner.PayActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.DiscountInfo;
import com.galtenor.kxqp.pay.PangolinIntelligentHelper2;
import com.bravorio.version.R;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.free.FSU;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.account.BiEventBuilder;
import com.bravorio.fsds.ads.VipManager;
import com.bravorio.fsds.account.TimeFormatter;
import com.bravorio.fsds.account.PluginManager;
import com.bravorio.fsds.ppp.ali.PU;

import abtest.AbTestResult;

import java.util.Locale;
import java.util.TimeZone;

public class VipRightsDialogUtil {

    /**
     * Only the most recently started timer is held here, so cancelCountdown stops that one.
     */
    public static CountDownTimer countDownTimer;

    /**
     * A null or hidden dialog is ignored, and any exception from dismiss is logged and swallowed.
     */
    public static void dismissSafely(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has the OnDismissListener signature so it can be set as a method reference; the dialog
     * argument is not used.
     */
    public static void cancelCountdown(DialogInterface dialog) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Coupon for the current dialog; isUse 0 marks it unused. It is cleared at the start of each
     * showVipRightsDialog and on the back key.
     */
    public static DiscountInfo currentVipInfo;

    /**
     * Ticks every second, writing the at_end_time label followed by the remaining whole seconds as
     * formatted by TimeFormatter. Nothing happens when it finishes, and any exception while
     * creating it is only logged.
     */
    public static void startCountdown(final Context context, final TextView tvSuperscript, Long finalTime) {
        try {
            countDownTimer = new CountDownTimer(finalTime, 1000) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    tvSuperscript.setText(context.getString(R.string.at_end_time) + TimeFormatter.format(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                }
            };
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies an unused coupon: type 1 subtracts the ticket value, type 2 multiplies by it, and
     * other types leave the price unchanged. Negative results become 0, and the text has two
     * decimals in the default locale. Example: 30 with type 1 value 5 gives 25.00, with type 2
     * value 0.8 gives 24.00, and type 1 value 40 gives 0.00.
     */
    public static String getDiscountPrice(float priceNum) {
        float orderPayPrice = priceNum; // 默认支付价格 = 商品价格
        Log.d("VipRightsDialogUtil", "getDiscountPrice: " + currentVipInfo + ", " + priceNum);
        if (currentVipInfo != null) {
            if (currentVipInfo.isUse == 0) {
                switch (currentVipInfo.getTicketType()) {
                    case 1:
                        orderPayPrice = priceNum - currentVipInfo.getTicketVal();
                        break;
                    case 2:
                        orderPayPrice = priceNum * currentVipInfo.getTicketVal();
                        break;
                }
            }
        }
        if (orderPayPrice < 0) orderPayPrice = 0;
        return String.format(Locale.getDefault(), "%.2f", orderPayPrice);
    }

    /**
     * @param adType  100：领取试用VIP提示
     *                101：无广告权益
     *                102：多开应用权益
     * @return 弹窗
     */
    public static Dialog showVipRightsDialog(Context context, final int adType, PluginManager.PluginCallback callback) {
        // Drops any coupon from an earlier dialog before the coupon branches below read it.
        currentVipInfo = null;
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setContentView(R.layout.dialog_show_vip_rights);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(R.style.dialogWindowAnim);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        final ImageView imgClose = dialog.findViewById(R.id.close_dialog);
        // With the close icon hidden, the dialog closes through the buttons, the back key or, for
        // type 100, the timer.
        imgClose.setVisibility(View.GONE);
        imgClose.setOnClickListener(view -> onCloseClick(dialog, view));

        LinearLayout llButton = dialog.findViewById(R.id.ll_button);// 按钮布局
        final TextView tvRight = dialog.findViewById(R.id.tv_vip_right_right);// 按钮
        final TextView tvLeft = dialog.findViewById(R.id.tv_vip_right_left);// 按钮
        final TextView tvSuperscript = dialog.findViewById(R.id.btn_superscript); // 按钮上角标
        tvSuperscript.setVisibility(View.GONE);// 默认不显示抛头标
        tvLeft.setVisibility(View.GONE); // 隐藏左侧按钮

        TextView tvTitle = dialog.findViewById(R.id.vip_rights_title);
        TextView tvContent = dialog.findViewById(R.id.vip_rights_content);
        // freeVip is true when the user is not a VIP.
        boolean freeVip = !FSU.getInstance(context).isVip();
        boolean freeToShow = SpM.getBoolean(context, "alipay", "js2_show_free_trial", false);// 配置是否显示试用
        if (adType == 100) {
            tvContent.setText(Html.fromHtml(context.getString(R.string.congratulation_for_get_free).replace("试用VIP", "<font color='#FFCC32'>试用VIP</font>")));
            tvRight.setText(R.string.i_got_it);// 我知道了
            tvTitle.setText(R.string.vip_right_title);
        }
        if (adType == 101) {
            tvContent.setText(Html.fromHtml(context.getString(R.string.vip_rights_no_ad).replace("无广告", "<font color='#FFCC32'>无广告</font>")));
            tvRight.setText(freeVip ? R.string.flash_sales_open_now :R.string.open_right_now);// 立即开通
        }
        if (adType == 102) {
            tvContent.setText(Html.fromHtml(context.getString(R.string.vip_rights_for_multi).replace("无限多开", "<font color='#FFCC32'>无限多开</font>")));
            // Type 102 takes its button text from the cached discount result when it should show;
            // otherwise it uses the default text.
            boolean show = PangolinIntelligentHelper2.shouldShowDialog(context);
            AbTestResult discountBean = PangolinIntelligentHelper2.getCachedDiscountBean(context);
            if (show && discountBean != null) {
                tvRight.setText(discountBean.getButtonText());
            } else {
                tvRight.setText(R.string.open_right_now);
            }
        }

        // 有未使用的优惠券时显示倒计时角标
        if (currentVipInfo != null && currentVipInfo.isUse == 0) {
            // 显示倒计时
            long oneDayInMillis = 24 * 60 * 60 * 1000;
            long currentTimeInMillis = System.currentTimeMillis();
            // Milliseconds until the next local midnight, using the zone's raw offset, which
            // leaves out daylight saving. At 20:00 UTC with an offset of +8 hours, (20h + 8h) mod
            // 24h is 4h, leaving 20h.
            long timeRemaining = oneDayInMillis - (currentTimeInMillis + TimeZone.getDefault().getRawOffset()) % oneDayInMillis;
            tvSuperscript.setVisibility(View.VISIBLE);
            startCountdown(context, tvSuperscript, timeRemaining);
        }else if (adType == 101 || adType == 102) {
            // Without a coupon, the left trial button shows only when the user is already a VIP
            // and the trial switch is on; onLeftButtonClick acts under the same condition.
            tvLeft.setVisibility(freeVip || !freeToShow ? View.GONE : View.VISIBLE);
            tvLeft.setText(R.string.free_trial_vip);
        } else {
            tvSuperscript.setVisibility(View.GONE);
        }
        
        tvRight.setOnClickListener(view -> onOpenClick(dialog, adType, tvRight, context, callback, view));
        tvLeft.setOnClickListener(view -> onLeftButtonClick(dialog, tvLeft, freeToShow, freeVip, context, callback, view));

        try {
            // 取消 倒计时计时器
            dialog.setOnDismissListener(VipRightsDialogUtil::cancelCountdown);
            dialog.setOnKeyListener((dialog1, keyCode, event) -> onDialogKey(callback, adType, context, dialog1, keyCode, event));
            if (!dialog.isShowing()) {
                dialog.show();
                // The exposure event is sent only when this call actually showed the dialog.
                if (adType == 102) {
                    BiReport.builder().putKey("da_activity", "主界面")
                            .putKey("da_dialog", "主界面-多开应用会员权益付费弹窗")
                            .putKey("da_button_text", tvRight.getText().toString())
                            .apply("da_dialog_exposure");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adType == 102) {
            if (currentVipInfo != null && currentVipInfo.isUse == 0) {
                BiEventBuilder.getInstance()
                        .createEvent()
                        .setEventId(121000)
                        .setActionId(31)
                        .build()
                        .report(context);
            }else {
                BiEventBuilder.getInstance()
                        .createEvent()
                        .setEventId(121000)
                        .setActionId(8)
                        .build()
                        .report(context);
            }
        }

        if (adType == 100) {
            // The type 100 notice closes itself three seconds after it is created.
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    VipRightsDialogUtil.dismissDialog(dialog);
                }
            }.start();
        }
        return dialog;
    }


    public static void dismissDialog(Dialog dialog) {
        dismissSafely(dialog);
    }

    public static void onCloseClick(Dialog dialog, View view) {
        dismissDialog(dialog);
    }

    /**
     * Returns false so the back key still reaches the dialog's default handling. Before that, the
     * callback hears onCancel and the coupon is cleared.
     */
    public static boolean onDialogKey(PluginManager.PluginCallback callback, int adType, Context context, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("VipRightsDialogUtil", "onKey: KeyEvent.KEYCODE_BACK");
            if (callback != null) {
                callback.onCancel();
            }
            if (adType == 102 && currentVipInfo != null && currentVipInfo.isUse == 0) {
                BiEventBuilder.getInstance()
                        .createEvent()
                        .setEventId(121000)
                        .setActionId(32)
                        .build()
                        .report(context);
            }
            currentVipInfo = null;
        }
        return false;
    }

    /**
     * Dismisses first; for type 102 it then reports the click and opens PayActivity. Every type
     * reports onSuccess with the button's current text.
     */
    public static void onOpenClick(Dialog dialog, int adType, TextView tvRight, Context context, PluginManager.PluginCallback callback, View view) {
        dismissDialog(dialog);
        if (adType == 102) {
            BiReport.builder().putKey("da_activity", "主界面")
                    .putKey("da_view", "主界面-多开应用会员权益付费弹窗-立即开通按钮")
                    .putKey("da_button_text", tvRight.getText().toString())
                    .apply("da_click");
            context.startActivity(new Intent(context, PayActivity.class));
        }
        if (callback != null) {
            callback.onSuccess(tvRight.getText().toString());
        }
    }

    /**
     * The click is always reported, but the trial status is queried only under the condition that
     * made the button visible.
     */
    public static void onLeftButtonClick(Dialog dialog, final TextView tvLeft, boolean freeToShow, boolean freeVip, Context context, PluginManager.PluginCallback callback, View view) {
        dismissDialog(dialog);
        BiReport.builder().putKey("da_activity", "主界面")
                .putKey("da_view", "主界面-多开应用会员权益付费弹窗-左侧按钮")
                .putKey("da_button_text", tvLeft.getText().toString())
                .apply("da_click");
        if (freeToShow && !freeVip) {
            VipManager.getInstance().queryStatus(context, status -> onFreeTrialStatus(context, callback, tvLeft, status));
        }
    }

    /**
     * Stores the queried status first, and status 3 shows a network error toast. Otherwise, if
     * PU.hasFreePay is true, the success toast shows and the callback gets onFailure with the left
     * button's text; if not, the free_trial_toast_2 message is shown.
     */
    public static void onFreeTrialStatus(Context context, PluginManager.PluginCallback callback, TextView tvLeft, int status) {
        VipManager.getInstance().setStatus(status);
        Log.d("VipRightsDialogUtil", "status = " + status );
        if (status == 3) {
            ToastUtil.show(context, R.string.network_error);
        } else {
            boolean freePay = PU.hasFreePay(context, true);
            Log.d("VipRightsDialogUtil", "freePay = " + freePay );
            if (freePay) {
                ToastUtil.show(context, R.string.congratulation_for_get_free);
                if (callback != null) {
                    callback.onFailure(tvLeft.getText().toString());
                }
            } else {
                ToastUtil.show(context, R.string.free_trial_toast_2);
            }
        }
    }
}
