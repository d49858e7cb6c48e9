/*
 * Lazily creates one process-wide manager that opens a writable SQLite database through
 * DatabaseHelper and forwards cache saves and lookups to a CacheStore. save and isCached first
 * call ensureInit, which runs initDatabase with the value of g_2.E() if no store exists yet.
 * initDatabase, save and isCached are synchronized on the instance, so initialization and store
 * access do not interleave between those calls.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.apm.insight.g_2;

import entity.CacheItem;

import store.CacheStore;

/**
 * 数据库管理类
 **/
public class DatabaseManager {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile DatabaseManager instance;
    public CacheStore cacheStore;
    public SQLiteDatabase database;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public synchronized void initDatabase(Context context) {
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            database = dbHelper.getWritableDatabase();
        } catch (Throwable tr) {
            Log.e("DatabaseManager", "initDatabase failed", tr);
        }
        // cacheStore is set even if opening the database throws, so ensureInit will not retry.
        // database then keeps its previous value, which is null after a first failure.
        cacheStore = new CacheStore();
    }

    public synchronized void save(CacheItem item) {
        ensureInit();
        if (cacheStore != null) {
            cacheStore.put(database, item);
        }
    }

    public synchronized boolean isCached(String cacheUri) {
        ensureInit();
        if (cacheStore != null) {
            return cacheStore.contains(database, cacheUri);
        }
        return false;
    }

    public final void ensureInit() {
        if (cacheStore == null) {
            initDatabase(g_2.E());
        }
    }
}
