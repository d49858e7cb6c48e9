package remote;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Switches the server sends with its configuration, kept in "remote_config": a bit set of flags
 * (FlagUtil reads single bits) and whether the permission guide before a first start is on.
 */
public class RemoteConfig {
    public static final String FILE = "remote_config";
    public static final String KEY_FLAGS = "flags";
    public static final String KEY_FEATURE = "feature_enabled";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getFlags(Context context) {
        return prefs(context).getInt(KEY_FLAGS, 0);
    }

    public static boolean isFeatureEnabled(Context context) {
        return prefs(context).getBoolean(KEY_FEATURE, false);
    }
}
