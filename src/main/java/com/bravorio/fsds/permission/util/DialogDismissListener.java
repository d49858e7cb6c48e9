/*
 * Clears the shared progress-dialog state when that dialog closes: the stored dialog and context
 * become null and any pending progress tick is dropped.
 */
package com.bravorio.fsds.permission.util;

import android.content.DialogInterface;

import com.bravorio.fsds.util.log.LogUtil;

/**
 * 进度弹框关闭时清理弹框、上下文和进度消息。
 */
public class DialogDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        IHU.O(null);
        IHU.R(null);
        IHU.Q().removeMessages(100);
        LogUtil.log("InnerHandleUtil", "onDismiss: set dialog null");
    }
}
