/*
 * Dialog callback tied to one ItemInfo: the positive callback does nothing, and the negative one
 * dismisses a showing dialog and then passes the context and item to ATFU.handleItem.
 */
package com.bravorio.fsds.uuu;

import android.app.Dialog;
import android.content.Context;

import com.bravorio.fsds.account.ItemInfo;
import com.bravorio.fsds.account.DialogUtil;

/**
 * 函数执行
 */
public class DialogRetryListener implements DialogUtil.DialogCallback {
    public final Context context;
    public final ItemInfo item;
    public DialogRetryListener(Context context, ItemInfo item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public void onPositive(Dialog dialog) {

    }

    @Override
    public void onNegative(Dialog mDialog) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Runs even when the dialog was null or already hidden.
        ATFU.handleItem(context, item);
    }
}
