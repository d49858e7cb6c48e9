package com.bravorio.fsds.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recommended apps the user removed from the home grid: package names kept in the preference file
 * "deleRomm" (beside each package's "_time" of removal), so the grid leaves them out for a day.
 */
public class BlockListUtil {
    private static final String PREFS = "deleRomm";
    private static final String KEY = "blocked_packages";

    /** The removed packages, or an empty array. */
    public static String[] getBlockedPackages(Context context) {
        String value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
        if (TextUtils.isEmpty(value)) {
            return new String[0];
        }
        return value.split(",");
    }

    /** Takes a package off the list (its day is over). */
    public static synchronized void removeBlocked(String packageName, Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<String> packages = new ArrayList<>(Arrays.asList(getBlockedPackages(context)));
        if (packages.remove(packageName)) {
            sp.edit().putString(KEY, TextUtils.join(",", packages)).remove(packageName + "_time").apply();
        }
    }
}
