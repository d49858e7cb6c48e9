package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Supplier;

import com.galtenor.kxqp.AppEnvUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import umeng.UmengSdk;

public class UmengAgentUtil {

    /**
     * The supplier is never called, so callers pay no cost for building the message.
     */
    public static void logLazy(Supplier<String> supplier) {
        // 不输出日志
    }

    /**
     * Channel is "<pkg>-vm" in the VM environment, otherwise "<mainChId>-<subChId>".
     */
    public static String getChannelId(Context context) {
        if (AppEnvUtil.isVm()) {
            return context.getPackageName() + "-vm";
        } else {
            return DualaidApkInfoUser.getMainChId(context)
                + "-" + DualaidApkInfoUser.getSubChId(context);
        }
    }

    /**
     * 用户同意协议后再初始化
     */
    public static void initIfAgreed(Context context) {
        boolean userAgree = PrivacyHelper.isUserAgreed(context);
        Log.d("UmengAgentUtil", "initCheck: userAgree = " + userAgree);
        if (userAgree) {
            UmengSdk.init(context, context.getPackageName(), getChannelId(context));
        }
    }

    public static String getPreInitInfo() {
        return "preInit: processName = " + AppEnvUtil.getProcessName();
    }

    /**
     * Runs without the agreement check, unlike initIfAgreed.
     */
    public static void preInit(Context context) {
        logLazy(UmengAgentUtil::getPreInitInfo);
        UmengSdk.preInit(context, context.getPackageName(), getChannelId(context));
    }

}
