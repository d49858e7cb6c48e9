/*
 * Turns started-service intents into BI reports. onBind returns null, so clients cannot bind.
 * Nothing is done until GameUtil.isPtLoaded is true. For the VMIPC action with pkg com.tencent.mm,
 * it resolves that package's APK path for the given uid through PMW and reports event 110000 sub
 * 7. When isLogin is set, it also reports sub 6 and sets app_plugin_disable in the app_info prefs.
 */
package com.bravorio.fsds.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.galtenor.kxqp.util.JsonBuilder2;
import com.bravorio.version.GameUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.wra.PMW;

public class VmIpcService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("VMIPCService", "onBind: " + intent);
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("VMIPCService", "onCreate: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("VMIPCService", "onDestroy: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("VMIPCService", "onStartCommand: ");
        // A null intent or an empty action skips all work.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            //是否已加载
            boolean ptLoaded = GameUtil.isPtLoaded();
            Log.d("VMIPCService", "onStartCommand: ptLoaded = " + ptLoaded);
            // An intent that arrives before loading is dropped and not kept for later.
            if (!ptLoaded) return super.onStartCommand(intent, flags, startId);
            String action = intent.getAction();
            // The expected action starts with this app's own package name, so it differs from one
            // installed package to another. Missing extras default to -1 for ui and uid and to
            // false for isLogin.
            if (TextUtils.equals(getPackageName() + ".wx.ui.path.VMIPC", action)) {
                //当前ui类型
                int currentUI = intent.getIntExtra("ui", -1);
                //是否登录状态
                boolean isLogin = intent.getBooleanExtra("isLogin", false);
                //使用的包名
                String useppkg = intent.getStringExtra("pkg");
                //分身id
                int appindex = intent.getIntExtra("uid", -1);
                Log.d("VMIPCService", "onStartCommand: " + action + ", currentUI = " + currentUI + ", isLogin = "
                        + isLogin + ", pkg = " + useppkg + ", " + appindex);
                // Only this package produces reports. Any other pkg value is only logged.
                if (TextUtils.equals(useppkg, "com.tencent.mm")) {
                    //到达微信上报
                    String souPath = GameUtil.getApkPath(PMW.getInstance().getApplicationInfo(appindex, useppkg, 0));
                    // inner is 1 when the APK path contains this app's package name and 2
                    // otherwise. install is 1 when the package is installed on the device and 2
                    // otherwise.
                    BiEventBuilder.getInstance().newEvent()
                            .setEventId(110000)
                            .setSubId(7)
                            .setAppKey(ReportKeyUtil.getReportKey(getApplicationContext(), useppkg, appindex))
                            .setParams(JsonBuilder2.create().reset()
                            .putString("pkg", useppkg)
                            .put("uid", appindex)
                            .put("inner", souPath.contains(getApplicationContext().getPackageName()) ? 1 : 2)
                            .put("ver", GameUtil.getApkVersion(getApplicationContext(), souPath))
                            .put("ui", currentUI)
                            .put("abi", AbiUtil.getAppAbi(useppkg, getApplicationContext(), souPath))
                            .put("install", GameUtil.isAppInstalled(getApplicationContext(), useppkg) ? 1 : 2)
                            .toJsonString()).report(getApplicationContext());
                    if (isLogin) {
                        // Sends the same fields as sub 7 apart from ui, then the disable flag is
                        // written.
                        BiEventBuilder.getInstance().newEvent()
                                .setEventId(110000)
                                .setSubId(6)
                                .setAppKey(ReportKeyUtil.getReportKey(getApplicationContext(), useppkg, appindex))
                                .setParams(JsonBuilder2.create().reset()
                                .putString("pkg", useppkg)
                                .put("uid", appindex)
                                .put("inner", souPath.contains(getApplicationContext().getPackageName()) ? 1 : 2)
                                .put("ver", GameUtil.getApkVersion(getApplicationContext(), souPath))
                                .put("install", GameUtil.isAppInstalled(getApplicationContext(), useppkg) ? 1 : 2)
                                .put("abi", AbiUtil.getAppAbi(useppkg, getApplicationContext(), souPath))
                                .toJsonString()).report(getApplicationContext());
                        // The flag is set only after a logged-in report. Nothing in this service
                        // clears it.
                        SpM.putBoolean(getApplicationContext(), "app_info", "app_plugin_disable", true);
                    }
                }
            }
            // Every path returns the default start mode from Service.
            return super.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
