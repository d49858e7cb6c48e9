package com.bravorio.fsds.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.bravorio.fsds.common.SpM;
import com.bravorio.version.AppInfo;
import com.bravorio.version.GameInfo;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.config.GlobalConfig;

/**
 * The apps that can be added: the launchable apps found on the device ("searched"), the popular
 * ones among them ("hot": the social apps GameUtil lists), the recommended entries of the home
 * grid, and the built-in entries the app ships itself.
 */
public class BuiltinAppResources {
    /** Package of the built-in account unblock tool. */
    private static final String UNBLOCK_PKG = "com.mm.tencent.unblock";

    /** The built-in entries, filled by {@link #loadBuiltinApps}. */
    public static List<AppItem> apps = new ArrayList<>();

    private static final List<AppInfo> searchedApps = Collections.synchronizedList(new ArrayList<AppInfo>());
    private static final List<AppInfo> hotApps = Collections.synchronizedList(new ArrayList<AppInfo>());
    private static volatile ResourceCallback callback;

    /** Told when a search is done; may be called on any thread. */
    public interface ResourceCallback {
        void commonSearchDone();

        void hotSearchDone();
    }

    private BuiltinAppResources() {
    }

    public static void setCallback(ResourceCallback cb) {
        callback = cb;
    }

    /** Scans the device for launchable apps; inBackground runs the scan on a worker thread. */
    public static void startSearch(final Context context, boolean inBackground) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable scan = () -> search(app);
        if (inBackground) {
            new Thread(scan, "BuiltinAppSearch").start();
        } else {
            scan.run();
        }
    }

    private static void search(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolved = pm.queryIntentActivities(main, 0);
        List<AppInfo> found = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (ResolveInfo info : resolved) {
            ApplicationInfo ai = info.activityInfo == null ? null : info.activityInfo.applicationInfo;
            if (ai == null || seen.contains(ai.packageName) || context.getPackageName().equals(ai.packageName)) {
                continue;
            }
            seen.add(ai.packageName);
            found.add(toGameInfo(ai, pm));
        }
        synchronized (searchedApps) {
            searchedApps.clear();
            searchedApps.addAll(found);
        }
        ResourceCallback cb = callback;
        if (cb != null) {
            cb.commonSearchDone();
        }
        List<String> hot = Arrays.asList(GameUtil.socialAppPackages);
        List<AppInfo> hotFound = new ArrayList<>();
        for (String pkg : hot) {
            for (AppInfo info : found) {
                if (pkg.equals(info.packageName)) {
                    hotFound.add(info);
                }
            }
        }
        synchronized (hotApps) {
            hotApps.clear();
            hotApps.addAll(hotFound);
        }
        cb = callback;
        if (cb != null) {
            cb.hotSearchDone();
        }
    }

    private static GameInfo toGameInfo(ApplicationInfo ai, PackageManager pm) {
        String name = GameUtil.getAppLabel(ai, pm);
        String version = "";
        int versionCode = 0;
        try {
            android.content.pm.PackageInfo pi = pm.getPackageInfo(ai.packageName, 0);
            version = pi.versionName == null ? "" : pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        GameInfo info = new GameInfo(String.valueOf((name + ai.packageName).hashCode()), version, "0", name,
                ai.packageName, 5, 1, 0, 1);
        info.versionCode = String.valueOf(versionCode);
        info.icon = GameUtil.getAppIcon(ai, pm);
        info.apkPath = ai.sourceDir;
        return info;
    }

    /** Fills {@link #apps} with the built-in entries. */
    public static void loadBuiltinApps(Context context) {
        List<AppItem> list = new ArrayList<>();
        AppItem unblock = new AppItem(String.valueOf(UNBLOCK_PKG.hashCode()), "1.0", "0",
                context.getString(R.string.account_unblock_mm), UNBLOCK_PKG, 5, 1, 0, 1);
        unblock.icon = context.getResources().getDrawable(R.drawable.icon_account_unblock);
        list.add(unblock);
        apps = list;
    }

    public static List<AppInfo> getSearchedApps() {
        synchronized (searchedApps) {
            return new ArrayList<>(searchedApps);
        }
    }

    public static List<AppInfo> getHotApps() {
        synchronized (hotApps) {
            return new ArrayList<>(hotApps);
        }
    }

    /** True when the package is already added in the first space. */
    public static boolean isAdded(Context context, String pkg) {
        return InitialData.getInstance(context).findApp(-1, 0, pkg) != null;
    }

    /** Recommendations are shown while the user allows personalised content. */
    public static boolean isRecommendEnabled(Context context) {
        return SpM.getBoolean(context, "app_info", "privacy_setting_status", true).booleanValue();
    }

    /**
     * The recommended entry number id (from 1): the id-th of the hot social apps installed on the
     * device; null when there is none.
     */
    public static AppEntry getRecommendEntry(Context context, int id) {
        PackageManager pm = context.getPackageManager();
        int n = 0;
        for (String pkg : GameUtil.socialAppPackages) {
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            if (++n == id) {
                String name = GameUtil.getAppLabel(ai, pm);
                AppEntry entry = new AppEntry(context, pkg, name, null, "", "", "0", String.valueOf(5),
                        String.valueOf((name + pkg).hashCode()), 0L);
                entry.icon = GameUtil.getAppIcon(ai, pm);
                return entry;
            }
        }
        return null;
    }

    /** Name of a built-in package; the package name for others. */
    public static String getAppName(String pkg) {
        Context context = GlobalConfig.getAppContext();
        if (TextUtils.equals(UNBLOCK_PKG, pkg) && context != null) {
            return context.getString(R.string.account_unblock_mm);
        }
        return pkg;
    }

    /** Icon of a built-in package; the default icon for others. */
    public static int getIconResId(String pkg) {
        return TextUtils.equals(UNBLOCK_PKG, pkg) ? R.drawable.icon_account_unblock : R.drawable.default_icon;
    }

    /** True when pkg is one of the built-in entries in {@link #apps}. */
    public static boolean isBuiltin(String pkg) {
        List<AppItem> list = apps;
        if (pkg == null || list == null) {
            return false;
        }
        for (AppItem item : list) {
            if (item != null && pkg.equals(item.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
