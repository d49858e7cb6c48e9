package com.galtenor.kxqp;

import android.content.Context;
import android.text.TextUtils;

import com.bravorio.fsds.account.AppEntry;
import com.bravorio.fsds.account.AppShortcutGridAdapter;
import com.bravorio.version.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the apps recommended on the activity icons of the home grid from the recommendation list
 * the app received (AppShortcutGridAdapter.recommList), skipping those recommended before, and
 * remembers which ones were handed out.
 */
public class RecommendManager {
    private static final List<RecommendApp> addedApps = new ArrayList<>();
    private static volatile AppEntry downloadedIcon;

    /** The apps handed out so far; a caller may remove entries while iterating. */
    public static List<RecommendApp> getAddedApps() {
        return addedApps;
    }

    /** An activity icon whose download finished and that waits to be shown; null if none. */
    public static AppEntry fetchActivityIcon() {
        AppEntry icon = downloadedIcon;
        downloadedIcon = null;
        return icon;
    }

    public static void setDownloadedIcon(AppEntry icon) {
        downloadedIcon = icon;
    }

    /**
     * @param methodId   how the recommendation is chosen (kept for the report)
     * @param formId     where it is shown (kept for the report)
     * @param excluded   comma-separated packages recommended before
     * @param count      how many apps are wanted
     * @param installed  whether apps installed on the device may be recommended
     */
    public static List<RecommendApp> queryRecommend(Context context, int methodId, int formId, String excluded,
                                                    int count, boolean installed) {
        List<RecommendApp> result = new ArrayList<>();
        List<AppInfo> source = AppShortcutGridAdapter.recommList;
        if (source == null || count <= 0) {
            return result;
        }
        Set<String> skip = new HashSet<>();
        if (!TextUtils.isEmpty(excluded)) {
            skip.addAll(Arrays.asList(excluded.split(",")));
        }
        for (AppInfo info : new ArrayList<>(source)) {
            String pkg = info.getPackageName();
            if (TextUtils.isEmpty(pkg) || skip.contains(pkg)) {
                continue;
            }
            if (!installed && isInstalled(context, pkg)) {
                continue;
            }
            RecommendApp app = new RecommendApp();
            app.name = info.getAppName();
            app.packageName = pkg;
            app.icon = info.getIconPath();
            app.downloadUrl = TextUtils.isEmpty(info.downloadUrl) ? info.url : info.downloadUrl;
            app.versionCode = info.versionCode;
            app.bytes = info.size;
            result.add(app);
            synchronized (addedApps) {
                addedApps.add(app);
            }
            if (result.size() >= count) {
                break;
            }
        }
        return result;
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
