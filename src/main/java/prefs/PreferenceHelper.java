package prefs;

import android.content.Context;

import com.bravorio.fsds.common.SpM;

/**
 * Loose settings the server or the app keeps without a file of their own, in "sundry_config".
 */
public class PreferenceHelper {

    public static final String FILE = "sundry_config";

    private PreferenceHelper() {
    }

    public static String getValue(Context context, String key, String def) {
        return SpM.getString(context, FILE, key, def);
    }

    public static void putValue(Context context, String key, String value) {
        SpM.putString(context, FILE, key, value);
    }

    public static int getInt(Context context, String key, int def) {
        return SpM.getInt(context, FILE, key, def);
    }

    public static void putInt(Context context, String key, int value) {
        SpM.putInt(context, FILE, key, value);
    }
}
