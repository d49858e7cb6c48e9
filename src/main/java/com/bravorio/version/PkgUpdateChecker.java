package com.bravorio.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.fsds.wra.PMW;

/**
 * Checks whether the copies of a package in the spaces are older than an apk on the device and,
 * where they are, adds the package to that space again so the clone runs the newer apk. Built
 * with {@link Builder}: the apk path, the type of the check (the reason, kept for logs) and
 * whether the package is an associated one (a login SDK package used by other clones).
 */
public class PkgUpdateChecker {

    private static final String TAG = "PkgUpdateChecker";

    /** The apk given is missing or not a readable apk. */
    public static final int RESULT_INVALID = -1;

    /** Package whose check is running (set by the caller), and the type of that check. */
    public static String currentPkg;
    public static int currentType;

    private final String path;
    private final int type;
    private final boolean associated;

    private PkgUpdateChecker(Builder builder) {
        this.path = builder.path;
        this.type = builder.type;
        this.associated = builder.associated;
    }

    /**
     * Runs the check: the number of spaces whose copy was updated (0 when every copy is current
     * or no space has the package), or {@link #RESULT_INVALID}.
     */
    public int check(Context context) {
        if (context == null || TextUtils.isEmpty(path)) {
            return RESULT_INVALID;
        }
        PackageInfo apk = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (apk == null) {
            Log.d(TAG, "check: not an apk " + path);
            return RESULT_INVALID;
        }
        PMW pmw = PMW.getInstance(context);
        int updated = 0;
        for (Integer uid : pmw.getUserIds()) {
            PackageInfo copy = pmw.getPackageInfo(uid, apk.packageName, 0);
            if (copy != null && copy.getLongVersionCode() < apk.getLongVersionCode()
                    && AppInstaller.install(context, apk.packageName, uid)) {
                updated++;
            }
        }
        Log.d(TAG, "check: " + apk.packageName + ", type = " + type + ", associated = " + associated
                + ", updated spaces = " + updated);
        return updated;
    }

    public static class Builder {
        private String path;
        private int type;
        private boolean associated;

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setAssociated(boolean associated) {
            this.associated = associated;
            return this;
        }

        public int check(Context context) {
            return new PkgUpdateChecker(this).check(context);
        }
    }
}
