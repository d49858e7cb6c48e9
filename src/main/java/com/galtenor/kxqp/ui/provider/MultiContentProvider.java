/*
 * Answers cross-process call() requests with a Bundle that reports login and VIP state, clone-app
 * lists and blocked uids, and also performs the action named by method (add_app, remove_app,
 * finish_main or sp_sync). call() lets one request through at a time using the running flag and
 * returns null to any request that overlaps. runCall runs directly when the caller is on the main
 * thread; otherwise it is posted to callbackHandler while the caller blocks. runCall assigns
 * resultBundle as its last step, and that non-null value is what the waiting caller loops on.
 */
package com.galtenor.kxqp.ui.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.PackageChecker;
import com.bravorio.version.UidManager;
import app.config.GlobalConfig;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.version.AppInfo;
import com.bravorio.version.GameUtil;
import com.bravorio.fsds.account.LoginActivity;
import app.config.LifeCycleUtil;
import com.bravorio.fsds.account.SpUtils;
import com.bravorio.fsds.account.VipHelper;
import com.bravorio.fsds.ppp.ali.PU;
import com.bravorio.fsds.ads.banner.FeatureChecker;
import com.bravorio.version.ChannelInfo;
import device.DeviceInfo;
import phoneinfo.PhoneInfoUser;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiContentProvider extends ContentProvider {

    public static boolean sDebugEnabled;
    /**
     * Static, so the ten-minute pull throttle is shared by every instance in the process; it
     * starts at 0, so the first call in a process always pulls.
     */
    private static long sLastPullTime;
    Bundle resultBundle;
    /**
     * new Handler() binds to the looper of the thread that constructs the provider, and every
     * posted runCall and removal runs there.
     */
    Handler callbackHandler = new Handler();
    boolean running = false;

    public MultiContentProvider() {

    }

    @Override
    public Bundle call(final String method, String arg, final Bundle extras) {
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        Log.d("MultiContentProvider_M", "call: " + method + ", " + isMainThread + ", running = " + running);
        super.call(method, arg, extras);
        // Clearing resultBundle under the lock keeps the wait loop below from mistaking a previous
        // request's result for this one.
        synchronized (this) {
            if (running) {
                return null;
            }
            running = true;
            resultBundle = null;
        }
        if (isMainThread) {
            runCall(extras, method);
        } else {
            // The runnable holds the provider's monitor while runCall runs and then wakes the
            // waiter; wait() releases that monitor, which lets the runnable enter.
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (MultiContentProvider.this) {
                        runCall(extras, method);
                        MultiContentProvider.this.notifyAll();
                    }
                }
            });
            synchronized (this) {
                while (resultBundle == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Bundle result;
        // running is cleared only after the result is copied, so a new request cannot reset
        // resultBundle before this caller has read it.
        synchronized (this) {
            result = resultBundle;
            running = false;
        }
        Log.d("MultiContentProvider_M", "call: return " + result);
        return result;
    }

    private void runCall(Bundle bundle, String method) {
        long startTimeStamp = System.currentTimeMillis();
        boolean isLoaded = PackageChecker.isPtLoaded();
        Log.d("MultiContentProvider_M", "runCall: ptLoaded = " + isLoaded);
        Intent intent = new Intent(getContext(), SmtServService.class);
        intent.putExtra("from", "multi");
        // The service is started with from=multi on every request, before any early decisions are
        // made.
        getContext().startService(intent);

        if (!isLoaded) {
            Log.d("MultiContentProvider_M", "runCall: init startTime ");
            PackageChecker.getInstance().init(getContext());
            Log.d("MultiContentProvider_M", "runCall: init endTime ");
        }

        String clonePkg = null;
        String ffhPkg = null;
        int uid = -1;
        if (bundle != null) {
            clonePkg = bundle.getString("pkg");
            ffhPkg = bundle.getString("ffh_pkg");
            // getInt returns 0 when "uid" is absent, so uid stays -1 only when no extras were sent
            // at all.
            uid = bundle.getInt("uid");
        }
        Log.d("MultiContentProvider_M", "runCall: ffhPkg=" + ffhPkg);
        Bundle bundleNew = new Bundle();
        resultBundle = null;
        boolean isLogin = SpStateNative.getInstance().isLoggedIn(getContext());
        boolean isUserVip = VipHelper.isVip(getContext(), false);
        boolean isFreeVip = PU.isFreeVip(getContext());
        int maxLimit = SpUtils.get(getContext(), "ext_app_info", "cnt", 10);
        String seApkFromMain = SpUtils.get(getContext(), "ext_app_info", "pkg", "");
        ArrayList<String> allOtherMultiApps = PackageChecker.getOtherMultiApps(getContext(), false);
        Log.d("MultiContentProvider_M", "runCall: otherMultiApps=" + allOtherMultiApps + ", extPkg=" + seApkFromMain);
        // An empty ffh_pkg falls back to the package stored under ext_app_info "pkg". That
        // fallback decides the multi-pay check, the uid ownership test and the add_app target.
        String ffhPkg1 = TextUtils.isEmpty(ffhPkg) ? seApkFromMain : ffhPkg;
        boolean isMulitPayVip = false;
        // is_multi_pay_vip is true only when the package is one of the other multi apps and
        // FeatureChecker does not support it.
        if (allOtherMultiApps.contains(ffhPkg1)) {
            isMulitPayVip = !FeatureChecker.isSupported(getContext(), ffhPkg1);
        }
        Log.d("MultiContentProvider_M", "runCall: isMultiPayVip=" + isMulitPayVip);
        // A device without VIP enabled reports all three VIP flags as false, whatever the account
        // state is.
        if (!DeviceInfo.isVipEnabled(getContext())) {
            isUserVip = false;
            isFreeVip = false;
            isMulitPayVip = false;
        }
        bundleNew.putBoolean("login_status", isLogin);
        bundleNew.putBoolean("is_vip", isUserVip);
        bundleNew.putBoolean("is_multi_pay_vip", isMulitPayVip);
        bundleNew.putBoolean("free_vip", isFreeVip);
        bundleNew.putInt("max_count", maxLimit);

        JSONObject infoAboutMainJsonObject = new JSONObject();
        // loginInfo is added only when pay-pre is enabled, the user is not logged in, checkLogin
        // passes and a successful pre-payment is stored.
        if (PackageChecker.isPayPreEnabled(getContext())) {
            if (!isLogin) {
                if (VipHelper.checkLogin(getContext(), true)) {
                    if (SpUtils.get(getContext(), "pay_pre_use_file", "user_pay_success", false)) {
                        JSONObject loginObject = new JSONObject();
                        try {
                            loginObject.put("needLogin", true);
                            loginObject.put("payPreToLogin", true);
                            loginObject.put("form", "main");
                            loginObject.put("loginclass", LoginActivity.class.getName());
                            infoAboutMainJsonObject.put("loginInfo", loginObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        Log.d("MultiContentProvider_M", "runCall: extJson = " + infoAboutMainJsonObject.toString());

        // An empty JSONObject prints as "{}", so this check always passes and ext_info_about_main
        // is set even when no loginInfo was added.
        if (!TextUtils.isEmpty(infoAboutMainJsonObject.toString())) {
            bundleNew.putString("ext_info_about_main", infoAboutMainJsonObject.toString());
        }
        bundleNew.putString("main_info", buildMainInfo(getContext()).toString());
        if (!TextUtils.isEmpty(seApkFromMain)) {
            bundleNew.putString("multi_pkg_name", seApkFromMain);
        }
        if (!allOtherMultiApps.isEmpty()) {
            bundleNew.putStringArrayList("other_multi_pkgs_name", allOtherMultiApps);
        }

        int maxUid = UidManager.getMaxUid(getContext());
        StringBuilder uidResultStringBuilder = new StringBuilder();
        Log.d("MultiContentProvider_M", "call: maxUid = " + maxUid);

        ArrayList<AppInfo> allAppInfos = new ArrayList<>();
        ArrayList<AppInfo> allAppInfoForUidList = new ArrayList<>();
        if (maxUid >= 1) {
            // Uids run from 1 through maxUid. Only the first app of each uid decides whether that
            // uid is listed as unable to take a clone.
            for (int i = 1; i <= maxUid; i++) {
                ArrayList<AppInfo> appInfosForUid = InitialData.getInstance(getContext()).getAppInfos(-1, i);
                if (i == uid) {
                    allAppInfoForUidList.addAll(appInfosForUid);
                }
                allAppInfos.addAll(appInfosForUid);
                if (appInfosForUid != null && appInfosForUid.size() > 0) {
                    AppInfo appInfo = appInfosForUid.get(0);
                    boolean safe = appInfo.getSafe();
                    Log.d("MultiContentProvider_M", "runCall: appInfo=" + appInfo);
                    boolean beValideUid = false;
                    // A uid counts as owned by another package only when both package names are
                    // known and differ; a null on either side keeps the uid usable.
                    if ((appInfo.getBelongFfhPkg() == null || ffhPkg1 == null ||
                            TextUtils.equals(appInfo.getBelongFfhPkg(), ffhPkg1))) {
                        beValideUid = false;
                    } else {
                        beValideUid = true;
                    }
                    if (!safe || beValideUid) {
                        //不安全或者uid属于其他优化包时,记为不可添加分身的uid
                        uidResultStringBuilder.append(i);
                        // A separator follows every listed uid except maxUid. With maxUid 3 and
                        // only uid 2 blocked, this builds "2;", which is trimmed below to "2";
                        // with uids 1 and 3 blocked it builds "1;3".
                        if (i < maxUid) {
                            uidResultStringBuilder.append(";");
                        }
                    }
                }
            }
        }
        String uidResult = null;
        if (!TextUtils.isEmpty(uidResultStringBuilder.toString())) {
            String before = uidResultStringBuilder.toString();
            Log.d("MultiContentProvider_M", "call: before = " + before);
            if (before.endsWith(";")) {
                before = before.substring(0, before.length() - 1);
            }
            Log.d("MultiContentProvider_M", "call: before = " + before);
            uidResult = before;
        }
        Log.d("MultiContentProvider_M", "call: result = " + uidResult);
        // This stays null when no uid is blocked.
        bundleNew.putString("uid_can_not_add_multi", uidResult);

        int startType = SpUtils.get(getContext(), "ext_app_info", "multi_engin_start", 0);
        if (startType == 2) {
            bundleNew.putString("has_used_multi", "2");
        }

        long currentTime = System.currentTimeMillis();
        // 600000 ms is ten minutes. abs() also triggers a pull if the clock has moved backwards by
        // more than that.
        if (Math.abs(currentTime - sLastPullTime) > 10 * 60 * 1000) {
            sLastPullTime = currentTime;
            Intent intentPullInfo = new Intent(getContext(), SmtServService.class);
            intentPullInfo.setAction(getContext().getPackageName() + ".action.pull.info.about.vip.freepay.login");
            getContext().startService(intentPullInfo);
        }

        Log.d("MultiContentProvider_M", "run: method = " + method);
        // The action runs after the uid and app lists are gathered, so the multi_apps field built
        // below reflects the state from before this action.
        if (TextUtils.equals(method, "add_app")) {
            //添加分身
            if (bundle != null) {
                PackageChecker.getInstance().addApp(clonePkg, ffhPkg1, uid, getContext(), true);
            }
        } else if (TextUtils.equals(method, "remove_app")) {
            //移除分身
            AppInfo targetAppInfo = null;
            // Only apps gathered for the requested uid are searched, and the first package match
            // wins; a missing package or a uid of 0 or less leaves the target null, and nothing is
            // removed.
            if (bundle != null && !TextUtils.isEmpty(clonePkg) && uid > 0) {
                for (int i = 0; i < allAppInfoForUidList.size(); i++) {
                    AppInfo appInfoTemp = allAppInfoForUidList.get(i);
                    if (appInfoTemp.getAppPackageName().equals(clonePkg)) {
                        targetAppInfo = appInfoTemp;
                        break;
                    }
                }
            }
            Log.d("MultiContentProvider_M", "call: appInfo = " + targetAppInfo);
            final AppInfo targetApp = targetAppInfo;
            final String ffhPkgFinal = ffhPkg1;
            // The removal is queued on callbackHandler, so it runs only after the current runCall
            // finishes and the result has been built.
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (targetApp != null) {
                            GameUtil.removeApp(getContext(), targetApp.getAppPackageName(), targetApp.getUid());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (TextUtils.equals(method, "finish_main")) {
            // The stored first package is read once and then deleted; when none is stored, the
            // message is the literal "finish_main".
            String firstStarted = SpUtils.get(getContext(), "about_fake_device", "multi_first_pkg", "finish_main");
            SpUtils.remove(getContext(), "about_fake_device", "multi_first_pkg");
            bundleNew.putString("message", firstStarted);

            Log.d("MultiContentProvider_M", "run: finish main");
            LifeCycleUtil.finishAllActivities();
            getContext().sendBroadcast(new Intent(getContext().getPackageName() + ".action.finsih.main"));
        } else if (TextUtils.equals(method, "sp_sync")) {
            // The flag key joins package and uid; for example, package "a.b" with uid 2 gives
            // "a.b_2_enabled_fake".
            SpUtils.put(getContext(), "about_fake_device", clonePkg + "_" + uid +
                    "_enabled_fake", true);
        }

        UidManager.getMaxUid(getContext());
        StringBuilder appResultStringBuilder = new StringBuilder();
        // Safe apps from every uid are joined as package_uid entries, for example "a.b_1;c.d_2",
        // and the trailing separator is trimmed.
        for (int i = 0; i < allAppInfos.size(); i++) {
            AppInfo appInfo = allAppInfos.get(i);
            if (!appInfo.getSafe()) {
                continue;
            } else {
                appResultStringBuilder.append(appInfo.getAppPackageName() + "_" + appInfo.getUid() + ";");
            }
        }
        String appResult = appResultStringBuilder.toString();
        if (appResult.endsWith(";")) {
            appResult = appResult.substring(0, appResult.length() - 1);
        }
        // An empty list is sent as null rather than as an empty string.
        if (TextUtils.isEmpty(appResult)) {
            appResult = null;
        }
        Log.d("MultiContentProvider_M", "call: appResult = " + appResult);
        bundleNew.putString("multi_apps", appResult);

        String fakeDeviceDetail = SpUtils.get(getContext(), "identify_app_info", "fake_device_app_pkg", "");
        bundleNew.putString("pkg_enable_fake_device", fakeDeviceDetail);
        String mainRid= SpStateNative.getInstance().getRid(getContext());
        bundleNew.putString("main_rid",mainRid);
        // This assignment must stay last, because a caller blocked in call() treats a non-null
        // resultBundle as completion.
        resultBundle = bundleNew;
        Log.d("MultiContentProvider_M", "run: use time = " + (System.currentTimeMillis() - startTimeStamp) + ", " + resultBundle);
    }

    /**
     * Any exception stops filling the object but still returns it, so the caller may receive a
     * partial set of fields; mainPkgUid is included only when UidManager has a non-empty uid.
     */
    private static JSONObject buildMainInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mainChId", ChannelInfo.getMainChId(context));
            jsonObject.put("subChId", ChannelInfo.getSubChId(context));
            jsonObject.put("abTest", GlobalConfig.getDefKeyForStyle(context));
            jsonObject.put("androidId", PhoneInfoUser.getAid(context));
            String mainApkPkg = context.getPackageName();
            jsonObject.put("mainPkgName", mainApkPkg);
            jsonObject.put("mainPkg_version", ChannelInfo.getApkVersion(context));
            jsonObject.put("mainPkgOriginVersion", PackageChecker.getOriginVersion(context));
            String uid = UidManager.getInstance().getUid();
            if (!TextUtils.isEmpty(uid)) {
                jsonObject.put("mainPkgUid", uid);
            }
            Log.d("MultiContentProvider_M", "runCall: jsonObject = " + jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    @Override
    public boolean onCreate() {
        Log.d("MultiContentProvider_M", "onCreate: " + (Looper.myLooper() == Looper.getMainLooper()));
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d("MultiContentProvider_M", "query: ");
        return null;
    }

    @Override
    public String getType(Uri uri) {
        Log.d("MultiContentProvider_M", "getType: ");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d("MultiContentProvider_M", "insert: ");
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d("MultiContentProvider_M", "delete: ");
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d("MultiContentProvider_M", "update: ");
        return 0;
    }
}
