/*
 * Holds process-wide lists of packages marked for reinstall and pending install, as static
 * synchronized lists shared by every caller. Reinstall entries are keyed as "package|userId", so a
 * check or removal must use the same user id as the entry it targets; the pending list is matched
 * by substring instead.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppInstallManager {
    public static final List<String> excludedPackages = Arrays.asList("com.tencent.mm");
    public static List<String> reInstallList =Collections.synchronizedList(new ArrayList<String>());
    public static List<String> pendingPackages = Collections.synchronizedList(new ArrayList<String>());
    public static boolean hasReInstallInBackground(String pkg, int userId) {
        boolean contains = reInstallList.contains(pkg + "|" + userId);
        Log.d("AppInstallManager", "checkHasReInstallInBack: " + pkg + ", " + userId + ", contains = " + contains);
        return contains;
    }
    public static synchronized void addReInstall(Context context,
                                                 String pkg,
                                                 int userId, boolean backToBackground) {
    }




    public static boolean isPendingInstall(String pkg) {
        for (String s : pendingPackages) {
            // Substring match: with "com.ab" pending, asking for "com.a" also returns true.
            if (s.contains(pkg)) return true;
        }
        return false;
    }

    public static void removeFromReInstallList(String pkg, int userId) {
        boolean contains = reInstallList.contains(pkg + "|" + userId);
        Log.d("AppInstallManager", "removeFromList: " + pkg + ", " + userId + ", contains = " + contains);
        // List.remove(Object) drops only the first equal entry, so a duplicated key would still
        // leave one behind.
        if (contains)
            reInstallList.remove(pkg + "|" + userId);
    }
}
