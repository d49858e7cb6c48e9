package com.bravorio.fsds.account;

import android.content.Context;

import com.bravorio.fsds.wra.PMW;
import com.bravorio.version.AppLauncher;
import com.bravorio.version.UidManager;

/**
 * The clones across the spaces: the highest space uid, starting and running state of a clone,
 * and the white list of clones that background cleaning keeps.
 */
public class MultiAppManager {
    private static volatile MultiAppManager instance;

    private Context context;

    private MultiAppManager() {
    }

    public static MultiAppManager getInstance() {
        if (instance == null) {
            synchronized (MultiAppManager.class) {
                if (instance == null) {
                    instance = new MultiAppManager();
                }
            }
        }
        return instance;
    }

    public static MultiAppManager getInstance(Context context) {
        MultiAppManager manager = getInstance();
        if (manager.context == null && context != null) {
            manager.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return manager;
    }

    public static int getMaxUid(Context context) {
        return UidManager.getMaxUid(context);
    }

    public boolean isAppRunning(String pkg, int uid) {
        return PMW.getInstance().isAppRunning(uid, pkg);
    }

    public void startApp(Context context, String path, String pkg, int uid, boolean withPlugin) {
        AppLauncher.getInstance().startAppWithPlugin(context, path, pkg, uid, withPlugin);
    }

    public boolean isInWhiteList(String pkg, int uid) {
        return TaskUtils.getInstance(context).isInWhiteList(pkg, uid);
    }

    public void killBackgroundApps() {
        TaskUtils.getInstance(context).killBackgroundApps();
    }
}
