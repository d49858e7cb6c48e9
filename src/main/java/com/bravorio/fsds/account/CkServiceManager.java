/*
 * Asks the update server whether a newer build of this app exists and drives the update prompt
 * that follows. An instance per type number builds a JSON profile of the device, channel, app
 * versions and the list of installed and cloned packages, AES-encrypts it into a query URL, and
 * fetches that URL synchronously in checkIsNewVersion. The response is parsed into updateInfo.
 * parseUpdateConfig copies its fields into a Bundle and posts it to the main thread.
 * handleUpdateBundle then compares version codes and either shows the update dialog or falls back
 * to checking the assistant package's own version. Dialogs are tracked per activity class name in
 * dialogMap, button presses are reported as BI events, and updateCallback is notified at most once
 * and then cleared.
 */
package com.bravorio.fsds.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galtenor.kxqp.util.ProcessUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.AppInfo;
import com.bravorio.version.GameUtil;
import com.bravorio.version.HomePageUtil;
import com.bravorio.version.ConfigFormatter;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;
import com.bravorio.fsds.app.platforms.ASM;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.uuu.info.DAI;
import com.bravorio.fsds.wra.PMW;

import app.config.GlobalConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import device.DeviceInfo;

import com.bravorio.fsds.ads.banner.MarketUtil;

import com.galtenor.kxqp.util.SchedulerUtil;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import phoneinfo.PhoneInfoUser;

import pkginfo.PackageUtil;

import com.bravorio.fsds.ads.banner.RomUtil;

/**
 * Fields such as updateInfo, pending, ignoreNotRemind and updateCallback are shared by the network
 * check (background thread), the bundle handler (main thread) and the dialog callbacks. Only the
 * app-list builders are synchronized, so keep the order of reads and writes in mind when changing
 * them.
 */
public class CkServiceManager {

    private static final String TAG = "ApkVersionInfo";

    /**
     * Keyed by the type passed to getInstance. Nothing in this class removes entries, so each
     * instance and the contexts it holds live as long as the map does.
     */
    public static final Map<Integer, CkServiceManager> sInstances = new HashMap<>();
    /**
     * The application context, used for every server, preference and package query so the
     * long-lived instance does not depend on a screen.
     */
    public Context appContext;
    /**
     * The context given when this type's instance was first created. Later getInstance calls with
     * other contexts do not replace it, and dismissCurrentDialog uses it.
     */
    public Context context;
    public String verName;
    public String downloadUrl;
    /**
     * Set by checkIsNewVersion from the server reply. Cleared by the dialog's negative button
     * unless pending is set. Read by hasUpdateAvailable and parseUpdateConfig.
     */
    public UpdateInfo updateInfo;
    /**
     * When true, handleUpdateBundle shows an optional ("2") update even if its verName matches the
     * stored skipped name; it is reset to false after that dialog is shown.
     */
    public boolean ignoreNotRemind = false;
    /**
     * When set, refusing the update dialog keeps updateInfo instead of clearing it. The refusal
     * always resets the flag to false, so it covers a single refusal.
     */
    public boolean pending;
    /**
     * Keyed by getSimpleName of the context, so two activities with the same simple class name
     * share one slot and the later dialog replaces the earlier entry.
     */
    public Map<String, Dialog> dialogMap = new HashMap<>();


    /**
     * Static, so shared by all instances. Once a non-null uid is read it is returned forever; a
     * null result is not cached and the preference is read again on the next call.
     */
    public static String sUid = null;
    /**
     * Filled lazily by getSerialNumber; an empty value triggers a new lookup on each call.
     */
    public String serialNumber;

    /**
     * These packages are appended to the reported app list by getAppArrayStr, after all other
     * sources. They are not excluded from it.
     */
    public List<String> ignoredPackages = new ArrayList<>();

    /**
     * onCancel fires when the update dialog is refused and onDismiss when it is confirmed. After
     * either call the callback field is set to null, so a registered callback hears at most one
     * outcome.
     */
    public interface UpdateCallback {
        void onCancel();

        void onDismiss();
    }

    public CkServiceManager(Context context, int type) {
        appContext = context.getApplicationContext();
        this.context = context;
        // The field type is declared further down with the initializer 1. Field initializers run
        // before the constructor body, so this assignment is the value that sticks.
        this.type = type;
    }

    /**
     * Version code of this installed APK, as DualaidApkInfoUser reports it. It is the local side
     * of every server version comparison.
     */
    public int getApiVersion() {
        Context context1 = appContext;
        return DualaidApkInfoUser.getApkVersion(context1);
    }

