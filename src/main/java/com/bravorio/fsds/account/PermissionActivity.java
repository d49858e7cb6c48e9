/*
 * Asks the system for the permissions that PermissionManager still lists as not applied, and
 * reports completion back through onRequestFinished. When the result arrives, granted permissions
 * are removed from that list. If any permission can no longer be asked for and the user has not
 * opted out, a dialog names the remaining permission groups and offers to open the app's settings
 * page. Confirming or dismissing that dialog, or needing no dialog, ends the flow through
 * finishRequest, which also closes the activity. The opt-out is kept as a boolean in preferences;
 * once it is set, the dialog is skipped.
 */
package com.bravorio.fsds.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.R;
import com.bravorio.fsds.common.SpM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionActivity extends Activity {
    /**
     * Set to this activity in onCreate and read by the dialog callback through getContext.
     */
    public Context context;

    public static Context getContext(PermissionActivity activity) {
        return activity.context;
    }

    /**
     * Builds an intent for the system's app details settings screen of the given package. NEW_TASK
     * allows it to be started from a non-activity Context as well.
     */
    public static Intent appDetailsIntent(String pkgName) {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.parse("package:" + pkgName));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Stores the checkbox state in the one-element array shared with the dialog's lambdas, which
     * can't reassign a captured local.
     */
    public static void setFlag(boolean []isMind, boolean result) {
        isMind[0] =  result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // A null or empty list means there is nothing to ask for, so the request ends at once
        // without the system prompt.
        List<String> unApplyPermissionList = PermissionManager.getInstance().getUnApplyPermissionList();
        if (unApplyPermissionList == null || unApplyPermissionList.size() == 0) {
            PermissionManager.getInstance().onRequestFinished();
        } else {
            String[] pers = unApplyPermissionList.toArray(new String[unApplyPermissionList.size()]);
            if(pers != null && pers.length > 0) {
                try {
                    // Request code 1; the answer comes back through onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(PermissionActivity.this, pers, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                PermissionManager.getInstance().onRequestFinished();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("PermissionActivity", "inflateonRequestPermissionsResult: " + requestCode + ", " + permissions.length);

        List<String> unApplyPermissionList = PermissionManager.getInstance().getUnApplyPermissionList();
        List<String> alwaysDenied = new ArrayList<>();
        // A granted permission that is in the list is removed. Otherwise, a permission for which
        // no rationale should be shown, as after a denial with "don't ask again", counts as always
        // denied. A denied permission that still has a rationale stays in the list and triggers
        // nothing.
        if (permissions.length > 0) {
            for(int i=0;i<permissions.length;i++) {
                String p = permissions[i];
                boolean result = ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, p);
                Log.d("PermissionActivity", "onRequestPermissionsResult: result = " + result + ", " + p);
                if (unApplyPermissionList.contains(p) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    //! 取消申请列表中已允许的权限的提示
                    unApplyPermissionList.remove(p);
                } else if (result == false) {
                    alwaysDenied.add(p);
                }
            }
        }

        Boolean aBoolean = SpM.getBoolean(context, "permission_file", "permission_app_not_mind", false);
        Log.d("PermissionActivity", "onRequestPermissionsResult: size = " + alwaysDenied.size());
        // The dialog appears only when the opt-out flag is unset and at least one permission is
        // always denied. It names every permission still in the list, not only the always-denied
        // ones.
        if(!aBoolean && alwaysDenied.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for(int i=0;i<unApplyPermissionList.size();i++) {
                String p = unApplyPermissionList.get(i);
                // Each remaining permission adds the text of the first group that contains it.
                // Permissions in no group add nothing, and several from one group repeat that
                // group's text.
                if(Arrays.asList(PermissionManager.CALENDAR_PERMISSIONS).contains(p)){
                    builder.append(ResourceUtil2.getString(context, R.string.permission_calender));
                } else if(Arrays.asList(PermissionManager.CAMERA_PERMISSIONS).contains(p)){
                    builder.append(ResourceUtil2.getString(context, R.string.permission_camera));
                } else if(Arrays.asList(PermissionManager.CONTACT_PERMISSIONS).contains(p)){
                    builder.append(ResourceUtil2.getString(context, R.string.permission_contact));
                } else if(Arrays.asList(PermissionManager.LOCATION_PERMISSIONS).contains(p)){
                    builder.append(ResourceUtil2.getString(context, R.string.permission_location));
                } else if(Arrays.asList(PermissionManager.RECORD_PERMISSIONS).contains(p)){
                    builder.append(ResourceUtil2.getString(context, R.string.permission_record));
                } else if(Arrays.asList(PermissionManager.DEVICE_PERMISSIONS).contains(p)){
                    builder.append(ResourceUtil2.getString(context, R.string.permission_device));
                } else if(Arrays.asList(PermissionManager.SENSOR_PERMISSIONS).contains(p)){
                    builder.append(ResourceUtil2.getString(context, R.string.permission_sensor));
                } else if(Arrays.asList(PermissionManager.SMS_PERMISSIONS).contains(p)){
                    builder.append(ResourceUtil2.getString(context, R.string.permission_sms));
                }
            }
            String permissionDes = builder.toString();
            // Drops a single trailing newline before the text is placed into the message format.
            if(permissionDes.endsWith("\n")) {
                permissionDes = permissionDes.substring(0, permissionDes.length() - 1);
            }
            // Arrays hold the checkbox and confirm states because the lambdas and anonymous
            // callback can only capture effectively final locals.
            boolean []isMind = new boolean[]{false};
            final boolean[] isCall = {false};
            Dialog mDialog = new DialogUtil.DialogBuilder().setContent(
                    String.format(ResourceUtil2.getString(context, R.string.permission_need), permissionDes))
                    .setSingleButton(true).setHideTitle(true)
                    .setConfirmText(ResourceUtil2.getString(context, R.string.permission_go_02))
                    .setShowCheckBox(true)
                    .setOnCheckChangeListener(result -> {
                        setFlag(isMind, result);
                    })
                    .setCallback(new DialogUtil.DialogCallback() {
                        @Override
                        public void onCancel(Dialog dialog) {
                            //not use
                        }

                        @Override
                        public void onConfirm(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            isCall[0] = true;
                            // The opt-out is saved only when the checkbox is ticked at confirm
                            // time; after that, later results skip the dialog.
                            if(isMind[0]) {
                                SpM.putBoolean(getContext(PermissionActivity.this), "permission_file", "permission_app_not_mind", true);
                            }
                            Intent i = appDetailsIntent(getContext(PermissionActivity.this).getPackageName());
                            if(i != null) {
                                startActivity(i);
                                finishRequest(unApplyPermissionList);
                            }
                        }
                    })
                    .create(context);
            if (mDialog != null && !mDialog.isShowing()) {
                // Touches outside the dialog don't close it, so it ends through its button or a
                // cancel.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
                // A dismiss without confirming ends the request flow; a confirm ends it itself.
                mDialog.setOnDismissListener(dialog -> {
                    if (!isCall[0]) {
                        finishRequest(unApplyPermissionList);
                    }
                });
            }
        } else {
            // No dialog is needed here: end the flow and close the activity.
            finishRequest(unApplyPermissionList);
        }
    }

    /**
     * Tells PermissionManager the request is done, then closes this activity.
     */
    public final void finishRequest(List<String> unApplyPermissionList) {
        PermissionManager.getInstance().onRequestFinished();
        finish();
    }
}
