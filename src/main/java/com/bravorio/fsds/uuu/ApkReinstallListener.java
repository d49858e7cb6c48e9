/*
 * Full-screen dialog callback that reinstalls this app's own package. The positive click dismisses
 * a showing dialog; in local mode it then passes the apkPathBuilder text to ATFU.installFromPath,
 * and otherwise it copies the app's installed APK to files/packages/<package name>.apk and hands
 * that copy to ApkInstaller. The negative click calls ATFU.onCancelClicked before dismissing.
 */
package com.bravorio.fsds.uuu;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.util.FullScreenDialogUtil;
import com.bravorio.version.GameUtil;
import com.bravorio.fsds.account.ApkInstaller;

import java.io.File;

import com.galtenor.kxqp.util.FileUtil;

/**
 * 点击 dialog 左边按钮回调
 */
public class ApkReinstallListener implements FullScreenDialogUtil.ClickCallback {
    public final Context context;
    /**
     * Read with toString at click time, so anything the caller appended before the click is
     * included.
     */
    public final StringBuilder apkPathBuilder;

    public ApkReinstallListener(Context context, StringBuilder  apkPathBuilder) {
        this.context = context;
        this.apkPathBuilder = apkPathBuilder;
    }

    @Override
    public void onPositive(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (GameUtil.isLocalMode()) {
            ATFU.installFromPath(context, apkPathBuilder.toString());
        } else {
            // 安装包的父目录
            File packageParent = new File(context.getFilesDir() +
                    File.separator + "packages" + File.separator);
            File apkFile = new File(packageParent,
                    context.getPackageName() + ".apk");
            // An existing copy is deleted first, so the copy below writes a fresh file.
            if (apkFile.exists()){
                // 已存在就删除文件
                FileUtil.deleteFile(apkFile);
            }

            // Copy or install failures are caught and logged, and installation runs only when the
            // copied file exists.
            try {
                FileUtil.copyFile(
                        new File(GameUtil.getApkPath(
                                context.getApplicationInfo())),
                        apkFile);
                if (apkFile.exists()) {
                    ApkInstaller.installApk(context,
                            apkFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("AppToolsForUserUtil", "onClickLeft: has exception = " + e.getMessage());
            }
        }
    }

    @Override
    public void onNegative(Dialog dialog) {
        ATFU.onCancelClicked(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
