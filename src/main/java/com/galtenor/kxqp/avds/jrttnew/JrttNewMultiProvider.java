/*
 * A content provider that forwards each provider call by reflection to an instance of the class
 * named in the string literals, loaded through the context's class loader. super.attachInfo runs
 * onCreate, and onCreate's init creates that instance. attachInfo then stores the ProviderInfo in
 * a static field and forwards context and info to the instance. Each data call builds the target
 * method's parameter-type array, invokes it through SkyReflectionUtil, and returns null or 0 when
 * no instance exists. openFile calls getInstance again, so creation is retried and attachInfo is
 * re-forwarded before each file request.
 */
package com.galtenor.kxqp.avds.jrttnew;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.kxqp.avds.SkyReflectionUtil;

import java.io.FileNotFoundException;

public class JrttNewMultiProvider extends ContentProvider {
    /**
     * Static, so it is shared by every instance of this provider. It is written by attachInfo and
     * read by getInstance to re-forward the info after the target instance is created.
     */
    private static ProviderInfo  sProviderInfo = null;
    /**
     * The reflected target instance. It stays null until getNewInstance returns an object, and
     * every forwarding method checks it before invoking.
     */
    private  Object multiProvider;

    public JrttNewMultiProvider() {
    }

    @Override
    public boolean onCreate() {
        Log.d("JrttNewMultiProvider","onCreate: ");
        // Creation failures are caught inside init's call chain, so onCreate still returns true
        // and the provider stays registered without a target instance.
        init();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Log.d("JrttNewMultiProvider","query: ");
        Cursor result;
        if (multiProvider != null) {
            // The Class array lists the target method's parameter types in the same order as the
            // arguments passed after the method name.
            Class[] parameters = new Class[] { Uri.class, String[].class, String.class, String[].class, String.class };
            result = (Cursor) SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider", multiProvider, getContext().getClassLoader(),
                    "query", parameters, uri, projection, selection, selectionArgs, sortOrder);
        } else {
            result = null;
        }
        return result;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        Log.d("JrttNewMultiProvider","getType: ");
        if (multiProvider != null) {
            Class[] parameters = new Class[] { Uri.class };
            return (String) SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider", multiProvider, getContext().getClassLoader(),
                    "getType", parameters, uri);
        }
        return null;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        Log.d("JrttNewMultiProvider","attachInfo: ");
        // The base attachInfo runs onCreate, so init and getInstance run here while sProviderInfo
        // still holds its earlier value (null on first attach). That is why the info is forwarded
        // again below.
        super.attachInfo(context, info);
        sProviderInfo = info;
        // Both checks only write error logs; attachment continues whatever the exported and
        // grantUriPermissions flags are.
        if (info != null) {
            if (info.exported) {
                Log.e("JrttNewMultiProvider", "Provider must not be exported");
            }

            if (!info.grantUriPermissions) {
                Log.e("JrttNewMultiProvider", "Provider must grant uri permissions");
            }
        }
        if (multiProvider != null) {
            Class[] parameters = new Class[] {Context.class, ProviderInfo.class };
            SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider", multiProvider, getContext().getClassLoader(),
                    "attachInfo", parameters, context, info);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Log.d("JrttNewMultiProvider","insert: ");
        if (multiProvider != null) {
            Class[] parameters = new Class[] {  Uri.class, ContentValues.class };
            SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider", multiProvider, getContext().getClassLoader(),
                    "insert", parameters, uri, values);
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        Log.d("JrttNewMultiProvider","delete: ");
        if (multiProvider != null) {
            Class[] parameters = new Class[] {  Uri.class, String.class, String[].class };
            Object deleteCount = SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider", multiProvider, getContext().getClassLoader(),
                    "delete", parameters, uri, selection, selectionArgs);
            // The Object returned by the reflective call is unboxed to the int row count the
            // platform expects.
            return (int) deleteCount;
        }
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        Log.d("JrttNewMultiProvider","update: ");
        if (multiProvider != null) {
            Class[] parameters = new Class[] { Uri.class, ContentValues.class, String.class, String[].class };
            Object deleteCount = SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider", multiProvider, getContext().getClassLoader(),
                    "update", parameters, uri, values, selection, selectionArgs);
            return (int) deleteCount;
        }
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.d("JrttNewMultiProvider","openFile: ");
        // This retries instance creation for file requests, and re-forwards attachInfo when
        // sProviderInfo is set. Unlike the path through init, exceptions thrown here are not
        // caught.
        getInstance();
        if (multiProvider != null) {
            Class[] parameters = new Class[] { Uri.class, String.class };
            Object fileDescriptor = SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider", multiProvider, getContext().getClassLoader(),
                    "openFile", parameters, uri, mode);
            return (ParcelFileDescriptor) fileDescriptor;
        }
        return null;
    }
    private void init(){
        Log.d("JrttNewMultiProvider","init: ");
        // Instance creation is attempted only when the context provides a class loader to resolve
        // the target class by name.
        if(getContext().getClassLoader() != null){
            initSDKSilence();
        }else{
            Log.d("JrttNewMultiProvider", "init: classloader is null " + getContext().getClassLoader());
        }
    }


    /**
     * 创建SDK实例，异常只记录日志
     */
    private void initSDKSilence() {
        // Any exception from reflection is logged with its stack trace at info level instead of
        // propagating out of onCreate.
        try {
            getInstance();
        } catch (Exception e) {
            Log.i("JrttNewMultiProvider", Log.getStackTraceString(e));
        }
    }

    private void getInstance(){
        Log.d("JrttNewMultiProvider","getInstance: ");
        // The instance is created once and then reused; later calls skip creation and only repeat
        // the attachInfo forward.
        if (multiProvider == null) {
            multiProvider = SkyReflectionUtil.getNewInstance("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider", getContext().getClassLoader(), new Class[]{});
        }
        // The forward needs both the instance and stored info. During the first onCreate
        // sProviderInfo is still null, so this is skipped there.
        if (multiProvider != null && sProviderInfo != null) {
            Class[] parameters = new Class[] {Context.class, ProviderInfo.class };
            SkyReflectionUtil.invokeMethod("com.bytedance.sdk.openadsdk.multipro.TTMultiProvider", multiProvider, getContext().getClassLoader(),
                    "attachInfo", parameters, getContext(), sProviderInfo);

        }
    }
}
