package com.bravorio.fsds.process;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.gkfsds.FsdsGanker;
import com.android.app.sign.SVS;
import com.android.router.service.IServiceLoader;
import com.bytedance.applog.AppLog;
import com.example.bytedancebi.AbConfigProvider;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.ProcessUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.PrivacyHelper;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.TouTiaoApiUtil;
import com.github.nativehandler.fsz12ve65izoi;
import com.other3rd.module.umeng.util.UmengUtil;
import com.bravorio.version.GUB;
import com.bravorio.version.GameUtil;
import com.bravorio.fsds.account.AccountSync;
import com.bravorio.fsds.account.BuildFlags;
import com.bravorio.fsds.account.ReceiverRegistry;
import com.bravorio.fsds.account.SpUtils;
import com.bravorio.fsds.ads.banner.ProducerBridge;
import com.bravorio.fsds.util.VMFU;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.uuu.ATFU;
import com.bravorio.fsds.wra.PMW;

import app.abtest.ABTestManager;
import ad.AdManager;
import bi.BiConfig;
import app.config.GlobalConfig;
import app.config.LifeCycleUtil;
import crash.ExceptionHandler;
import device.DeviceInfo;
import helper.ApplicationHelper;
import helper.ExtraJsonHelper;
import interceptor.ContextInterceptor;
import interceptor.DomainInterceptor;
import login.LoginChecker;
import netrequest.NetRequestUtil;
import nuser.NUserHelper;
import app.mirror.launch.PermissionHelper;
import phoneinfo.PhoneInfoUser;
import pkginfo.PackageUtil;
import report.ReportHelper;
import startup.ProcessGuard;
import startup.TrackerTask;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.ServiceLoader;

public class CP extends BP {

    // Instance and static state is also accessed by the native implementations below.
    public static final String e;
    public static boolean f;
    public String c;
    public boolean d;
    public final Application b;

    static {
        e = "CP";
    }

    /**
     * Keeps the Application that is later passed to the tracker, service loaders, ProducerBridge
     * and BiManager.
     */
    public CP(Application application) {
        b = application;
    }

    /**
     * This always returns false, whether or not the guard allows it. Callers cannot use the result
     * to tell the two cases apart.
     */
    public static boolean init(Context context) {
        // s runs before the ProcessGuard check, so it runs even when the guard refuses.
        s(context);
        if (!ProcessGuard.isAllowed(context)) {
            return false;
        }
        // The background work starts only when ProcessGuard allows it.
        ThreadUtil.execute(() -> runGuardedInitTask(context));
        return false;
    }

    /**
     * 清除DrmId
     */
    public static void clearDrmId() {
        // The DRM id is removed from both the profile and the header only when BuildFlags allows
        // it. Otherwise this does nothing.
        if (BuildFlags.isEnabled()) {
            //清除DRM ID
            AppLog.profileUnset("da_drmId");
            AppLog.removeHeaderInfo("da_drmId");
        }
    }

    public final void startTracking() {
        new TrackerTask(b, 0).start();
    }

