/*
 * Handles the answer to a location permission request made at launch from the main screen icon.
 * Each answer is reported as a da_launch_app event and the prompt view is removed. A grant fetches
 * location info and then calls V. A denial stores the time and calls V only if a rationale would
 * be shown or more than a second has passed since startTime; otherwise it starts this app's own
 * launch activity.
 */
package com.bravorio.fsds.permission.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.android.app.content.avds.AdNewConfigUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.IntentUtil;
import com.galtenor.kxqp.util.ListenerHelper;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.account.LaunchInfo;
import com.bravorio.fsds.account.PermissionDialogUtil;
import com.bravorio.fsds.util.log.LogUtil;

/**
 * 位置权限申请结果回调。
 */
public class LocationPermissionCallback implements ListenerHelper.PermissionListener {

    public final String packageName;
    public final int uid;
    public final View view;
    public final Context context;
    public final LaunchInfo launchInfo;
    public final IHU.OptionsHolder options;
    public final int flags;
    public final IHU.CompletionCallback completion;
    /**
     * Time in milliseconds when the request was made, used to measure how quickly the denial came.
     */
    public final long startTime;

    public LocationPermissionCallback(String packageName, int uid, View view, Context context, LaunchInfo launchInfo, IHU.OptionsHolder options, int flags, IHU.CompletionCallback completion, long startTime) {
        this.packageName = packageName;
        this.uid = uid;
        this.view = view;
        this.context = context;
        this.launchInfo = launchInfo;
        this.options = options;
        this.flags = flags;
        this.completion = completion;
        this.startTime = startTime;
    }

    @Override
    public void onPermissionGranted() {
        Log.d("InnerHandleUtil", "onPermissionGranted: ");
        BiReport.builder().putKey("da_pkg", packageName).putKey("da_uid", uid)
                .putKey("da_launch_status", "位置权限-允许")
                .putKey("da_launch_position", "主界面ICON").apply("da_launch_app");
        PermissionDialogUtil.dismissView(view);
        // Location info is requested right after the grant, before V is called.
        AdNewConfigUtil.INSTANCE.getLocationInfo(context, true);
        IHU.V(context, launchInfo, options, flags, false, completion);
    }

    @Override
    public void onPermissionDenied() {
        Log.d("InnerHandleUtil", "onPermissionDenied: ");
        BiReport.builder().putKey("da_pkg", packageName).putKey("da_uid", uid)
                .putKey("da_launch_status", "位置权限-禁止")
                .putKey("da_launch_position", "主界面ICON").apply("da_launch_app");
        PermissionDialogUtil.dismissView(view);
        // Math.abs keeps the gap positive even if the clock moved back between request and answer.
        final long diffTime = Math.abs(System.currentTimeMillis() - startTime);
        // The cast needs context to be an Activity; any other context throws ClassCastException
        // here.
        boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_COARSE_LOCATION);
        LogUtil.log("InnerHandleUtil", "handleLocationPermission onClickRight: showRequestPermissionRationale = "
                + showRequestPermissionRationale + ", diffTime = " + diffTime);
        // The denial time is written to user_phone_info under the permission_storage key.
        SpM.putLong(context, "user_phone_info", "permission_storage", System.currentTimeMillis());
        // Example: a denial 300 ms after startTime with no rationale starts the launch intent. The
        // same denial at 1500 ms, or any denial with a rationale, calls V.
        if (showRequestPermissionRationale || diffTime > 1000) {
            IHU.V(context, launchInfo, options, flags, false, completion);
        } else {
            Intent intentMain = IntentUtil.getLaunchIntent(context.getPackageName());
            // If there is no launch intent for this package, nothing happens and the completion is
            // not reached from here.
            if (intentMain != null) {
                context.startActivity(intentMain);
            }
        }
    }
}
