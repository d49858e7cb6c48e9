package com.galtenor.kxqp.support.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;

/**
 * A provider the app declares in place of an ad SDK's provider: it creates the SDK provider named
 * by {@link #a()} through the app's class loader, attaches it with this provider's info and hands
 * every call to it. Without the SDK class every call answers null or 0, unless {@link #b()} says
 * the SDK provider is required, in which case its absence is an error.
 */
public abstract class BaseProxyContentProvider extends ContentProvider {
    private static final String TAG = "BaseProxyProvider";

    private ContentProvider target;
    private ProviderInfo providerInfo;

    /** Fully qualified name of the SDK provider class this one stands in for. */
    public abstract String a();

    /** True when the SDK provider must exist; a missing one then throws instead of answering empty. */
    public abstract boolean b();

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        providerInfo = info;
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        getTarget();
        return true;
    }

    /** The SDK provider, created and attached on first use; null when its class is not there. */
    protected synchronized ContentProvider getTarget() {
        if (target != null) {
            return target;
        }
        Context context = getContext();
        if (context == null) {
            return null;
        }
        String name = a();
        try {
            Class<?> clazz = Class.forName(name, true, context.getClassLoader());
            ContentProvider provider = (ContentProvider) clazz.getDeclaredConstructor().newInstance();
            provider.attachInfo(context, providerInfo);
            target = provider;
        } catch (Throwable e) {
            if (b()) {
                throw new IllegalStateException("provider " + name + " not available", e);
            }
            Log.i(TAG, "getTarget: " + name + " not available: " + e);
        }
        return target;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        ContentProvider provider = getTarget();
        return provider != null ? provider.query(uri, projection, selection, selectionArgs, sortOrder) : null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        ContentProvider provider = getTarget();
        return provider != null ? provider.getType(uri) : null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        ContentProvider provider = getTarget();
        return provider != null ? provider.insert(uri, values) : null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        ContentProvider provider = getTarget();
        return provider != null ? provider.delete(uri, selection, selectionArgs) : 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        ContentProvider provider = getTarget();
        return provider != null ? provider.update(uri, values, selection, selectionArgs) : 0;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        ContentProvider provider = getTarget();
        return provider != null ? provider.call(method, arg, extras) : null;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        ContentProvider provider = getTarget();
        if (provider == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return provider.openFile(uri, mode);
    }
}
