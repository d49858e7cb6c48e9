package com.android.app.content.avds;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The ad platform table of the ad switch config, kept in the "adSwitcher" preferences: one row per
 * platform ("con" the platform id, "jn" its jar, "jf" its factory class, any other fields as
 * strings), and per ad type the platform ids in the order they are tried ("order_<type>", comma
 * separated).
 */
public class FactoryData {
    private static final String TAG = "FactoryData";
    public static final String SP_NAME = "adSwitcher";
    public static final String KEY_FACTORY_DATA = "factoryData";
    public static final String KEY_ORDER = "order";

    private static ArrayList<HashMap<String, String>> factoryData;

    /**
     * Returns the rows, read from the preferences on first use or when reload is true. A missing
     * or broken table gives an empty list.
     */
    public static synchronized ArrayList<HashMap<String, String>> getFactoryData(boolean reload, Context context) {
        if (factoryData != null && !reload) {
            return factoryData;
        }
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String json = sp.getString(KEY_FACTORY_DATA, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item == null) {
                            continue;
                        }
                        HashMap<String, String> row = new HashMap<>();
                        Iterator<String> keys = item.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            row.put(key, item.optString(key));
                        }
                        rows.add(row);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getFactoryData: bad table, " + e.getMessage());
                }
            }
        }
        factoryData = rows;
        return rows;
    }

    /**
     * Platform ids for an ad type in the order they are tried. Entries that are not numbers are
     * skipped.
     */
    public static ArrayList<Integer> getOrderAdsFactory(boolean reload, Context context, int adType) {
        ArrayList<Integer> order = new ArrayList<>();
        if (context == null) {
            return order;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String value = sp.getString(KEY_ORDER + "_" + adType, null);
        if (TextUtils.isEmpty(value)) {
            return order;
        }
        for (String part : value.split(",")) {
            String plat = part.trim();
            if (TextUtils.isDigitsOnly(plat) && !plat.isEmpty()) {
                order.add(Integer.valueOf(plat));
            }
        }
        return order;
    }
}
