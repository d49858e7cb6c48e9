package com.bravorio.version;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.bravorio.fsds.account.CkServiceManager;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.uuu.info.DAI;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Small helpers around requests and local configuration: turning parameter maps into JSON,
 * starting the app's own services, remembering the reachable config server, hidden apps and
 * when packages were added, and formatting sizes and versions for display.
 */
public class ConfigFormatter {

    private static final String TAG = "ConfigFormatter";

    private ConfigFormatter() {
    }

    // ---- JSON ----

    /** A JSON object with the map's entries; collections and arrays become JSON arrays. */
    public static JSONObject mapToJson(Map<String, ?> params) {
        JSONObject json = new JSONObject();
        if (params == null) {
            return json;
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            try {
                json.put(entry.getKey(), wrap(entry.getValue()));
            } catch (Exception e) {
                Log.d(TAG, "mapToJson: " + entry.getKey() + ": " + e.getMessage());
            }
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private static Object wrap(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return mapToJson((Map<String, ?>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(wrap(item));
            }
            return array;
        }
        if (value instanceof Object[]) {
            return wrap(Arrays.asList((Object[]) value));
        }
        return value;
    }

    public static JSONObject toJson(Map<String, ?> params) {
        return mapToJson(params);
    }

    public static JSONObject toJsonObject(Map<String, ?> params) {
        return mapToJson(params);
    }

    /** The common statistics parameters (device, app, channel, user) as JSON. */
    public static JSONObject buildJson(Context context) {
        return mapToJson(VersionManager.buildStatParams(context));
    }

    // ---- services ----

    /** Starts one of the app's own services; a refused start is logged and dropped. */
    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "startService: " + intent + ": " + e.getMessage());
        }
    }

    public static void startServiceCompat(Context context, Intent intent) {
        startService(context, intent);
    }

    // ---- local state ----

    /** Makes sure the folder downloaded updates go to exists before an update check. */
    public static void prepare(Context context) {
        File dir = new File(VersionManager.getApkDir(context));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "prepare: cannot create " + dir);
        }
    }

    /**
     * Runs the version/config check again (blocking) and keeps the 64-bit assistant's offer it
     * holds for AbiManager.getAssistantInfo. true when the server answered with update information.
     */
    public static boolean refresh(Application application) {
        CkServiceManager manager = CkServiceManager.getInstance(application);
        manager.checkIsNewVersion(application, false);
        if (manager.getUpdateInfo() != null && manager.getUpdateInfo().assistantInfo != null) {
            com.bravorio.fsds.account.AbiManager.M1(manager.getUpdateInfo().assistantInfo);
        }
        return manager.getUpdateInfo() != null;
    }

    /** Remembers the config server address that answered, for the next queries. */
    public static void saveAddress(Context context, String address) {
        SpM.putString(context, "domain_fetcher", "config_address", address);
    }

    /** Adds packageName to the packages hidden from the home screen. */
    public static void saveHidden(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        List<String> hidden = getHidden(context);
        if (!hidden.contains(packageName)) {
            hidden.add(packageName);
            SpM.putString(context, "app_info", "hidden_packages", TextUtils.join(",", hidden));
        }
    }

    public static List<String> getHidden(Context context) {
        String stored = SpM.getString(context, "app_info", "hidden_packages", "");
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(stored)) {
            list.addAll(Arrays.asList(stored.split(",")));
        }
        return list;
    }

    /** Records when each package was added as a clone. */
    public static void onPackagesAdded(Context context, List<String> packages) {
        if (packages == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (String pkg : packages) {
            SpM.putLong(context, "ext_app_info", "added_time_" + pkg, now);
        }
    }

    // ---- display ----

    /** The component version of this install as text. */
    public static String getVersion(Context context) {
        return String.valueOf(DAI.getCompVersion(context));
    }

    /** A byte count as the system shows sizes, e.g. "12 MB". */
    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
