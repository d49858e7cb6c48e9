package com.bravorio.fsds.app.platforms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.app.content.avds.RewardAvd;
import com.galtenor.kxqp.util.ConcatStringPool;
import com.bravorio.version.AppInfo;
import com.bravorio.version.GameUtil;
import com.bravorio.fsds.account.AppItem;
import com.bravorio.fsds.ads.banner.GuideOverlayManager;
import com.bravorio.fsds.ads.banner.LaunchWindowAnimation;
import com.bravorio.fsds.util.log.LogUtil;

import app.config.GlobalConfig;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.AppInstaller;
import com.bravorio.version.AppLauncher;
import com.bravorio.version.ConfigFormatter;
import com.bravorio.version.R;
import com.bravorio.fsds.account.AbiManager;
import com.bravorio.fsds.account.BuiltinAppResources;
import com.bravorio.fsds.account.LaunchChecker;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.ads.PluginAction;
import com.bravorio.fsds.permission.util.IHU;
import com.bravorio.fsds.wra.PMW;

import java.io.File;

import reward.RewardInfo;

import app.splash.SplashManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 应用启动管理器
 * <p>
 * 负责处理应用的启动流程，包括：
 * <ul>
 *   <li>安装状态检测与处理（下载 / 安装）</li>
 *   <li>激励广告展示</li>
 * </ul>
 *
 */
public class ASM {

    // 日志
    public static final Log LOG = LogFactory.getLog(ASM.class);

    // Handler 消息类型
    /**
     * 销毁启动动画弹框
     */
    private static final int MSG_DESTROY_APP_LAUNCH_ANIMATION = 2;

    /**
     * Message sent to the main handler to run the delayed start of the target app; msg.obj must
     * carry the AppItem to launch.
     */
    private static final int MSG_DELAY_START = 7;

    public final Context context;
    /**
     * These flags are public and mutable with no synchronization here; read and write them from
     * the main thread to keep a consistent view.
     */
    public boolean dataInstalled;
    public boolean downloading;
    public boolean launchPending;
    public boolean adShown;
    public boolean rewardPending;

    /**
     * All messages run on the main looper, so the dialog and overlay calls below always happen on
     * the UI thread whatever thread posted the message.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Dismisses the launch animation dialog and releases the guide overlay together,
                // so neither stays on screen without the other.
                case MSG_DESTROY_APP_LAUNCH_ANIMATION:
                    LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
                    GuideOverlayManager.getInstance().release();
                    break;
                case MSG_DELAY_START:
                    LogUtil.debug("AppStartupManager", "handleMessage: MSG_DELAY_START");
                    try {
                        // The delete happens before the launch and any failure is only logged, so
                        // a missing or locked file never stops the start that follows.
                        File file = new File(ASM.B(ASM.this).getApplicationInfo().dataDir + "/" + ConcatStringPool.getInstance().buildSixthKey());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A message without an AppItem still deletes the file but launches nothing.
                    AppItem info = (AppItem) msg.obj;
                    if (info != null) {
                        // The GP flag is worked out from the package name at handling time and
                        // passed to F0 along with the item.
                        boolean isGp = GameUtil.isGpApp(info.getPackageName());
                        ASM.this.F0(info, isGp);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The context is kept for the manager's lifetime, so its owner decides how long it stays
     * reachable.
     */
    public ASM(Context context) {
        this.context = context;
    }

    public static native void A(Dialog dialog, boolean[] checked, String packageName, Context context, ASM manager, View view);

    /** The context the manager was made with. */
    public static Context B(ASM manager) {
        return manager.context;
    }

    public static native void B0(Context context, AppItem info, ASM manager);

    /** The manager's main-thread handler. */
    public static Handler C(ASM manager) {
        return manager.mainHandler;
    }

    /**
     * Goes on with a launch after the reward ad (afterAd) or without one: the ad state is cleared,
     * the splash callback is told, and the app is installed into its space if needed and started.
     */
    public static void D(ASM manager, Context context, AppItem info, SplashManager.SplashCallback callback, boolean afterAd) {
        if (afterAd && manager.adShown) {
            // The ad reports its end twice (dismiss and action 1002): the launch runs once.
            return;
        }
        manager.rewardPending = false;
        manager.adShown = afterAd;
        if (callback != null) {
            callback.onComplete();
        }
        manager.installAndStart(context, info);
    }

