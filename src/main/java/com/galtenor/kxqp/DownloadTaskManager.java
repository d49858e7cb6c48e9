package com.galtenor.kxqp;

import com.bravorio.fsds.account.AppEntry;

import java.util.LinkedHashMap;
import java.util.Map;

/** The package downloads started from the home grid, by link, and the entry being downloaded now. */
public class DownloadTaskManager {
    private static final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    private static volatile AppEntry currentEntry;

    public static synchronized DownloadTask findTask(String url) {
        return url == null ? null : tasks.get(url);
    }

    public static synchronized void addTask(DownloadTask task) {
        if (task != null && task.url != null) {
            tasks.put(task.url, task);
        }
    }

    public static synchronized void removeTask(DownloadTask task) {
        if (task != null) {
            tasks.remove(task.url);
        }
    }

    public static AppEntry getCurrentEntry() {
        return currentEntry;
    }

    public static void setCurrentEntry(AppEntry entry) {
        currentEntry = entry;
    }
}
