package com.bravorio.fsds.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.app.ActivityCompat;

import com.bravorio.version.R;
import com.galtenor.kxqp.util.IntentUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.mibelor.maid.core.DialogHelper;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Follows up on a permission request: when the system will no longer ask for a refused permission
 * it offers the app's settings page. Also gives the explanation dialog and tip card of
 * {@link PermissionDialogUtil} under the names some pages use.
 */
public class PermissionResultHandler {
    private static final String TAG = "PermissionResultHandler";

    /**
     * For the refused permissions that the system will not ask for again (no rationale), shows a
     * dialog naming them with a button to the app's settings page.
     */
    public static void handlePermissionResult(Context context, String[] permissions, int[] grantResults, int requestCode) {
        if (!(context instanceof Activity) || permissions == null || grantResults == null) {
            return;
        }
        final Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Set<String> names = new LinkedHashSet<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                String name = describe(activity, permissions[i]);
                if (name != null) {
                    names.add(name);
                }
            }
        }
        Log.d(TAG, "handlePermissionResult: requestCode = " + requestCode + ", always denied = " + names);
        if (names.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            builder.append(name);
        }
        String text = builder.toString();
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        String message = String.format(ResourceUtil2.getString(activity, R.string.permission_need), text);
        Dialog dialog = DialogHelper.createDialog(activity, message, false,
                ResourceUtil2.getString(activity, R.string.dialog_cancel),
                ResourceUtil2.getString(activity, R.string.permission_go_02), new DialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog d) {
                        d.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog d) {
                        d.dismiss();
                        Intent intent = IntentUtil.getAppSettingsIntent(activity.getPackageName());
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * The group text of a permission, as PermissionActivity words it; null for other permissions.
     */
    private static String describe(Context context, String permission) {
        if (Arrays.asList(PermissionManager.CALENDAR_PERMISSIONS).contains(permission)) {
            return ResourceUtil2.getString(context, R.string.permission_calender);
        } else if (Arrays.asList(PermissionManager.CAMERA_PERMISSIONS).contains(permission)) {
            return ResourceUtil2.getString(context, R.string.permission_camera);
        } else if (Arrays.asList(PermissionManager.CONTACT_PERMISSIONS).contains(permission)) {
            return ResourceUtil2.getString(context, R.string.permission_contact);
        } else if (Arrays.asList(PermissionManager.LOCATION_PERMISSIONS).contains(permission)) {
            return ResourceUtil2.getString(context, R.string.permission_location);
        } else if (Arrays.asList(PermissionManager.RECORD_PERMISSIONS).contains(permission)) {
            return ResourceUtil2.getString(context, R.string.permission_record);
        } else if (Arrays.asList(PermissionManager.DEVICE_PERMISSIONS).contains(permission)) {
            return ResourceUtil2.getString(context, R.string.permission_device);
        } else if (Arrays.asList(PermissionManager.SENSOR_PERMISSIONS).contains(permission)) {
            return ResourceUtil2.getString(context, R.string.permission_sensor);
        } else if (Arrays.asList(PermissionManager.SMS_PERMISSIONS).contains(permission)) {
            return ResourceUtil2.getString(context, R.string.permission_sms);
        }
        return null;
    }

    /**
     * See {@link PermissionDialogUtil#showProtocolTip(Context, CheckBox)}.
     */
    public static void showProtocolHint(Context context, CheckBox checkBox) {
        PermissionDialogUtil.showProtocolTip(context, checkBox);
    }

    /**
     * See {@link PermissionDialogUtil#showPermissionDialog(Context, String, Runnable, Runnable)}.
     */
    public static void showPermissionDialog(Activity activity, String message, Runnable onRefuse, Runnable onAccept) {
        PermissionDialogUtil.showPermissionDialog(activity, message, onRefuse, onAccept);
    }

    /**
     * See {@link PermissionDialogUtil#createPermissionView(Context, int)}.
     */
    public static View createTipView(Context context, int arrayRes) {
        return PermissionDialogUtil.createPermissionView(context, arrayRes);
    }

    /**
     * See {@link PermissionDialogUtil#showView(Context, View)}.
     */
    public static void showTipView(Context context, View view) {
        PermissionDialogUtil.showView(context, view);
    }

    /**
     * See {@link PermissionDialogUtil#hideView(View)}.
     */
    public static void hideTipView(View view) {
        PermissionDialogUtil.hideView(view);
    }
}
