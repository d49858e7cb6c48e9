package com.bravorio.fsds.account;

import android.content.Context;
import android.util.Log;

import com.bravorio.fsds.common.SpM;
import com.bravorio.version.VersionManager;

/**
 * The server configuration (config server address, customer-service numbers and groups) that
 * VersionManager.queryConfigAddr keeps in "appsConfig". refresh asks the server again when the
 * last answer is older than an hour.
 */
public class ServerConfig {
    private static final String TAG = "ServerConfig";
    private static final long REFRESH_INTERVAL = 60 * 60 * 1000L;
    private static ServerConfig instance;

    private final Context context;

    private ServerConfig(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static synchronized ServerConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ServerConfig(context);
        }
        return instance;
    }

    /**
     * Blocking: queries the configuration again unless the last successful query was less than
     * an hour ago. Returns true when the configuration was fetched now.
     */
    public boolean refresh() {
        long last = SpM.getLong(context, "domain_fetcher", "config_time", 0L);
        long now = System.currentTimeMillis();
        if (last > 0 && Math.abs(now - last) < REFRESH_INTERVAL) {
            return false;
        }
        VersionManager manager = VersionManager.getInstance();
        if (manager.context == null) {
            manager.setContext(context);
        }
        int result = manager.queryConfigAddr();
        Log.d(TAG, "refresh: result = " + result);
        if (result == 0) {
            SpM.putLong(context, "domain_fetcher", "config_time", now);
            return true;
        }
        return false;
    }
}
