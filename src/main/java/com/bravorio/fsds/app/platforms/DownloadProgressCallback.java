/*
 * Shows a DownloadManager download in a modal progress dialog and, on success, moves the finished
 * file to target. onStart creates the dialog, and the null checks let progress, failure or success
 * calls that arrive without a dialog go on without it. onDone runs after a failure and after a
 * success whose file exists, so the caller can clear its busy state either way.
 */
package com.bravorio.fsds.app.platforms;

import android.content.Context;

import com.bravorio.version.R;
import com.bravorio.fsds.account.DownloadProgressDialog;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.util.log.LogUtil;

import java.io.File;

import download.DownloadManager;

public class DownloadProgressCallback implements DownloadManager.DownloadCallback {

    private final Context context;
    private final File target;

    private final Runnable onDone;

    /**
     * Null until onStart builds it; onProgress, onFailed and onSuccess only touch it when set.
     */
    public DownloadProgressDialog progressDialog;

    public DownloadProgressCallback(Context context, File target, Runnable onDone) {
        this.context = context;
        this.target = target;
        this.onDone = onDone;
    }

    /**
     * 当进度更新时调用
     *
     * @param progress 当前进度
     */
    @Override
    public void onProgress(int progress) {
        LogUtil.debug("AppStartupManager", "onProgress: " + progress);
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * 当下载失败时调用
     *
     * @param msg 错误信息
     */
    @Override
    public void onFailed(String msg) {
        LogUtil.debug("AppStartupManager", "onFailed: " + msg);
        // The failure toast comes before onDone, so the user sees it even if onDone starts
        // something else.
        ToastUtil.show(context, R.string.ds_error_dload_failed);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        onDone.run();
    }

    /*
     * 当下载开始时调用
     */
    @Override
    public void onStart() {
        LogUtil.debug("AppStartupManager", "onStart: ");
        // The maximum of 100 makes progress a percentage: onProgress(42) shows 42 of 100; the user
        // cannot dismiss the dialog, only onFailed or onSuccess closes it.
        progressDialog = new DownloadProgressDialog.Builder()
                .setMessage(context.getString(R.string.downloading_please_wait))
                .setMax(100)
                .setProgress(0)
                .setCancelable(false)
                .build(context);
        progressDialog.show();
    }

    /**
     * 当下载成功时调用
     *
     * @param path 安装包路径
     */
    @Override
    public void onSuccess(String path) {
        LogUtil.debug("AppStartupManager", "onSuccess: " + path);
        File file = new File(path);
        // When the reported path does not exist, nothing here runs: the dialog stays open and
        // onDone is not called.
        if (file.exists()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // renameTo can fail, for example across file systems; in that case the failure toast
            // is shown and onDone still runs, as in onFailed.
            boolean result = file.renameTo(new File(target.getAbsolutePath()));
            LogUtil.debug("AppStartupManager", "onSuccess: renameTo = " + result);
            ToastUtil.show(context, result ? R.string.download_success : R.string.ds_error_dload_failed);
            onDone.run();
        }
    }
    
}
