/*
 * Keeps process-wide static caches of configuration beans and the reported user info. Each config
 * getter fills its field lazily from a JSON string read through SpM, but only while that field is
 * still null. The setters replace the in-memory value, and only setUsedStartAppConfig also writes
 * it back to storage. The gate helpers chain isAllowedByDefault → isAllowedWithFlag →
 * isAllowedUnless → isBlockedByConfig → getGlobalConfig, so a stored status can veto a feature.
 * The user-info getters return fallbacks (false, 0 or "") when userInfo or its nested header or
 * custom is null.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.ApiCheckConfig;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.google.gson.Gson;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.log.LogUtil;

import app.config.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

import device.DeviceUtil;
import report.ReportInfo;

public class GlobalConfigManager extends GlobalConfig {

    /**
     * A null value means not loaded yet, so the next getGlobalConfig call tries storage again. A
     * non-null value is never reread from storage.
     */
    public static GlobalConfigBean globalConfig = null;

    public static ApiCheckConfig apiCheckConfig = null;

    public static StartAppConfigBean startAppConfig = null;

    public static UsedStartAppConfigBean usedStartAppConfig = null;

    public static ReportInfo.UserInfo userInfo = null;

    /**
     * Constant false whatever the context; the parameter is ignored.
     */
    public static boolean isNeverEnabled(Context context) {
        return false;
    }

    /**
     * The result depends only on compile-time style flags, never on the context or stored config.
     */
    public static boolean isAnyModeEnabled(Context context) {
        return BuildFlags.isBasicStyle() || BuildFlags.isBrownStyle() || BuildFlags.isFeatureStyle() || BuildFlags.isCardStyle() || BuildFlags.isCommonStyle() || BuildFlags.isDarkTextStyle();
    }

    public static boolean isAnyOtherModeEnabled(Context context) {
        return BuildFlags.isCommonStyle() || BuildFlags.isCardStyle() || BuildFlags.isExtendedStyle() || BuildFlags.isBrownStyle() || BuildFlags.isDarkTextStyle();
    }

    public static boolean isAlwaysEnabled(Context context) {
        return true;
    }

    /**
     * Gives true unless a stored global config has data whose status is not 1, in which case it
     * gives false.
     */
    public static boolean isAllowedByDefault(Context context) {
        return isAllowedWithFlag(context, true);
    }

    public static boolean isAllowedWithFlag(Context context, boolean configFlag) {
        return isAllowedUnless(context, configFlag, true);
    }

    /**
     * The defaultValue is returned unless isBlockedByConfig vetoes it. For example, with
     * configFlag true and a stored status of 0 the result is false; with a status of 1 the result
     * is defaultValue.
     */
    public static boolean isAllowedUnless(Context context, boolean configFlag, boolean defaultValue) {
        if (isBlockedByConfig(context, configFlag)) {
            return false;
        }
        return defaultValue;
    }

    public static int getBaseChannel(Context context) {
        return GlobalConfig.getDefaultStyle(context);
    }

    public static boolean isFeatureStyleEnabled(Context context) {
        return BuildFlags.isFeatureStyle();
    }

    public static boolean isNotMainChannel(Context context) {
        return !isMainChannel(context);
    }

    public static boolean isMainChannel(Context context) {
        // Either id matching is enough: a main channel id of 10011 or a sub channel id of 10000.
        return DualaidApkInfoUser.getMainChId(context) == 10011 || DualaidApkInfoUser.getSubChId(context) == 10000;
    }

    public static boolean isKk3Group(Context context) {
        return isKk3AbTest(context);
    }

    public static boolean isKk3AbTest(Context context) {
        // Case-sensitive exact match on the whole stored string. When the key is missing the
        // default is "", so the result is false.
        return "KK-3".equals(SpM.getString(context, "user_phone_info", "server_ab_test", ""));
    }

    public static boolean isIndependentGroup(Context context) {
        // Always true unless DeviceUtil reports the device as excluded.
        if (DeviceUtil.isExcluded(context)) {
            Log.d("GlobalConfig", "checkIsIndependentGroup: return");
            return false;
        }

        return true;
    }

    public static boolean isIndependentGroupChecked(Context context) {
        if (DeviceUtil.isExcluded(context)) {
            Log.d("GlobalConfig", "checkIsIndependentGroup: return");
            return false;
        }
        return true;
    }

    /**
     * When configFlag is false, nothing is ever blocked. A missing config, or one without data,
     * also does not block, so only an explicit status other than 1 blocks.
     */
    public static boolean isBlockedByConfig(Context context, boolean configFlag) {
        if (!configFlag) {
            return false;
        }
        GlobalConfigBean config = getGlobalConfig(context);
        //仅当服务端配置存在且值不为1时拦截
        return config != null && config.getData() != null
                && config.getData().getStatus() != 1;

    }

    /**
     * A null argument is ignored, so userInfo cannot be cleared back to null through this method.
     */
    public static void setUserInfo(ReportInfo.UserInfo userInfo) {
        if (userInfo != null) {
            GlobalConfigManager.userInfo = userInfo;
        }
    }

    public static void setStartAppConfig(StartAppConfigBean bean) {
        startAppConfig = bean;
        LogUtil.log("GlobalConfig", "setStartAPPConfigBean: " + startAppConfig);
    }

    public static void setUsedStartAppConfig(Context context, UsedStartAppConfigBean bean) {
        usedStartAppConfig = bean;
        // The bean is serialised with Gson and persisted under the key that getUsedStartAppConfig
        // reads after the cache has been lost.
        String usedStartCng = new Gson().toJson(bean);
        LogUtil.log("GlobalConfig", "setUsedStartAppConfigBean: String  " + usedStartCng);
        SpM.putString(context.getApplicationContext(), "global_config_from_server", "used_start_app_config_value", usedStartCng);
    }

    public static void setApiCheckConfig(ApiCheckConfig config) {
        apiCheckConfig = config;
    }

    public static void setGlobalConfig(GlobalConfigBean globalConfigBean) {
        // Overwrites the cache, so getGlobalConfig will not consult storage while this value is
        // non-null.
        globalConfig = globalConfigBean;
        LogUtil.log("GlobalConfig", "setsGlobalConfigBean: " + globalConfig.toString());
    }

    /**
     * May return null when nothing is stored or parsing fails. A parse exception is swallowed, so
     * the next call retries the read. This class reads start_app_config_value but never writes it.
     */
    public static StartAppConfigBean getStartAppConfig(Context context) {
        if (startAppConfig == null) {
            String currentStatus = SpM.getString(context, "global_config_from_server", "start_app_config_value", "");
            if (!TextUtils.isEmpty(currentStatus)) {
                try {
                    Gson gson = new Gson();
                    startAppConfig = gson.fromJson(currentStatus, StartAppConfigBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return startAppConfig;
    }

    /**
     * Unlike the other getters this one never returns null: it restores from storage first, then
     * falls back to an empty bean.
     */
    public static UsedStartAppConfigBean getUsedStartAppConfig(Context context) {
        if (usedStartAppConfig == null) {
            String currentStatus = SpM.getString(context.getApplicationContext(), "global_config_from_server", "used_start_app_config_value", "");
            LogUtil.log("GlobalConfig", "getUsedStartAppConfigBean String = " + currentStatus);
            if (!TextUtils.isEmpty(currentStatus)) {
                try {
                    Gson gson = new Gson();
                    usedStartAppConfig = gson.fromJson(currentStatus, UsedStartAppConfigBean.class);
                    LogUtil.log("GlobalConfig", "getUsedStartAppConfigBean object= " + usedStartAppConfig.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The fallback bean is cached, so later calls will not reread storage unless
        // setUsedStartAppConfig replaces it.
        if (usedStartAppConfig == null) {
            usedStartAppConfig = new UsedStartAppConfigBean();
        }

        return usedStartAppConfig;
    }

    public static ApiCheckConfig getApiCheckConfig(Context context) {
        if (apiCheckConfig == null) {
            // The try also covers the SpM read, not just the Gson parse, so any failure leaves the
            // cache null.
            try {
                String currentStatus = SpM.getString(context, "user_phone_info", "api_check_req", "");
                if (!TextUtils.isEmpty(currentStatus)) {
                    apiCheckConfig = new Gson().fromJson(currentStatus, ApiCheckConfig.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return apiCheckConfig;
    }

    public static GlobalConfigBean getGlobalConfig(Context context) {
        if (globalConfig == null) {
            // The full config is stored as one JSON string under config_value_all in the
            // global_config_from_server file.
            String currentStatus = SpM.getString(context, "global_config_from_server", "config_value_all", "");
            if (!TextUtils.isEmpty(currentStatus)) {
                try {
                    Gson gson = new Gson();
                    globalConfig = gson.fromJson(currentStatus, GlobalConfigBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return globalConfig;
    }

    public static boolean isRealNewUser() {
        // Gives false when no user info has been set yet.
        boolean newUser = userInfo != null ? userInfo.new_user : false;
        Log.d("GlobalConfig", "checkRealIsNewUser: " + newUser);
        return newUser;
    }

    public static long getRealNewUserTime() {
        // Gives 0 when no user info has been set yet.
        long newUser = userInfo != null ? userInfo.new_user_time : 0;
        Log.d("GlobalConfig", "getRealNewUserTime: " + newUser);
        return newUser;
    }

    public static String getRealCqid() {
        // Falls back to "" only when userInfo, header or custom is null. If custom exists but its
        // daCqid field is null, null is returned.
        String result = userInfo != null && userInfo.header != null
                && userInfo.header.custom != null
                ? userInfo.header.custom.daCqid : "";

        Log.d("GlobalConfig", "getRealCqid: " + result);
        return result;
    }

    public static String getRealUqid() {
        String result = userInfo != null && userInfo.header != null
                && userInfo.header.custom != null
                ? userInfo.header.custom.daUqid : "";

        Log.d("GlobalConfig", "getRealUqid: " + result);
        return result;
    }

    public static List<String> getServerABTest(Context context) {
        // The whole stored string becomes at most one list entry without being split. The list is
        // empty when the key is missing or empty.
        String serverAbTest = SpM.getString(context, "user_phone_info", "server_ab_test", "");
        List<String> strings = new ArrayList<>();
        if (!TextUtils.isEmpty(serverAbTest)) {
            strings.add(serverAbTest);
        }

        Log.d("GlobalConfig", "getServerABTest: " + strings);
        return strings;
    }

    public static String getRealOaid() {
        // Uses the same null-guard chain as getRealCqid, returning "" only when one of the
        // containers along the path is missing.
        String oaid = userInfo != null
                && userInfo.header != null
                && userInfo.header.custom != null
                ? userInfo.header.custom.da_app_oaid : "";

        Log.d("GlobalConfig", "getRealOaid: " + oaid);
        return oaid;
    }

    public static String getRealHuaweiTrackId() {
        // Uses the same null-guard pattern; a null field inside custom is returned as is.
        String trackId = userInfo != null
                && userInfo.header != null
                && userInfo.header.custom != null
                ? userInfo.header.custom.da_huaweiTrackId : "";

        Log.d("GlobalConfig", "getRealHuaweiTrackId: " + trackId);
        return trackId;
    }

    public static boolean isNotRestricted() {
        // Simply inverts the build-time restriction flag.
        return !BuildFlags.isRestricted();
    }
}
