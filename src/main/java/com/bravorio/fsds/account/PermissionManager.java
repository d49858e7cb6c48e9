package com.bravorio.fsds.account;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The runtime permissions the app still lacks, grouped as the permission prompt describes them.
 * Cloned apps run inside this app, so each permission of these groups that the app declares is
 * asked for once at start through {@link PermissionActivity}, which reports back through
 * {@link #onRequestFinished()}.
 */
public class PermissionManager {
    private static final String TAG = "PermissionManager";

    public static final String[] CALENDAR_PERMISSIONS = {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    public static final String[] CONTACT_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] RECORD_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    public static final String[] DEVICE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
    public static final String[] SENSOR_PERMISSIONS = {Manifest.permission.BODY_SENSORS};
    public static final String[] SMS_PERMISSIONS = {
            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};

    private static final String[][] GROUPS = {
            CALENDAR_PERMISSIONS, CAMERA_PERMISSIONS, CONTACT_PERMISSIONS, LOCATION_PERMISSIONS,
            RECORD_PERMISSIONS, DEVICE_PERMISSIONS, SENSOR_PERMISSIONS, SMS_PERMISSIONS};

    private static final PermissionManager INSTANCE = new PermissionManager();

    private final List<String> unApplyPermissionList = new ArrayList<>();
    private Runnable finishedCallback;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Collects the permissions of the groups above that the app declares and does not hold yet.
     */
    public synchronized void collectUnApplyPermissions(Context context) {
        unApplyPermissionList.clear();
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> declared = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                declared.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (Exception e) {
            Log.d(TAG, "collectUnApplyPermissions: " + e);
        }
        for (String[] group : GROUPS) {
            for (String permission : group) {
                if (declared.contains(permission)
                        && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    unApplyPermissionList.add(permission);
                }
            }
        }
        Log.d(TAG, "collectUnApplyPermissions: " + unApplyPermissionList);
    }

    /**
     * The permissions still to ask for; PermissionActivity removes those that get granted.
     */
    public synchronized List<String> getUnApplyPermissionList() {
        return unApplyPermissionList;
    }

    /**
     * Runs once when the current request round ends.
     */
    public synchronized void setFinishedCallback(Runnable callback) {
        finishedCallback = callback;
    }

    public void onRequestFinished() {
        Runnable callback;
        synchronized (this) {
            callback = finishedCallback;
            finishedCallback = null;
        }
        Log.d(TAG, "onRequestFinished: " + (callback != null));
        if (callback != null) {
            callback.run();
        }
    }
}
