package com.bravorio.fsds.account;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the pages that show the clone (game) list when that list has changed, so that they load
 * it again. Callbacks are always called on the main thread.
 */
public class GameListManager {
    private static final String TAG = "GameListManager";
    private static final GameListManager INSTANCE = new GameListManager();

    /** A page that shows the clone list. */
    public interface GameListCallback {
        /** The clone list changed (or became ready); the page loads it again. */
        void a();

        /** Name of the page, for logs and reports. */
        @NonNull
        String b();
    }

    private final CopyOnWriteArrayList<GameListCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GameListManager() {
    }

    public static GameListManager getInstance() {
        return INSTANCE;
    }

    /** Adds callback; returns false when it was registered already. */
    public boolean register(GameListCallback callback) {
        return callback != null && callbacks.addIfAbsent(callback);
    }

    public void unregister(GameListCallback callback) {
        callbacks.remove(callback);
    }

    /** Tells every registered page that the list changed. */
    public void notifyGameListChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::notifyGameListChanged);
            return;
        }
        for (GameListCallback callback : callbacks) {
            Log.d(TAG, "notifyGameListChanged: " + callback.b());
            callback.a();
        }
    }
}