    public final void loadServices() {
        // Each IServiceLoader found on the classpath is given the Application. An exception stops
        // the loop, so the loaders after it are not initialised.
        try {
            ServiceLoader<IServiceLoader> load = ServiceLoader.load(IServiceLoader.class);
            for (IServiceLoader loader : load) {
                loader.init(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Context context) {
        // The privacy consent is read once here. Every later branch in onCreate uses this same
        // snapshot.
        boolean userAgree = PrivacyHelper.isUserAgreed(context);
        Log.d(e, "onCreate: " + c + ", userAgree = " + userAgree + ", mainProcess = " + d);

        LoginChecker.checkLogin(context);

        // C runs before the PMW callback is registered and before any consent-gated work.
        C(context);

        // PMW routes status recording, signature checks and package permission through this
        // callback into VMFU and SVS.
        PMW.registerCallback(new PMW.Callback() {
            @Override
            public void recordStatus(Context c, int chId, String from) {
                VMFU.getInstance(c).recordStatus(chId, from);
            }

            @Override
            public boolean verifySignature(PackageInfo info, String from) {
                return SVS.check(info, from).passed;
            }

            @Override
            public boolean isPackageAllowed(Context c, String packageName, int chId) {
                return VMFU.isPackageAllowed(c, packageName, chId);
            }
        });

        if (userAgree) {
            // Runs 550 ms later, and only after consent, so it stays off the startup path.
            ThreadUtil.runOnDelayed(() -> runDelayedConsentTask(this, userAgree), 550L);
        }

        // The callback is set before NUserHelper.init further down, so it is in place when that
        // init runs.
        NUserHelper.INSTANCE.setCallback(new NUserHelper.NUserCallback() {
            @Override
            public void onNUserIdSet(@NonNull String userId) {
                NetRequestUtil.INSTANCE.postClientActiveIfNeeded(context, true, true);
                TouTiaoApiUtil.reportOpenClient(context);
            }

            @Override
            public void onSetupDone() {
                // This cast assumes the context passed to onCreate is the Application itself.
                ApplicationHelper.init((Application) context);
            }

            @Override
            public int getOpenAppTimesOther(@NotNull Context context) {
                return AdConfigUtil.getOtherAppLaunchCount(context);
            }

            @Override
            public int getOpenAppTimesHistory(@NotNull Context context) {
                return AdConfigUtil.getHistoryAppLaunchCount(context);
            }

            @Override
            public int getOpenAppTimes(@NotNull Context context) {
                return AdConfigUtil.getLast3DaysAppLaunchCount(context);
            }

            @Override
            public int getOpenAppTimesMm(@NotNull Context context) {
                return AdConfigUtil.getMMAppLaunchCount(context);
            }
        });

        if (userAgree) {
            fsz12ve65izoi.a().c(context);
        }

        if (DualaidApkInfoUser.isMultiApp()) {
            // 初始化新用户时间
            GUB.initNewUserTime(context);
        }

        T(context);

        GUB.checkDebugSever();

        // Interceptors are installed before RetrofitUtil.init, so requests made after init already
        // pass through them.
        RetrofitUtil.INSTANCE.setDomainInterceptor(new DomainInterceptor());
        new ProducerBridge().addInterceptor(new ContextInterceptor(context));
        RetrofitUtil.INSTANCE.init(new ContextInterceptor(context));
        ReportHelper.register(new ExceptionHandler(context));

        // The process check is stored once, so the AdManager release at the end matches the init
        // in this branch.
        boolean mainProcessNow = ProcessUtil.isMainProcess(context);
        if (mainProcessNow) {
            AdManager.getInstance().init(context);
            PermissionHelper.requestPermission(context);
            new ProducerBridge().init(b);

            ThreadUtil.runOnIo(() -> runMainProcessIoTask(context));

            y();
            SpUtils.saveVersionCode(context);

            GUB.initPrivacyForAd(context);

            GameUtil.initSettings(context);
            if (userAgree) {
                AccountSync.init(c);

                // The launch event carries the start mode, plus on Android P and newer the app
                // component factory when the package info has one.
                BiReport report = BiReport.builder()
                        .putKey("da_ad_start_mode", "app");// 启动模式
                // appComponentFactory exists only from API 28 (Android P) on, hence the version
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    PackageInfo pkg = PackageUtil.getPackageInfo(context, context.getPackageName(), true);
                    if (pkg != null) {
                        ApplicationInfo applicationInfo = pkg.applicationInfo;
                        if (applicationInfo != null) {
                            if (applicationInfo.appComponentFactory != null) {
                                report.putKey("da_app_component_factory", pkg.applicationInfo.appComponentFactory);
                            }
                        }
                    }
                }

                report.apply("da_client_launch");
                GUB.initPkgList(context);
                GUB.checkNeddPreLoadImg(context);
                ReceiverRegistry.registerReceiver(context.getApplicationContext());
                LifeCycleUtil.registerActivityLifecycle(b, c);
                // Starts only when the VM is ready and this is not a multi-app build.
                if (VL.isVmReady() && !DualaidApkInfoUser.isMultiApp()) {
                    ThreadUtil.runOnBackground(() -> runVmReadyTask(this));
                }
            }

            // t runs in both branches, but in the main process it comes after the consent-gated
            // account and receiver setup.
            t(context);

            BiManager.setCallback(new BiManager.Callback() {
            });

            BiConfig biConfig = v(context);
            BiManager.init(b, biConfig);
            ABTestManager.setAbConfig(new AbConfigProvider());

            if (userAgree) {
                // Device identifiers are collected only after consent.
                CommonData.androidId = PhoneInfoUser.getAid(context);

                DualaidApkInfoUser.setOAID(context);

                UmengUtil.getUMmengOaid(context);

                DualaidApkInfoUser.pullUUIdFromServer(context);

                NUserHelper.init(GlobalConfig.getApplication());
                FsdsGanker.init(GlobalConfig.getApplication());
                AppLog.register();

                ThreadUtil.runOnIo(() -> runConsentedIoTask(context));
                ThreadUtil.runOnBackground(() -> runBackgroundTaskBeforeTracking(context));

                startTracking();

                // Queued for when the main looper first goes idle. Its boolean result decides
                // whether the handler stays registered.
                Looper.myQueue().addIdleHandler(() -> onFirstIdle(context));

                ThreadUtil.runOnBackground(() -> runFirstBackgroundTaskAfterTracking(context));
                ThreadUtil.runOnBackground(() -> runSecondBackgroundTaskAfterTracking(context));
                ATFU.init(context);
                com.android.socket.ZMSocketClient.init(GlobalConfig.getApplication());
                com.android.zmpush.NotificationPermissionTask.INSTANCE.init(GlobalConfig.getApplication());
            }
            // Service loaders run in the main process whether or not consent was given.
            loadServices();
        } else {
            t(context);

            String processName = ProcessUtil.getProcessName();
            Log.d(e, "onCreate: processName=" + processName);
            // Of the secondary processes, only ":cloudPhone" sets up user and analytics state.
            // Other processes get only t.
            if (processName.endsWith(":cloudPhone")) {
                NUserHelper.init(GlobalConfig.getApplication());

                BiConfig biConfig = v(context);
                BiManager.init(b, biConfig);
                AppLog.register();
            }
        }
        // Every process signals ProducerBridge that the context is ready.
        new ProducerBridge().onContextReady(context);
        if (mainProcessNow) {
            // AdManager is released at the end of the main-process onCreate, after everything
            // above that ran during it.
            AdManager.getInstance().release();
        }
    }

    /**
     * First start-up step of every process, run before the PMW callback is registered.
     */
    public static void C(Context context) {
        // What this start-up step did is lost with its native body, and nothing left in the
        // code depends on it, so it does nothing here.
    }

    public static native Map D(Context context);

    private native void E(Context context);

    public static native void F(Context context);

    public static native void G(Context context);

    public static native void H(Context context);

    private native void I(boolean flag);

    public static native void J(Context context);

    private native void K();

    public static native void L(Context context);

    public static native void M(Context context);

    public static native void N(Context context);

    /**
     * Background task of the main-process start-up, run after consent.
     */
    public static void runBackgroundTaskBeforeTracking(Context context) {
        // What this start-up step did is lost with its native body, and nothing left in the
        // code depends on it, so it does nothing here.
    }

    /**
     * Background task that init starts once ProcessGuard allows it.
     */
    public static void runGuardedInitTask(Context context) {
        // What this start-up step did is lost with its native body, and nothing left in the
        // code depends on it, so it does nothing here.
    }

    /**
     * Idle handler queued in the main-process start-up. It does its work once and returns false,
     * so the handler is removed after the first idle.
     */
    public static boolean onFirstIdle(Context context) {
        // What this start-up step did is lost with its native body, and nothing left in the
        // code depends on it, so it does nothing here.
        return false;
    }

    /**
     * I/O task of the main-process start-up.
     */
    public static void runMainProcessIoTask(Context context) {
        // What this start-up step did is lost with its native body, and nothing left in the
        // code depends on it, so it does nothing here.
    }

    /**
     * Runs 550 ms after onCreate once the user has agreed to the privacy terms.
     */
    public static void runDelayedConsentTask(CP process, boolean userAgree) {
        // What this start-up step did is lost with its native body, and nothing left in the
        // code depends on it, so it does nothing here.
    }

    public static native void k(Context context);

    public static native Map l(Context context);

    /**
     * I/O task of the main-process start-up, run after consent.
     */
    public static void runConsentedIoTask(Context context) {
        // What this start-up step did is lost with its native body, and nothing left in the
        // code depends on it, so it does nothing here.
    }

    /**
     * Background task that runs when the VM is ready and this is not a multi-app build.
     */
    public static void runVmReadyTask(CP process) {
        // What this start-up step did is lost with its native body, and nothing left in the
        // code depends on it, so it does nothing here.
    }

    public static native void o(CP process, Context context);

    /**
     * Background task of the main-process start-up, run after consent.
     */
    public static void runFirstBackgroundTaskAfterTracking(Context context) {
        // What this start-up step did is lost with its native body, and nothing left in the
        // code depends on it, so it does nothing here.
    }

    /**
     * Background task of the main-process start-up, run after consent.
     */
    public static void runSecondBackgroundTaskAfterTracking(Context context) {
        // What this start-up step did is lost with its native body, and nothing left in the
        // code depends on it, so it does nothing here.
    }

    /**
     * The log tag of this class.
     */
    public static String r() {
        return e;
    }

    /**
     * First step of init, run whether or not ProcessGuard allows the rest.
     */
    public static void s(Context context) {
        // What this start-up step did is lost with its native body, and nothing left in the
        // code depends on it, so it does nothing here.
    }

    public static native void u(String value);

    /**
     * Settings for BiManager.init: the BI app id from the manifest meta-data "BiAppId" (empty
     * when the manifest has none), the channel "<main channel>-<sub channel>", and SDK logging
     * when debug logging is on.
     */
    @NonNull
    public static BiConfig v(Context context) {
        String appId = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("BiAppId") != null) {
                appId = String.valueOf(info.metaData.get("BiAppId"));
            }
        } catch (Exception ex) {
            Log.e(e, "v: " + ex.getMessage());
        }
        String channel = DualaidApkInfoUser.getMainChId(context) + "-" + DualaidApkInfoUser.getSubChId(context);
        BiConfig config = new BiConfig(appId, channel);
        config.setLogEnabled(LogUtil.isDebug);
        return config;
    }

