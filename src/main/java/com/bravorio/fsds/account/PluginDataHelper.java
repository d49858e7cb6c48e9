/*
 * Opens the SQLite file plugin_data_2018_12.db at schema version 3. It holds a switch table of
 * named int switches and a time table of time and foreground values per package and uid. The
 * column format strings build each CREATE statement. createTimeTable serves both first creation
 * and upgrade, so both paths produce the same time layout.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库工具类
 */
public class PluginDataHelper extends SQLiteOpenHelper {

    /**
     * Each %s takes a column name. For example, intColumnFormat with "time" gives "time int not
     * null".
     */
    public final String textColumnFormat = "%s text not null";
    public final String intColumnFormat = "%s int not null";
    public final String idColumnFormat = "%s integer primary key autoincrement";

    public PluginDataHelper(Context context) {
        super(context, "plugin_data_2018_12.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("PluginDataHelper", "onCreate: " + (db !=null ? (db.getVersion() + "," + db.getPath()) : ""));
        // Builds CREATE TABLE IF NOT EXISTS switch ( _id integer primary key autoincrement,
        // function text not null, switch int not null ).
        String table_switch = String.format("CREATE TABLE IF NOT EXISTS %s ( %s, %s , %s )", "switch",
                String.format(idColumnFormat, "_id"),
                String.format(textColumnFormat, "function"),
                String.format(intColumnFormat, "switch")
        );
        db.execSQL(table_switch);
        createTimeTable(db);
    }

    public final void createTimeTable(SQLiteDatabase db) {
        String table_time = String.format("CREATE TABLE IF NOT EXISTS %s ( %s , %s , %s , %s , %s)", "time",
                String.format(idColumnFormat, "_id"),
                String.format(textColumnFormat, "pkg"),
                String.format(textColumnFormat, "uid"),
                String.format(intColumnFormat, "time"),
                String.format(intColumnFormat, "foreground")
        );
        db.execSQL(table_time);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if(db != null){
            Log.d("PluginDataHelper", "onOpen: " + db.getVersion() + ", " + db.getPath());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("PluginDataHelper", "onUpgrade: " + oldVersion+", "+newVersion + ", " + (db != null ? (db.getVersion() + ", " + db.getPath()) : ""));
        // The cases fall through. Starting from 1, the column is added and then case 2 also runs,
        // so both paths end by dropping and recreating time, which loses its rows. The switch
        // table is untouched.
        switch (oldVersion){
            case 1:
                String alterTime = "alter table time add column foreground integer";
                db.execSQL(alterTime);
            case 2:
                // The drop has to come first because CREATE TABLE IF NOT EXISTS would otherwise
                // keep the old layout.
                db.execSQL("drop table if exists time");
                createTimeTable(db);
        }
    }
}
