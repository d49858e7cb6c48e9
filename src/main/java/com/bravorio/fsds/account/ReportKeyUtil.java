package com.bravorio.fsds.account;

import android.content.Context;

/** The key that names one clone in event reports: "pkg_uid", the form MultiSyncService also uses. */
public class ReportKeyUtil {

    public static String getReportKey(Context context, String pkg, int uid) {
        return pkg + "_" + uid;
    }
}
