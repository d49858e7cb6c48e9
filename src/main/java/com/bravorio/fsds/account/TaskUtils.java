/*
 * Singleton helper on the application context that stops running apps and removes leftover
 * compiled-dex files. cleanRunningProcess walks every user id from PMW and force-stops running
 * processes other than the caller's own package and user, sparing white-listed ones unless
 * clearAll is set. It then kills packages with running services through ActivityManager and posts
 * the completion callback, with a delay only in one case. The white list is stored in SpM as
 * "package_uid" entries joined by ';' and cached in memory until saveWhiteList marks the cache
 * stale. Static helpers check a recorded APK path and delete ".dex2oat_" files next to an app's
 * APK.
 */
package com.bravorio.fsds.account;

import com.bravorio.version.GameAppInfo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.wra.PMW;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import core.LoginChecker;

public class TaskUtils {
    /**
     * Created lazily in getInstance from the application context, so the singleton never keeps an
     * Activity.
     */
    public static TaskUtils instance;
    public Context context;
    public String[] whiteList;
    /**
     * While false, the next isInWhiteList call reloads the list from preferences; saveWhiteList
     * sets it back to false.
     */
    public boolean whiteListLoaded = false;

    public TaskUtils(Context context) {
        this.context = context;
    }

    public static TaskUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskUtils.class) {
                if (instance == null) {
                    instance = new TaskUtils(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void finishClean(LoadingDialog loadingDialog, int currentId) {
        runCallback(loadingDialog);
        // The "clean complete" toast appears only for currentId -1; the dialog callback runs for
        // every id.
        if (currentId == -1)
            ToastUtil2.showToastResId(context, R.string.clean_complete, ToastUtil2.duration);
    }

    public void runCallback(LoadingDialog loadingDialog) {
        if (loadingDialog != null) {
            loadingDialog.onFinish();
        }
    }

    public void cleanRunningProcess(LoadingDialog loadingDialog, String pkg, int currentUId, boolean clearAll,
                                     boolean finishFirst) {
        try {
            // Returns before any callback, so loadingDialog.onFinish is not called on this path.
            if (!GameUtil.isFeatureSupported()) {
                return;
            }
            int delayTime = 0;
            PMW mPmInstance = PMW.getInstance();
            Iterable<Integer> userIds = mPmInstance.getUserIds();
            // Total number of processes across all users; used only to choose the completion
            // delay.
            int count = 0;
            for (Integer userId : userIds) {
                SparseArray<HashMap<String, Object>> processes = mPmInstance.getRunningProcesses(userId);
                count += processes.size();
                Log.d("TaskUtils", "cleanRunningProcessMainThread: " + processes.size());
                for (int i = 0; i < processes.size(); i++) {
                    HashMap<String, Object> process = processes.get(processes.keyAt(i));
                    String processName = (String) process.get("pkg");
                    Log.d("TaskUtils", "cleanRunningProcessMainThread: " + processName + ", " + userId);
                    // The process matching both pkg and currentUId is left running; the same
                    // package under another user is still handled.
                    if (!(TextUtils.equals(pkg, processName) && userId == currentUId)) {
                        // finishFirst stops every other process, white-listed ones included,
                        // before the white-list check below.
                        if (finishFirst) {
                            mPmInstance.forceStopPackage(userId, processName);
                        }
                        // clearAll ignores the white list entirely.
                        if (clearAll || !isInWhiteList(processName, userId)) {
                            // When both currentUId and userId are 0 this stop is skipped:
                            // currentUId 0 spares user 0 processes, but currentUId 2 stops them.
                            if (currentUId != 0 || userId != 0) {
                                LogUtil.debug("TaskUtils", "cleanRunningProcess: forceStopPackage:" + processName);
                                mPmInstance.forceStopPackage(userId, processName);
                            }
                        }
                    }
                }
            }
            killBackgroundApps();
            // Adds 1000 ms only when no process was found and the feature flag asks for it;
            // otherwise the callback is posted with no delay.
            if (count == 0 && FeatureFlags.needCleanDelay())
                delayTime += 1000;
            ThreadUtil.postDelayed(() -> finishClean(loadingDialog, currentUId), delayTime);
        } catch (Exception e) {
            // An exception before the post means finishClean never runs for this call.
            Log.e("TaskUtils", "task clean exception " + e.getMessage());
        }
    }

    /**
     * Collects packages owning up to 200 running services, resolving each uid to a package name.
     * It leaves out this app, the package stored in ext_app_info, input methods, the plugin
     * package, and names whose ApplicationInfo is not found. The map works as a set whose values
     * are all TRUE.
     */
    public HashMap<String, Boolean> getBackgroundApps() {
        HashMap<String, Boolean> backgroundApps = new HashMap<>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        String selfPkg = context.getPackageName();
        String vipApp = SpM.getString(context, "ext_app_info", "pkg", "");
        ArrayList<String> tempImeList = GameUtil.getInputMethodList(context);
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList = activityManager.getRunningServices(200);
        Iterator<ActivityManager.RunningServiceInfo> it2 = runningServiceInfoList.iterator();
        while (it2.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = it2.next();
            String runningPkg = packageManager.getNameForUid(runningServiceInfo.uid);
            if (!(selfPkg != null && selfPkg.equals(runningPkg)) &&
                    !(vipApp != null && vipApp.equals(runningPkg)) &&
                    !tempImeList.contains(runningPkg) &&
                    !AbiManager.getPluginPackageName(context).equalsIgnoreCase(runningPkg)) {
                ApplicationInfo info = null;
                try {
                    info = packageManager.getApplicationInfo(runningPkg, 0);
                } catch (PackageManager.NameNotFoundException e1) {
                }
                if (info != null) {
                    backgroundApps.put(runningPkg, Boolean.TRUE);
                }
            }
        }
        return backgroundApps;
    }

    // Entries are stored as "package_uid", separated by ';'
    public String[] loadWhiteList() {
        String whiteList = SpM.getString(context, "app_position", "app_white_list", "");
        if (!TextUtils.isEmpty(whiteList)) {
            // An empty or missing stored value gives an empty array instead of one empty entry.
            String[] whiteListArray = whiteList.split(";");
            return whiteListArray;
        }
        return new String[0];
    }

    public List<String> getWhiteListAsList() {
        return Arrays.asList(loadWhiteList());
    }

    /**
     * Returns false for a null package or a negative user id. Matching is exact: package "com.a"
     * with user 10 matches only the entry "com.a_10".
     */
    public boolean isInWhiteList(String pkg, int userId) {
        if (pkg == null || userId < 0)
            return false;
        boolean result = false;
        if (whiteList == null || !whiteListLoaded) {
            whiteList = loadWhiteList();
            whiteListLoaded = true;
        }
        for (String mPkg : whiteList) {
            if ((pkg + "_" + userId).equals(mPkg)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @SuppressLint("MissingPermission")
    public void killBackgroundApps() {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            HashMap<String, Boolean> apps = getBackgroundApps();
            Iterator<String> iterator = apps.keySet().iterator();
            while (iterator.hasNext()) {
                String pkg = iterator.next();
                LogUtil.debug("TaskUtils", "killBackApp: " + pkg);
                activityManager.killBackgroundProcesses(pkg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveWhiteList(List<GameAppInfo> appWhiteList) {
        if (appWhiteList == null) return;
        StringBuilder stringBuilder = new StringBuilder();
        for (GameAppInfo app : appWhiteList) {
            // Two apps give "com.a_0;com.b_10" once the trailing ';' is removed below; an empty
            // list stores "", which loads back as an empty array.
            stringBuilder.append(app.getAppPackageName() + "_" + app.getUid()).append(";");
        }
        if (stringBuilder.length() != 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        SpM.putString(context, "app_position", "app_white_list", stringBuilder.toString());
        // Marks the cache stale so the next isInWhiteList call reads the new value.
        whiteListLoaded = false;
    }

    /**
     * True only when apkPath is non-empty, the file exists, and user_phone_info holds exactly this
     * path under "apk_path_use_success_<package>".
     */
    public static boolean isApkInstallSuccess(Context context, String packageName, String apkPath) {
        LogUtil.debug("TaskUtils", "checkApkInstallSuccess: " + packageName + ", " + apkPath);
        if (TextUtils.isEmpty(apkPath)) return false;
        File file = new File(apkPath);
        LogUtil.debug("TaskUtils", "checkDexShareFileExits: " + packageName + ", " + apkPath + ", " + file.exists());
        if (file.exists()) {
            String key = "apk_path_use_success_" + packageName;
            String temp = SpM.getString(context, "user_phone_info", key, "");
            LogUtil.debug("TaskUtils", "checkApkInstallSuccess: " + key + ", " + temp);
            if (TextUtils.equals(temp, apkPath)) {
                return true;
            }
        }
        return false;
    }

    public static void cleanDexFiles(Context context,
                                     Map<String, Boolean> dexMap, GameAppInfo app) {
        // Runs only when the feature is supported and the API level is above 28.
        if (app != null && context != null && GameUtil.isFeatureSupported() && Build.VERSION.SDK_INT > 28) {
            String packageName = app.getAppPackageName();
            String applicationInfo = GameUtil.getSourceDir(PMW.getInstance().getApplicationInfo(app.getUid(), packageName, 0));
            LogUtil.debug("TaskUtils", "checkNeedDeleteDexFile: applicationInfo = " + applicationInfo);
            // A source dir under "packages/downloadDir" is cleaned directly; otherwise both the
            // game APK path and the app dir's base.apk are tried.
            if (!TextUtils.isEmpty(applicationInfo) && applicationInfo.contains("packages/downloadDir")) {
                deleteDex2oatFiles(dexMap, app, applicationInfo);
            } else {
                String gameDir = GamePathUtil.getGameApkPath(context, packageName);
                deleteDex2oatFiles(dexMap, app, gameDir);
                gameDir = LoginChecker.getAppDir(context, packageName) + "base.apk";
                deleteDex2oatFiles(dexMap, app, gameDir);
            }
        }
    }

    /**
     * Deletes files in the APK's parent directory whose names start with ".dex2oat_" and do not
     * end with ".lock", unless dexMap already holds true for the package. Once a file has been
     * deleted, the package is recorded as true, so later calls for it delete nothing; with a null
     * dexMap, files are deleted each time and nothing is recorded.
     */
    public static void deleteDex2oatFiles(Map<String, Boolean> dexMap, GameAppInfo app, String gameDir) {
        File apkFile = new File(gameDir);
        LogUtil.debug("TaskUtils", "realCheckDexFile: " + gameDir + ", " + apkFile.exists());
        if (apkFile.exists()) {
            File oatDir = apkFile.getParentFile();
            File[] dexFiles = oatDir.listFiles();
            if (dexFiles != null) {
                boolean deleted = false;
                for (File dexFile : dexFiles) {
                    boolean canDelete = dexFile.exists();
                    if (canDelete) {
                        canDelete = dexFile.getName().startsWith(".dex2oat_");
                    }
                    if (canDelete) {
                        canDelete = !dexFile.getName().endsWith(".lock");
                    }
                    if (canDelete) {
                        // A package with no entry in the map keeps canDelete true.
                        if (dexMap == null || !dexMap.containsKey(app.getAppPackageName())) {
                        } else {
                            canDelete = !dexMap.get(app.getAppPackageName());
                        }
                    }
                    if (canDelete) {
                        FileUtil.deleteFile(dexFile);
                        LogUtil.debug("TaskUtils", "realCheckDexFile deleteFile = " + dexFile.getAbsolutePath());
                        deleted = true;
                    }
                }
                if (deleted && dexMap != null) {
                    dexMap.put(app.getAppPackageName(), true);
                }
            }
        }
    }
}
