/*
 * Tracks launches of apps for statistics and BI reporting. recordLaunch sends a click event on the
 * calling thread, then hands reportStartApp to a worker thread. reportStartApp collects details
 * about the APK in use (version, ABI, whether it sits under this app's own directory) and passes
 * them to StatisticUtil. addLaunchListener and removeLaunchListener work as a pair around one
 * preference flag per package. add clears the flag and schedules a ten-second check on the main
 * looper; remove sets the flag and cancels the check. The delayed check runs only when nothing
 * cancelled it, and then reports the flag it reads.
 */
package com.bravorio.fsds.account;

import com.bravorio.version.AppInfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.JsonBuilder2;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.GameUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.statistic.StatisticUtil;

import pkginfo.PackageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import report.ClickReporter;

public class AppLaunchUtil {

    private static final String TAG = "AppLaunchUtilForSt";
    /** 记录当前需要检查的状态 */
    public static Map<String, Runnable> pendingLaunchTasks = new HashMap<>();
    /**
     * Bound to the main looper, so the delayed launch checks run on the UI thread whichever thread
     * calls addLaunchListener.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static boolean enabled = false;
    /** Set when the launch was asked for by a link (deep link or shortcut intent), not a tap. */
    public static boolean launchFromLink = false;

    /**
     * Runs the per-app checks before a clone starts (a start notice the server configured for the
     * package, the WeChat tips), then onPass on the main thread once the user is through them.
     */
    public static void checkBeforeLaunch(Context context, AppInfo appInfo, Runnable onPass) {
        // A null context or appInfo drops the launch silently, and onPass is never run.
        if (context == null || appInfo == null) {
            return;
        }
        SpecialAppDialogUtil.startCheck(context, appInfo, onPass::run);
    }

