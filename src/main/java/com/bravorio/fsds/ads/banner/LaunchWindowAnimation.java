/*
 * Shows a singleton dialog while an app entry launches, built when an AppInfo or anchor view has
 * been set, and runs a repair progress bar inside it. Callers set state through the chained
 * setters and then call show, showDialog or showAnimationDialog; dismissDialog resets that state,
 * closes the dialog and clears the singleton so the next getInstance returns a new object. A
 * SystemDialogReceiver registered per Context closes the dialog on the home or recent-apps key
 * during a launch or for a non-float window. progressHandler, once started, advances the bar each
 * second; finishing the repair lifts the block repairReason places on dismissal.
 */
package com.bravorio.fsds.ads.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.model.PayConfig;
import com.galtenor.kxqp.model.PayTypeConfig;
import com.galtenor.kxqp.ui.DownProgress;
import com.bravorio.version.R;
import com.bravorio.version.AppInfo;
import com.bravorio.fsds.account.DensityUtil;
import com.bravorio.fsds.util.log.LogUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import login.LoginChecker;
import netrequest.NetRequestUtil;

public class LaunchWindowAnimation {

    /**
     * Cleared by dismissDialog, so getInstance creates a fresh object after each dismissal.
     */
    public static LaunchWindowAnimation instance;
    public AppInfo appInfo;
    public View anchorView;
    public int[] location;
    public boolean isAnimating;
    public boolean noRipple;
    /**
     * One receiver per Context, kept so unregisterReceiver can pass the same object it registered.
     */
    public HashMap<Context, SystemDialogReceiver> receivers = new HashMap<>();
    public String reasonKey = SYSTEM_REASON;
    public String homeKey = SYSTEM_HOME_KEY;
    public String recentAppsKey = SYSTEM_RECENT_APPS;
    public boolean isLaunchStatus;
    public boolean isStopped;
    /**
     * True makes a new dialog a non-focusable TYPE_TOAST window; a BadTokenException switches it
     * off, and dismissDialog sets it back to true.
     */
    public boolean isFloatWindow = true;
    /**
     * Lets dismissDialog proceed during a repair; set by onSystemDialogClosed and cleared by
     * dismissDialog.
     */
    public boolean isDismissPending = false;


    /**
     * Double-checked creation under the class lock.
     */
    public static LaunchWindowAnimation getInstance() {
        if (instance == null) {
            synchronized (LaunchWindowAnimation.class) {
                if (instance == null) {
                    instance = new LaunchWindowAnimation();
                }
            }
        }
        return instance;
    }

    /**
     * Null leaves the old value. Like the other chained setters it returns the static instance,
     * which is this object until dismissDialog clears it.
     */
    public LaunchWindowAnimation setAppInfo(AppInfo appInfo) {
        if (appInfo != null) {
            this.appInfo = appInfo;
        }
        return instance;
    }

    public LaunchWindowAnimation setAnchorView(View anchorView) {
        if (anchorView != null) {
            this.anchorView = anchorView;
        }
        return instance;
    }

    public LaunchWindowAnimation setAppInfoAndLocation(AppInfo appInfo, int[] location) {
        setAppInfo(appInfo);
        if (location != null) {
            this.location = location;
        }
        return instance;
    }

    public void setStopped(boolean stopped) {
        isStopped = stopped;
    }

    public LaunchWindowAnimation setFloatWindow(boolean floatWindow) {
        isFloatWindow = floatWindow;
        return instance;
    }

    public LaunchWindowAnimation setLaunchStatus(boolean launchStatus) {
        isLaunchStatus = launchStatus;
        return instance;
    }


    public LaunchWindowAnimation setHandled(boolean handled) {
        this.handled = handled;
        return instance;
    }

    public class SystemDialogReceiver extends BroadcastReceiver {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the home and recent-apps reasons in the close-system-dialogs broadcast lead to
            // onSystemDialogClosed.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);

