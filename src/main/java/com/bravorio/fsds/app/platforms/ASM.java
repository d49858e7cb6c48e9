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

    public static native Context B(ASM manager);

    public static native void B0(Context context, AppItem info, ASM manager);

    public static native Handler C(ASM manager);

    public static native void D(ASM manager, Context context, AppItem info, SplashManager.SplashCallback callback, boolean afterAd);

    public static native void G0(Context context, AppItem info, boolean flag);

    public static native boolean N(Context context, AppItem info);

    public static native boolean T(String packageName);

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

    public native void D0(AppItem info);

    public final native void E(Context context, AppItem info, SplashManager.SplashCallback callback, boolean flag);

    public final native void E0(AppItem info);

    public final native void F(AppItem info);

    public native void F0(AppItem info, boolean isGp);

    public native void G(AppItem info, boolean installed);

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
}
