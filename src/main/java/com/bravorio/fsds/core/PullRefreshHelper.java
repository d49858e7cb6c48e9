package com.bravorio.fsds.core;

/**
 * Pull-to-refresh state shared by the pages that reload their content when pulled down: whether
 * a refresh is running and when the last one finished.
 */
public class PullRefreshHelper {

    private static volatile PullRefreshHelper instance;

    private boolean refreshing;
    private long lastRefreshTime;

    private PullRefreshHelper() {
    }

    public static PullRefreshHelper getInstance() {
        if (instance == null) {
            synchronized (PullRefreshHelper.class) {
                if (instance == null) {
                    instance = new PullRefreshHelper();
                }
            }
        }
        return instance;
    }

    public synchronized boolean isRefreshing() {
        return refreshing;
    }

    public synchronized void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (!refreshing) {
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    /** The running refresh ended (with or without new content). */
    public void finishRefresh() {
        setRefreshing(false);
    }

    public synchronized long getLastRefreshTime() {
        return lastRefreshTime;
    }
}