                Log.d(TAG, "isLaunchStatus = " + isLaunchStatus + ", isFloatWindow = " + isFloatWindow);
                if (TextUtils.equals(reason, homeKey) || TextUtils.equals(reason, recentAppsKey)) {
                    onSystemDialogClosed();
                }
            }
        }
    }

    public Dialog dialog = null;

    public Dialog showDialog(Context context) {
        return showAnimationDialog(context, true);
    }

    public void onSystemDialogClosed() {
        // 监听 Home 键或最近任务键
        // 只有处于启动状态或非悬浮窗时才关闭对话框
        if (isLaunchStatus || !isFloatWindow) {
            // Set before dismissDialog so a running repair does not block this dismissal.
            isDismissPending = true;
            Log.d("LaunchWindowAnimation" , "onReceive: LaunchWindowAnimation disMissDialog: ");
            dismissDialog();
        }
    }

    /**
     * Calls AppOpsManager.checkOp through reflection with op 24, the calling uid and this package;
     * true only for MODE_ALLOWED, and any failure in lookup, call or parsing returns false.
     */
    public boolean isAppOpsAllowed(Context mContext) {
        boolean flag = false;
        int result;
        try {
            AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            Class<AppOpsManager> appOpsManagerClass = AppOpsManager.class;
            Method checkOp = appOpsManagerClass.getDeclaredMethod("checkOp", new Class[]{int.class, int.class, String.class});
            result = Integer.parseInt(checkOp.invoke(appOpsManager, new Object[] {24, Binder.getCallingUid(), mContext.getPackageName()}).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        if (result == AppOpsManager.MODE_ALLOWED) {
            flag = true;
        }
        Log.d(TAG , "flag = " + flag);
        return flag;
    }

    private static final String TAG = "LaunchWindowAnimation";
    private static final String SYSTEM_REASON = "reason";
    private static final String SYSTEM_HOME_KEY = "homekey";
    private static final String SYSTEM_RECENT_APPS = "recentapps";

    /**
     * As the dialog's key listener, returning true swallows the back key so it cannot close the
     * dialog; other keys pass through.
     */
    public static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return false;
    }

    /**
     * Non-empty while a repair runs; dismissDialog then refuses unless a dismissal is pending.
     */
    public String repairReason;
    /**
     * -1 means no repair is running.
     */
    public int repairState = -1;
    public DownProgress progressView;
    public View splashTopView;
    public View howHandleView;
    public int progress;
    public TextView repairView;
    public TextView contentDetailView;
    public boolean handled;

    /**
     * Acts only when the given reason equals the running non-empty one: clears the repair state
     * and, if the bar is visible, stops the timer and shows the given value out of 100, resetting
     * the counter. Any other reason is ignored.
     */
    public void onRepairProgress(int progress, String repairReason) {
        if (!TextUtils.isEmpty(this.repairReason) && TextUtils.equals(this.repairReason, repairReason)) {
            setRepairReason(null);
            setRepairState(-1);
            setStopped(false);
            if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                // Pending ticks are removed first so a later tick cannot overwrite the final
                // value.
                progressHandler.removeMessages(1000);
                progressView.updateProgress( 100, progress);
                this.progress = 0;
            }
        }
    }

    public void setRepairReason(String reason) {
        this.repairReason = reason;
    }

    public void setRepairState(int repairState) {
        this.repairState = repairState;
    }

    @SuppressLint({"NewApi", "HandlerLeak"})
    public Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.debug(TAG, "handleMessage: msg.what = " + msg.what);
            if (msg.what == 1000) {
                //主线程更新ui
                progress = progress + progressStep;
                if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                    // Truncated percentage: progress 5400 gives 5400 / 180000 * 100 = 3.
                    double pregress = progress * 1.0 / totalDuration * 100;
                    LogUtil.debug(TAG, "handleMessage: pregress = " + pregress);
                    int intProgress = (int) pregress;

                    // At 100 the repair ends, so dismissDialog is no longer blocked.
                    if (intProgress == 100) {
                        setRepairReason(null);
                        setRepairState(-1);
                        setStopped(false);
                    }
                    progressView.updateProgress(100, intProgress);
                }

                //移除指定的避免重复
                progressHandler.removeMessages(1000);
                //每秒重新发送一次消息
                if (progress < totalDuration) {
                    // Progress keeps growing while the bar is hidden, and ticks stop once it
                    // reaches totalDuration.
                    Message obtain = progressHandler.obtainMessage(1000);
                    progressHandler.sendMessageDelayed(obtain, 1000);
                }
            }

        }
    };
    public LinearLayout vipGuideLayout;
    public int retryCount = 0;
    /**
     * 180000 in the units progress counts; at 1800 per step that is 100 steps.
     */
    public int totalDuration = 180 * 1000;
    public final int progressStep = 1800; //进度增长基数

    public boolean showVipGuide = false;

    /**
     * Returns the dialog shown, the one already on screen, or null. With a dialog showing,
     * showDialogAgain true dismisses it and builds a new one, while false only updates the VIP
     * guide's visibility and returns it. Nothing is built when neither an anchor view nor an
     * AppInfo is set.
     */
    public Dialog showAnimationDialog(Context context, boolean showDialogAgain) {
        Log.d(TAG, "startAppAnimationDialog");
        if (context == null) {
            return null;
        }

        if (dialog != null) {
            if (dialog.isShowing()) {
                if (showDialogAgain) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Log.e(TAG, "startAppAnimationDialog dialog dismiss", e);
                    }
                } else {
                    Log.d(TAG, "startAppAnimationDialog: mShowVipGuide:" + showVipGuide);
                    if (vipGuideLayout != null) {
                        vipGuideLayout.setVisibility(showVipGuide ? View.VISIBLE : View.GONE);
                    }
                    return dialog;
                }

            }
            // Any remaining dialog is dropped here, so the code below always builds a new one.
            dialog = null;
        }

        if (anchorView == null && appInfo == null) {
            return dialog;
        }
        try {
            int x;
            if (anchorView != null) {
                int[] locate = new int[2];
                anchorView.getLocationOnScreen(locate);
            } else if (location != null) {
                x = location[0];
                int y = location[1];
            } else {
                x = Integer.valueOf(DensityUtil.getScreenSize(context).split(",")[1]);
            }

            String pkg = context.getPackageName();

            ViewGroup layout;
            if (dialog == null) {
                dialog = new Dialog(context, R.style.ad_dialog_theme);

                LayoutInflater inflater = LayoutInflater.from(context);
                layout = (ViewGroup) inflater.inflate(R.layout.start_animation_for_dialog, null, false);
                layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                dialog.setContentView(layout);
                TextView tvForUnblock = layout.findViewById(R.id.tv_for_unblock1);

                PayConfig bean = NetRequestUtil.INSTANCE.getLocalAppDefendBean(context);

                // appInfo can still be null here when only anchorView was set; the key is then
                // null.
                String key = appInfo != null ? appInfo.getPackageName() : null;
                boolean keyContains = TextUtils.equals(key, "com.tencent.mm");
                int show = 0;
                if (bean != null) {
                    PayTypeConfig payTypeConfig = bean.getPayTypeConfig();
                    if (payTypeConfig != null) {

                        List<String> packages = payTypeConfig.getPackages();
                        keyContains = packages != null && packages.contains(key);

                        show = payTypeConfig.getStatus() == 1 && payTypeConfig.getEnabled() == 1 ? 1 : 0;
                    }
                }
                // The unblock text shows only when a local pay config has status 1 and enabled 1,
                // lists the launched package, and the user is logged in; a missing config or type
                // config hides it.
                if (show != 0 && keyContains && LoginChecker.isLoggedIn(context)) {
                    tvForUnblock.setVisibility(View.VISIBLE);
                } else {
                    tvForUnblock.setVisibility(View.GONE);
                }

                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams attr = window.getAttributes();
                Log.d(TAG, "startAppAnimationDialog: " + isFloatWindow);
                // A float window is typed TYPE_TOAST and marked not focusable, so key input stays
                // with the window beneath it.
                if (isFloatWindow) {
                    window.setType(WindowManager.LayoutParams.TYPE_TOAST);
                    attr.flags = attr.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }
                window.setAttributes(attr);
                dialog.setOnKeyListener(LaunchWindowAnimation::isBackKey);
            } else {
                layout = null;
            }

            if (dialog != null && !dialog.isShowing() && layout != null) {
                ImageView iconView = layout.findViewById(R.id.iconView);


                ImageView iconViewBottom = layout.findViewById(R.id.iconView_bottom);

                initHowHandleView(context, layout);
                // Below Android M the top icon is made visible as well.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (iconView != null) {
                        iconView.setVisibility(View.VISIBLE);
                    }
                }

                // The rotation starts only once the dialog is really on screen.
                dialog.setOnShowListener((innerDialog) -> startRotateAnimation(iconViewBottom, innerDialog));


                // Showing needs a live Activity, the same test as canShow; otherwise the dialog is
                // dropped and null returned.
                if (dialog != null && !dialog.isShowing() && context instanceof Activity
                        && !((Activity) context).isFinishing()) {
                    dialog.show();
                } else {
                    dialog = null;
                }


            }

            return dialog;
        } catch (Exception e) {
            Log.e(TAG, "startAppAnimationDialog: has exception = " + e.getMessage());
            e.printStackTrace();
            // 悬浮窗无法显示时改为普通窗口重试一次
            if (isFloatWindow && e instanceof WindowManager.BadTokenException) {
                setFloatWindow(false);
                if (retryCount == 0) {
                    retryCount = 1;
                    showDialog(context);
                }
            }
            retryCount = 0;
            return dialog;
        }
    }

    /**
     * Binds the dialog's text and progress views to the fields that the timer and onRepairProgress
     * update and hides the top splash view. A running repair keeps its progress count, so a
     * rebuilt dialog continues from where it was.
     */
    public final void initHowHandleView(Context context, ViewGroup layout) {
        Log.d(TAG, "showHowHandleView initHowHandleView");
        splashTopView = layout.findViewById(R.id.splashTopView);
        splashTopView.setVisibility(View.GONE);


        contentDetailView = layout.findViewById(R.id.tv_content_detail);

        howHandleView = layout.findViewById(R.id.tv_how_handle);


        progressView = layout.findViewById(R.id.saleProgressView);

        progressView.setBgGreenDrawable(context);

        if (TextUtils.isEmpty(repairReason) || repairState == -1) {
            //没有修复任务时进度重置为0
            progress = 0;
        }

        repairView = layout.findViewById(R.id.tv_repair);


    }

    /**
     * 播放一个简单的旋转动画
     *
     * @param iconViews 执行动画的图标
     * @param innerDialog 已显示的对话框
     */

    public static void startRotateAnimation(ImageView iconViews, DialogInterface innerDialog) {
        Log.d(TAG, "dialog:" + innerDialog);
        // Turns the icon from 30 to 210 degrees around its center each second; repeat count -1 is
        // Animation.INFINITE and the default restart mode jumps back to 30 each cycle.
        Animation rotateAnimation = new RotateAnimation(30f, 210f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setDuration(1000);
        iconViews.startAnimation(rotateAnimation);
    }

    public boolean isStopped() {
        return isStopped;
    }

    public boolean isFloatWindow() {
        return isFloatWindow;
    }

    public boolean isLaunchStatus() {
        return isLaunchStatus;
    }

    /**
     * Reuses the Context's stored receiver, so a second call registers the same object again
     * instead of a new one; failures are only logged.
     */
    public void registerReceiver(Context context) {
        Log.d(TAG, "registerReceive: " + context);
        if (context != null) {
            try {
                SystemDialogReceiver receiver = receivers.get(context);
                if (receiver == null) {
                    receiver = new SystemDialogReceiver();
                    receivers.put(context, receiver);
                }
                Log.d(TAG, "registerReceive: ");
                context.registerReceiver(receiver,
                        new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless the Context has a stored receiver; then it unregisters it and forgets
     * it.
     */
    public void unregisterReceiver(Context context) {
        SystemDialogReceiver receiver = receivers.get(context);
        Log.d(TAG, "unRegisterReceive: " + context + ", " + receiver);
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            receivers.remove(context);
        }
    }


    /**
     * Refuses while a repair reason is set unless a dismissal is pending. Otherwise it resets the
     * launch flags, with isFloatWindow back to true, drops app info, anchor and location, closes
     * the dialog, stops the timer and clears the singleton, so callers must call getInstance again
     * for a new object.
     */
    public void dismissDialog() {
        Log.d(TAG, "lyl disMissDialog , noRipple=" + noRipple + ", " + repairReason);
        if (!TextUtils.isEmpty(repairReason) && !isDismissPending) {
            Log.d(TAG, "disMissDialog: repairing , can not dismiss");
            return;
        }

        if (isDismissPending) {
            isDismissPending = false;
        }
        showVipGuide = false;
        isLaunchStatus = false;
        handled = false;
        isFloatWindow = true;

        if (anchorView != null) {
            anchorView = null;
        }
        if (appInfo != null) {
            appInfo = null;
        }
        if (location != null) {
            location = null;
        }

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        isAnimating = false;
        noRipple = false;
        progressHandler.removeMessages(1000);
        instance = null;
    }

    public String getRepairReason() {
        return repairReason;
    }

    public int getRepairState() {
        return repairState;
    }

    /** Whether the launch dialog is on screen. */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Whether no launch dialog is on screen. */
    public boolean isDismissed() {
        return !isShowing();
    }

    /** The launch dialog can show only over a live Activity (see showAnimationDialog). */
    public boolean canShow(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    public LaunchWindowAnimation setAnimate(boolean animate) {
        isAnimating = animate;
        return instance;
    }

    /** Marks a launch as running (true) or ended (false); same as setLaunchStatus. */
    public LaunchWindowAnimation setActive(boolean active) {
        return setLaunchStatus(active);
    }

    /** The clone that is being launched; its icon and package fill the dialog. */
    public LaunchWindowAnimation setEntry(AppInfo entry) {
        return setAppInfo(entry);
    }

    /** Whether the VIP guide (shown instead of an ad for paying users) may appear in the dialog. */
    public LaunchWindowAnimation setShowAd(boolean showAd) {
        this.showAd = showAd;
        return instance;
    }

    public LaunchWindowAnimation setEditMode(boolean editMode) {
        this.editMode = editMode;
        return instance;
    }

    /** Shows the launch dialog; again rebuilds one that is already showing. */
    public Dialog show(Context context, boolean again) {
        return showAnimationDialog(context, again);
    }

    /** Shows the launch dialog anchored at the tapped icon. */
    public Dialog show(View anchor) {
        // A null anchor returns null; a dialog already showing is kept and returned, not rebuilt.
        setAnchorView(anchor);
        return anchor == null ? null : showAnimationDialog(anchor.getContext(), false);
    }

    /**
     * Same as dismissDialog, so it too is refused during a repair.
     */
    public void dismiss() {
        dismissDialog();
    }

    public boolean showAd;
    public boolean editMode;
}
