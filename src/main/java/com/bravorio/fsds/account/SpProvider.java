/*
 * Answers ContentProvider.call requests that read or write SharedPreferences entries or report a
 * storage size; the Uri-based query, insert, update and delete methods do nothing. Every call
 * returns a Bundle, which stays empty unless a query produced a value.
 */
package com.bravorio.fsds.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.example.bytedancebi.BiManager;
import com.bravorio.fsds.uuu.ATFU;

/**
 * 暴露的部分接口 以"call"类型的请求
 */
public class SpProvider extends ContentProvider {

    public Context context;

    @Override
    public boolean onCreate() {
        context = getContext();
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Log.d("SpProvider", "call: " + method + ", " + arg + ", " + extras);
        Bundle bundle = new Bundle();
        // storage_bytes converts the byte count to whole megabytes with integer division, so
        // 2,500,000,000 becomes 2500 and anything under 1,000,000 becomes 0. The result is
        // recorded as an analytics user property and in ATFU.lastShowTime. Missing or non-positive
        // values are ignored.
        if (TextUtils.equals(method, "storage_bytes")) {
            if (extras != null && extras.containsKey("app_storage_bytes")) {
                long bytes = extras.getLong("app_storage_bytes");
                if (bytes > 0) {
                    //byte to mb
                    int mb = Math.round(bytes / 1000 / 1000);
                    BiManager.setUserProperty("da_assistant_pkg_storage", mb);
                    ATFU.lastShowTime = mb;
                }
            }
            return bundle;
        }
        // Every other method needs a non-empty sp_name naming the preferences file.
        if (extras == null || TextUtils.isEmpty(extras.getString("sp_name"))) {
            return bundle;
        }
        SharedPreferences sp = context.getSharedPreferences(extras.getString("sp_name"), Context.MODE_PRIVATE);
        String key = extras.getString("sp_key");
        // type 1 means an int value; any other value means a string, including a missing type,
        // which is read as 0.
        int type = extras.getInt("type");

        if (TextUtils.equals(method, "update")) {
            SharedPreferences.Editor editor = sp.edit();
            if (type != 1) {
                // commit writes synchronously before call returns.
                editor.putString(key, extras.getString("sp_val")).commit();
            } else {
                editor.putInt(key, extras.getInt("sp_val")).commit();
            }
        } else if (TextUtils.equals(method, "query")) {
            // Returns the stored value under sp_val, or sp_def when the key is absent.
            // SharedPreferences throws ClassCastException if the stored value's type differs from
            // the requested one. An unknown method name falls through to the empty bundle.
            if (type != 1) {
                bundle.putString("sp_val", sp.getString(key, extras.getString("sp_def")));
            } else {
                bundle.putInt("sp_val", sp.getInt(key, extras.getInt("sp_def")));
            }
        }
        return bundle;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
