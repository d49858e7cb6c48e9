package com.bravorio.version;

import android.content.Context;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Space uids and the id of this install. Each space uid n above 0 has its own app list file
 * "app_list&lt;n&gt;.config" (space 0 uses "app_list.config").
 */
public class UidManager {
    private static final Pattern LIST_FILE = Pattern.compile("app_list(\\d*)\\.config");
    private static final UidManager INSTANCE = new UidManager();

    private UidManager() {
    }

    public static UidManager getInstance() {
        return INSTANCE;
    }

    /** The unique id the server gave this install; null before it is known. */
    public String getUid() {
        return VersionManager.getInstance().getUserId();
    }

    /** The highest space uid that has an app list file; 0 when there is none. */
    public static int getMaxUid(Context context) {
        VersionManager manager = VersionManager.getInstance();
        if (manager.context == null) {
            manager.init(context);
        }
        File dir = new File(manager.getCfgRootPathDefault() + "game_res/3rd/config/");
        String[] names = dir.list();
        int max = 0;
        if (names != null) {
            for (String name : names) {
                Matcher m = LIST_FILE.matcher(name);
                if (m.matches() && m.group(1).length() > 0) {
                    try {
                        max = Math.max(max, Integer.parseInt(m.group(1)));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return max;
    }
}
