/*
 * Decides which notice dialogs to show before a cloned app starts, and then continues the launch
 * through callbacks. startCheckWithWechatTips is the entry point. An app with index -1 is also
 * launched alone on a background thread. For WeChat, when BuildFlags is enabled, a cached tips
 * JSON is parsed and shown through checkWechatStart, with the cache refreshed in the background
 * once it is over two hours old. With no cache, the tips are fetched on a sub thread and shown on
 * the main thread. Every path then reaches startCheck, which shows the package's start notice or
 * calls onDone straight away. checkWechatStart shows a dialog only for tip type 1 when the user
 * has not yet seen it; otherwise it marks the tip as seen and runs the continuation.
 */
package com.bravorio.fsds.account;

import com.bravorio.version.AppInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.app.alone.AloneManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.WechatTipsBean;
import com.galtenor.kxqp.util.RewardAdUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;
import com.bravorio.version.HostActivity;
import com.bravorio.version.R;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.log.LogUtil;

import netrequest.NetRequestUtil;

import callback.ActionCallback;
import callback.CheckCallback;

import page.PageNameProvider;

public class SpecialAppDialogUtil {
    public static String TAG = "SpecialAppDialogUtil";

    @SuppressLint("SetTextI18n")
    public static void checkWechatStart(Context context, AppInfo appInfo, WechatTipsBean tipsBean, Runnable startRunnable) {
        Log.d(TAG, "checkWechatStart: tipsBean=" + tipsBean);
        // The seen flag is stored per user id in the "user_phone_info" preferences, so each cloned
        // user sees the WeChat tip on its own.
        String key = "wechat_tips_not_remind_" + appInfo.getUserId();
        Boolean notRemind = SpM.getBoolean(context, "user_phone_info", key, false);

        if (tipsBean != null && !notRemind) {
            String title = context.getString(R.string.notice_wechat_login_title);
            String content = context.getResources().getString(R.string.hint_wechat_login_notice);

            // Server-supplied title and content replace the resource defaults only when non-empty.
            // In the content, '#' becomes a line break, so "a#b" shows as two lines.
            if (!TextUtils.isEmpty(tipsBean.getTitle())) {
                title = tipsBean.getTitle();
            }
            if (!TextUtils.isEmpty(tipsBean.getContent())) {
                content = tipsBean.getContent();
                if (content != null) {
                    content = content.replaceAll("#", "\n");
                }
            }

            // Any type other than 1 skips the dialog, marks the tip as seen and continues the
            // launch at once.
            if (tipsBean.getType() != 1) {
                if (startRunnable != null) {
                    key = "wechat_tips_not_remind_" + appInfo.getUserId();
                    SpM.putBoolean(context, "user_phone_info", key, true);
                    startRunnable.run();
                }
                return;
            }

            // The page name is used only to label the analytics events below; contexts without a
            // PageNameProvider report the main-screen label.
            String pageName = (context instanceof PageNameProvider) ? ((PageNameProvider) context).getPageName() : "主界面";

            TextView tv = new TextView(context);
            tv.setTextColor(context.getResources().getColor(R.color.color_333333));
            tv.setTextSize(16);
            tv.setText(content);
            tv.setLineSpacing(15, 1.0f);

            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.topMargin = DisplayUtil.dp2px(context, 10);
            lp.leftMargin = DisplayUtil.dp2px(context, 10);
            lp.rightMargin = DisplayUtil.dp2px(context, 10);
            tv.setLayoutParams(lp);

            String sRight = context.getString(R.string.mutli_wechat_continue_launch);
            // A one-element array lets the anonymous callback set a flag that the dismiss listener
            // can read later, because captured locals must be effectively final.
            boolean[] onRightClick = {false};

            DialogUtil.DialogBuilder builder =
                    new DialogUtil.DialogBuilder().setTitle(title)
                            .setContentView(tv)
                            .setCancelable(false)
                            .setCallback(new DialogUtil.DialogCallback() {
                                @Override
                                public void onLeftClick(Dialog dialog) {

                                }

                                @Override
                                public void onRightClick(Dialog dialog) {
                                    onRightClick[0] = true;
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    BiReport.builder()
                                            .putKey("da_activity", pageName)
                                            .putKey("da_dialog", pageName + "-分身注意事项弹窗")
                                            .putKey("da_uid", appInfo.getUserId())
                                            .putKey("da_view", pageName + "-分身注意事项弹窗-" + sRight)
                                            .apply("da_click");
                                    if (startRunnable != null) {
                                        startRunnable.run();
                                    }
                                }
                            })
                            .setShowCheckBox(true)
                            .setRightButtonText(sRight)
                            .setRightButtonBackground(R.drawable.user_button_bg_selector);

            // The confirm button and checkbox are looked up by id in the built dialog, so the
            // builder's layout must contain tv_right and cb_noToast.
            Dialog dialog = builder.show(context);
            TextView confirmTv = dialog.findViewById(R.id.tv_right);
            CheckBox cbNoToast = dialog.findViewById(R.id.cb_noToast);

            cbNoToast.setTextSize(14);
            confirmTv.setEnabled(false);

            // A five-second countdown keeps confirm disabled. The label rounds up, so at 4999 ms
            // left it shows 4999/1000+1 = 5s, and at 999 ms it shows 1s. onFinish re-enables the
            // button and restores the plain text.
            CountDownTimer countDownTimer = new CountDownTimer(5000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    confirmTv.setText(sRight + " " + (millisUntilFinished / 1000 + 1) + "s");

                }

                @Override
                public void onFinish() {
                    confirmTv.setEnabled(true);
                    confirmTv.setText(sRight);
                }
            };

            countDownTimer.start();

            dialog.setCanceledOnTouchOutside(false);
            // Dismissal cancels the timer so it stops updating the button. If the user did not
            // press confirm and the context is a HostActivity, that activity is finished, which
            // abandons the launch.
            dialog.setOnDismissListener(dialog1 -> {
                countDownTimer.cancel();
                if (!onRightClick[0]) {
                    if (context instanceof HostActivity) {
                        ((Activity) context).finish();
                    }
                }
            });

            // The back key is only recorded; returning false leaves the event to the dialog's
            // default handling.
            dialog.setOnKeyListener((dialog12, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    BiReport.builder()
                            .putKey("da_activity", pageName)
                            .putKey("da_dialog", pageName + "-分身注意事项弹窗")
                            .putKey("da_uid", appInfo.getUserId())
                            .putKey("da_view", pageName + "-分身注意事项弹窗-Back")
                            .apply("da_click");
                }
                return false;
            });

