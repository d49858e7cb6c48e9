package com.bravorio.fsds.common;

import android.content.Context;

/**
 * Static preference access keyed by file name and key, over SpM's shared cache of opened files.
 * get/put pick the value type from the default or the value given.
 */
public class SpUtil {

    protected SpUtil() {
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return SpM.getBoolean(context, file, key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        SpM.putBoolean(context, file, key, value);
    }

    public static int getInt(Context context, String file, String key, int def) {
        return SpM.getInt(context, file, key, def);
    }

    public static void putInt(Context context, String file, String key, int value) {
        SpM.putInt(context, file, key, value);
    }

    public static long getLong(Context context, String file, String key, long def) {
        return SpM.getLong(context, file, key, def);
    }

    public static void putLong(Context context, String file, String key, long value) {
        SpM.putLong(context, file, key, value);
    }

    public static String getString(Context context, String file, String key, String def) {
        return SpM.getString(context, file, key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        SpM.putString(context, file, key, value);
    }

    public static void remove(Context context, String file, String key) {
        SpM.remove(context, file, key);
    }

    /** Reads a value of the default's type (Boolean, Integer, Long, Float or String). */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String file, String key, T def) {
        Object value;
        if (def instanceof Boolean) {
            value = SpM.getBoolean(context, file, key, (Boolean) def);
        } else if (def instanceof Integer) {
            value = SpM.getInt(context, file, key, (Integer) def);
        } else if (def instanceof Long) {
            value = SpM.getLong(context, file, key, (Long) def);
        } else if (def instanceof Float) {
            value = SpM.e(context, file).getFloat(key, (Float) def);
        } else {
            value = SpM.getString(context, file, key, def == null ? null : String.valueOf(def));
        }
        return (T) value;
    }

    /** Writes a Boolean, Integer, Long, Float or (otherwise) the value's text. */
    public static void put(Context context, String file, String key, Object value) {
        if (value instanceof Boolean) {
            SpM.putBoolean(context, file, key, (Boolean) value);
        } else if (value instanceof Integer) {
            SpM.putInt(context, file, key, (Integer) value);
        } else if (value instanceof Long) {
            SpM.putLong(context, file, key, (Long) value);
        } else if (value instanceof Float) {
            SpM.putFloat(context, file, key, (Float) value);
        } else {
            SpM.putString(context, file, key, value == null ? null : String.valueOf(value));
        }
    }
}
