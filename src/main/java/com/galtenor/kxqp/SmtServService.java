package com.galtenor.kxqp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.FactoryData;
import com.bravorio.fsds.common.SpM;
import com.bravorio.version.VersionManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Background work the app hands off by intent action ("&lt;package&gt;.action.*"): it stores the
 * information pulled from the server (ad award info, the package lists to identify) and runs the
 * ad-setting query off the caller's thread, storing the ad settings of its reply. Other actions
 * only wake the service.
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
                    applyAdSetting(context, SpM.getString(context, "gdt_splash", "gdt_setting", ""));
                }, TAG).start();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stores the ad settings of the server's reply ({code 1, data}) where the ad layer reads them:
     * per ad type the platform order ("adSwitcher" order_&lt;type&gt;, data "order": type -&gt;
     * "31,17"), the platform table ("adSwitcher" factoryData, data "factoryData": rows of con, jn,
     * jf) and the unit ids ("baidu" idJsonNew, data "idJsonNew"). A reply without code 1 keeps
     * what is stored.
     */
    static void applyAdSetting(Context context, String reply) {
        if (TextUtils.isEmpty(reply)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(reply);
            JSONObject data = json.optInt("code") == 1 ? json.optJSONObject("data") : null;
            if (data == null) {
                return;
            }
            SharedPreferences.Editor switcher = context.getSharedPreferences(FactoryData.SP_NAME, Context.MODE_PRIVATE).edit();
            JSONObject order = data.optJSONObject("order");
            if (order != null) {
                for (Iterator<String> types = order.keys(); types.hasNext(); ) {
                    String type = types.next();
                    switcher.putString(FactoryData.KEY_ORDER + "_" + type, order.optString(type));
                }
            }
            JSONArray factories = data.optJSONArray(FactoryData.KEY_FACTORY_DATA);
            if (factories != null) {
                switcher.putString(FactoryData.KEY_FACTORY_DATA, factories.toString());
            }
            switcher.commit();
            FactoryData.getFactoryData(true, context);
            JSONObject ids = data.optJSONObject("idJsonNew");
            if (ids != null) {
                context.getSharedPreferences("baidu", Context.MODE_PRIVATE).edit()
                        .putString("idJsonNew", ids.toString()).commit();
            }
        } catch (Exception e) {
            Log.e(TAG, "applyAdSetting: " + e.getMessage());
        }
    }
}