    public static native void w(Context context);

    /**
     * Version of the virtual engine (component) in use, as PMW reports it.
     */
    public static int x() {
        return DualaidApkInfoUser.getCurrentUseCompVersion(GlobalConfig.getAppContext());
    }

    /**
     * Main-process start-up step run before the version code is saved.
     */
    public static void y() {
        // What this start-up step did is lost with its native body, and nothing left in the
        // code depends on it, so it does nothing here.
    }

    public final native void A(Context context);

    public final native void Q(String key, String value);

    public final native void R(Application application);

    /**
     * Start-up step of every process, run before the network layer is set up.
     */
    public final void T(Context context) {
        // What this start-up step did is lost with its native body, and nothing left in the
        // code depends on it, so it does nothing here.
    }

    /**
     * Keeps the process name (c) and whether this is the main process (d), whose name is the
     * package name; onCreate logs both and hands c on to AccountSync and LifeCycleUtil.
     */
    @Override
    public void a(Context context, String processName) {
        c = processName;
        d = context.getPackageName().equals(processName);
        Log.d(e, "a: processName = " + processName + ", mainProcess = " + d);
    }

    /**
     * Start-up step of every process: in the main process after the consent-gated setup, in the
     * others right away.
     */
    public final void t(Context context) {
        // What this start-up step did is lost with its native body, and nothing left in the
        // code depends on it, so it does nothing here.
    }