    /**
     * Builds the request profile as a JSON string. It returns null if any getter throws, so
     * callers must handle null; appArray is added only when non-empty.
     */
    public String buildRequestString() {
        String appArray = getAppArray();
        if (!TextUtils.isEmpty(appArray)) {
            try {
                // Base64.DEFAULT wraps lines every 76 characters and ends with a newline, and
                // URLEncoder then turns those into %0A. If either step throws, appArray keeps
                // whatever stage it had reached.
                appArray = Base64.encodeToString(appArray.getBytes(), Base64.DEFAULT);
                appArray = URLEncoder.encode(appArray, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Reported below as "wxAbi" with the string "64" or "32".
        boolean abi64 = AbiUtil.isWxAbi64(appContext);
        JSONObject json = new JSONObject();
        try {
            json.put("issl", 1);
            json.put("chid", getMainChId());
            json.put("subchid", getSubChId());
            json.put("pkg", getPackageName());
            json.put("sn", getSerialNumber());
            json.put("aid", PhoneInfoUser.getAid(appContext));
            json.put("uid", getUid());
            json.put("rid", SpStateNative.getInstance().getRid(appContext));
            json.put("vipType", VipUtil.getVipType(appContext));
            json.put("api", Build.VERSION.SDK_INT);
            json.put("release", Build.VERSION.RELEASE);
            json.put("model", cleanDeviceString(DeviceInfo.getModel()));
            json.put("brand", cleanDeviceString(DeviceInfo.getBrand()));
            json.put("abTest", GlobalConfig.getDefKeyForStyle(appContext));
            if (!TextUtils.isEmpty(appArray)) {
                json.put("appArray", appArray);
            }
            json.put("vc", DualaidApkInfoUser.getCurrentApkVersion(appContext));
            json.put("firstApkVer", DualaidApkInfoUser.getFirstApkVersion(appContext));
            json.put("lastApkVer", DualaidApkInfoUser.getLastApkVersion(appContext));
            json.put("mainver", DAI.getCurrentMainVersion(appContext));
            json.put("firstMainVer", DualaidApkInfoUser.getFirstMainVersion(appContext));
            json.put("apkMainVer", DAI.getMainVersion(appContext));
            json.put("compver", VersionManager.getInstance().getCompVersion(appContext));
            json.put("firstCompVer", DualaidApkInfoUser.getFirstCompVersion(appContext));
            json.put("apkCompVer", DAI.getCompVersion(appContext));
            json.put("wxAbi", abi64 ? "64" : "32");
            json.put("targetSdkVer", DualaidApkInfoUser.getTargetSdkVersion(appContext));
            json.put("lang", Locale.getDefault().getLanguage());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same profile as buildRequestString, plus old_pkg, abi, manufacturer and os, and appArray is
     * always put even when it is "". Exceptions from the getters are not caught here and reach the
     * caller.
     */
    public JSONObject buildRequestJson() {
        String appArray = getAppArray();
        if (!TextUtils.isEmpty(appArray)) {
            try {
                appArray = Base64.encodeToString(appArray.getBytes(), Base64.DEFAULT);
                appArray = URLEncoder.encode(appArray, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // old_pkg is a fixed literal, while pkg is the running package name, so the two differ
        // whenever this code runs under another package name.
        return new JsonBuilder(new JSONObject())
                .put("issl", 1)
                .put("chid", getMainChId())
                .put("subchid", getSubChId())
                .put("pkg", getPackageName())
                .put("old_pkg", "com.bravorio.fsds")
                .put("sn", getSerialNumber())
                .put("aid", PhoneInfoUser.getAid(appContext))
                .put("uid", getUid())
                .put("abi", AbiManager.is64Bit() ? 64 : 32)
                .put("rid", SpStateNative.getInstance().getRid(appContext))
                .put("vipType", VipUtil.getVipType(appContext))
                .put("api", Build.VERSION.SDK_INT)
                .put("release", Build.VERSION.RELEASE)
                .put("model", cleanDeviceString(DeviceInfo.getModel()))
                .put("brand", cleanDeviceString(DeviceInfo.getBrand()))
                .put("manufacturer", cleanDeviceString(DeviceInfo.getManufacturer()))
                .put("abTest", GlobalConfig.getDefKeyForStyle(appContext))
                .put("appArray", appArray)
                .put("vc", DualaidApkInfoUser.getCurrentApkVersion(appContext))
                .put("firstApkVer", DualaidApkInfoUser.getFirstApkVersion(appContext))
                .put("lastApkVer", DualaidApkInfoUser.getLastApkVersion(appContext))
                .put("mainver", DAI.getCurrentMainVersion(appContext))
                .put("firstMainVer", DualaidApkInfoUser.getFirstMainVersion(appContext))
                .put("apkMainVer", DAI.getMainVersion(appContext))
                .put("compver", VersionManager.getInstance().getCompVersion(appContext))
                .put("firstCompVer", DualaidApkInfoUser.getFirstCompVersion(appContext))
                .put("apkCompVer", DAI.getCompVersion(appContext))
                .put("targetSdkVer", DualaidApkInfoUser.getTargetSdkVersion(appContext))
                .put("os", RomUtil.getRomName(appContext))
                .put("lang", Locale.getDefault().getLanguage())
                .getJson();
    }

    /**
     * Hides the clones of packages from the home grid: their running clones are stopped in every
     * space, each package is saved as hidden (ConfigFormatter) and the grid is asked to refresh.
     */
    public void hideApps(List<String> packages) {
        // A null or empty list returns before the refresh broadcast. A non-empty list of only
        // empty names still sends it.
        if (packages == null || packages.isEmpty()) {
            return;
        }
        PMW pmw = PMW.getInstance(appContext);
        for (String pkg : packages) {
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }
            // The app is stopped once for each user id that PMW reports, so no space keeps a
            // running clone.
            for (Integer uid : pmw.getUserIds()) {
                pmw.stopApp(uid, pkg);
            }
            com.bravorio.version.ConfigFormatter.saveHidden(appContext, pkg);
        }
        // The action is prefixed with this app's package name, and it is sent once after all
        // packages are handled rather than once per package.
        appContext.sendBroadcast(new Intent(appContext.getPackageName() + ".action.refresh.app"));
    }

    /**
     * Type 1 is the default instance, matching the field's initializer.
     */
    public static CkServiceManager getInstance(Context context) {
        return getInstance(context, 1);
    }

    /**
     * Lazily creates one instance per type. The context is used only on that first creation; later
     * calls return the stored instance unchanged.
     */
    public static CkServiceManager getInstance(Context context, int type) {
        if (sInstances.get(type) == null) {
            sInstances.put(type, new CkServiceManager(context, type));
        }
        return sInstances.get(type);
    }

    /**
     * Adds placeholder=1 to the profile, AES-encrypts the whole JSON and appends it URL-encoded as
     * the data parameter. It is joined with "&" directly, and if encryption or encoding throws,
     * the URL is returned without data.
     */
    public String getUrlPath() {
        Log.d(TAG, "getUrlPath: ");
        String originBodyStr;
        String basePath = SchedulerUtil.buildUrl(CommonData.CHECKVERSIONURL);
        JSONObject body = new JsonBuilder(buildRequestJson())
                .put("placeholder", 1)
                .getJson();
        originBodyStr = body.toString();
        LogUtil.d(TAG, "getUrlPath: " + body.toString());
        try {
            basePath = basePath + "&" + "data=" + URLEncoder.encode(AES.encrypt(originBodyStr), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getUrlPath: " + basePath);
        return basePath;
    }

    /**
     * Like getUrlPath, but the body carries ent and needInfo=1 and the URL adds format=json.
     * checkIsNewVersion passes this instance's type as ent.
     */
    public String getUrlPathWithEnt(int ent) {
        String originBodyStr;
        String basePath = SchedulerUtil.buildUrl(CommonData.CHECKVERSIONURL);
        JSONObject body = new JsonBuilder(buildRequestJson())
                .put("ent", ent)
                .put("needInfo", 1)
                .getJson();
        originBodyStr = body.toString();
        LogUtil.d(TAG, "getUrlPath: " + body.toString());
        try {
            basePath = basePath + "&" + "format=json" + "&" + "data=" + URLEncoder.encode(AES.encrypt(originBodyStr), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getUrlPath: " + basePath);
        return basePath;
    }

    public int lastVersion = -1;
    /**
     * Bound to the main looper; parseUpdateConfig posts the update bundle here so dialog work runs
     * on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Does not compare versions. It is true only when the last parsed reply asked for a dialog
     * ("2" optional or "3" forced), and false when no reply has been parsed or it was cleared.
     */
    public boolean hasUpdateAvailable(Context context) {
        if (updateInfo != null) {
            String showDialog = updateInfo.getShowDialog();
            if (TextUtils.equals(showDialog, "2") || TextUtils.equals(showDialog, "3")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Target of the post made in parseUpdateConfig; it simply forwards to handleUpdateBundle on
     * the main thread.
     */
    private void dispatchBundleInternal(Context context, Bundle bundle) {
        handleUpdateBundle(context, bundle);
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /** True while the launch page hands an update bundle to handleUpdate. */
    public boolean handling;

    public void setHandling(boolean handling) {
        this.handling = handling;
    }

    public boolean isHandling() {
        return handling;
    }

    /** An update bundle the launch page received (see handleUpdateBundle). */
    public void handleUpdate(Context context, Bundle bundle) {
        handleUpdateBundle(context, bundle);
    }

    /** versionCode of this app, which the server's version is compared with. */
    public int getLocalVersionCode() {
        return getApiVersion();
    }

    /**
     * 需要检测升级
     */
    public static void launchVersionCheckService(Context context) {
        Intent intent = new Intent(context, VersionCheckService.class);
        intent.setAction(context.getPackageName() + ".action_main_process_check_version");
        intent.setPackage(context.getPackageName());
        ConfigFormatter.startServiceCompat(context, intent);
    }

    //判断新版本
    public Boolean checkHasNewVersion(String serverVersionCode) {
        LogUtil.d(TAG, "checkHasNewVersion: " + serverVersionCode);
        if (TextUtils.isEmpty(serverVersionCode)) return false;
        int localVersion = getApiVersion();
        return compareVersion(localVersion, Integer.parseInt(serverVersionCode));
    }

    //版本比对结果，返回是否版本更新
    public Boolean compareVersion(int localVersion, int serverVersion) {
        return serverVersion > localVersion;
    }

    /************************************dialog*******************************************************************************/
    // 更新弹窗
    public void showDialogUpdate(final Context context, final Bundle bundle) {
        // The bundle must not be null, since it is read before the context check. Values stored as
        // a non-String type under url or showDialog would fail the casts.
        final String url = (String) bundle.get("url");
        final float size = bundle.getFloat("size", 0);
        final String showDialog = (String) bundle.get("showDialog");

        final int targetUpdate = bundle.getInt("targetUpdate", 0);
        final int targetId = bundle.getInt("targetId", 0);
        final String from = bundle.getString("from", "");

        LogUtil.d(TAG, "showDialogUpdate: targetUpdate = " + targetUpdate + ", " + targetId + ", " + showDialog + ", from = " + from);
        final boolean isMarket = TextUtils.equals(from, "market");
        // Maps showDialog to the dialog type: "2" gives 0 (optional) and "3" gives 1 (forced). Any
        // other value, including null, also gives 0.
        int tmp = 0;
        if (TextUtils.equals(showDialog, "2")) {
            tmp = 0;
        } else if (TextUtils.equals(showDialog, "3")) {
            tmp = 1;
        }
        final int type = tmp;

        if (context == null) return;
        String activityName = context.getClass().getSimpleName();
        // Dismisses this activity's previous update dialog first, so one activity shows at most
        // one at a time.
        dismissDialog(context);
        Dialog dialog = ApkInstaller.createUpdateDialog(context, bundle, new DialogUtil.DialogCallback() {
            @Override
            public void onNegative(Dialog dialog) {
                // Only the optional dialog (type 0) is dismissed on refusal; the forced dialog
                // stays on screen and just reports the refusal.
                if (type != 1) {
                    if (type == 0) {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    }
                }
                // The reported target id is the server's targetId when targetUpdate is 1.
                // Otherwise it is the fixed 888888 for forced or 777777 for optional. The same
                // rule is used for the other two events.
                BiEventBuilder.builder().withCommonParams().setName("拒绝").setPageId(85000).setAction(2)
                        .setTargetId(targetUpdate == 1 ? targetId : (type == 1 ? 888888 : 777777))
                        .build().report(context);
                // Without pending, refusal forgets the parsed reply, so hasUpdateAvailable turns
                // false until the next check.
                if (!pending) {
                    setUpdateInfo(null);
                }
                pending = false;
                if (updateCallback != null) {
                    updateCallback.onCancel();
                    updateCallback = null;
                }
            }

            // Runs on a background thread started by onPositive. That is why dismissPending is
            // posted back to the main thread before the install or market step begins.
            private void onConfirm(int targetUpdate, int targetId, int type, Context context, boolean isMarket, String downloadUrl) {

                BiEventBuilder.builder().withCommonParams().setName("升级").setPageId(85000).setAction(3).setTargetId(targetUpdate == 1 ? targetId : (type == 1 ? 888888 : 777777))
                        .build().report(context);
                if (updateCallback != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissPending();
                        }
                    });
                }
                // The market path opens the store page for the fixed package "com.bravorio.fsds",
                // not for getPackageName. installApk starts at once only when no callback is
                // waiting.
                if (isMarket) {
                    MarketUtil.INSTANCE.openMarket(context, "com.bravorio.fsds");
                } else {
                    installApk(downloadUrl, updateCallback == null);
                }
            }

            private void dismissPending() {
                if (updateCallback != null) {
                    updateCallback.onDismiss();
                    updateCallback = null;
                }
            }

            @Override
            public void onPositive(final Dialog dialog) {
                // As with refusal, the forced dialog is left showing after confirmation.
                if (type != 1) {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }
                ThreadUtil.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        onConfirm(targetUpdate, targetId, type, context, isMarket, url);
                    }
                });
            }

        });

        // Stored even when createUpdateDialog returned null, and also for non-Activity contexts
        // where the dialog is never shown; dismissDialog tolerates a null entry.
        dialogMap.put(activityName, dialog);
        LogUtil.d(TAG, "showDialogUpdate: " + activityName + "," + dialogMap);
        if (dialog != null) {
            // The dialog is shown only for an Activity that is not finishing. A check without a
            // screen (the start's VersionCheckService) hands the bundle to the launch page, which
            // shows it, unless the launch page already holds one.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    // Not cancelable, so back and outside taps cannot close it; only the buttons
                    // act.
                    dialog.setCancelable(false);
                    dialog.show();
                    BiEventBuilder.builder().withCommonParams().setName("定向更新弹窗展示").setPageId(85000).setAction(1)
                            .setTargetId(targetUpdate == 1 ? targetId : (type == 1 ? 888888 : 777777))
                            .build().report(context);
                }
            } else if (LauncherActivity.fromCkBundle == null) {
                // FLAG_ACTIVITY_NEW_TASK is required by Android to start an activity from a
                // non-Activity context.
                context.startActivity(new Intent(context, LauncherActivity.class).putExtra("from", "update")
                        .putExtra("fromCkService", bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    //安装apk
    public boolean installApk(String url, boolean startNow) {
        // Returns true once the URL is handed to ApkInstaller; that does not mean the install has
        // finished or succeeded.
        if (EmptyUtil.isEmpty2(url)) {
            return false;
        }
        if (url == null) {
            return false;
        }
        ApkInstaller.installApk(appContext, url, startNow);
        return true;
    }

    //获取游戏版本号
    public String getAppArray() {
        return getAppArray(null);
    }

    /**
     * Both app-list methods are synchronized on this instance, so concurrent builds run one after
     * another.
     */
    public synchronized String getAppArray(List<String> list) {
        return getAppArrayStr(list, false);
    }

    public int type = 1;

    /**
     * Collects package names in this order: home pages 0..maxEnt, user apps, the caller's list,
     * then ignoredPackages. Duplicates are dropped with List.contains and the first occurrence is
     * kept. Each package becomes an item with pkg, ver, and where found abi and innerVer. The JSON
     * array text is returned, or "" when no item was produced.
     */
    public synchronized String getAppArrayStr(List<String> appArray, boolean is360) {
        int maxEnt = HomePageUtil.getPageCount(appContext);
        //剔除添加游戏的重复数据
        List<String> appList = new ArrayList<>();
        LogUtil.d(TAG, "getAllMultiAppListStr: start app list " + ProcessUtil.getProcessName() + ", with360 = " + is360);
        JSONArray result = new JSONArray();
        // The bound is inclusive: a page count of 3 queries pages 0, 1, 2 and 3.
        for (int i = 0; i <= maxEnt; i++) {
            ArrayList<AppItem> list = InitialData.getInstance(appContext).getAppList(-1, i);
            for (int index = 0; index < list.size(); index++) {
                AppItem info = list.get(index);
                String packageName = info.getPackageName();
                // This one fixed package is skipped only for home-page entries; it can still enter
                // from the later sources.
                if (appList.contains(packageName)
                        || TextUtils.equals(packageName, "com.mm.tencent.unblock")) {
                    continue;
                }
                appList.add(packageName);
            }
        }
        ArrayList<AppItem> userAppList = InitialData.getInstance(appContext).getUserAppList(1);
        if (userAppList != null && userAppList.size() > 0) {
            for (int index = 0; index < userAppList.size(); index++) {
                AppItem info = userAppList.get(index);
                String packageName = info.getPackageName();

                if (appList.contains(packageName)) {
                    continue;
                }
                appList.add(packageName);
            }
        }

        if (appArray != null && appArray.size() > 0) {
            for (int i = 0; i < appArray.size(); i++) {
                String pkg = appArray.get(i);
                if (appList.contains(pkg)) {
                    continue;
                }
                appList.add(pkg);
            }
        }
        // Iterates a copy, so a setIgnoredPackages call during the loop does not change the list
        // being walked.
        List<String> activityPkgs = new ArrayList<>(ignoredPackages);
        if (!activityPkgs.isEmpty()) {
            for (int i = 0; i < activityPkgs.size(); i++) {
                String pkg = activityPkgs.get(i);
                if (appList.contains(pkg)) {
                    continue;
                }
                appList.add(pkg);
            }
        }

        // Removed only when ASM marks it hidden; deduplication above means at most one copy is
        // present.
        if (ASM.isHiddenPackage("com.tencent.tmgp.pubgmhd")) {
            appList.remove("com.tencent.tmgp.pubgmhd");
        }
        // The stub flag can only become true when is360 is set; getAppArray passes false, so that
        // path never adds the stub entry.
        boolean hasContain360StubApk = false;
        for (int i = 0; i < appList.size(); i++) {
            JSONObject item = new JSONObject();
            String pkg = appList.get(i);
            if (!TextUtils.isEmpty(pkg)) {
                try {
                    item.put("pkg", pkg);
                    // When the package is installed on the host, ver and abi come from host
                    // lookups. Otherwise the wrapper is asked when it is supported and connected,
                    // giving ver but no abi, and no ver if it lacks the package too. If the
                    // wrapper is unavailable, GameUtil supplies ver.
                    PackageInfo info = PackageUtil.getPackageInfo(appContext, pkg);
                    if (info != null) {
                        //StubApp的逻辑，需要发送一个不存在的stub包
                        if (is360) {
                            if (!hasContain360StubApk && PhoneInfoUser.isStubApp(info.applicationInfo)) {
                                hasContain360StubApk = true;
                            }
                        }
                        int ver = GameUtil.getAppVersionCode(appContext, pkg);
                        item.put("ver", ver);
                        item.put("abi", AbiUtil.is64BitApp(appContext, pkg) ? 64 : 32);
                    } else {

                        if (GameUtil.isSupportWrapper() && PMW.getInstance().isConnected()) {
                            PackageInfo info2 = PMW.getInstance().getPackageInfo(pkg, 0);
                            if (info2 != null) {
                                if (is360) {
                                    if (!hasContain360StubApk && PhoneInfoUser.isStubApp(info2.applicationInfo)) {
                                        hasContain360StubApk = true;
                                    }
                                }
                                int versionCode = info2.versionCode;
                                item.put("ver", versionCode);
                            }
                        } else {
                            int ver = GameUtil.getAppVersionCode(appContext, pkg);
                            item.put("ver", ver);
                        }
                    }
                    String path = AbiUtil.getInnerApkPath(appContext, pkg);
                    // A null inner path would make new File throw; the catch below then drops this
                    // package's item instead of ending the loop.
                    File file = new File(path);
                    if (file.exists()) {
                        int ver = GameUtil.getApkFileVersionCode(appContext, path);
                        item.put("innerVer", ver);
                    }
                    // Added only after every field succeeded; any exception above leaves this
                    // package out of the result.
                    result.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The stub entry is appended only when real items exist, and its ver is the string "1",
        // while the others carry integers.
        if (result.length() > 0 && hasContain360StubApk) {
            JSONObject item = new JSONObject();
            //添加一个stub360
            try {
                item.put("pkg", "com.stub.StubApp360");
                item.put("ver", "1");
                result.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.d(TAG, "getAllMultiAppListStr: end app list " + result.toString() + ", " + ProcessUtil.getProcessName());
        // An empty array yields "" rather than "[]", which the request builders treat as no app
        // list.
        if (result.length() == 0) return "";
        return result.toString();
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    public UpdateCallback updateCallback;

    public String getPackageName() {
        return appContext.getPackageName();
    }

    /**
     * Returns null when the package lookup fails.
     */
    public ApplicationInfo getAppInfo() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = appContext.getApplicationContext().getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * Channel ids come from manifest meta-data and are 0 when there is no meta-data bundle or the
     * key is absent.
     */
    public int getSubChId() {
        android.os.Bundle meta = getAppInfo().metaData;
        return meta == null ? 0 : meta.getInt("SubChId");
    }

    public int getMainChId() {
        android.os.Bundle meta = getAppInfo().metaData;
        return meta == null ? 0 : meta.getInt("MainChId");
    }

    public String getSerialNumber() {
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = GameUtil.getSn(appContext, appContext.getPackageName());
        }
        return serialNumber;
    }

    /**
     * Reads "uid" from the "userInfo" preferences. Exceptions are swallowed and leave sUid
     * unchanged.
     */
    public String getUid() {
        if (sUid != null) return sUid;
        if (appContext == null) return sUid;
        try {
            sUid = appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                    .getString("uid", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sUid;
    }

    /**
     * The "optAdStart" flag is one-shot: it is read and cleared here. When it was set, the check
     * service starts after 4000 ms, and otherwise it starts immediately.
     */
    public void delayedLaunchVersionCheck(Context context) {
        SharedPreferences sp = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        boolean opt = sp.getBoolean("optAdStart", false);
        if (opt) {
            sp.edit().putBoolean("optAdStart", false).apply();
        }
        Runnable runnable = () -> launchVersionCheckService(context);
        if (!opt) {
            runnable.run();
        } else {
            ThreadUtil.postDelayed(runnable, 4000);
        }
    }

    /**
     * Blocking: call.execute() is synchronous, and Android rejects network calls on the main
     * thread, so call this from a background thread. It returns false when there is no body or
     * anything throws. With back set, the parsed reply is also turned into a bundle and posted.
     */
    public boolean checkIsNewVersion(Context context, boolean back) {
        ServerConfig.getInstance(context).refresh();
        String url = getUrlPathWithEnt(type);
        LogUtil.d(TAG, "path = " + url + ", " + ProcessUtil.getProcessName());
        String string = null;
        try {
            Call<ResponseBody> call = RetrofitUtil.INSTANCE.create()
                    .getUrl(url);
            if (call != null) {
                Response<ResponseBody> response = call.execute();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    string = response.body().string();
                }
            }
            LogUtil.d(TAG, "checkIsNewVersion: readXML = " + string);
            if (string == null) return false;

            // updateInfo is overwritten before any check. A parse that returns null clears the
            // previous reply, and the next line's dereference is caught, giving false.
            updateInfo = UpdateInfoParser.getInstance().parse(string);
            Log.d(TAG, "checkIsNewVersion: upl = " + (updateInfo != null ? updateInfo.toString() : null));
            if (back) {
                parseUpdateConfig(context, true);
            }
            return checkHasNewVersion(updateInfo.getServerVersionCode());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkIsNewVersion: has exception = " + e.getMessage());
        }
        return false;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * Returns true only when there is no parsed reply, in which case nothing is posted; otherwise
     * it returns false, whether or not a bundle is posted. MD5, verName and the server version
     * code are written to SpUtils first.
     */
    public boolean parseUpdateConfig(Context context, boolean notifyCallback) {
        LogUtil.d(TAG, "parseServerConfigForUpdateApk: " + updateInfo + ", " + notifyCallback);
        if (updateInfo == null) {
            return true;
        }
        final String serverVersionCode = updateInfo.getServerVersionCode();
        downloadUrl = updateInfo.getDownloadUrl();
        String md5 = updateInfo.getMd5();
        SpUtils.getInstance(context).putString2("MD5", md5);

        //服务端返回的显示版本的文字
        verName = updateInfo.getVerName();
        String showDialog = updateInfo.getShowDialog();
        final String notice = updateInfo.getContent();
        final int targetUpdate = updateInfo.getTargetUpdate();
        final int targetId = updateInfo.getTargetId();

        final Bundle bundle = new Bundle();
        bundle.putString("serverVersionCode", serverVersionCode);
        if (!TextUtils.isEmpty(showDialog)) {
            bundle.putString("showDialog", showDialog);
        }
        String sizeStr = updateInfo.getSize();
        if (sizeStr != null && sizeStr.length() > 0) {
            try {
                // size is parsed as an int and stored as a float. "12" becomes 12.0, while "12.5"
                // throws, is caught and leaves size out, so showDialogUpdate reads 0.
                bundle.putFloat("size", Integer.parseInt(sizeStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            bundle.putString("url", downloadUrl);
        }
        if (!TextUtils.isEmpty(verName)) {
            bundle.putString("verName", verName);
        }
        if (!TextUtils.isEmpty(notice)) {
            bundle.putString("content", notice);
        }

        bundle.putInt("targetUpdate", targetUpdate);
        bundle.putInt("targetId", targetId);
        // A snapshot for the bundle's readers; handleUpdateBundle itself reads the field, not this
        // key.
        bundle.putBoolean("ignoreNotRemind", ignoreNotRemind);
        LogUtil.d(TAG, "verName = " + verName);
        SpUtils.getInstance(context).putString2("mVerName", verName);
        SpUtils.getInstance(context).putString2("mVerCose", serverVersionCode);
        if (notifyCallback) {
            // Posted to mainHandler because handleUpdateBundle may create and show dialogs.
            mainHandler.post(() -> dispatchBundleInternal(context, bundle));
        }
        return false;
    }

    /**
     * Replaces the contents instead of the list object, so a null argument clears it.
     */
    public void setIgnoredPackages(List<String> ignoredPackages) {
        this.ignoredPackages.clear();
        if (ignoredPackages != null) {
            this.ignoredPackages.addAll(ignoredPackages);
        }
    }

    /**
     * True only when newVerName is non-empty and equals the stored "isCheckVn" value; an empty
     * name never matches.
     */
    public boolean isCheckVersionMatch(Context context, String newVerName) {
        if (!TextUtils.isEmpty(newVerName)) {
            String old = SpUtils.getInstance(context).getString("isCheckVn", "");
            return TextUtils.equals(old, newVerName);
        }
        return false;
    }

    /**
     * A null context or a finishing Activity is rejected; any non-Activity context passes.
     */
    public final boolean checkActivityIllegal(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                Log.d(TAG, "checkActivityIllegal: activity has finished");
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only when a stored assistant version exists or the assistant is installed. The
     * one-element array lets the background runnable store the freshly fetched info, since
     * captured locals must be effectively final. Cached info is handled at once; otherwise the
     * config is refreshed first and handled only if the refresh succeeds.
     */
    public final void checkAssistantPkgHasNewVersion(Context context) {

        Log.d(TAG, "checkAssistantPkgHasNewVersion: ");
        if (checkActivityIllegal(context)) {
            return;
        }
        int ver = SpM.getInt(context, "abi_config",
                "assistant_apk_ver",
                0);
        Log.d(TAG, "checkAssistantPkgHasNewVersion: ver = " + ver);
        if (ver != 0 || AbiManager.isAssistantInstalled(context.getApplicationContext())) {
            AssistantInfoBean info = null;
            AssistantInfoBean[] infoHolder = new AssistantInfoBean[]{
                    info = AbiManager.getAssistantInfo()
            };
            if (info == null) {
                ThreadUtil.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = ConfigFormatter.refresh(GlobalConfig.getApplication());
                        Log.d(TAG, "pullAssistantInfo: " + result);
                        if (result) {
                            infoHolder[0] = AbiManager.getAssistantInfo();
                            AssistantInfoBean assistantInfo = infoHolder[0];
                            if (assistantInfo != null) {
                                handleAssistantInfoBean(context, assistantInfo);
                            }
                        }
                    }
                });
            } else {
                handleAssistantInfoBean(context, info);
            }
        }
    }

    /**
     * Always hops to the main thread and re-checks the context, because it may have finished while
     * the background refresh ran.
     */
    public final void handleAssistantInfoBean(final Context context, final AssistantInfoBean info) {
        Log.d(TAG, "handleAssistantPkgUpdateInfo: " + info);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (checkActivityIllegal(context)) {
                    return;
                }
                if (info == null) {
                    return;
                }
                String newVer = info.getApkInfo().getVersionCode();
                String is_force = info.getApkInfo().getIsForce();
                //从安装后覆盖文件获取
                int lastestVerCode = GameUtil.getAppVersionCode(context, AbiManager.getAssistantPkgName(context));
                Log.d(TAG, "handleAssistantPkgUpdateInfo: apkVersion = " + lastestVerCode);
                if (lastestVerCode == 0) {
                    lastestVerCode = SpM.getInt(context, "abi_config",
                            "assistant_apk_ver", 0);
                    Log.d(TAG, "handleAssistantPkgUpdateInfo: from sp apkVersion = " + lastestVerCode);
                }
                Log.d(TAG, "handleAssistantPkgUpdateInfo: apkVersion = " + lastestVerCode
                        + ", " + newVer + ", is_force = " + is_force);
                // newVer must be a decimal integer. With is_force "2" the dialog always shows.
                // With "1" it shows unless the user chose not to be reminded of that exact
                // version, and other values show nothing. Example: installed 5, new "7", is_force
                // "1": stored 7 gives no dialog, stored 6 shows it.
                if (lastestVerCode < Integer.parseInt(newVer)) {
                    if (TextUtils.equals(is_force, "2")) {
                        showAssistantUpdateDialog(context, info);
                    } else if (TextUtils.equals(is_force, "1")) {
                        int verNotRemind = SpM.getInt(context, "abi_config",
                                "assistant_not_remind_ver",
                                0);
                        if (verNotRemind != Integer.parseInt(newVer)) {
                            showAssistantUpdateDialog(context, info);
                        }
                    }
                }
            }
        });
    }

    public final void showAssistantUpdateDialog(Context context, AssistantInfoBean info) {
        //Dialog
        if (checkActivityIllegal(context)) {
            return;
        }
        String url = info.getApkInfo().getUrl();
        String description = info.getApkInfo().getDescription();
        String versionName = info.getApkInfo().getVersionName();
        String newVer = info.getApkInfo().getVersionCode();
        // True for "1", the skippable case: it gets two buttons and the do-not-remind check box,
        // while any other value gets a single button and no check box.
        boolean is_force = TextUtils.equals(info.getApkInfo().getIsForce(), "1") ? true : false;
        Dialog dialog = new DialogUtil.DialogBuilder()
                .setShowTitle(true)
                .setTitle(context.getResources().getString(R.string.assistant_update))
                .setShowContent(true)
                .setContent(description)
                .setSingleButton(!is_force)
                .setNegativeText(context.getResources().getString(R.string.no_check))
                .setPositiveText(context.getResources().getString(R.string.yes_check))
                .setShowCheckBox(is_force)
                .setCheckCallback(new DialogUtil.CheckCallback() {
                    @Override
                    public void onChecked(boolean cancel) {
                        // Checking stores the offered version as skipped, and unchecking removes
                        // it, so only the exact skipped version is suppressed.
                        if (cancel) {
                            SpM.putInt(context, "abi_config",
                                    "assistant_not_remind_ver", Integer.parseInt(newVer));
                        } else {
                            SpM.remove(context, "abi_config", "assistant_not_remind_ver");
                        }
                    }
                })
                .setDialogCallback(new DialogUtil.DialogCallback() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        //下载dialog
                        AbiManager.downloadAssistant(context, info);
                    }

                    @Override
                    public void onNegative(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .build(context);
        if (dialog != null) {
            if (!dialog.isShowing()) {
                // The "1" dialog ignores outside taps but still closes on back; any other value
                // makes it non-cancelable.
                if (is_force) {
                    dialog.setCanceledOnTouchOutside(false);
                } else {
                    dialog.setCancelable(false);
                }
                dialog.show();
            }
        }
    }

    /**
     * 检查新游戏版本
     */
    public boolean checkAddGameUpdate(UpdateInfo itemInfo, AppInfo item) {
        List<UpdateInfo.AddGameItem> addGameList = itemInfo.getAddGameList();
        //添加的游戏列表
        if (addGameList != null && !addGameList.isEmpty()) {
            String currentGameVerCode = item.getVersionCode();
            int verCode = 0;
            try {
                verCode = Integer.parseInt(currentGameVerCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "checkAddGameUpdate: " + verCode);
            for (UpdateInfo.AddGameItem checkItem : addGameList) {
                //item的名称相同
                if (TextUtils.equals(checkItem.getPackageName(), item.packageName)) {
                    UpdateInfo.UpdateCondition condition = checkItem.getCondition();
                    //服务端默认无约束
                    if (condition == null) {
                        return true;
                    }
                    int newVerCode = condition.getRangeStartVersion();
                    int rangeEndVerCode = condition.getRangeEndVersion();
                    int updateCondition = condition.getUpdateCondition();


                    if (updateCondition == 1) {
                        List<Integer> breakpoints = condition.getBreakPoint();
                        // With condition 1 and no breakpoint list, control falls through to the
                        // false below.
                        if (breakpoints != null) {
                            return breakpoints.contains(verCode);
                        }
                    } else if (updateCondition == 2) {
                        return verCode >= newVerCode && verCode <= rangeEndVerCode;
                    } else if (updateCondition == 3) {
                        return verCode >= newVerCode;
                    } else if (updateCondition == 4) {
                        return verCode <= rangeEndVerCode;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Stores whether the server version is newer. An optional ("2") update is shown unless its
     * verName was skipped and not overridden by ignoreNotRemind, and a forced ("3") update is
     * always shown. In every path where no update dialog is shown, the assistant check runs
     * instead. A missing server version code only clears "isNewVersion".
     */
    public void handleUpdateBundle(Context context, Bundle bundle) {
        if (bundle == null) return;
        //bundle中转换
        String serverVersionCode = (String) bundle.get("serverVersionCode");
        LogUtil.d(TAG, "serverVersionCode = " + serverVersionCode);
        String showDialog = (String) bundle.get("showDialog");
        verName = bundle.getString("verName");

        if (!EmptyUtil.isEmpty2(serverVersionCode)) {

            //设置是否有新版本
            Boolean isNew = checkHasNewVersion(serverVersionCode);
            SpUtils.getInstance(context).putBoolean2("isNewVersion", isNew);
            // 当前是否是通知过然后选择不再提醒的状态
            boolean isVersionSame = isCheckVersionMatch(context, verName);
            // True when this verName matches the stored skipped name and no override is set, so
            // the optional dialog is suppressed.
            boolean mIgnoreNotRemind = isVersionSame && !ignoreNotRemind;
            if (isNew) {
                // 新版本
                final float size = bundle.getFloat("size", 0);
                //showDialog -为空 表示不弹出更新弹窗
                LogUtil.d(TAG, "showDialog = " + showDialog + ", " + mIgnoreNotRemind + ", " + ignoreNotRemind + ", " + verName);
                if (TextUtils.equals(showDialog, "2")) {
                    // 没有跳过此更新
                    if (!mIgnoreNotRemind) {
                        showDialogUpdate(context, bundle);
                        // The override applies to one dialog only.
                        ignoreNotRemind = false;
                    } else {
                        // 检查助手的新版本
                        checkAssistantPkgHasNewVersion(context);
                    }
                } else if (TextUtils.equals(showDialog, "3")) {
                    showDialogUpdate(context, bundle);
                } else {
                    // 检查助手的新版本
                    checkAssistantPkgHasNewVersion(context);
                }
            } else {
                // 检查助手的新版本
                checkAssistantPkgHasNewVersion(context);
            }

        } else {
            SpUtils.getInstance(appContext).remove("isNewVersion");
            // 检查助手的新版本
            checkAssistantPkgHasNewVersion(context);
        }

    }

    public void setIgnoreNotRemind(boolean ignoreNotRemind) {
        this.ignoreNotRemind = ignoreNotRemind;
    }

    /**
     * Uses the context stored when this instance was created, not the caller's current screen.
     */
    public void dismissCurrentDialog() {
        dismissDialog(context);
    }

    /**
     * The context must not be null. The entry is removed only when its dialog was showing; a
     * hidden or null entry stays until the next put for that name replaces it.
     */
    public void dismissDialog(Context context) {
        String activityName = context.getClass().getSimpleName();
        Log.d(TAG, "disMissDialog: " + activityName);
        Dialog dialog = dialogMap.get(activityName);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialogMap.remove(activityName);
        }
    }

    /** A device property (model, brand, maker) as sent to the server: trimmed, "" for none. */
    private static String cleanDeviceString(String value) {
        return value == null ? "" : value.trim();
    }
}
