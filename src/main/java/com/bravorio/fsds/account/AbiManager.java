/*
 * Decides how a clone app is launched when it needs 64-bit code, and manages a separate assistant
 * package (this app's package name plus ".b64") that can run such apps when this process is
 * 32-bit. The Java side checks the process bitness and whether the assistant is installed, sends
 * the launch to the assistant through an explicit intent, and downloads and installs the assistant
 * apk. It also holds static state shared with the native methods and listeners: dialogs, flags and
 * the cached assistant update info. The nested listener classes turn dialog clicks, download
 * events and activity teardown into calls back into this class. The cached AssistantInfoBean is
 * written by M1 and read by getAssistantInfo; when it is empty, AssistantDialogListener refreshes
 * the config on a worker thread and downloads on the main thread.
 */
package com.bravorio.fsds.account;

import com.bravorio.version.AppInfo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.AppConfig;
import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.ConfigFormatter;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.statistic.StatisticUtil;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.wra.PMW;

import app.config.ActivityHolder;
import app.config.GlobalConfig;
import download.DownloadManager;
import phoneinfo.PhoneInfoUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AbiManager {
    private static final String TAG = "AbiManager";
    public static Dialog sCallMainDialog;
    public static Dialog sMainDialog;
    /**
     * Returned as is by isBlocked; no Java method here assigns it, and it is a plain static with
     * no synchronization.
     */
    public static boolean sInstalling;
    public static AppConfig sDownloadAppConfig;
    public static AssistantInfoBean sAssistantInfoBean;
    public static AppInfo sInstallPkgAppInfo;
    /**
     * Copied into the "abi_config" preferences under "start_assistant_pkg_permission_not_remind"
     * when AssistantPermissionListener's right button is clicked, so the stored value is whatever
     * this field holds at that moment.
     */
    public static boolean sStartAssistantPkgPermissionNotRemind;
    public static Callback sCallback;

    /**
     * A single no-argument hook; sCallback has this type, and N1 takes one as its argument.
     */
    public interface Callback {
        void invoke();
    }

    /**
     * True when this app runs as a 64-bit process, so 64-bit (arm64) apps run here without the
     * assistant package.
     */
    public static boolean is64Bit() {
        // Process.is64Bit describes the running process, not the device, so a 64-bit capable
        // device running this app as a 32-bit process gives false. The call exists from API level
        // 23.
        return android.os.Process.is64Bit();
    }

    /** Same as is64Bit. */
    public static boolean isAbi64() {
        return is64Bit();
    }

    /** Package of the 64-bit assistant: this app's package with ".b64" appended. */
    public static String getAssistantPkgName(Context context) {
        // Pure string concatenation with no lookup, e.g. a host package "com.x.app" gives
        // "com.x.app.b64" whether or not that package exists.
        return context.getPackageName() + ".b64";
    }

    /** True when the 64-bit assistant package is installed on the device. */
    public static boolean isAssistantPkgInstalled(Context context) {
        // getPackageInfo throws NameNotFoundException for an absent package; catching Exception
        // turns that, and any other failure of the lookup, into false.
        try {
            context.getPackageManager().getPackageInfo(getAssistantPkgName(context), 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The 64-bit plugin package of this app, i.e. the assistant (see getAssistantPkgName). */
    public static String getPluginPackageName(Context context) {
        return getAssistantPkgName(context);
    }

    /** True while the assistant package is being installed (sInstalling). */
    /**
     * The apps the user installed on the device (system apps and this app left out), for the
     * white list request; empty when the package list cannot be read.
     */
    public static List<InstalledApp> getInstalledApps(Context context) {
        // The list is built fresh on each call, so an empty result means either that no user apps
        // were found or that the lookup failed; callers cannot tell the two apart.
        List<InstalledApp> result = new ArrayList<>();
        List<ApplicationInfo> apps;
        try {
            apps = context.getPackageManager().getInstalledApplications(0);
        } catch (Exception e) {
            LogUtil.debug(TAG, "getInstalledApps: " + e.getMessage());
            return result;
        }
        for (ApplicationInfo info : apps) {
            // FLAG_SYSTEM is tested as a bit mask, so updated system apps, which keep that flag,
            // are dropped as well; this app's own package is skipped by name.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || context.getPackageName().equals(info.packageName)) {
                continue;
            }
            // sourceDir is the path of the app's base apk, taken straight from ApplicationInfo.
            result.add(new InstalledApp(info.packageName, info.sourceDir));
        }
        return result;
    }

    /**
     * Returns sInstalling with no other check.
     */
    public static boolean isBlocked() {
        return sInstalling;
    }

    /**
     * Whether clone data can be moved to the 64-bit assistant: this process is 32-bit and the
     * assistant is installed.
     */
    public static boolean canMigrateData(Context context) {
        // Example: in a 64-bit process this is false even when the assistant exists; in a 32-bit
        // process it is true only once isAssistantPkgInstalled finds the package.
        return !is64Bit() && isAssistantPkgInstalled(context);
    }

    /** Same as isAssistantPkgInstalled. */
    public static boolean isAssistantInstalled(Context context) {
        return isAssistantPkgInstalled(context);
    }

    /**
     * Start-up of the home screen: records the version of the installed assistant in "abi_config"
     * ("assistant_apk_ver"), which the assistant update check reads.
     */
    public static void initialize(Context context) {
        // A null context returns at once, so nothing is logged and no version is stored.
        if (context == null) {
            return;
        }
        LogUtil.debug(TAG, "initialize: abi64 = " + is64Bit());
        // When the assistant is absent nothing is written, so an "assistant_apk_ver" value stored
        // on an earlier run stays in place.
        if (isAssistantPkgInstalled(context)) {
            try {
                // The assistant is looked up a second time here; if it was removed between the two
                // lookups, the exception is only logged and the stored version is left unchanged.
                int ver = context.getPackageManager().getPackageInfo(getAssistantPkgName(context), 0).versionCode;
                SpM.putInt(context, "abi_config", "assistant_apk_ver", ver);
            } catch (Exception e) {
                LogUtil.debug(TAG, "initialize: " + e.getMessage());
            }
        }
    }

    /**
     * Checks that appInfo can run before it is launched: a 64-bit app in a 32-bit process is
     * handed to the assistant package (as its PermissionRequestActivity expects: type 2, path,
     * pkg, user), or, without the assistant, not launched and the user is told. Any other app is
     * launched by onLaunch.
     */
    public static void checkAndLaunch(Context context, com.bravorio.version.AppInfo appInfo, Runnable onLaunch) {
        // Only an AppItem whose isArm64 is true counts as needing 64-bit; any other AppInfo
        // subtype, and a null appInfo (instanceof is false for null), take the direct launch path.
        boolean needs64 = appInfo instanceof AppItem && ((AppItem) appInfo).isArm64();
        // Three cases: not arm64, so launch; arm64 in a 64-bit process, so launch; arm64 in a
        // 32-bit process, so fall through to the assistant path. A null onLaunch is accepted and
        // does nothing.
        if (!needs64 || is64Bit()) {
            if (onLaunch != null) {
                onLaunch.run();
            }
            return;
        }
        // Without the assistant the user gets a toast and onLaunch is not run, so the app is not
        // started at all.
        if (!isAssistantPkgInstalled(context)) {
            LogUtil.debug(TAG, "checkAndLaunch: assistant missing for " + appInfo.getPackageName());
            ToastUtil.showToastRes(context, R.string.arm_app_need_assistant);
            return;
        }
        String assistant = getAssistantPkgName(context);
        Intent intent = new Intent();
        // The target is an explicit component inside the assistant package; setPackage on the next
        // line pins the same package.
        intent.setComponent(new android.content.ComponentName(assistant,
                "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
        intent.setPackage(assistant);
        // FLAG_ACTIVITY_NEW_TASK is needed for startActivity from a context that is not an
        // Activity, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", 2);
        intent.putExtra("path", appInfo.getPath());
        intent.putExtra("pkg", appInfo.getPackageName());
        // The value sent as "user" comes from getUid on appInfo.
        intent.putExtra("user", appInfo.getUid());
        try {
            // On the assistant path onLaunch never runs; if the activity cannot be started, for
            // example because the assistant lacks that component, the error is only logged.
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.debug(TAG, "checkAndLaunch: " + e.getMessage());
        }
    }

    /**
     * The methods declared native from here on have no Java body; calling any of them before the
     * native library that implements them is loaded throws UnsatisfiedLinkError.
     */
    public static native void A(File file, Context context, AppInfo appInfo);

    public static native int A0(Context context);

    public static native void A1(LoadingDialog[] dialogs, Context context);

    public static native void B(Context context, AppInfo appInfo, AppConfig[] appConfigs, Runnable runnable);

    public static native int B0(Context context, boolean flag);

    public static native void B1(LoadingDialog[] dialogs);

    public static native void C(Context context, boolean fromDsEntry, AppInfo appInfo, Runnable runnable);

    @NonNull
    public static native String C0();

    public static native void C1(Context context);

    /**
     * D, J, T0, U0, d1 and n share this (File, String) to boolean signature.
     */
    public static native boolean D(File apkFile, String packageName);

    public static native AppConfig D0();

    public static native void D1(DialogInterface dialog);

    /**
     * E and Z0 take the same eleven parameters in the same order.
     */
    public static native void E(boolean copy, Context context, AppInfo appInfo, AppConfig.AppConfigGroup.AppConfigItem item, String[] conditions, File[] files,
            String text, File file, LoadingDialog[] dialogs, Runnable runnable, String path);

    public static native boolean E0(Context context, AppInfo appInfo, String packageName, boolean limitAB, String md5, ApplicationInfo applicationInfo);

    public static native void E1(LoadingDialog dialog);

    public static native void F(boolean open);

    public static native boolean F0(Context context, AppInfo appInfo, AppConfig appConfig, Runnable runnable, boolean needClear);

    public static native void F1(LoadingDialog dialog);

    public static native void G(AppInfo appInfo, Context context, Runnable runnable);

    public static native void G0(Context context, AppInfo appInfo, AppConfig appConfig, Runnable runnable);

    public static native void G1(Runnable runnable);

    public static native void H(File file, Context context, AppInfo appInfo);

    public static native boolean H0(AppConfig appConfig, boolean flag, AppInfo appInfo, Context context, Runnable runnable);

    public static native void H1(Context context, File file, AppConfig.AppConfigGroup.AppConfigItem item, LoadingDialog loadingDialog, Runnable runnable);

    public static native void I(boolean needImmediately, AppInfo appInfo, Context context, File file, AppConfig.AppConfigGroup.AppConfigItem item);

    public static native void I0(Context context, AppConfig.AppConfigGroup.AppConfigItem item, String text, AppInfo appInfo, Runnable runnable);

    public static native void I1(Context context, AppInfo appInfo, Runnable runnable);

    public static native boolean J(File apkFile, String packageName);

    public static native boolean J0();

    public static native Boolean J1(Context context, boolean pop);

    /**
     * K and X0 take the same parameter list in the same order.
     */
    public static native void K(LoadingDialog[] dialogs, File[] files, Context context, AppConfig.AppConfigGroup.AppConfigItem item, String[] conditions,
            AppInfo appInfo, Runnable runnable, String text);

    public static native boolean K0(Context context, AppInfo appInfo);

    public static native void K1(Context context, AppInfo appInfo, AppConfig.AppConfigGroup.AppConfigItem item, Runnable runnable);

    public static native void L(Context context, boolean flag);

    public static native boolean L0(Context context, AppInfo appInfo);

    public static native void L1(Context context, AppConfig.AppConfigGroup.AppConfigItem item, Runnable runnable, File file);

    public static native void M(Runnable runnable);

    public static native boolean M0(Context context);

    /** Keeps the assistant's update information the server sent, for {@link #getAssistantInfo}. */
    public static void M1(AssistantInfoBean assistantInfoBean) {
        sAssistantInfoBean = assistantInfoBean;
    }

    public static native void N(LoadingDialog[] dialogs, Context context, AppConfig.AppConfigGroup.AppConfigItem item, String[] conditions, AppInfo appInfo,
            Runnable runnable);

    public static native void N0(LoadingDialog[] dialogs, Context context);

    public static native void N1(Callback callback);

    public static native void O(Context context, AppConfig.AppConfigGroup.AppConfigItem item, AppInfo appInfo, LoadingDialog[] dialogs, boolean flag,
            String[] conditions, File[] files, String text, Runnable runnable);

    public static native void O0();

    public static native void O1(Context context);

    public static native void P(Context context);

    public static native void P0(Context context, boolean flag);

    public static native void P1(AppInfo appInfo);

    /**
     * Q and f1 share this signature; after the Dialog and AppInfo, the remaining parameters and
     * the boolean result follow DialogInterface.OnKeyListener.onKey.
     */
    public static native boolean Q(Dialog dialog, AppInfo appInfo, DialogInterface dialogInterface, int keyCode, KeyEvent event);

    public static native void Q0(boolean copy, Context context, boolean showToast);

    public static native void Q1(AppConfig appConfig);

    public static native void R(boolean copy, Context context, boolean showToast);

    public static native void R0(Context context, boolean flag);

    public static native void R1(Context context, boolean flag, AppInfo appInfo);

    public static native void S(Context context, AppInfo appInfo, Runnable runnable);

    public static native void S0();

    public static native void S1(Context context);

    public static native void T(Context context, boolean flag);

    public static native boolean T0(File apkFile, String packageName);

    public static native Dialog T1(Context context, AppInfo appInfo, DialogUtil.DialogCallback callback, DialogUtil.OnCheckListener checkListener);

    public static native void U(Context context, AppInfo appInfo);

    public static native boolean U0(File apkFile, String packageName);

    public static native void U1(Context context, AppConfig.AppConfigGroup.AppConfigItem item, AppInfo appInfo, Runnable runnable);

    public static native void V(Context context, int value);

    public static native void V0(LoadingDialog[] dialogs, Context context, AppConfig.AppConfigGroup.AppConfigItem item, String[] conditions, AppInfo appInfo,
            Runnable runnable);

    public static native void V1(Context context, AppConfig.AppConfigGroup.AppConfigItem item, AppInfo appInfo, Runnable runnable, boolean flag);

    public static native Dialog W();

    public static native void W0(LoadingDialog[] dialogs, Context context, AppConfig.AppConfigGroup.AppConfigItem item, String[] conditions, AppInfo appInfo,
            Runnable runnable);

    public static native void W1(Context context, AppConfig.AppConfigGroup.AppConfigItem item, Runnable runnable);

    public static native Dialog X(Dialog dialog);

    public static native void X0(LoadingDialog[] dialogs, File[] files, Context context, AppConfig.AppConfigGroup.AppConfigItem item, String[] conditions,
            AppInfo appInfo, Runnable runnable, String text);

    public static native void X1(Context context);

    public static native Dialog Y();

    public static native void Y0(LoadingDialog[] dialogs);

    public static native void Y1(int value, String first, String second);

    public static native Dialog Z(Dialog dialog);

    public static native void Z0(boolean copy, Context context, AppInfo appInfo, AppConfig.AppConfigGroup.AppConfigItem item, String[] conditions, File[] files,
            String text, File file, LoadingDialog[] dialogs, Runnable runnable, String path);

    public static native void a(LoadingDialog[] dialogs, Context context);

    public static native void a0(Context context, AppInfo appInfo, AppConfig.AppConfigGroup.AppConfigItem item, Runnable runnable);

    public static native void a1(Context context, AppConfig.AppConfigGroup.AppConfigItem item, AppInfo appInfo, LoadingDialog[] dialogs, boolean flag,
            String[] conditions, File[] files, String text, Runnable runnable);

    public static native void b(Context context, AppConfig.AppConfigGroup.AppConfigItem item, AppInfo appInfo);

    public static native void b0(Context context, AppInfo appInfo, AppConfig.AppConfigGroup.AppConfigItem item, Runnable runnable, boolean fromDsEntry);

    public static native void b1(Context context, AppInfo appInfo, AppConfig.AppConfigGroup.AppConfigItem item, LoadingDialog[] dialogs, boolean flag,
            String[] conditions, File[] files, String text, Runnable runnable);

    public static native void c(Context context, File file, AppConfig.AppConfigGroup.AppConfigItem item, LoadingDialog loadingDialog, Runnable runnable);

    public static native boolean c0(Context context, AppInfo appInfo, Runnable runnable);

    public static native void c1(Context context, AppInfo appInfo, boolean needClear, AppConfig.AppConfigGroup.AppConfigItem item, LoadingDialog[] dialogs,
            Runnable runnable);

    public static native void d(AppConfig.AppConfigGroup.AppConfigItem item, Context context, String text, File file, AppInfo appInfo);

    public static native void d0(Context context, AppInfo appInfo);

    public static native boolean d1(File apkFile, String packageName);

    public static native void e(LoadingDialog dialog);

    public static native boolean e0(Context context);

    public static native void e1(int[] values, int value, Context context);

    public static native void f(Context context, AppInfo appInfo, Runnable runnable);

    public static native boolean f0(Context context);

    public static native boolean f1(Dialog dialog, AppInfo appInfo, DialogInterface dialogInterface, int keyCode, KeyEvent event);

    public static native void g(int[] values, int value, Context context);

    public static native boolean g0(Context context, boolean showToast);

    public static native void g1(Context context, AppInfo appInfo);

    public static native void h(LoadingDialog[] dialogs, Context context);

    public static native boolean h0(Context context, boolean first, boolean second);

    public static native void h1(Context context, AppInfo appInfo);

    public static native void i(DialogInterface dialog);

    public static native boolean i0(Context context);

    public static native void i1(boolean flag);

    public static native void j();

    public static native boolean j0(Context context);

    public static native void j1(Context context, boolean flag, AppInfo appInfo, Runnable runnable);

    public static native void k();

    public static native boolean k0(Context context, boolean showToast);

    public static native void k1(Context context, AppConfig.AppConfigGroup.AppConfigItem item, AppInfo appInfo);

    public static native void l(Context context, AppInfo appInfo);

    public static native boolean l0(Context context, AppInfo appInfo);

    public static native void l1(String text, AppInfo appInfo, Context context, Runnable runnable);

    public static native void m(Context context, AppInfo appInfo, AppConfig.AppConfigGroup.AppConfigItem item, LoadingDialog[] dialogs, boolean flag,
            String[] conditions, File[] files, String text, Runnable runnable);

    public static native void m0(AppInfo appInfo, Context context);

    public static native void m1(Context context, AppInfo appInfo, Runnable runnable);

    public static native boolean n(File apkFile, String packageName);

    public static native boolean n0();

    public static native void n1(Context context, AppInfo appInfo, Runnable runnable);

    public static native void o(LoadingDialog[] dialogs);

    public static native boolean o0(Context context, String text);

    public static native void o1(AtomicBoolean abortHint, AppInfo appInfo, Context context, Runnable runnable);

    public static native void p(Context context, AppInfo appInfo, AppConfig[] appConfigs, Runnable runnable);

    public static native void p0(String text, int value, Context context);

    public static native void p1(Context context, AppInfo appInfo, AppConfig[] appConfigs, Runnable runnable);

    public static native void q(Context context, AppInfo appInfo, AppConfig[] appConfigs, Runnable runnable);

    public static native void q0(Context context, AppInfo appInfo, Runnable runnable);

    public static native void q1(Context context, AppInfo appInfo, AppConfig[] appConfigs, Runnable runnable);

    public static native void r(LoadingDialog dialog);

    public static native boolean r0(Context context, AppInfo appInfo, Runnable runnable);

    public static native void r1(Context context, AppInfo appInfo, AppConfig[] appConfigs, Runnable runnable);

    public static native void s(LoadingDialog[] dialogs);

    public static native boolean s0(Context context);

    public static native void s1(Context context, AppInfo appInfo);

    public static native void t(Context context);

    public static native void t0(Context context, AppInfo appInfo, AppConfig.AppConfigGroup.AppConfigItem item, Runnable runnable, boolean flag);

    public static native void t1(AppInfo appInfo, Context context, Runnable runnable);

    public static native void u(DialogInterface dialog);

    public static native void u0(File file);

    public static native void u1(Context context);

    public static native void v(Context context, AppInfo appInfo, boolean needClear, AppConfig.AppConfigGroup.AppConfigItem item, LoadingDialog[] dialogs,
            Runnable runnable);

    /**
     * Downloads the assistant apk the server offered (assistantInfoBean's url) next to the app's
     * other apks, as &lt;assistant package&gt;.apk; AssistantDownloadListener shows the progress and
     * starts the install. Nothing happens without a url.
     */
    public static void downloadAssistant(Context context, AssistantInfoBean assistantInfoBean) {
        // Each missing input returns silently, with no toast and no log.
        if (context == null || assistantInfoBean == null || assistantInfoBean.getApkInfo() == null) {
            return;
        }
        String url = assistantInfoBean.getApkInfo().getUrl();
        // An empty or null url also ends the call silently.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Example: with a package "com.x.app" the final file is "com.x.app.b64.apk" in
        // VersionManager.getApkDir, and the download is written to "com.x.app.b64.apk.download" in
        // the same directory.
        File file = new File(VersionManager.getApkDir(context), getAssistantPkgName(context) + ".apk");
        File downloadFile = new File(file.getParentFile(), file.getName() + ".download");
        // The listener gets the final file, not the temporary one; on success it renames the
        // downloaded file onto it, and the rename stays in one directory, so no data is copied.
        DownloadManager.downloadFile(context, url, downloadFile, new AssistantDownloadListener(context, file));
    }

    public static native void v1(File file, Context context, AppInfo appInfo);

    public static native void w(LoadingDialog[] dialogs, Context context, AppConfig.AppConfigGroup.AppConfigItem item, String[] conditions, AppInfo appInfo,
            Runnable runnable);

    public static native void w0(Context context, int value);

    public static native void w1(boolean needImmediately, AppInfo appInfo, Context context, File file, AppConfig.AppConfigGroup.AppConfigItem item);

    public static native void x(AtomicBoolean abortHint, AppInfo appInfo, Context context, Runnable runnable);

    public static native List<AppInfo> x0(Context context);

    public static native void x1(AppConfig.AppConfigGroup.AppConfigItem item, Context context, String text, File file, AppInfo appInfo);

    public static native void y(Context context, AppInfo appInfo);

    /** The assistant's update information last kept by {@link #M1}; null when none arrived yet. */
    public static AssistantInfoBean getAssistantInfo() {
        return sAssistantInfoBean;
    }

    public static native void y1(File file, Context context, AppInfo appInfo);

    public static native void z(String text, AppInfo appInfo, Context context, Runnable runnable);

    public static native String z0(Context context);

    public static native void z1(DialogInterface dialog);

    /**
     * Callback for the dialog shown before an app is started through the assistant. The left
     * button only dismisses the dialog; the right button persists the not-remind flag, reports the
     * event, and then may call q0.
     */
    public static class AssistantPermissionListener implements DialogUtil.DialogCallback {

        private final Context context;
        private final AppInfo appInfo;
        private final Runnable runnable;

        public AssistantPermissionListener(Context context, AppInfo appInfo, Runnable runnable) {
            this.context = context;
            this.appInfo = appInfo;
            this.runnable = runnable;
        }

        @Override
        public void onClickLeft(Dialog dialog) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public void onClickRight(Dialog dialog) {
            // The dialog is dismissed before any other work, so it closes even if a later step
            // throws.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            Log.d(TAG, "onClickRight: mStartAssistantPkgPermissionNotRemind=" + sStartAssistantPkgPermissionNotRemind);
            SpM.putBoolean(context, "abi_config", "start_assistant_pkg_permission_not_remind", sStartAssistantPkgPermissionNotRemind);
            // appInfo must not be null, since its package and app name are read here and in the
            // report.
            StatisticUtil.reportStartAssistantPermission(context, appInfo.getPackageName(), appInfo.getAppName());
            // When c0 returns true this listener stops, and q0 is not called from here.
            boolean needDialog = c0(context, appInfo, runnable);
            if (needDialog) {
                return;
            }
            q0(context, appInfo, runnable);
        }
    }

    /**
     * Not a dialog callback: it keeps the context, appInfo and runnable so that a later onComplete
     * call can pass all three to q0 in one step.
     */
    public static class PermissionCallback {
        private final Context context;
        private final AppInfo appInfo;
        private final Runnable runnable;

        public PermissionCallback(Context context, AppInfo appInfo, Runnable runnable) {
            this.context = context;
            this.appInfo = appInfo;
            this.runnable = runnable;
        }

        public void onComplete() {
            q0(context, appInfo, runnable);
        }
    }

    /**
     * Dialog callback whose left button opens AboutActivity and whose right button calls V with
     * -1.
     */
    public static class NotifyDialogListener implements DialogUtil.DialogCallback {

        private final Context context;

        public NotifyDialogListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClickLeft(Dialog dialog) {
            // The intent has no FLAG_ACTIVITY_NEW_TASK, so context is expected to be an Activity;
            // the dialog is not dismissed by this button.
            Intent jumpIntent = new Intent(context, AboutActivity.class);
            context.startActivity(jumpIntent);
        }

        @Override
        public void onClickRight(Dialog dialog) {
            LogUtil.debug(TAG, "onClickRight: ");
            V(context, -1);
        }
    }

    /**
     * Dialog callback that offers to download the assistant. The left button only dismisses; the
     * right button checks the environment, then downloads with the cached info or loads it first.
     */
    public static class AssistantDialogListener implements DialogUtil.DialogCallback {

        private final Context context;

        public AssistantDialogListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClickLeft(Dialog dialog) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public void onClickRight(Dialog dialog) {
            // When the environment check fails the dialog stays open, so the user can retry after
            // the toast.
            if (!PhoneInfoUser.isEnvironmentNormal(context)) {
                ToastUtil.showToastRes(context, R.string.arm_app_not_connect_network);
                return;
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A one-element array gives the worker lambda and loadAssistantInfo a shared, writable
            // slot for the bean, which a plain captured local could not be.
            final AssistantInfoBean[] assistantInfoBean = {getAssistantInfo()};
            LogUtil.debug(TAG, "onClickRight: assistantInfoBean = " + assistantInfoBean[0]);
            // With no cached bean, the config is refreshed on a worker thread. downloadAssistant is then called
            // later on the main thread from loadAssistantInfo.
            if (assistantInfoBean[0] == null) {
                ThreadUtil.runOnWorkerThread(() -> loadAssistantInfo(assistantInfoBean, context));
            } else {
                downloadAssistant(context, assistantInfoBean[0]);
            }
        }

        /**
         * Reads slot 0 of the shared array, which loadAssistantInfo has already filled and checked
         * for null before posting this call.
         */
        public static void launchAssistant(Context context, AssistantInfoBean[] assistantInfoBean) {
            downloadAssistant(context, assistantInfoBean[0]);
        }

        public static void loadAssistantInfo(AssistantInfoBean[] assistantInfoBean, Context context) {
            // If the refresh fails, or getAssistantInfo still returns null afterwards, nothing is launched and
            // the user gets no further feedback.
            if (ConfigFormatter.refresh(GlobalConfig.getApplication())) {
                assistantInfoBean[0] = getAssistantInfo();
                if (assistantInfoBean[0] != null) {
                    // downloadAssistant runs on the main thread, the same thread as the direct call in
                    // onClickRight.
                    ThreadUtil.runOnMainThread(() -> launchAssistant(context, assistantInfoBean));
                }
            }
        }
    }

    /**
     * Confirmation dialog callback: the right button dismisses the dialog and calls a0 with the
     * stored context, appInfo, item and runnable; the left button does nothing, and does not
     * dismiss the dialog either.
     */
    public static class ConfirmDialogListener implements DialogUtil.DialogCallback {
        private final Context context;
        private final AppInfo appInfo;
        private final AppConfig.AppConfigGroup.AppConfigItem item;
        private final Runnable runnable;

        public ConfirmDialogListener(Context context, AppInfo appInfo, AppConfig.AppConfigGroup.AppConfigItem item, Runnable runnable) {
            this.context = context;
            this.appInfo = appInfo;
            this.item = item;
            this.runnable = runnable;
        }

        @Override
        public void onClickLeft(Dialog dialog) {
        }

        @Override
        public void onClickRight(Dialog dialog) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            a0(context, appInfo, item, runnable);

        }
    }

    /**
     * Callback for the built-in install prompt. Both buttons send a "da_click" BiReport event with
     * the dialog name, the button and the package; only the right button dismisses the dialog and
     * calls b0, passing fromDsEntry along unchanged.
     */
    public static class InstallPromptListener implements DialogUtil.DialogCallback {
        private final Context context;
        private final AppInfo appInfo;
        private final AppConfig.AppConfigGroup.AppConfigItem item;
        private final Runnable runnable;
        private final boolean fromDsEntry;

        public InstallPromptListener(AppInfo appInfo, Context context, AppConfig.AppConfigGroup.AppConfigItem item, Runnable runnable, boolean fromDsEntry) {
            this.appInfo = appInfo;
            this.context = context;
            this.item = item;
            this.runnable = runnable;
            this.fromDsEntry = fromDsEntry;
        }

        @Override
        public void onClickLeft(Dialog dialog) {
            // appInfo must not be null here, since its package name goes into the report.
            BiReport.builder()
                    .putKey("da_dialog", "内置安装提示弹窗")
                    .putKey("da_view", "内置安装提示弹窗_忽略")
                    .putKey("da_pkg", appInfo.getPackageName())
                    .apply("da_click");
        }

        @Override
        public void onClickRight(Dialog dialog) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            BiReport.builder()
                    .putKey("da_dialog", "内置安装提示弹窗")
                    .putKey("da_view", "内置安装提示弹窗_安装")
                    .putKey("da_pkg", appInfo.getPackageName())
                    .apply("da_click");
            b0(context, appInfo, item, runnable, fromDsEntry);
        }
    }

    /**
     * Download callback that shows a progress dialog and installs the downloaded apk under the
     * name given by file.
     */
    public static class DownloadListener implements DownloadManager.DownloadCallback {
        private final Context context;
        /**
         * Public and created only in onStart; it stays null until then, so onProgress and onFailed
         * check for null first.
         */
        public DownloadProgressDialog progressDialog;
        private final File file;

        public DownloadListener(Context context, File file) {
            this.context = context;
            this.file = file;
        }

        @Override
        public void onProgress(int progress) {
            LogUtil.debug(TAG, "onProgress: " + progress);
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        }

        @Override
        public void onFailed(String err) {
            LogUtil.debug(TAG, "onFailed: " + err);
            // A failed download ends with the toast and the dialog closed; nothing is retried and
            // no install starts.
            ToastUtil.showToast(context, "下载失败");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onStart() {
            // The dialog cannot be cancelled and has a maximum of 100, so progress values are read
            // as a percentage, e.g. onProgress(45) fills the bar to 45 of 100.
            progressDialog = new DownloadProgressDialog.Builder().setMessage(context.getString(R.string.downloading_please_wait)).setMax(100).setProgress(0).setCancelable(false).build(context);
            progressDialog.show();
        }

        @Override
        public void onSuccess(String path) {
            LogUtil.debug(TAG, "onSuccess: " + path);

            File downloadFile = new File(path);
            // Work happens only when the reported path exists; otherwise the method returns
            // without touching the dialog.
            if (downloadFile.exists()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastUtil.showToast(context, "下载成功");
                // File.renameTo reports failure by returning false instead of throwing; in that
                // case ApkInstaller.install is skipped and only the log records it.
                boolean renameSuccess = downloadFile.renameTo(file);
                LogUtil.debug(TAG, "onSuccess: renameTo = " + renameSuccess);
                if (renameSuccess) {
                    ApkInstaller.install(context, file);
                }
            }
        }
    }


    // Install package
    public static class InstallPackageDownloadListener implements DownloadManager.DownloadCallback {
        private final Context context;
        private final AppConfig.AppConfigGroup.AppConfigItem item;
        private final File file;
        private final Runnable runnable;
        public DownloadProgressDialog progressDialog;

        public InstallPackageDownloadListener(Context context, AppConfig.AppConfigGroup.AppConfigItem item, File file, Runnable runnable) {
            this.context = context;
            this.item = item;
            this.file = file;
            this.runnable = runnable;
        }

        @Override
        public void onProgress(int progress) {
            LogUtil.debug(TAG, "onProgress: " + progress);
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        }

        @Override
        public void onFailed(String err) {
            // The failure path closes the dialog and then runs the runnable, as success does.
            LogUtil.debug(TAG, "onFailed: " + err);
            ToastUtil.showToastRes(context, R.string.ds_error_dload_failed);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (runnable != null) {
                runnable.run();
            }
        }

        @Override
        public void onStart() {
            LogUtil.debug(TAG, "onStart: ");
            progressDialog = new DownloadProgressDialog.Builder().setMessage(context.getString(R.string.downloading_please_wait)).setMax(100).setProgress(0).setCancelable(false).build(context);
            progressDialog.show();
        }

        @Override
        public void onSuccess(String path) {
            LogUtil.debug(TAG, "onSuccess: " + path);

            File downloadFile = new File(path);
            if (downloadFile.exists()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // item must not be null, since its package name goes into the toast exposure
                // report.
                BiReport.builder().putKey("da_toast", "内置安装包下载成功")
                        .putKey("da_pkg", item.getPackageName())
                        .apply("da_toast_exposure");
                // When the rename fails, the failure toast is shown and the runnable still runs,
                // as on the failure path.
                boolean renameSuccess = downloadFile.renameTo(new File(file.getAbsolutePath()));
                LogUtil.debug(TAG, "onSuccess: renameTo = " + renameSuccess);
                ToastUtil.showToastRes(context, renameSuccess ? R.string.download_success : R.string.ds_error_dload_failed);
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

    /**
     * Download callback for the assistant apk, started by downloadAssistant. It works like
     * DownloadListener, and also reports the download and records the install start time.
     */
    public static class AssistantDownloadListener implements DownloadManager.DownloadCallback {
        private final Context context;
        public DownloadProgressDialog progressDialog;
        private final File file;

        public AssistantDownloadListener(Context context, File file) {
            this.context = context;
            this.file = file;
        }

        @Override
        public void onProgress(int progress) {
            LogUtil.debug(TAG, "onProgress: " + progress);
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        }

        @Override
        public void onFailed(String err) {
            LogUtil.debug(TAG, "onFailed: " + err);
            ToastUtil.showToast(context, "下载失败");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onStart() {
            progressDialog = new DownloadProgressDialog.Builder().setMessage(context.getString(R.string.downloading_please_wait)).setMax(100).setProgress(0).setCancelable(false).build(context);
            progressDialog.show();
        }

        @Override
        public void onSuccess(String path) {
            LogUtil.debug(TAG, "onSuccess: " + path);

            File downloadFile = new File(path);
            if (downloadFile.exists()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The download is reported as soon as the file exists, before the rename is tried.
                StatisticUtil.reportAssistantDownloaded(context);
                ToastUtil.showToast(context, "下载成功");
                boolean renameSuccess = downloadFile.renameTo(file);
                LogUtil.debug(TAG, "onSuccess: renameTo = " + renameSuccess);
                if (renameSuccess) {
                    // currTime is wall-clock milliseconds from System.currentTimeMillis, written
                    // to "assistant_start_install_time" in "abi_config" just before the installer
                    // is started, and only when the rename worked.
                    long currTime = System.currentTimeMillis();
                    SpM.putLong(context, "abi_config", "assistant_start_install_time", currTime, true);
                    ApkInstaller.install(context, file);
                }
            }
        }
    }

    /**
     * ActivityHolder subclass whose destroy closes the dialog Y returns, if one is showing, and
     * then passes null to Z.
     */
    public static class SecondDialogDismisser extends ActivityHolder {
        public SecondDialogDismisser(Context activity) {
            super(activity);
        }

        @Override
        public void destroy() {
            try {
                //清除用户弹窗
                if (Y() != null && Y().isShowing()) {
                    // Y is called again for the dismiss rather than kept in a local, so this
                    // relies on Y returning the same dialog on each call.
                    Y().dismiss();
                }
                Z(null);
            } catch (Exception e) {
                // Any exception is printed and swallowed, so destroy never throws, and Z(null) is
                // skipped if the dismiss fails.
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as SecondDialogDismisser, but it uses W to find the dialog and X(null) to clear it.
     */
    public static class FirstDialogDismisser extends ActivityHolder {
        public FirstDialogDismisser(Context activity) {
            super(activity);
        }

        @Override
        public void destroy() {
            try {
                //清除用户弹窗
                if (W() != null && W().isShowing()) {
                    W().dismiss();
                }
                X(null);
            } catch (Exception e) {
                // As in SecondDialogDismisser, a failure is printed only, and X(null) does not run
                // if the dismiss threw.
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds what is needed to check, after a dialog closes, whether a clone package under userId
     * still exists and is usable, and calls d0 when it is not.
     */
    public static class ReInstallCheckListener {
        private final int userId;
        private final String packageName;
        private final boolean checkAvailable;
        private final Context context;
        private final AppInfo appInfo;
        private final Runnable runnable;

        public ReInstallCheckListener(int userId, String packageName, boolean checkAvailable, Context context, AppInfo appInfo, Runnable runnable) {
            this.userId = userId;
            this.packageName = packageName;
            this.checkAvailable = checkAvailable;
            this.context = context;
            this.appInfo = appInfo;
            this.runnable = runnable;
        }

        public void onDismiss() {
            LogUtil.debug(TAG, "checkNeedReInstall onDismiss: ");
            // The check runs on the serial thread, so checks from several dismisses run one at a
            // time in the order they were queued.
            ThreadUtil.runOnSerialThread(() -> checkNeedReInstall(userId, packageName, checkAvailable, context, appInfo, runnable));
        }

        public static void checkNeedReInstall(int userId, String packageName, boolean checkAvailable, Context context, AppInfo appInfo, Runnable runnable) {
            LogUtil.debug(TAG, "checkNeedReInstall computationAfterSerial: ");

            // The PMW lookup is made for the given userId; a null result means the package is
            // missing for that user.
            ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(userId, packageName, 0);
            LogUtil.debug(TAG, "checkNeedReInstall applicationInfo = " + applicationInfo + ", " + userId + ", " + packageName + ", " + checkAvailable);
            // d0 runs when the package is missing, or when it is present, checkAvailable is set
            // and it appears in the unavailable list. A present package with checkAvailable false
            // skips d0.
            if (applicationInfo != null && checkAvailable) {
                List<String> unavailblePackages = PMW.getInstance().getUnavailablePackages(userId, packageName);
                Log.d(TAG, "unavailblePackages = " + (unavailblePackages != null ? unavailblePackages.size() : null));
                // A null or empty list skips d0 even when checkAvailable is set; d0 is called only
                // when the list contains the package being checked.
                if (unavailblePackages != null && unavailblePackages.size() > 0) {
                    for (String s : unavailblePackages) {
                        Log.d(TAG, " unavailblePkg = " + s);
                    }
                    if (unavailblePackages.contains(packageName)) {
                        d0(context, appInfo);
                    }
                }
            } else if (applicationInfo == null) {
                d0(context, appInfo);
            }

            // The runnable is posted to the main thread after all branches, including after d0, so
            // the caller's next step always runs, never on the serial thread.
            if (runnable != null) {
                ThreadUtil.runOnMainThread(runnable);
            }
        }
    }
}
