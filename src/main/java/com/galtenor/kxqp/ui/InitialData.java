package com.galtenor.kxqp.ui;

import android.content.Context;
import android.util.Log;

import com.bravorio.fsds.account.AppEntry;
import com.bravorio.version.AppConfigEntry;
import com.bravorio.version.AppInfo;
import com.bravorio.version.GameInfo;
import com.bravorio.version.VersionManager;
import com.galtenor.kxqp.util.Reflecting;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The apps added to the spaces, read from the app list of each space (VersionManager keeps one
 * list file per space uid), as grid entries; and the loading of the optional SDK jars.
 * <p>
 * The {@code type} argument filters by game type; -1 takes every type.
 */
public class InitialData {
    private static final String TAG = "InitialData";
    private static volatile InitialData instance;

    private final Context context;

    private InitialData(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static InitialData getInstance(Context context) {
        if (instance == null) {
            synchronized (InitialData.class) {
                if (instance == null) {
                    instance = new InitialData(context);
                }
            }
        }
        return instance;
    }

    private VersionManager manager() {
        VersionManager manager = VersionManager.getInstance();
        if (manager.context == null) {
            manager.init(context);
        }
        return manager;
    }

    /** The apps of space uid with the given game type (-1: all), read again when refresh is set. */
    private ArrayList<AppEntry> load(int type, int uid, boolean refresh) {
        VersionManager manager = manager();
        if (refresh) {
            com.bravorio.version.AppListNotifier.getInstance(context).notifyChanged();
        }
        List<AppInfo> infos = manager.loadGameList(false, uid, false);
        ArrayList<AppEntry> result = new ArrayList<>();
        if (infos == null) {
            return result;
        }
        for (AppInfo info : infos) {
            if (type >= 0 && info.gameType != type) {
                continue;
            }
            AppEntry entry = copy(info, new AppEntry());
            entry.uid = uid;
            entry.userId = uid;
            entry.installType = com.android.app.alone.AloneManager.Companion.getChosenType(context, entry.getPackageName(), uid);
            // the list file keeps the version code as gver and the apk as savepath
            if (!android.text.TextUtils.isEmpty(entry.gameVersion)) {
                entry.versionCode = entry.gameVersion;
            }
            if (entry.apkPath == null) {
                entry.apkPath = entry.savePath;
            }
            result.add(entry);
        }
        return result;
    }

    /** Copies the record fields (those of AppConfigEntry and AppInfo) from one app to another. */
    private static <T extends AppInfo> T copy(AppInfo from, T to) {
        Class<?>[] classes = {AppConfigEntry.class, AppInfo.class};
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(to, field.get(from));
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "copy: " + field.getName() + ": " + e.getMessage());
                }
            }
        }
        return to;
    }

    @SuppressWarnings("unchecked")
    private static <T extends AppInfo> ArrayList<T> cast(ArrayList<AppEntry> list) {
        return (ArrayList<T>) (ArrayList<?>) list;
    }

    /** The apps of space uid. The elements are AppEntry objects, so any of its super types may be asked for. */
    public <T extends AppInfo> ArrayList<T> getAppList(int type, int uid) {
        return cast(load(type, uid, false));
    }

    public <T extends AppInfo> ArrayList<T> getApps(int type, int uid) {
        return cast(load(type, uid, false));
    }

    public ArrayList<AppInfo> getAppInfos(int type, int uid) {
        return cast(load(type, uid, false));
    }

    public <T extends AppInfo> ArrayList<T> getUserAppList(int uid) {
        return cast(load(-1, uid, false));
    }

    /** The apps of every space, space by space. */
    public ArrayList<AppInfo> getAllApps() {
        ArrayList<AppInfo> all = new ArrayList<>();
        int maxUid = getMaxUid();
        for (int uid = 0; uid <= maxUid; uid++) {
            all.addAll(load(-1, uid, false));
        }
        return all;
    }

    /** All items of all spaces. */
    public <T extends AppInfo> ArrayList<T> getItems() {
        ArrayList<AppEntry> all = new ArrayList<>();
        int maxUid = getMaxUid();
        for (int uid = 0; uid <= maxUid; uid++) {
            all.addAll(load(-1, uid, false));
        }
        return cast(all);
    }

    /** The items of all spaces with the given game type (-1: all). */
    public <T extends AppInfo> ArrayList<T> getItemsByType(int type) {
        ArrayList<AppEntry> all = new ArrayList<>();
        int maxUid = getMaxUid();
        for (int uid = 0; uid <= maxUid; uid++) {
            all.addAll(load(type, uid, false));
        }
        return cast(all);
    }

    /** The special entries (those with a special type) of the first space. */
    public <T extends AppInfo> ArrayList<T> getSpecialApps() {
        ArrayList<AppEntry> special = new ArrayList<>();
        for (AppEntry entry : load(-1, 0, false)) {
            if (entry.getSpecialType() != null) {
                special.add(entry);
            }
        }
        return cast(special);
    }

    public AppEntry findApp(int type, int uid, String pkg) {
        for (AppEntry entry : load(type, uid, false)) {
            if (pkg != null && pkg.equals(entry.getPackageName())) {
                return entry;
            }
        }
        return null;
    }

    public AppInfo findAppInfo(int type, int uid, String pkg) {
        return findApp(type, uid, pkg);
    }

    /** Like findAppInfo; with refresh the list is read from its file again. */
    public AppInfo queryAppInfo(int type, int uid, String pkg, boolean refresh) {
        for (AppEntry entry : load(type, uid, refresh)) {
            if (pkg != null && pkg.equals(entry.getPackageName())) {
                return entry;
            }
        }
        return null;
    }

    /** The app as an AppItem, marked with the given architecture. */
    public com.bravorio.fsds.account.AppItem getAppInfo(int type, int uid, String pkg, boolean arm64) {
        AppEntry entry = findApp(type, uid, pkg);
        if (entry != null) {
            entry.setRalArm64(arm64);
        }
        return entry;
    }

    public GameInfo findGameInfo(int type, int uid, String pkg) {
        AppEntry entry = findApp(type, uid, pkg);
        return entry == null ? null : copy(entry, new GameInfo());
    }

    /** The highest space uid that has an app list file. */
    private int getMaxUid() {
        return com.bravorio.fsds.account.MultiAppManager.getMaxUid(context);
    }

    // ---------------- optional SDK jars ----------------

    /**
     * The SDK jars of this build are part of the app, so "loading" one makes sure its entry class
     * can be found through the class loader used by Reflecting. Returns whether it was found.
     */
    public boolean loadDynamicJar(String jarName, String className) {
        if (Reflecting.mClassLoader == null) {
            Reflecting.mClassLoader = context.getClassLoader();
        }
        try {
            Class.forName(className, false, Reflecting.mClassLoader);
            return true;
        } catch (Throwable e) {
            Log.w(TAG, "loadDynamicJar: " + jarName + " has no class " + className);
            return false;
        }
    }

    public boolean reloadDynamicJar(Context context, String jarName, String className, Object callback) {
        context.getSharedPreferences("dynamic_jar", Context.MODE_PRIVATE).edit()
                .putLong(jarName, System.currentTimeMillis()).apply();
        return loadDynamicJar(jarName, className);
    }

    public boolean loadPlugin(Context context, String pluginName, String className, Object callback) {
        return loadDynamicJar(pluginName, className);
    }

    /** A jar needs a reload when a copy of it in the files dir is newer than the last reload. */
    public static boolean needReloadJar(Context context, String jarName) {
        File jar = new File(context.getFilesDir(), "jar/" + jarName + ".jar");
        return jar.exists() && jar.lastModified() > context.getSharedPreferences("dynamic_jar", Context.MODE_PRIVATE)
                .getLong(jarName, 0L);
    }
}
