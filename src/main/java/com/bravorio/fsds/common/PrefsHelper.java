package com.bravorio.fsds.common;

import android.content.SharedPreferences;

import com.bravorio.fsds.account.SpStateNative;

/**
 * SpUtil's file-and-key access, plus reading and writing values of an already opened
 * preferences file as SpStateNative does.
 */
public class PrefsHelper extends SpUtil {

    private static final PrefsHelper INSTANCE = new PrefsHelper();

    private PrefsHelper() {
    }

    public static PrefsHelper getInstance() {
        return INSTANCE;
    }

    public String getString(SharedPreferences prefs, String key) {
        return SpStateNative.getInstance().getString(prefs, key);
    }

    public void putString(SharedPreferences prefs, String key, String value) {
        SpStateNative.getInstance().putString(prefs, key, value);
    }
}
