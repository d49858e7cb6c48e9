package com.galtenor.kxqp;

import android.os.Handler;
import android.os.Looper;

import com.bravorio.fsds.account.AppItem;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the grids that show an app that its state (download, install) changed, so they redraw it.
 * Listeners are called on the main thread.
 */
public class AppStateNotifier {

    public interface Listener {
        void onAppStateChanged(AppItem item);
    }

    private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void notifyChanged(AppItem item) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> notifyChanged(item));
            return;
        }
        for (Listener listener : listeners) {
            listener.onAppStateChanged(item);
        }
    }
}
