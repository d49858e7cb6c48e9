package com.mibelor.maid.core;

import com.bravorio.fsds.util.log.LogUtil;

/** Log lines of the ad SDK loaders; they follow the app's log switch. */
public class SdkLogger {

    public static void debug(String tag, String msg) {
        LogUtil.debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        LogUtil.log(tag, msg);
    }
}
