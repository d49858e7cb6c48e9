package com.bravorio.version;

import android.content.Context;
import android.text.TextUtils;

import com.bravorio.fsds.wra.PMW;

import java.util.HashMap;
import java.util.Map;

/**
 * Running state of the clones as the memory manager sees it: how many spaces there are, which
 * clones were cleaned (and when), and stopping clones through the engine.
 */
public class AppStateManager {
    private static final AppStateManager INSTANCE = new AppStateManager();

    /** Cleaned clones, keyed "pkg_uid", valued with the time of the clean in ms. */
    private final Map<String, Long> memoryMap = new HashMap<>();

    public static AppStateManager getInstance() {
        return INSTANCE;
    }

    /** The highest space uid that holds clones (0 when only the first space is used). */
    public static int getUserCount(Context context) {
        return UidManager.getMaxUid(context);
    }

    public synchronized Map<String, Long> getMemoryMap() {
        return new HashMap<>(memoryMap);
    }

    public synchronized void markCleaned(String pkg, int uid) {
        if (pkg != null) {
            memoryMap.put(pkg + "_" + uid, System.currentTimeMillis());
        }
    }

    public synchronized boolean isCleaned(String pkg, int uid) {
        return memoryMap.containsKey(pkg + "_" + uid);
    }

    public void forceStop(Context context, String pkg, int uid) {
        if (!TextUtils.isEmpty(pkg)) {
            PMW.getInstance(context).forceStopPackage(uid, pkg);
        }
    }

    /**
     * Stops every clone in pkgs, given as "pkg_uid" entries joined by ';'. The type says who asked
     * (1: the memory manager); the engine stand-in stops them all the same way.
     */
    public void killPackages(Context context, String pkgs, int type) {
        if (TextUtils.isEmpty(pkgs)) {
            return;
        }
        for (String entry : pkgs.split(";")) {
            int cut = entry.lastIndexOf('_');
            if (cut <= 0) {
                continue;
            }
            try {
                forceStop(context, entry.substring(0, cut), Integer.parseInt(entry.substring(cut + 1)));
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
