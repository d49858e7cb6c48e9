/*
 * Wraps SharedPreferences in two ways: instance methods on one file held in prefs, and static
 * methods that pass a file name and key straight to com.bravorio.fsds.common.SpUtil. getInstance
 * keeps one lazily created instance, built on the application context, for the "download_sp" file.
 * getByName builds a new wrapper for any named file on every call. saveVersionCode records the
 * first app version in the "hello" file once.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

/**
 * SharedPreferences工具类
 */

public class SpUtils {
    public  SharedPreferences prefs;
    public static SpUtils instance;
    /**
     * Synchronized so that concurrent first calls cannot create two instances. Using the
     * application context means the singleton does not keep the caller's context alive.
     */
    public static synchronized SpUtils getInstance(Context context){
        if(instance == null){
            Context applicationContext = context.getApplicationContext();
            instance = new SpUtils(applicationContext);
        }
        return instance;
    }
    public static SpUtils getByName(Context context,String spName) {
        return new SpUtils(context, spName);
    }

    public SpUtils(Context context) {
        prefs = context.getSharedPreferences("download_sp",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * A null context leaves prefs null. clear2 checks for that and returns false, while the other
     * instance methods use prefs directly.
     */
    public SpUtils(Context context, String spName) {
        if (context == null) {
            return;
        }
        prefs = context.getSharedPreferences(spName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public boolean clear2() {
        if (prefs == null) return false;
        // commit is synchronous and returns whether the write succeeded; the put methods below use
        // apply, which writes in the background.
        return prefs.edit().clear().commit();
    }



    public Boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * defValue must not be null, because it is unboxed for prefs.getLong.
     */
    public long getLong(String key, Long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Returns this so that calls can chain; each put applies its own separate edit.
     */
    public SpUtils putBoolean2(String key, boolean object) {
        prefs.edit().putBoolean(key, object).apply();
        return this;
    }

    public SpUtils putString2(String key, String object) {
        prefs.edit().putString(key, object).apply();
        return this;
    }

    // Static access by file name and key, as com.bravorio.fsds.common.SpUtil does.

    public static <T> T get(Context context, String file, String key, T def) {
        return com.bravorio.fsds.common.SpUtil.get(context, file, key, def);
    }

    public static void put(Context context, String file, String key, Object value) {
        com.bravorio.fsds.common.SpUtil.put(context, file, key, value);
    }

    public static void remove(Context context, String file, String key) {
        com.bravorio.fsds.common.SpUtil.remove(context, file, key);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        com.bravorio.fsds.common.SpUtil.putBoolean(context, file, key, value);
    }

    public static int getInt(Context context, String file, String key, int def) {
        return com.bravorio.fsds.common.SpUtil.getInt(context, file, key, def);
    }

    public static String getString(Context context, String file, String key, String def) {
        return com.bravorio.fsds.common.SpUtil.getString(context, file, key, def);
    }

    /**
     * Absent keys are skipped, so no empty edit is applied.
     */
    public void remove(String key) {
        if (contains(key)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove(key);
            edit.apply();
        }
    }
    public static void saveVersionCode(Context context){
        Log.d("SpUtils", "saveVersionCodeInSp: " + context);
        SharedPreferences helloSp = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        try {
            int firstApkVer = helloSp.getInt("new_user_version", 0);
            // A stored value of 0 means nothing has been saved yet. Any nonzero value is kept, so
            // the version recorded on the first run stays.
            if(firstApkVer!=0){
                Log.d("SpUtils", "saveVersionCodeInSp: has init firstApkVer "+firstApkVer);
                return;
            }
            int firstApkVer2 = DualaidApkInfoUser.getApkVersion(context);
            helloSp.edit().putInt("new_user_version", firstApkVer2).apply();
            Log.d("SpUtils", "saveVersionCodeInSp: "+helloSp.getInt("new_user_version",0));
        }catch (Exception e){
            // On failure nothing is stored, so the next call tries again.
            e.printStackTrace();
        }
    }
}
