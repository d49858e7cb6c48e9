// Stand-in for the ByteDance DataRangers AppLog SDK (com.bytedance.applog): keeps the header, user profile, ids and the last events in memory and logs each event; nothing is sent anywhere.
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLog {
    private static final String TAG = "AppLog";
    private static final int MAX_EVENTS = 200;

    private static final JSONObject header = new JSONObject();
    private static final JSONObject profile = new JSONObject();
    private static final JSONObject abConfig = new JSONObject();
    private static final List<IDataObserver> observers = new CopyOnWriteArrayList<>();
    private static final List<String> events = new ArrayList<>();

    private static boolean inited;
    private static boolean registered;
    private static boolean started;
    private static String did = "";
    private static String iid = "";
    private static String ssid = "";

    private AppLog() {
    }

    /** Reads (or, on a first run, creates) this install's ids. */
    public static synchronized void init(Context context, String appId, String channel) {
        if (inited) {
            return;
        }
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("applog_stand_in", Context.MODE_PRIVATE);
        did = sp.getString("did", "");
        if (did.isEmpty()) {
            did = UUID.randomUUID().toString().replace("-", "");
            iid = UUID.randomUUID().toString().replace("-", "");
            ssid = UUID.randomUUID().toString();
            sp.edit().putString("did", did).putString("iid", iid).putString("ssid", ssid).apply();
        } else {
            iid = sp.getString("iid", "");
            ssid = sp.getString("ssid", "");
        }
        try {
            header.put("app_id", appId).put("channel", channel);
        } catch (JSONException ignored) {
        }
        inited = true;
    }

    /** Publishes the loaded ids to the observers added so far; later observers get them on add. */
    public static void register() {
        registered = true;
        if (inited) {
            for (IDataObserver observer : observers) {
                observer.onIdLoaded(did, iid, ssid);
            }
        }
    }

    public static void addDataObserver(IDataObserver observer) {
        if (observer == null || observers.contains(observer)) {
            return;
        }
        observers.add(observer);
        if (registered && inited) {
            observer.onIdLoaded(did, iid, ssid);
        }
    }

    public static void start() {
        started = true;
    }

    public static boolean hasStarted() {
        return started;
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    public static String getSsid() {
        return ssid;
    }

    // ---------------- events ----------------

    public static void onEventV3(String event) {
        onEventV3(event, null);
    }

    public static void onEventV3(String event, JSONObject params) {
        String line = params == null ? event : event + " " + params;
        synchronized (events) {
            events.add(line);
            if (events.size() > MAX_EVENTS) {
                events.remove(0);
            }
        }
        Log.i(TAG, "onEventV3: " + line);
    }

    /** The last events, oldest first, as "name {params}". */
    public static List<String> recentEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    // ---------------- header and profile ----------------

    /** A copy of the header; custom fields sit under "custom". */
    public static JSONObject getHeader() {
        synchronized (header) {
            try {
                return new JSONObject(header.toString());
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    public static void setHeaderInfo(String key, Object value) {
        synchronized (header) {
            try {
                JSONObject custom = header.optJSONObject("custom");
                if (custom == null) {
                    custom = new JSONObject();
                    header.put("custom", custom);
                }
                custom.put(key, value == null ? JSONObject.NULL : value);
            } catch (JSONException e) {
                Log.e(TAG, "setHeaderInfo: " + e.getMessage());
            }
        }
    }

    public static void setHeaderInfo(Map<String, Object> values) {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            setHeaderInfo(entry.getKey(), entry.getValue());
        }
    }

    public static void removeHeaderInfo(String key) {
        synchronized (header) {
            JSONObject custom = header.optJSONObject("custom");
            if (custom != null) {
                custom.remove(key);
            }
        }
    }

    public static void profileSet(JSONObject values) {
        if (values == null) {
            return;
        }
        synchronized (profile) {
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    profile.put(key, values.opt(key));
                } catch (JSONException ignored) {
                }
            }
        }
    }

    public static void profileUnset(String key) {
        synchronized (profile) {
            profile.remove(key);
        }
    }

    // ---------------- A/B config ----------------

    /** Stores remote A/B config and tells the observers, as the SDK does after a config fetch. */
    public static void setAbConfig(JSONObject config) {
        synchronized (abConfig) {
            Iterator<String> keys = config.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    abConfig.put(key, config.opt(key));
                } catch (JSONException ignored) {
                }
            }
        }
        for (IDataObserver observer : observers) {
            observer.onRemoteAbConfigGet(true, config);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getAbConfig(String key, T defaultValue) {
        synchronized (abConfig) {
            Object value = abConfig.opt(key);
            if (value instanceof JSONObject && ((JSONObject) value).has("val")) {
                value = ((JSONObject) value).opt("val");
            }
            if (value == null) {
                return defaultValue;
            }
            try {
                return (T) value;
            } catch (ClassCastException e) {
                return defaultValue;
            }
        }
    }
}
