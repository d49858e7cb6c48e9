package com.android.app.content.avds;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.bravorio.version.VersionManager;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;

import org.json.JSONObject;

import adcache.AdConfigSwitch;
import adsocket.AdServerRequest;
import app.config.GlobalConfig;

/**
 * Fetches the ad config from the server at start and stores it for AdConfigUtil and
 * AdConfigSwitch. The request carries the device's last known location when the user granted the
 * location permission.
 */
public class AdNewConfigUtil {
    private static final String TAG = "AdNewConfigUtil";
    public static final AdNewConfigUtil INSTANCE = new AdNewConfigUtil();
    public static final String AD_CONFIG_URL = CommonData.url("/ad_config");
    private static final String KEY_LAT = "location_lat";
    private static final String KEY_LNG = "location_lng";

    private AdNewConfigUtil() {
    }

    /** Requests the config off the main thread; a failed request keeps the stored one. */
    public static void loadAdConfig() {
        Context context = GlobalConfig.getAppContext();
        if (context == null) {
            Log.e(TAG, "loadAdConfig: no context");
            return;
        }
        Context app = context.getApplicationContext();
        // The ad switch (platform order per ad type, platform table, unit ids) comes with it.
        VersionManager manager = VersionManager.getInstance();
        if (manager.context == null) {
            manager.init(app);
        }
        manager.queryAdSwitcher(true);
        ThreadUtil.runOnSubThread(() -> {
            try {
                JSONObject params = AdServerRequest.commonParams(app);
                SharedPreferences sp = app.getSharedPreferences(AdConfigUtil.SP_NAME, Context.MODE_PRIVATE);
                if (sp.contains(KEY_LAT)) {
                    params.put("lat", Double.longBitsToDouble(sp.getLong(KEY_LAT, 0)));
                    params.put("lng", Double.longBitsToDouble(sp.getLong(KEY_LNG, 0)));
                }
                String data = AdServerRequest.postForData(AD_CONFIG_URL, params);
                if (data == null) {
                    Log.d(TAG, "loadAdConfig: no config from server");
                    return;
                }
                AdConfigUtil.saveAdConfig(app, data);
                AdConfigSwitch.reload(app);
                Log.d(TAG, "loadAdConfig: saved " + data.length() + " chars");
            } catch (Exception e) {
                Log.e(TAG, "loadAdConfig: " + e.getMessage());
            }
        });
    }

    /**
     * Stores the last known location when the location permission is granted; with reload the
     * config is fetched again so the server sees it.
     */
    public void getLocationInfo(Context context, boolean reload) {
        Context app = context.getApplicationContext();
        if (app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && app.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "getLocationInfo: no permission");
            return;
        }
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.d(TAG, "getLocationInfo: " + e.getMessage());
            return;
        }
        if (best == null) {
            Log.d(TAG, "getLocationInfo: no last known location");
            return;
        }
        app.getSharedPreferences(AdConfigUtil.SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_LAT, Double.doubleToRawLongBits(best.getLatitude()))
                .putLong(KEY_LNG, Double.doubleToRawLongBits(best.getLongitude()))
                .apply();
        if (reload) {
            loadAdConfig();
        }
    }
}