    /**
     * 添加应用启动监听器，判断应用是否启动成功
     * 启动后需调用{@link #removeLaunchListener(Context, String, int)}移除监听
     */
    public static void addLaunchListener(Context context, final String pkg, final int uid) {
        // Each package and uid pair gets its own check; for example, package com.foo with uid 2
        // gives the key "com.foo_2".
        final String key = pkg + "_" + uid;
        Log.d(TAG, "addLaunchListenrForApp: " + key);
        // A check already pending for this key is cancelled first, so at most one check is pending
        // per key and its ten seconds start over.
        if (pendingLaunchTasks.containsKey(key)) {
            mainHandler.removeCallbacks(pendingLaunchTasks.get(key));
            pendingLaunchTasks.remove(key);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Runs only if removeLaunchListener has not cancelled it. The flag is keyed by
                // package alone, so a remove for another uid of the same package also sets it to
                // true.
                Boolean alive = SpM.getBoolean(context, "user_phone_info",
                            "launch_app_info_" + pkg, false);
                Log.d(TAG, "addLaunchListenrForApp 应用冷启动失败: " + key + ", launched = " + alive);
                StatisticUtil.recordLaunchResult(alive, context, pkg, uid);
            }
        };
        // The flag is cleared before scheduling, so a true value left from an earlier launch is
        // not read as success.
        SpM.putBoolean(context, "user_phone_info",
                "launch_app_info_" + pkg, false);
        pendingLaunchTasks.put(key, task);
        // removeLaunchListener has ten seconds to cancel the check before it records a result.
        mainHandler.postDelayed(task, TimeUnit.SECONDS.toMillis(10));
    }


    /**
     * Sends an after_io da_launch_app event at once, then builds a JSON record of the APK in use
     * and passes it to StatisticUtil.recordStartApp. recordLaunch runs it on a ThreadUtil worker
     * because it reads APK files.
     */
    public static void reportStartApp(AppInfo appInfo, boolean isShortCutStart, Context context) {
        BiReport.builder()
                .putKey("da_pkg", appInfo.getPackageName())
                .putKey("da_uid", appInfo.getUid())
                .putKey("da_launch_status", "after_io")
                .putKey("da_launch_position", isShortCutStart ? "快捷方式ICON" : "主界面ICON")
                .apply("da_launch_app");
        // Any exception is logged and the statistic is skipped; the BI event above has already
        // been sent by then.
        try {
            // These defaults stay when no APK file can be found: abi 1, inner 2, version "0".
            int abi = 1;
            int inner = 2;//默认为外层
            String path = appInfo.getApkPath();
            String apkVersion = "0";

            if (!TextUtils.isEmpty(path)) {//可以获取到路径的情况
                File file = new File(path);
                if (file.exists()) {//文件存在
                    apkVersion = String.valueOf(GameUtil.getApkVersion(context, path));
                    abi = ApkUtil.getAbi(appInfo.getPackageName(), context, path);
                    // inner is 1 when the APK path contains this app's package name, and 2
                    // otherwise.
                    inner = path.contains(context.getPackageName()) ? 1 : 2;
                } else {//文件不存在
                    // The stored path no longer exists, so GameUtil is asked for the package's
                    // current APK path, and the same reads are repeated on that path.
                    path = GameUtil.getApkPath(context, appInfo.getPackageName());
                    if (TextUtils.isEmpty(path)) {//路径获取不到，保持初始值

                    } else {//获取到了路径
                        File pathFile = new File(path);
                        if (pathFile.exists()) {//当前存在文件
                            apkVersion = String.valueOf(GameUtil.getApkVersion(context, path));
                            abi = ApkUtil.getAbi(appInfo.getPackageName(), context, path);
                            inner = path.contains(context.getPackageName()) ? 1 : 2;
                        } else {//当前也不存在文件

                        }
                    }
                }
            } else {//完全获取不到路径

            }

            Log.d(TAG, "statisticForStartApp: path = " + path + ", apkVersion = " + apkVersion +
                    ", abi = " + abi);
            // A null context ends the report here, before any preference read or JSON building.
            if (context == null) return;

            // This is a flag per uid and package in the statistic preferences; it reads false
            // unless it was set elsewhere.
            Boolean onlyIcon = SpM.getBoolean(context, "statistic",
                    "add_path_only_icon_" + appInfo.getUid() + "_" + appInfo.getPackageName(), false);

            JsonBuilder2 jsonBuilder = JsonBuilder2.create().reset();
            jsonBuilder.putString("pkg", appInfo.getPackageName())
                    .putString("uid", appInfo.getUid() + "")
                    .put("onlyIcon", onlyIcon)
                    .putString("ver", apkVersion)
                    .put("abi", abi)
                    .put("inner", inner)
                    .put("localAbi", ApkUtil.getLocalAbi(appInfo.getPackageName(), context))
                    .put("localVer", GameUtil.getLocalVersion(context, appInfo.getPackageName()))
                    .put("isMultiApk", GameUtil.isMultiApk(context, appInfo.getPackageName()) ? 2 : 1)
                    .put("install", GameUtil.isInstalled(context, appInfo.getPackageName()) ? 1 : 2)
                    .put("path", PathUtil.getInstance(context).getPath(appInfo.getUid(), appInfo.getPackageName()));


            // Simple reports leave out the type field; all other reports carry type "1".
            String data = appInfo.isSimpleReport() ? jsonBuilder.toJsonString() :
                    jsonBuilder.putString("type", "1").toJsonString();

            StatisticUtil.recordStartApp(data, context, appInfo, isShortCutStart);

        } catch (Exception e) {
            Log.e(TAG, "statisticForStartApp: has exception = " + e.getMessage());
        }
    }

    /**
     * 移除当前应用的启动监听
     */
    public static void removeLaunchListener(Context context, String pkg, int uid) {
        // Marks the package as launched, then cancels the pending check for this key. When no
        // check is pending, only the flag changes.
        String key = pkg + "_" + uid;
        Log.d(TAG, "removeLaunchListenerForApp: " + key);
        SpM.putBoolean(context, "user_phone_info",
                "launch_app_info_" + pkg, true);
        if (pendingLaunchTasks.containsKey(key)) {
            mainHandler.removeCallbacks(pendingLaunchTasks.get(key));
            pendingLaunchTasks.remove(key);
        }
    }


    /**
     * 用户点击启动应用
     */
    public static void recordLaunch(Context context, AppInfo appInfo, boolean isShortCutStart) {
        Log.d(TAG, "statisticForStartApp: " + context);
        // Cleared on every call, even before the null checks below.
        BiReport.launchFromOther = false;
        // Missing input still sends a da_launch_app event. Its status is error_context when
        // context is null (this is checked first), and error_appinfo otherwise.
        if (context == null || appInfo == null) {
            Log.e(TAG, "statisticForStartApp: context is null or appInfo is null");
            String status = context == null ? "error_context" : "error_appinfo";
            BiReport.builder()
                    .putKey("da_pkg", appInfo != null ? appInfo.getPackageName() : "")
                    .putKey("da_uid", appInfo != null ? appInfo.getUid() : 0)
                    .putKey("da_launch_status", status)
                    .putKey("da_launch_position", isShortCutStart ? "快捷方式ICON" : "主界面ICON")
                    .apply("da_launch_app");
            return;
        }

        ClickReporter.prepare();//准备工作

        // Null when the package cannot be resolved; install status and target SDK are then
        // reported as 0.
        PackageInfo packageInfo = PackageUtil.getPackageInfo(context, appInfo.getPackageName());

        BiReport.builder()
                .putKey("da_pkg", appInfo.getPackageName())
                .putKey("da_uid", appInfo.getUid())
                .putKey("da_install_status", packageInfo != null ? 1 : 0)
                .putKey("da_target_version", packageInfo != null ?
                        packageInfo.applicationInfo.targetSdkVersion : 0)
                .putKey("da_launch_position", isShortCutStart ? "快捷方式ICON" : "主界面ICON")
                .putKey("da_is_assist", appInfo.isAssist() ? "assist" : "main")
                .putKey("da_is_inner", !TextUtils.isEmpty(appInfo.getApkPath()) &&
                        appInfo.getApkPath().contains(context.getPackageName())? "inner" : "local")
                .apply("da_click_app_launch");
        // BI 埋点
        ThreadUtil.execute(()-> {
            // Runs on a worker thread because reportStartApp reads APK files and preferences.
            reportStartApp(appInfo, isShortCutStart, context);
        });
    }
}
