package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the app's cache database; its one table records which resources were cached (see store.CacheStore). */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "app_cache.db";
    public static final int DB_VERSION = 1;
    public static final String TABLE_CACHE = "cache";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CACHE
                + " (uri TEXT PRIMARY KEY, path TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
        onCreate(db);
    }
}
