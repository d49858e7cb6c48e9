// Stand-in for the TopOn/AnyThink ad SDK (com.anythink): the provider that starts the SDK with the app; the stand-in only records the application context, it has no data.
package com.anythink.core.api;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ATInitializationProvider extends ContentProvider {
    /** The application context the SDK was started with, null before the app started it. */
    public static volatile Context sdkContext;

    @Override
    public boolean onCreate() {
        sdkContext = getContext().getApplicationContext();
        return true;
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
