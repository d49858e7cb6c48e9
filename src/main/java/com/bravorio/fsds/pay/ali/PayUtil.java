package com.bravorio.fsds.pay.ali;

import android.content.Context;
import android.os.Build;

import com.bravorio.fsds.ppp.ali.PU;

import paystate.PayStateHelper;

/**
 * The pay helper under the name older callers use. Its members (decrypt, encrypt, resetPayState,
 * the VIP checks ...) are those of {@link PU}; only what PU does not have is added here.
 */
public class PayUtil extends PU {

    /** A payment was started and its result has not arrived yet. */
    public static boolean isPaying(Context context) {
        return PayStateHelper.isPaying(context);
    }

    /** Date and minute of a time in milliseconds. */
    public static String formatTime(long time) {
        return formatDate(time);
    }

    /** Registration checks the device IMEI only where Android still lets apps read it (below 10). */
    public static boolean needsImeiCheck(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /** A new account was registered: no payment of it is known yet. */
    public static void onRegistered(Context context) {
        resetPayState(context);
    }
}
