/*
 * Handles broadcasts on a background thread. On a connectivity change it refreshes server data,
 * schedules an update check, starts a download service and checks an installed plugin package. On
 * a resource download action aimed at this package, it queries updates and starts a download for
 * each one that qualifies. onReceive saves its context in a field that the handler,
 * checkWeChatPlugin and handleUpdates read, so they rely on onReceive having run first.
 */
package com.bravorio.fsds.account;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.AppInstaller;
import com.bravorio.version.ConfigFormatter;
import com.bravorio.version.DownloadPolicy;
import com.bravorio.version.GameUtil;
import com.bravorio.fsds.account.UpdateInfo;
import com.bravorio.version.VersionManager;
import com.bravorio.fsds.app.manager.WhitePkgManager;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.wra.PMW;

import app.config.GlobalConfig;

import java.io.File;
import java.util.List;

import netrequest.NetRequestUtil;

/**
 * 例如，监听网络
 */
public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Static, so it outlives any one receiver instance; processAction clears it after the first
     * action it handles, which makes init skip the white list refresh only on that first pass.
     */
    public static boolean firstRun = true;
    /**
     * Set by each onReceive call; methods that take no context parameter read this field.
     */
    public Context context;
    /**
     * Always asks for the server city/IP; the white list refresh is added on every call except while
     * firstRun is still true.
     */
    public static void init(Context context) {
        NetRequestUtil.instance.pullServerCityIp(context);
        if (!firstRun) {
            WhitePkgManager.requestWhitePkgListAsync(context, null, null);
        }
    }

    /**
     * Each message starts a background check. processAction removes any pending what=0 message
     * before posting a new one 10 s later, so rapid connectivity changes collapse into a single
     * check.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("Notification2Receiver", "Notification2Receiver handleMessage enter");
            ThreadUtil.runOnBackground(() -> {
                ConnectivityManager conManager = (ConnectivityManager) getContext().getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    LogUtil.debug("Notification2Receiver", "Notification2Receiver handleMessage networkInfo != null");
                    boolean isAvailable = networkInfo.isAvailable() && networkInfo.isConnected();
                    if (isAvailable) {
                        // check_time is read from "platform" with MODE_MULTI_PROCESS and is 0 when
                        // unset.
                        long checkTime = getContext().getSharedPreferences("platform", Context.MODE_MULTI_PROCESS).getLong("check_time", 0);
                        long now = System.currentTimeMillis();

                        LogUtil.debug("Notification2Receiver", "Notification2Receiver handleMessage: checkTime= " + checkTime);
                        //超过一天再“检测更新”  或者  切换到wifi下就需要更新
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || checkTime == 0
                                || now < checkTime || now >= (checkTime + 1000 * 60 * 60 * 24)) {
                            // Reached on Wi-Fi, when checkTime is 0 or later than now, or once a
                            // full day has passed. A day is 1000*60*60*24 = 86,400,000 ms, so with
                            // checkTime 1,000,000 a non-Wi-Fi network triggers only when now is at
                            // least 87,400,000. Any exception while starting the service is
                            // swallowed.
                            try {
                                Intent intent = new Intent(getContext().getPackageName() + ".action.downloadcomp");
                                intent.setPackage(getContext().getPackageName());
                                intent.putExtra("checkPeriod", true);
                                ConfigFormatter.startService(getContext(), intent);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        }
    };

    private Context getContext() {
        return context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Notification2Receiver", "SERVICE_TEST Notification2Receiver onReceive enter");
        // The context is stored before the work moves to another thread, so the handler and the
        // helper methods can read it.
        this.context = context;

        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        Log.d("Notification2Receiver", "onReceive: action = " + action);
        // A null intent or a null action means nothing is done.
        if (action == null) {
            return;
        }
        String finalAction = action;
        // All handling leaves the calling thread; the lambda captures the intent and action.
        ThreadUtil.runOnBackground(() -> handleAction(context, intent, finalAction));
    }

    private void handleAction(Context context, Intent intent, String action) {
        processAction(context, intent, action);
    }

    public final void processAction(Context context, Intent intent, String action) {
        try {
            // This branch only checks isAvailable; the delayed handler also requires isConnected.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean networkable = false;
                ConnectivityManager conManager = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    networkable = networkInfo.isAvailable();
                }
                Log.d("Notification2Receiver", "handleAction: networkable = " + networkable);
                if (networkable) {
                    //获取城市地址和ip
                    ThreadUtil.runOnBackground(() -> init(context));

                    // 每次网络连接改变时，重新检查更新
                    handler.removeMessages(0);
                    // The pending what=0 message was removed just before this, so only the latest
                    // change within 10 s leads to a check.
                    handler.sendEmptyMessageDelayed(0, 10 * 1000);

                    //启动下载服务
                    final String SERVICE_ACTION = "com.galtenor.kxqp.action.SmtServService";
                    // The service is addressed by an explicit component in this package, and the
                    // action string is set as well.
                    Intent intent1 = new Intent(SERVICE_ACTION);
                    ComponentName componentName = new ComponentName(context.getPackageName(), SmtServService.class.getName());
                    intent1.setComponent(componentName);
                    ConfigFormatter.startService(context, intent1);
                }

                //检测微信插件是否存在
                ThreadUtil.runOnQueue(() -> checkWeChatPlugin());

            } else if ((context.getPackageName() + ".action.phone_res_download").equals(action)
                    && GlobalConfig.isAllowed(context)
                    && context.getPackageName().equals(intent.getStringExtra("pkg"))) {
                //检查更新
                ThreadUtil.runOnBackground(() -> checkUpdate(context));
            }
        } catch (Throwable e) {
            // Any throwable is logged and swallowed, so firstRun is still cleared below.
            e.printStackTrace();
        }

        firstRun = false;
    }

    //拉取微信插件
    private void checkWeChatPlugin() {
        // down records a failed initialization so that the update step is skipped.
        boolean down = false;
        try {
            if (!GameUtil.isInitialized()) {
                GameUtil.getInstance().initialize(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            down = true;
        }

        //更新
        if (!down && GameUtil.isInitialized()) {
            boolean update = false;
            // Resolves the install path of the fixed package through PMW. An empty path or a
            // missing file ends the check without installing.
            String path = GameUtil.getSourceDir(PMW.getInstance().getApplicationInfo("com.tencent.mm", 0));
            if (!TextUtils.isEmpty(path)) {
                File addPath = new File(path);
                if (addPath.exists()) {
                    // AppInstaller.install runs only when PluginChecker reports that an update is
                    // needed.
                    update = PluginChecker.needsUpdate(context, "com.tencent.mm", path);
                    if (update) {
                        AppInstaller.install(context, "com.tencent.mm", 0);
                    }
                }
            }
        }
    }

    private void checkUpdate(Context context) {
        VersionManager vm = VersionManager.getInstance();
        vm.setContext(context);
        // Runs on the background thread that called checkUpdate; the returned list goes straight
        // to handleUpdates.
        List<UpdateInfo> upList = vm.queryUpdateInfo2(
                3000, 3000);
        handleUpdates(context, upList);
    }

    /**
     * Returns <dataDir>/apk; for example, dataDir /data/data/pkg gives /data/data/pkg/apk. The
     * directory is not created here.
     */
    public final String getApkDir(Context context) {
        StringBuffer buffer = new StringBuffer(context.getApplicationInfo().dataDir);
        buffer.append(File.separator).append("apk");
        return buffer.toString();
    }

    /**
     * A null or empty list does nothing, and entries that are null or whose size is "0" are
     * skipped.
     */
    public final void handleUpdates(Context context, List<UpdateInfo> upList) {
        if (upList != null && upList.size() != 0) {
            for (UpdateInfo info : upList) {
                if (info == null || "0".equals(info.size)) {
                    continue;
                }
                Log.d("Notification2Receiver", "check update updateInfo.type:" + info.type);
                UpdateInfo updateInfo = info;
                // A download starts for types zip, main or _jar, for sizes under 1024*1024 =
                // 1,048,576, when DownloadPolicy.allowLargeFiles() is true, or when force is set.
                // For example, size "2000000" with another type and no force is skipped. For the
                // other types, parseInt throws NumberFormatException on non-numeric size text.
                if ("zip".equals(updateInfo.type)
                        || "main".equals(info.type)
                        || "_jar".equals(info.type)
                        || Integer.parseInt(info.size) < (1024 * 1024)
                        || DownloadPolicy.allowLargeFiles()
                        || info.force) { //增量模式下只下载全量或者小文件

                    // The download service is reached through an action string built from the
                    // stored context's package name.
                    Intent intent = new Intent(this.context.getPackageName() + ".action.download");
                    String url = info.url;
                    // The file name is the text after the last '/'; for example, "a/b/c.zip" gives
                    // "c.zip". A url with no '/' keeps its whole text, because lastIndexOf returns
                    // -1.
                    String filename = url.substring(url.lastIndexOf("/") + 1);
                    intent.putExtra("filename", filename);
                    intent.putExtra("filepath", getApkDir(context));
                    intent.putExtra("urlpath", info.url);
                    intent.putExtra("md5", info.md5);
                    intent.putExtra("type", info.type);
                    intent.putExtra("version", info.version);
                    intent.putExtra("force", info.force);
                    intent.putExtra("size", info.size);
                    intent.setPackage(this.context.getPackageName());
                    ConfigFormatter.startService(this.context, intent);
                }
            }
        }
    }
}
