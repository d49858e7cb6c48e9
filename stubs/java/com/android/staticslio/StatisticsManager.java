// Stand-in for the statistics SDK (com.android.staticslio): keeps the common extra fields and the last uploaded events in memory and logs each upload; nothing is sent anywhere.
package com.android.staticslio;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static final int MAX_EVENTS = 200;
    private static StatisticsManager instance;

    private final JSONObject commonInfo = new JSONObject();
    private final List<JSONObject> events = new ArrayList<>();

    private StatisticsManager() {
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /** A field that every later upload carries. */
    public synchronized void putExtra_common_info(String key, Object value) {
        try {
            commonInfo.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "putExtra_common_info: " + e.getMessage());
        }
    }

    /** Uploads one event (with the common fields added); {@code realtime} false means batched. */
    public synchronized void uploadStaticData(JSONObject event, boolean realtime) {
        JSONObject copy = new JSONObject();
        try {
            Iterator<String> keys = commonInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                copy.put(key, commonInfo.opt(key));
            }
            keys = event.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                copy.put(key, event.opt(key));
            }
        } catch (JSONException ignored) {
        }
        events.add(copy);
        if (events.size() > MAX_EVENTS) {
            events.remove(0);
        }
        Log.i(TAG, (realtime ? "upload now: " : "upload batched: ") + copy);
    }

    /** The last uploaded events, oldest first. */
    public synchronized List<JSONObject> recentEvents() {
        return new ArrayList<>(events);
    }
}
