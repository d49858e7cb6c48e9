package com.galtenor.kxqp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.version.VersionManager;

/**
 * Background work the app hands off by intent action ("&lt;package&gt;.action.*"): it stores the
 * information pulled from the server (ad award info, the package lists to identify) and runs the
 * ad-setting query off the caller's thread. Other actions only wake the service.
 */
public class SmtServService extends Service {
    private static final String TAG = "SmtServService";
    /** Preference file of what the service stores. */
    public static final String PREFS = "smt_serv_info";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handle(intent);
        }
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        String action = intent.getAction();
        String prefix = getPackageName() + ".action.";
        Log.d(TAG, "handle: action = " + action + ", from = " + intent.getStringExtra("from"));
        if (action == null || !action.startsWith(prefix)) {
            return;
        }
        String name = action.substring(prefix.length());
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        switch (name) {
            case "write.info": {
                String info = intent.getStringExtra("info");
                int type = intent.getIntExtra("type", 0);
                if (!TextUtils.isEmpty(info)) {
                    prefs.edit().putString("info_" + type, info).apply();
                }
                break;
            }
            case "set.value.about.identify.pkg":
                prefs.edit()
                        .putString("identifyPkgNames", intent.getStringExtra("identifyPkgNames"))
                        .putString("fakeDevicePkgNames", intent.getStringExtra("fakeDevicePkgNames"))
                        .apply();
                break;
            case "ad.setting.from.server": {
                final Context context = getApplicationContext();
                new Thread(() -> {
                    VersionManager manager = VersionManager.getInstance();
                    if (manager.context == null) {
                        manager.init(context);
                    }
                    manager.queryGdtSplashSetting(context);
                }, TAG).start();
                break;
            }
            default:
                break;
        }
    }
}
