package store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;
import entity.CacheItem;

/** Reads and writes the cache table of app.database.DatabaseHelper. A null database does nothing. */
public class CacheStore {

    /** Stores item, replacing an earlier row for the same uri. */
    public void put(SQLiteDatabase db, CacheItem item) {
        if (db == null || item == null || item.uri == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uri", item.uri);
        values.put("path", item.path);
        values.put("time", item.time);
        db.insertWithOnConflict(DatabaseHelper.TABLE_CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** True when a row for cacheUri exists. */
    public boolean contains(SQLiteDatabase db, String cacheUri) {
        if (db == null || cacheUri == null) {
            return false;
        }
        try (Cursor cursor = db.query(DatabaseHelper.TABLE_CACHE, new String[]{"uri"}, "uri = ?",
                new String[]{cacheUri}, null, null, null, "1")) {
            return cursor.moveToFirst();
        }
    }
}
