// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk): the SDK's cross-process provider; the stand-in keeps the values other processes write, one SharedPreferences file per first path segment.
package com.bytedance.sdk.openadsdk.multipro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

public class TTMultiProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private SharedPreferences store(Uri uri) {
        String name = uri.getPathSegments().isEmpty() ? "default" : uri.getPathSegments().get(0);
        return getContext().getSharedPreferences("tt_multi_" + name, 0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
        for (Map.Entry<String, ?> e : store(uri).getAll().entrySet()) {
            if (selection == null || selection.equals(e.getKey())) {
                cursor.addRow(new Object[]{e.getKey(), String.valueOf(e.getValue())});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SharedPreferences store = store(uri);
        int count = selection == null ? store.getAll().size() : (store.contains(selection) ? 1 : 0);
        SharedPreferences.Editor editor = store.edit();
        if (selection == null) {
            editor.clear();
        } else {
            editor.remove(selection);
        }
        editor.apply();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null) {
            return 0;
        }
        SharedPreferences.Editor editor = store(uri).edit();
        for (String key : values.keySet()) {
            editor.putString(key, values.getAsString(key));
        }
        editor.apply();
        return values.size();
    }
}
