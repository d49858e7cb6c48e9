/*
 * Thin helpers over a private SharedPreferences file named by the caller. getString2 returns
 * defValue when the key is missing.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    public static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString2(Context context, String name, String key, String defValue) {
        return getPrefs(context, name).getString(key, defValue);
    }

    public static void putString3(Context context, String name, String key, String value) {
        // commit writes synchronously and blocks until the value is stored.
        getPrefs(context, name).edit().putString(key, value).commit();
    }
}
