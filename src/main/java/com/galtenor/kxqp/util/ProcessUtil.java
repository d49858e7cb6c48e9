package com.galtenor.kxqp.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Which process of the app this is. The main (UI) process is the one named like the package. */
public class ProcessUtil {
    private static String processName;

    public static synchronized String getProcessName() {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        }
        if (TextUtils.isEmpty(processName)) {
            processName = readCmdline();
        }
        return processName == null ? "" : processName;
    }

    private static String readCmdline() {
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buffer, 0, end, StandardCharsets.UTF_8).trim() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String processName(Context context) {
        String name = getProcessName();
        if (!TextUtils.isEmpty(name) || context == null) {
            return name;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return "";
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String name = processName(context);
        // An unknown name is taken as the main process, where the app starts.
        return TextUtils.isEmpty(name) || TextUtils.equals(name, context.getPackageName());
    }

    public static boolean isUiProcess(Context context) {
        return isMainProcess(context);
    }

    /** Activity lifecycle tracking runs in the main process only. */
    public static boolean isLifecycleEnabled(Application app) {
        return isMainProcess(app);
    }
}