    public static native void G0(Context context, AppItem info, boolean flag);

    public static native boolean N(Context context, AppItem info);

    /**
     * A cloud clone: a built-in entry whose apk the app does not have but downloads (the account
     * unblock tool).
     */
    public static boolean isCloudApp(String packageName) {
        if (packageName == null) {
            return false;
        }
        for (AppItem item : BuiltinAppResources.apps) {
            if (packageName.equals(item.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private native void U(AppItem info);

    private native void V(AppItem info);

    private native void W(AppItem info, boolean flag, boolean force);

    private native void X(String packageName);

    private native void Y(Context context, AppItem info, SplashManager.SplashCallback callback);

    public static native void Z(Context context, AppItem info);

    public static native void a(ASM manager, AppItem info);

    private native void a0(Context context, AppItem info, SplashManager.SplashCallback callback, RewardInfo rewardInfo, RewardAvd rewardAd);

    public static native void b(String packageName, AppInfo appInfo, Context context, Runnable onDone);

    public static native void b0(Context context);

    public static native void c(Context context, ASM manager);

    private native void c0(Context context, AppItem info);

    public static native void d(Context context);

    private native void d0(Context context, AppItem info);

    public static native void e(ASM manager, AppItem info);

    private native void e0(Context context, AppItem info);

    public static native void f(Context context, AppItem info);

    private native void f0(AppItem info);

    public static native void g(ASM manager, AppItem info);

    public static native void g0(String packageName);

    public static native void h(ASM manager, Context context, AppItem info);

    private native void h0(AppItem info);

    public static native void i(ASM manager, AppItem info);

    public static native void i0(String packageName, AppInfo appInfo, Context context, Runnable onDone);

    public static native void j(ASM manager, Context context, AppItem info, SplashManager.SplashCallback callback, RewardInfo rewardInfo, RewardAvd rewardAd);

    private native void j0(Context context, AppItem info);

    public static native void k(ASM manager, Context context, AppItem info);

    private native void k0(Context context, AppItem info);

    public static native void l(ASM manager, AppItem info);

    public static native void l0(Dialog dialog, String packageName, View view);

    public static native void m(boolean[] checked, Context context, DialogInterface dialog);

    public static native void m0(Context context);

    public static native void n(ASM manager, Context context, AppItem info);

    public static native void n0(Context context, ASM manager);

    public static native void o(Dialog dialog, String packageName, View view);

    public static native void o0(Context context, String packageName, ASM manager);

    public static native void p(ASM manager);

    public static native void p0(Dialog dialog, boolean[] checked, String packageName, Context context, ASM manager, View view);

    public static native void q(ASM manager, Context context, AppItem info);

    public static native void q0(boolean[] checked, Context context, DialogInterface dialog);

    public static native void r(ASM manager, AppItem info, boolean flag, boolean force);

    private native void r0(AppItem info);

    public static native void s(ASM manager, String packageName);

    private native void s0(AppItem info);

    public static native void t(ASM manager, AppItem info);

    private native void t0();

    public static native void u(String packageName);

    private native void u0(AppItem info);

    public static native void v(ASM manager, Context context, AppItem info, SplashManager.SplashCallback callback);

    public static native void w(Context context, String packageName, ASM manager);

    public static native void x(ASM manager, AppItem info);

    public static native void y(ASM manager, Context context, AppItem info);

    public static native void y0(Context context, AppItem info);

    public static native void z(Context context);

    public native void A0(boolean flag);

    public final native void C0(Context context, AppItem info);

    /** Goes on with a launch once the app has been added to its space. */
    public void D0(AppItem info) {
        G(info, PMW.getInstance(context).isInstalled(info.getUid(), info.getPackageName()));
        if (dataInstalled) {
            F0(info, GameUtil.isGpApp(info.getPackageName()));
        } else {
            launchPending = false;
            mainHandler.sendEmptyMessage(MSG_DESTROY_APP_LAUNCH_ANIMATION);
        }
    }

    public final native void E(Context context, AppItem info, SplashManager.SplashCallback callback, boolean flag);

    public final native void E0(AppItem info);

    public final native void F(AppItem info);

    /**
     * Starts the clone through the engine after the ABI check. isGp (an app that needs Google
     * services) only shows in the log: the engine stand-in starts every app the same way.
     */
    public void F0(AppItem info, boolean isGp) {
        LogUtil.debug("AppStartupManager", "startApp: " + info.getPackageName() + ", uid = " + info.getUid() + ", gp = " + isGp);
        AbiManager.checkAndLaunch(context, info, () -> {
            boolean started = AppLauncher.getInstance().startApp(context, info.getPackageName(), info.getApkPath(), info.getUid(), info.launchFlag);
            launchPending = false;
            if (!started) {
                LOG.warn("startApp failed: " + info.getPackageName());
            }
            // The launch window goes away once the clone is on its way (or could not start).
            mainHandler.sendEmptyMessageDelayed(MSG_DESTROY_APP_LAUNCH_ANIMATION, started ? 1500L : 0L);
        });
        mainHandler.postDelayed(() -> launchPending = false, 1500L);
    }

    /** Records whether the item's app is in its space now; an installed app is no longer new. */
    public void G(AppItem info, boolean installed) {
        dataInstalled = installed;
        info.setInstallState(installed ? 1 : 0);
        if (installed) {
            info.setNewlyAdded(false);
        }
    }

    public native void H(AppItem info, boolean flag, boolean force);

    public native void I(Context context, AppItem info, SplashManager.SplashCallback callback);

    public native void J(Context context, AppItem info, SplashManager.SplashCallback callback, boolean flag);

    public native boolean K(Context context);

    public final native void L(Context context, AppItem info);

    public final native void M(Context context, AppItem info);

    public final native void O(AppItem info, int value);

    public final native void P(AppItem info);

    public final native void Q(AppItem info, int value);

    public final native void R(AppItem info);

    public native void S(Context context, String packageName, AppInfo appInfo, Runnable onDone);

    public final native void v0(AppItem info, boolean flag);

    public native void w0(Context context, AppItem info);

    public native void x0(Context context, AppItem info, boolean flag);

    public native void z0(boolean flag);

    // ---- Entry points used by the home grid, the shortcut adapter and the producer bridge ----

    private static final String PREF_CLICKED = "app_clicked";

    /** Whether the grid is in edit mode; a tap then starts nothing. */
    public boolean editMode;

    public static boolean needsDownload(String packageName) {
        return isCloudApp(packageName);
    }

    /** The user tapped this clone: its "new" red point goes away for good. */
    public static void onAppClicked(Context context, AppInfo info) {
        if (info == null) {
            return;
        }
        if (info instanceof AppItem) {
            ((AppItem) info).setNewlyAdded(false);
        }
        info.isNew = false;
        context.getSharedPreferences(PREF_CLICKED, Context.MODE_PRIVATE).edit()
                .putBoolean(clickKey(info), true).apply();
    }

    public static void markAppClicked(Context context, AppInfo info) {
        onAppClicked(context, info);
    }

    /** A red point shows on a clone that was added and never opened. */
    public static boolean hasNotice(Context context, AppInfo info) {
        boolean added = info instanceof AppItem && ((AppItem) info).newlyAdded;
        if (info == null || !(added || info.isNew)) {
            return false;
        }
        return !context.getSharedPreferences(PREF_CLICKED, Context.MODE_PRIVATE).getBoolean(clickKey(info), false);
    }

    public static boolean hasRedPoint(Context context, AppInfo info) {
        return hasNotice(context, info);
    }

    private static String clickKey(AppInfo info) {
        return info.getPackageName() + "_" + info.getUid();
    }

    /** A package the user hid from the home grid (long-press menu, hide). */
    public static boolean isHiddenPackage(String packageName) {
        Context context = GlobalConfig.getAppContext();
        return context != null && packageName != null && ConfigFormatter.getHidden(context).contains(packageName);
    }

    /** The producer bridge may launch a package that has a clone in the first space. */
    public static boolean isSupported(String packageName) {
        Context context = GlobalConfig.getAppContext();
        return context != null && packageName != null && PMW.getInstance(context).isInstalled(0, packageName);
    }

    /** Launches the clone named by the producer's action in the first space. */
    public static void launch(Context context, PluginAction action, ASM manager) {
        AppItem item = new AppItem();
        item.packageName = action.getName();
        item.uid = 0;
        manager.mainHandler.post(() -> manager.startApp(context, item));
    }

    /** Nothing else is being started and no install is running. */
    public boolean checkReady(Context context) {
        return !launchPending && !AppInstaller.isAdding;
    }

    /** A cloud clone can be fetched only while no other download runs and the network is up. */
    public boolean checkCloudReady(Context context) {
        if (downloading) {
            ToastUtil.show(context, R.string.dialog_loading);
            return false;
        }
        return true;
    }

    public boolean canDownload(Context context) {
        return checkCloudReady(context);
    }

    /**
     * Fetches a cloud clone's apk (the user is asked for the needed permissions first), adds it to
     * the space, then starts it.
     */
    public static void startCloudApp(Context context, AppItem info, ASM manager) {
        manager.downloading = true;
        IHU.startBuiltinApp(context, info, () -> {
            manager.downloading = false;
            manager.startApp(context, info);
        }, () -> manager.downloading = false);
    }

    public static void downloadApp(Context context, AppItem info, ASM manager) {
        startCloudApp(context, info, manager);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** Clears the pending-launch mark, so the next tap starts again. */
    public void setLaunchFlag(boolean pending) {
        launchPending = pending;
    }

    /** The content check of a clone finished: an app that failed it is not started. */
    public void updateLaunchState(AppItem info, boolean passed) {
        if (!passed) {
            launchPending = false;
            mainHandler.sendEmptyMessage(MSG_DESTROY_APP_LAUNCH_ANIMATION);
        }
    }

    /** Runs onReady once nothing else is being added (see LaunchChecker). */
    public void checkBeforeStart(Context context, AppItem info, Runnable onReady) {
        LaunchChecker.check(new LoadingInstallCallback(this, context, info, onReady));
    }

    public void prepareAloneApp(Context context, AppItem info, Runnable onReady) {
        checkBeforeStart(context, info, onReady);
    }

    /**
     * Starts a standalone (mirror) clone through the mirror screen in launch mode. replace is
     * logged only: launch mode never makes the mirror again.
     */
    public static void startAloneApp(Context context, AppItem info, boolean replace) {
        LogUtil.debug("AppStartupManager", "startAloneApp: " + info.getPackageName() + ", " + info.getUid() + ", " + replace);
        MirrorProducerActivity.Companion.startActivityForLaunchApp(context, info.getPackageName(), info.getUid());
    }

    public static void launchAloneApp(Context context, AppItem info, boolean replace) {
        startAloneApp(context, info, replace);
    }

    /**
     * A tap on a clone: unless the grid is in edit mode or a launch is already running, the clone is
     * added to its space if needed and started.
     */
    public void startApp(Context context, AppItem info) {
        if (info == null || editMode) {
            return;
        }
        if (launchPending) {
            LogUtil.debug("AppStartupManager", "startApp: a launch is running, " + info.getPackageName());
            return;
        }
        if (com.bravorio.fsds.account.AppLockManager.getInstance().isLocked(context, info)) {
            // a locked clone asks for the PIN first; the PIN screen starts it after the right one
            android.content.Intent lock = new android.content.Intent(context, com.bravorio.fsds.account.LockAppActivity2.class);
            lock.putExtra("path", android.text.TextUtils.isEmpty(info.getApkPath()) ? info.savePath : info.getApkPath());
            lock.putExtra("packageName", info.getPackageName());
            lock.putExtra("uid", info.getUid());
            lock.putExtra("iconPath", info.getIconPath());
            context.startActivity(lock);
            return;
        }
        launchPending = true;
        adShown = false;
        if (isCloudApp(info.getPackageName()) && !PMW.getInstance(context).isInstalled(info.getUid(), info.getPackageName())
                && !isDeviceApp(context, info.getPackageName())) {
            launchPending = false;
            if (checkCloudReady(context)) {
                startCloudApp(context, info, this);
            }
            return;
        }
        D(this, context, info, null, false);
    }

    /** Adds the app to its space when it is not there yet, then starts it. */
    private void installAndStart(Context context, AppItem info) {
        PMW pmw = PMW.getInstance(context);
        if (pmw.isInstalled(info.getUid(), info.getPackageName())) {
            G(info, true);
            F0(info, GameUtil.isGpApp(info.getPackageName()));
            return;
        }
        ThreadUtil.runInBackground(() -> {
            boolean ok = AppInstaller.getInstance().prepareApp(context, info.getApkPath(), info.getPackageName(), info.getUid());
            new PostedLaunchCallback(this, info).onResult(ok ? 1 : 0);
        });
    }

    private static boolean isDeviceApp(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
