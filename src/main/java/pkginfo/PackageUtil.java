package pkginfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Package lookups on the real system that answer null instead of throwing when a package is not
 * there. The boolean forms with {@code true} also find packages that were uninstalled with their
 * data kept (PackageManager.MATCH_UNINSTALLED_PACKAGES).
 */
public class PackageUtil {

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        return getPackageInfo(context, packageName, false);
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, boolean includeUninstalled) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        int flags = includeUninstalled ? PackageManager.MATCH_UNINSTALLED_PACKAGES : 0;
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static PackageInfo getPackageInfoCompat(Context context, String packageName, boolean includeUninstalled) {
        return getPackageInfo(context, packageName, includeUninstalled);
    }

    public static PackageInfo queryPackageInfo(Context context, String packageName, boolean includeUninstalled) {
        return getPackageInfo(context, packageName, includeUninstalled);
    }

    public static PackageInfo loadPackageInfo(Context context, String packageName, boolean includeUninstalled) {
        return getPackageInfo(context, packageName, includeUninstalled);
    }

    public static PackageInfo findPackageInfo(Context context, String packageName, boolean includeUninstalled) {
        return getPackageInfo(context, packageName, includeUninstalled);
    }

    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
