/*
 * Handles the answer to a device-info (READ_PHONE_STATE) permission request made at launch from
 * the main screen icon. Each answer is reported as a da_launch_app event. A grant calls V and then
 * removes the prompt view. A denial removes the view and stores the time, then calls V only if a
 * rationale would be shown or more than a second has passed since startTime; otherwise it starts
 * this app's own launch activity.
 */
package com.bravorio.fsds.permission.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.IntentUtil;
import com.galtenor.kxqp.util.ListenerHelper;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.account.LaunchInfo;
import com.bravorio.fsds.account.PermissionDialogUtil;

/**
 * 设备信息权限申请结果回调。
 */
public class PhonePermissionCallback implements ListenerHelper.PermissionListener {

    public final String packageName;
    public final int uid;
    public final Context context;
    public final LaunchInfo launchInfo;
    public final IHU.OptionsHolder options;
    public final int flags;
    public final IHU.CompletionCallback completion;
    public final View view;
    /**
     * Time in milliseconds when the request was made, compared with the denial time below.
     */
    public final long startTime;

    public PhonePermissionCallback(String packageName, int uid, Context context, LaunchInfo launchInfo, IHU.OptionsHolder options, int flags, IHU.CompletionCallback completion, View view, long startTime) {
        this.packageName = packageName;
        this.uid = uid;
        this.context = context;
        this.launchInfo = launchInfo;
        this.options = options;
        this.flags = flags;
        this.completion = completion;
        this.view = view;
        this.startTime = startTime;
    }

    @Override
    public void onPermissionGranted() {
        Log.d("InnerHandleUtil", "onPermissionGranted: ");
        BiReport.builder().putKey("da_pkg", packageName).putKey("da_uid", uid)
                .putKey("da_launch_status", "设备信息权限-允许")
                .putKey("da_launch_position", "主界面ICON").apply("da_launch_app");
        // Unlike the denial path, V runs before the prompt view is removed.
        IHU.V(context, launchInfo, options, flags, false, completion);
        PermissionDialogUtil.dismissView(view);
    }

    @Override
    public void onPermissionDenied() {
        Log.d("InnerHandleUtil", "onPermissionDenied: ");
        BiReport.builder().putKey("da_pkg", packageName).putKey("da_uid", uid)
                .putKey("da_launch_status", "设备信息权限-禁止")
                .putKey("da_launch_position", "主界面ICON").apply("da_launch_app");
        PermissionDialogUtil.dismissView(view);
        // The denial time is written to user_phone_info under the permission_read_phone_info key,
        // before the rationale check.
        SpM.putLong(context, "user_phone_info", "permission_read_phone_info", System.currentTimeMillis());
        // The cast needs context to be an Activity; any other context throws ClassCastException
        // here.
        boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_PHONE_STATE);
        // Math.abs keeps the gap positive even if the clock moved back.
        final long diffTime = Math.abs(System.currentTimeMillis() - startTime);
        Log.d("InnerHandleUtil", "handlePhoneStatePermission onClickRight: showRequestPermissionRationale = "
                + showRequestPermissionRationale + ", diffTime = " + diffTime);
        // Example: a denial 400 ms after startTime with no rationale starts the launch intent,
        // while one at 2000 ms calls V.
        if (showRequestPermissionRationale || diffTime > 1000) {
            IHU.V(context, launchInfo, options, flags, false, completion);
        } else {
            Intent intentMain = IntentUtil.getLaunchIntent(context.getPackageName());
            // If there is no launch intent, nothing happens and the completion is not reached from
            // here.
            if (intentMain != null) {
                context.startActivity(intentMain);
            }
        }
    }
}
