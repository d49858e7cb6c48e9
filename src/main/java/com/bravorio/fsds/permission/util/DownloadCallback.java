/*
 * Handles the end of a package download. On success it runs the given action on the main thread
 * and adds the apk in the background. On failure it frees the package for another request.
 * downloadApp builds the app cache, records the download and has T0 close the progress dialog. It
 * then either posts the completion to the main thread or, when there is no completion, starts
 * AppCacheManager's download for the cache path.
 */
package com.bravorio.fsds.permission.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.AppCacheManager;
import com.bravorio.version.GameUtil;
import com.bravorio.version.HostActivity;
import com.bravorio.fsds.account.DownloadUtil;
import com.bravorio.fsds.util.log.LogUtil;

/**
 * 下载回调，成功后在后台生成应用缓存。
 */
public class DownloadCallback implements DownloadUtil.DownloadListener {

    /**
     * Runs on the main thread at success; startBuiltinApp passes one that stops the progress tick.
     */
    public final Runnable action;
    public final Context context;
    public final String packageName;
    public final int type;
    public final IHU.CompletionCallback completion;

    public DownloadCallback(Runnable action, Context context, String packageName, int type, IHU.CompletionCallback completion) {
        this.action = action;
        this.context = context;
        this.packageName = packageName;
        this.type = type;
        this.completion = completion;
    }

    @Override
    public void onSuccess() {
        LogUtil.log("InnerHandleUtil", "forDownload onSuccess: ");
        ThreadUtil.runOnMain(action);
        // The cache is built off the main thread. Its result reaches the UI only through T0, which
        // posts to the main-looper handler.
        ThreadUtil.runInBackground(() -> downloadApp(context, packageName, type, completion));
    }

    @Override
    public void onFailed(String info) {
        LogUtil.log("InnerHandleUtil", "forDownload onFailed: info = " + info + ", " + packageName + ", " + type);
        if (IHU.J().containsKey(packageName)) {
            IHU.J().remove(packageName);
        }
        // Only the dialog_dismiss reason finishes a HostActivity, after setting its dismissed flag
        // to false; any other reason only frees the package.
        if (TextUtils.equals(info, "dialog_dismiss")) {
            if (context instanceof HostActivity) {
                HostActivity.setDialogDismissed(false);
                ((HostActivity) context).finish();
            }
        }
    }

    public static void downloadApp(Context context, String packageName, int type, IHU.CompletionCallback completion) {
        String path = DownloadUtil.makeAppCache(context, packageName);
        LogUtil.log("InnerHandleUtil", "forDownload makeAppCacheNew: " + path + ", " + type);
        // The entry is removed before the cache is built, so a new request for the package is
        // accepted while this one is still adding it.
        if (IHU.J().containsKey(packageName)) {
            IHU.J().remove(packageName);
        }
        boolean iniSuccess = new AppCacheManager.Builder().setCachePath(path).setForce(true).setType(type).setSilent(true).setIgnoreCache(true).setNotify(true).build(context);
        GameUtil.getInstance().recordDownload(context, packageName, type, false);
        IHU.T0(context, type, packageName, path, iniSuccess, false);
        Log.d("InnerHandleUtil", "forDownload: forDownload = " + completion);
        // A null completion makes AppCacheManager start its own download of the cache path; a
        // non-null one is run on the main thread instead.
        if (completion == null) {
            AppCacheManager.getInstance().startDownload(context, path, packageName, type);
        } else {
            ThreadUtil.runOnMain(() -> runCompletionCallback(completion));
        }
    }

    /**
     * The completion must not be null; it is only reached from the non-null branch of downloadApp.
     */
    public static void runCompletionCallback(IHU.CompletionCallback completion) {
        completion.onComplete();
    }
}