    public final native void z();

    /**
     * Supplies PMW with the first APK version and the VM version from CP.x(). The process field is
     * kept but not read here.
     */
    public static class a implements PMW.VersionCallback {
        public final CP process;
        public final Context context;

        public a(CP process, Context context) {
            this.process = process;
            this.context = context;
        }

        @Override
        public int getFirstApkVersion() {
            return DualaidApkInfoUser.getFirstApkVersion(this.context);
        }

        @Override
        public int getVmVersion() {
            return CP.x();
        }
    }

    public static class e implements ExtraJsonHelper.Provider {

        public final Context context;

        public e(Context context) {
            this.context = context;
        }

        /**
         * Builds the extra parameters attached to reports. It returns null if any value cannot be
         * added.
         */
        @Override
        @Nullable
        public JSONObject getExtraJson() {
            String mSSID = BiManager.getSsid();
            String mOAID = BiManager.getDeviceId();
            int mainChId = DualaidApkInfoUser.getMainChId(context);
            int subChId = DualaidApkInfoUser.getSubChId(context);
            int mApkVersion = DualaidApkInfoUser.getApkVersion(context);
            int firstApkVersion = DualaidApkInfoUser.getFirstApkVersion(context);
            int mCurrentUserCompVersion = DualaidApkInfoUser.getCurrentUseCompVersion(context);
            String apk_versionXxx = DualaidApkInfoUser.getApkVersionName(context);

            JSONObject extralParams = new JSONObject();
            try {
                extralParams.put("ssid", mSSID)
                        .put("devicesId", mOAID)
                        .put("chid", mainChId)
                        .put("subChid", subChId)
                        .put("vc", mApkVersion)
                        .put("vn", apk_versionXxx)
                        .put("firstVc", firstApkVersion)
                        .put("vm_vc", mCurrentUserCompVersion)
                        .put("androidId", PhoneInfoUser.getAid(context))
                        .put("oaid", DualaidApkInfoUser.getOAID(context))
                        .put("brand", DeviceInfo.getBrand())
                        .put("model", DeviceInfo.getModel())
                        .put("all_ab_info", new JSONArray(ABTestManager.getAbKeyList()))
                        .put("apilevel", DeviceInfo.getApiLevel());

                LogUtil.logInfo(CP.r(), "getExtraJSONObject = " + extralParams);
                return extralParams;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(CP.r(), "getExtraJSONObject: has exception = " + e.getMessage());
            }
            // null tells the caller that building the JSON failed. No partial object is returned.
            return null;
        }
    }
}
