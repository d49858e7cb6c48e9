/*
 * Reacts to the two buttons of the all-files-access pre-request dialog and reports each click as a
 * da_click event. Agree asks the system for all-files access. When access is granted the dialog
 * closes and V is called with storageGranted true; when it is refused a toast appears and the
 * dialog stays open for another try. Refuse closes the dialog and calls nothing further.
 */
package com.bravorio.fsds.permission.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.android.app.permission.PermissionActivity;
import com.example.bytedancebi.BiReport;
import com.bravorio.version.R;
import com.bravorio.fsds.account.DialogUtil;
import com.bravorio.fsds.account.LaunchInfo;
import com.bravorio.fsds.account.ToastUtil;

/**
 * 所有文件访问权限预申请弹框的按钮回调。
 */
public class ExternalStorageDialogCallback implements DialogUtil.DialogCallback {

    public final String activityName;
    public final String packageName;
    public final Context context;
    public final LaunchInfo launchInfo;
    public final IHU.OptionsHolder options;
    public final int flags;
    public final IHU.CompletionCallback completion;

    public ExternalStorageDialogCallback(String activityName, String packageName, Context context, LaunchInfo launchInfo, IHU.OptionsHolder options, int flags, IHU.CompletionCallback completion) {
        this.activityName = activityName;
        this.packageName = packageName;
        this.context = context;
        this.launchInfo = launchInfo;
        this.options = options;
        this.flags = flags;
        this.completion = completion;
    }

    @Override
    public void onPositive(Dialog dialog) {
        Log.d("InnerHandleUtil", "showDialogForExternalStorageManager onClickRight: " + dialog);
        BiReport.builder().putKey("da_activity", activityName).putKey("da_pkg", packageName)
                .putKey("da_dialog", activityName + "-所有文件访问权限预申请弹框")
                .putKey("da_button", "同意授权").apply("da_click");
        final Context context1 = context;
        // The dialog is not closed here. It stays up until the result arrives, so
        // onExternalStorageResult receives it and can close it on success.
        PermissionActivity.requestAllFilesAccess(context1, result -> {
            onExternalStorageResult(dialog, context1, launchInfo, options, flags, completion, result);
        });
    }

    /**
     * Static and given every value as a parameter, so the lambda above only forwards what this
     * instance captured.
     */
    public static void onExternalStorageResult(Dialog dialog, Context context, LaunchInfo launchInfo, IHU.OptionsHolder options, int flags, IHU.CompletionCallback completion, boolean result) {
        Log.d("InnerHandleUtil", "startSelfForExternalStorageManager: result = " + result);
        if (result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // true marks that storage access was granted on this path; the location and phone
            // permission callbacks pass false.
            IHU.V(context, launchInfo, options, flags, true, completion);
        } else {
            ToastUtil.show(context, R.string.not_agree_permission);
        }
    }

    @Override
    public void onNegative(Dialog dialog) {
        // The dialog is closed only if it is still showing. The completion is never called on this
        // path.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        BiReport.builder().putKey("da_activity", activityName).putKey("da_pkg", packageName)
                .putKey("da_dialog", activityName + "-所有文件访问权限预申请弹框")
                .putKey("da_button", "拒绝").apply("da_click");
    }
}
