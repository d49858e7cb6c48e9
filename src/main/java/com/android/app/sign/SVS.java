package com.android.app.sign;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.util.Arrays;

import app.config.GlobalConfig;

/**
 * Signature check of a package that is to run in a space: it must be signed, and when the same
 * package is installed on the device, with the same certificates.
 */
public class SVS {
    private static final String TAG = "SVS";

    /** Told the result of a signature check. */
    public interface SignCallback {
        void onResult(boolean passed);
    }

    /** Result of {@link #check}. */
    public static class Result {
        public final boolean passed;
        public final String reason;

        public Result(boolean passed, String reason) {
            this.passed = passed;
            this.reason = reason;
        }
    }

    private SVS() {
    }

    @SuppressWarnings("deprecation")
    public static Result check(PackageInfo info, String from) {
        if (info == null) {
            return new Result(false, "no package");
        }
        Signature[] signatures = info.signatures;
        if (signatures == null || signatures.length == 0) {
            Log.w(TAG, "check: unsigned " + info.packageName + " from " + from);
            return new Result(false, "unsigned");
        }
        Context context = GlobalConfig.getAppContext();
        if (context == null) {
            return new Result(true, "signed");
        }
        try {
            PackageInfo installed = context.getPackageManager().getPackageInfo(info.packageName,
                    PackageManager.GET_SIGNATURES);
            if (installed.signatures != null && !sameSet(installed.signatures, signatures)) {
                Log.w(TAG, "check: certificate differs from the installed " + info.packageName);
                return new Result(false, "certificate differs");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not on the device: being signed is all that can be checked.
        }
        return new Result(true, "signed");
    }

    private static boolean sameSet(Signature[] a, Signature[] b) {
        String[] x = new String[a.length];
        String[] y = new String[b.length];
        for (int i = 0; i < a.length; i++) {
            x[i] = a[i].toCharsString();
        }
        for (int i = 0; i < b.length; i++) {
            y[i] = b[i].toCharsString();
        }
        Arrays.sort(x);
        Arrays.sort(y);
        return Arrays.equals(x, y);
    }
}
