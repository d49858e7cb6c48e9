package com.bravorio.fsds.statistic;

import android.content.Context;

import com.bravorio.version.AppInfo;
import com.bravorio.fsds.account.BiEventBuilder;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

/**
 * Statistics of the clone life cycle: app start, adding apps and shortcuts, starting clones and
 * their launch results, and the assistant (64-bit helper) package. Each report is one
 * statistics event named after what happened.
 */
public class StatisticUtil {

    private static BiEventBuilder event(String name) {
        return BiEventBuilder.create().setName(name);
    }

    /** The app was started by the user (not by its own flow). */
    public static void reportStart(Context context) {
        event("app_start").withCommonParams().send(context);
    }

    /** The "add app" entry of the home grid was clicked. */
    public static void reportAddAppClick(Context context) {
        event("add_app_click").send(context);
    }

    /** The "add app" trial card was used in add-app mode. */
    public static void reportAddApp(Context context) {
        event("add_app").send(context);
    }

    /** A game from the add list is being installed, with the launch mode (3 normal, 6 compatible). */
    public static void reportAddGame(String packageName, Context context, int launchMode) {
        event("add_game").setPrimaryKey(packageName).setType(launchMode).send(context);
    }

    /** A clone was added to the space. */
    public static void reportAppAdd(Context context, String packageName, int uid, String savePath, boolean systemApp) {
        event("app_add").setPrimaryKey(packageName).setSecondaryKey(uid)
                .setTarget(savePath).setValue(systemApp ? 1 : 0).send(context);
    }

    /** Only a home-grid shortcut (icon) was added for an app. */
    public static void reportShortcutAdd(Context context, String packageName, int uid, String savePath, boolean systemApp) {
        event("shortcut_add").setPrimaryKey(packageName).setSecondaryKey(uid).send(context);
    }

    /** Details of an icon-only add: where it points and whether it is a system app. */
    public static void reportShortcutAddDetail(Context context, String packageName, int uid, String savePath, boolean systemApp) {
        event("shortcut_add_detail").setPrimaryKey(packageName).setSecondaryKey(uid)
                .setTarget(savePath).setValue(systemApp ? 1 : 0).send(context);
    }

    /** The add flow ended. */
    public static void reportAddOver(Context context) {
        event("add_over").send(context);
    }

    /** A shortcut item of the home grid was clicked; {@code position} is its place. */
    public static void reportShortcutClick(Context context, String packageName, int position) {
        event("shortcut_click").setPrimaryKey(packageName).setPosition(position).send(context);
    }

    /** A clone was started; {@code data} is the JSON describing it. */
    public static void recordStartApp(String data, Context context, AppInfo appInfo, boolean fromShortcut) {
        event("start_app").setPrimaryKey(appInfo.getPackageName()).setSecondaryKey(appInfo.getUid())
                .setSource(fromShortcut ? "shortcut" : "home").setExtra(data).send(context);
    }

    /**
     * The outcome of a clone start, 10 s after it: {@code alive} when the clone came up. A
     * success is also remembered as "a clone has been started successfully".
     */
    public static void recordLaunchResult(boolean alive, Context context, String packageName, int uid) {
        if (alive) {
            DualaidApkInfoUser.setLaunchAppSuccess(context);
        }
        event("launch_result").setPrimaryKey(packageName).setSecondaryKey(uid)
                .setValue(alive ? 1 : 0).send(context);
    }

    /** The user confirmed the dialog asking to allow starting the assistant package. */
    public static void reportStartAssistantPermission(Context context, String packageName, String appName) {
        event("assistant_permission").setPrimaryKey(packageName).setTarget(appName).send(context);
    }

    /** The assistant package finished downloading. */
    public static void reportAssistantDownloaded(Context context) {
        event("assistant_downloaded").send(context);
    }
}