            // The tip is marked as seen as soon as the dialog is set up, so it is shown once per
            // user id whatever the user then does.
            SpM.putBoolean(context, "user_phone_info", key, true);
            RewardAdUtil.showDialog(dialog);

            BiReport.builder()
                    .putKey("da_activity", pageName)
                    .putKey("da_uid", appInfo.getUserId())
                    .putKey("da_dialog", pageName + "-分身注意事项弹窗")
                    .apply("da_dialog_exposure");

        } else {
            // A missing or unparsable tip, or one already seen, lets the launch continue directly.
            // The seen flag is set again here.
            if (startRunnable != null) {
                key = "wechat_tips_not_remind_" + appInfo.getUserId();
                SpM.putBoolean(context, "user_phone_info", key, true);
                startRunnable.run();
            }
        }
    }

    public static void startCheck(Context context, AppInfo appInfo, @NonNull CheckCallback checkCallback) {
        // Same as the four-argument check with the WeChat tips step added, but with a no-op action
        // callback.
        startCheckWithWechatTips(context, appInfo, checkCallback, () -> doNothing());
    }

    private static void doNothing() {

    }

    private static void launchAlone(Context context, AppInfo appInfo) {
        AloneManager.instance.launch(context, appInfo, 0);
    }

    private static void refreshWechatStart(Context context) {
        NetRequestUtil.instance.pullWechatTipsConfig(context);
    }

    private static void startCheckOnTipDone(Context context, AppInfo appInfo, CheckCallback checkCallback, ActionCallback startRunnable) {
        startCheck(context, appInfo, checkCallback, startRunnable);
    }


    private static void startCheckOnDone(Context context, AppInfo appInfo, CheckCallback checkCallback, ActionCallback startRunnable) {
        startCheck(context, appInfo, checkCallback, startRunnable);
    }

    private static void checkWechatTipThenStart(Context context, AppInfo appInfo, WechatTipsBean tipsBean, CheckCallback checkCallback, ActionCallback startRunnable) {
        // After the WeChat tip is handled, the flow moves on to the per-package start notice.
        checkWechatStart(context, appInfo, tipsBean, () -> startCheckOnDone(context, appInfo, checkCallback, startRunnable));
    }

    private static void fetchTipsAndCheck(Context context, AppInfo appInfo, CheckCallback checkCallback, ActionCallback startRunnable) {
        // Network fetch on the calling thread, which is why this runs from a sub thread. Building
        // the dialog is then posted to the main thread, since views must be created there.
        WechatTipsBean tipsBean = NetRequestUtil.instance.pullWechatTipsConfig(context);
        ThreadUtil.runOnMainThread(() -> checkWechatTipThenStart(context, appInfo, tipsBean, checkCallback, startRunnable));
    }

    public static void startCheckWithWechatTips(Context context, AppInfo appInfo, @NonNull CheckCallback checkCallback, @NonNull ActionCallback startRunnable) {

        // The alone launch runs in the background and does not return early, so the notice checks
        // below still run for index -1 apps.
        if (appInfo.getIndex() == -1) {
            ThreadUtil.runOnSubThread(() -> SpecialAppDialogUtil.launchAlone(context, appInfo));
        }

        if (BuildFlags.isEnabled() && TextUtils.equals("com.tencent.mm", appInfo.getPackageName())) {
            String tipBeanStr = SpM.getString(context, "user_phone_info",
                    "wechat_start_tips", "");

            if (!TextUtils.isEmpty(tipBeanStr)) {
                WechatTipsBean tipsBean = null;
                try {
                    // A parse failure leaves tipsBean null, which checkWechatStart treats as no
                    // tip, so the launch continues without a dialog.
                    tipsBean = new Gson().fromJson(tipBeanStr, WechatTipsBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                checkWechatStart(context, appInfo, tipsBean, () -> startCheckOnTipDone(context, appInfo, checkCallback, startRunnable));

                long tipsTime = SpM.getLong(context, "user_phone_info",
                        "wechat_tips_time", 0L);
                // 2 * 60 * 60 * 1000 = 7,200,000 ms, which is two hours. With no stored time the
                // default 0 always triggers a refresh. The refreshed config serves later launches;
                // this one already used the cached tip.
                if (System.currentTimeMillis() - tipsTime > 2 * 60 * 60 * 1000) {
                    ThreadUtil.runOnSubThread(() -> refreshWechatStart(context));
                }
            } else {
                ThreadUtil.runOnSubThread(() -> {
                    fetchTipsAndCheck(context, appInfo, checkCallback, startRunnable);
                });
            }


        } else {
            startCheck(context, appInfo, checkCallback, startRunnable);
        }
    }

    public static void startCheck(Context context, AppInfo appInfo, @NonNull CheckCallback checkCallback,
                                  @NonNull ActionCallback actionCallback) {

        // A null notice means this package has nothing to show, so onDone is called straight away.
        StartAppConfigBean.StartAppItem.StartAppNotice tipBean = StartOrAddAppCheckUtil.getNoticeToShow(context, appInfo.getPackageName());
        LogUtil.d(TAG, "startCheck: tipBean = " + tipBean);
        if (tipBean != null) {
            Dialog dialog = StartOrAddAppCheckUtil.showSpecialAppDialog(tipBean, context,
                    checkCallback::onDone, actionCallback::onAction, null,
                    appInfo.getPackageName()).show(context);
            // When the builder produces no dialog, onDone is called so the launch flow does not
            // stall.
            if (dialog != null) {
                dialog.show();
            } else {
                checkCallback.onDone();
            }
        } else {
            checkCallback.onDone();
        }
    }
}
