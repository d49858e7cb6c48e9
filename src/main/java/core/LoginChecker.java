package core;

import android.content.Context;

import java.io.File;

/**
 * Where the clone engine keeps an app's installed files inside this app's data folder:
 * {@code <data>/virtual/app/<package>/} for the copy shared by all spaces, and
 * {@code <data>/virtual/user/<space>/app/<package>/} for a copy installed for one space.
 */
public class LoginChecker {

    private LoginChecker() {
    }

    /** The shared install folder of packageName, ending in a separator. */
    public static String getAppDir(Context context, String packageName) {
        return getAppDir(context, packageName, -1);
    }

    /** The install folder of packageName for space userId (-1: shared), ending in a separator. */
    public static String getAppDir(Context context, String packageName, int userId) {
        String base = context.getApplicationInfo().dataDir + File.separator + "virtual" + File.separator;
        if (userId >= 0) {
            base = base + "user" + File.separator + userId + File.separator;
        }
        return base + "app" + File.separator + packageName + File.separator;
    }
}
