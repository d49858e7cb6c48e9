package com.galtenor.kxqp;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.ProcessUtil;

import app.config.GlobalConfig;

/** The environment this code runs in: which process, and whether it is a clone's process. */
public class AppEnvUtil {

    public static String getProcessName() {
        return ProcessUtil.getProcessName();
    }

    /**
     * True in a process of the virtual engine, i.e. a process not named after this app's own
     * package (a clone runs under its own package's process name).
     */
    public static boolean isVm() {
        Context context = GlobalConfig.getAppContext();
        String processName = getProcessName();
        if (context == null || TextUtils.isEmpty(processName)) {
            return false;
        }
        String pkg = context.getPackageName();
        return !processName.equals(pkg) && !processName.startsWith(pkg + ":");
    }
}
