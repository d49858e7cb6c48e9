/*
 * Handles the buttons of the modify-system-settings dialog. The positive one closes the dialog and
 * opens the system screen that grants write-settings access to this package; the negative one
 * closes it and runs the stored action.
 */
package com.bravorio.fsds.permission.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.bravorio.fsds.account.DialogUtil;

/**
 * 修改系统设置权限弹框的按钮回调。
 */
public class WriteSettingsDialogCallback implements DialogUtil.DialogCallback {

    public final Runnable action;
    public final Context context;

    public WriteSettingsDialogCallback(Runnable action, Context context) {
        this.action = action;
        this.context = context;
    }

    @Override
    public void onPositive(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The package: URI makes the system screen open for this app instead of a general list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    @Override
    public void onNegative(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Only the negative path runs the action; nothing here runs it after the settings screen.
        action.run();
    }
}
