package com.bravorio.fsds.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.galtenor.kxqp.util.ResourceUtil2;

import java.util.List;

/**
 * The edit action of a clone cell in delete mode: after the user confirms, the clone is removed
 * from its space and from the grid.
 */
public class AppEditPanel {
    private Context context;
    private BaseAppAdapter adapter;
    private List appList;

    /**
     * @param appList the clones of the grid, the list the removed clone leaves
     * @param advList the special entries of the grid (not changed by a clone's removal)
     */
    public void init(Context context, BaseAppAdapter adapter, List appList, List advList) {
        this.context = context;
        this.adapter = adapter;
        this.appList = appList;
    }

    public void show(AppEntry item) {
        if (context == null || item == null) {
            return;
        }
        String message = context.getResources().getString(R.string.are_you_sure_del_app, item.getName());
        String cancelText = ResourceUtil2.getString(context, R.string.folder_dialog_cancel);
        String confirmText = ResourceUtil2.getString(context, R.string.dele);
        Dialog dialog = DialogUtil.createConfirmDialog(context, message, false, cancelText, confirmText,
                new DialogUtil.DialogCallback() {
                    @Override
                    public void onConfirm(Dialog d) {
                        if (d != null && d.isShowing()) {
                            d.dismiss();
                        }
                        GameUtil.removeApp(context, item.getPackageName(), item.getUid());
                        if (appList != null) {
                            appList.remove(item);
                        }
                        if (adapter != null) {
                            adapter.refresh();
                        }
                    }

                    @Override
                    public void onCancel(Dialog d) {
                        if (d != null && d.isShowing()) {
                            d.dismiss();
                        }
                    }
                });
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }
}
