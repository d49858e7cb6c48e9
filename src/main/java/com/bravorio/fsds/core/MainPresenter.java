package com.bravorio.fsds.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The presenter of the home activity. Its parts that show account-dependent state (tabs, user
 * center) register a refresh action; {@link #refresh()} runs them on the main thread after the
 * account changed.
 */
public class MainPresenter {
    private final CopyOnWriteArrayList<Runnable> refreshActions = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addRefreshAction(Runnable action) {
        if (action != null) {
            refreshActions.add(action);
        }
    }

    public void removeRefreshAction(Runnable action) {
        refreshActions.remove(action);
    }

    public void refresh() {
        for (Runnable action : refreshActions) {
            mainHandler.post(action);
        }
    }
}
