package com.bravorio.fsds.account.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Whether this device's IMEI can be read: needs the phone-state permission and a telephony
 * service that answers (Android below 10; from 10 on apps get no IMEI).
 */
public final class ImeiChecker {

    private ImeiChecker() {
    }

    @SuppressWarnings("deprecation")
    public static boolean hasImei(Context context) {
        if (context == null) {
            return false;
        }
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return false;
            }
            String imei = tm.getDeviceId();
            return !TextUtils.isEmpty(imei) && !imei.matches("0+");
        } catch (SecurityException e) {
            Log.d("ImeiChecker", "hasImei: " + e.getMessage());
            return false;
        }
    }
}
