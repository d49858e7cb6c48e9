package com.bravorio.version;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the parsed app lists of the list files, one per list type and read mode, so the files are
 * parsed once; a change to a list file drops the kept lists and the next read parses again.
 */
public class AppListNotifier {
    private static volatile AppListNotifier instance;

    private final Context context;
    private final Map<String, List<AppInfo>> lists = new HashMap<>();

    private AppListNotifier(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static AppListNotifier getInstance(Context context) {
        if (instance == null) {
            synchronized (AppListNotifier.class) {
                if (instance == null) {
                    instance = new AppListNotifier(context);
                }
            }
        }
        return instance;
    }

    /**
     * The list of the given type, as a new list the caller may change. refreshFlag and
     * isIpcNotifier are passed on to the parser as VersionManager.loadGameList does.
     */
    public List<AppInfo> getAppList(boolean refreshFlag, int type, boolean isIpcNotifier) {
        String key = type + "_" + refreshFlag + "_" + isIpcNotifier;
        List<AppInfo> list;
        synchronized (lists) {
            list = lists.get(key);
        }
        if (list == null) {
            VersionManager manager = VersionManager.getInstance();
            if (manager.context == null) {
                manager.init(context);
            }
            list = manager.parseGameList(refreshFlag, type, isIpcNotifier, true);
            // The list of type n is the list file of space n, so its apps live in space n.
            if (type > 0) {
                for (AppInfo info : list) {
                    info.uid = type;
                    info.userId = type;
                }
            }
            synchronized (lists) {
                lists.put(key, list);
            }
        }
        return new ArrayList<>(list);
    }

    /** An app entry changed: the kept lists are dropped. */
    public void notifyChanged() {
        synchronized (lists) {
            lists.clear();
        }
    }

    /** A list file was rewritten: the kept lists are dropped. */
    public void notifyAppListChanged() {
        notifyChanged();
    }
}
