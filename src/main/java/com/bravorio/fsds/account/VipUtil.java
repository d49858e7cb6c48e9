package com.bravorio.fsds.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravorio.fsds.common.SpM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * VIP checks over the state the server sent and the app stored in "USERINFO": the level under
 * USER_V001 (0 none, 2 VIP, 3 super VIP, 4 expired, 5 ad-free VIP) and the end times in seconds.
 * Methods with a boolean "checkTime" also require the stored end time to lie in the future.
 */
public class VipUtil {

    public static final String KEY_VIP_END_TIME = "vip_close_time";
    public static final String KEY_AD_END_TIME = "ad_close_time";
    public static final String KEY_VIP_START_TIME = "vip_start_time";

    public static final int VIP_NONE = 0;
    public static final int VIP_NORMAL = 2;
    public static final int VIP_SUPER = 3;
    public static final int VIP_EXPIRED = 4;
    public static final int VIP_NO_AD = 5;

    private static final List<Runnable> vipChangeListeners = new ArrayList<>();

    private static SharedPreferences userPrefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(SpStateNative.USER_INFO_FILE, Context.MODE_PRIVATE);
    }

    public static int getVipType(Context context) {
        return SpStateNative.getInstance().getVipType(context);
    }

    public static int getVipValue(Context context) {
        return getVipType(context);
    }

    public static void setVip(Context context, int vip) {
        SpStateNative.getInstance().setVipType(context, vip);
    }

    /** Stores a paid level (above 1, not 4) and records that this user has paid. */
    public static void setVipLevel(Context context, int level) {
        SpStateNative.getInstance().setVipType(context, level);
        if (level > 1 && level != VIP_EXPIRED) {
            SpM.putBoolean(context, "pay_pre_use_file", "user_pay_success", true);
        }
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    private static long parseSeconds(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** An end time of 0 means the server sent none; the level alone then decides. */
    private static boolean notEnded(long endSeconds) {
        return endSeconds <= 0 || endSeconds > nowSeconds();
    }

    // ---- levels ----

    public static boolean isVip(Context context) {
        return isVip(context, false);
    }

    /** Full VIP (level 2 or 3). */
    public static boolean isVip(Context context, boolean checkTime) {
        int type = getVipType(context);
        boolean vip = type > 1 && type != VIP_EXPIRED && type != VIP_NO_AD;
        if (vip && checkTime) {
            vip = notEnded(userPrefs(context).getLong(KEY_VIP_END_TIME, 0L));
        }
        return vip;
    }

    public static boolean checkVipStatus(Context context, boolean checkTime) {
        return isVip(context, checkTime);
    }

    public static boolean isVipUser(Context context) {
        return isVip(context, false);
    }

    public static boolean isSuperVip(Context context, boolean checkTime) {
        return getVipType(context) == VIP_SUPER && isVip(context, checkTime);
    }

    /** Any paid level: VIP, super VIP or ad-free VIP. */
    public static boolean isVipType(Context context, boolean checkTime) {
        return isVip(context, checkTime) || isAdFreeVip(context, checkTime);
    }

    public static boolean isAdFreeVip(Context context, boolean checkTime) {
        boolean noAd = getVipType(context) == VIP_NO_AD;
        if (noAd && checkTime) {
            noAd = notEnded(userPrefs(context).getLong(KEY_AD_END_TIME, 0L));
        }
        return noAd;
    }

    /** No ads: full VIP, ad-free VIP or an ad-free trial the server granted. */
    public static boolean isAdFree(Context context) {
        return isVip(context, true) || isAdFreeVip(context, true)
                || SpStateNative.getInstance().hasNoAdFreeTrial(context);
    }

    public static boolean canShowRewardAd(Context context, boolean checkTime) {
        return !(isVip(context, checkTime) || isAdFreeVip(context, checkTime)
                || SpStateNative.getInstance().hasNoAdFreeTrial(context));
    }

    /** VIP that the server confirmed in this session (setVipActive after a status check). */
    public static boolean isVipActive(Context context) {
        return isVipActive(context, false);
    }

    public static boolean isVipActive(Context context, boolean checkTime) {
        return SpStateNative.getInstance().isVipActive(context) && isVip(context, checkTime);
    }

    public static boolean isMemberActive(Context context) {
        return isVip(context, true);
    }

    public static boolean hasOnlineVip(Context context, boolean checkTime) {
        return SpStateNative.getInstance().isLoggedIn(context) && isVip(context, checkTime);
    }

    public static boolean hasRights(Context context) {
        return isVip(context, true);
    }

    public static boolean hasVipRights(Context context) {
        return isVip(context, true) || isAdFreeVip(context, true);
    }

    /** A payment was recorded on this device, or the account holds a paid level. */
    public static boolean hasPaid(Context context, boolean checkTime) {
        return SpM.getBoolean(context, "pay_pre_use_file", "user_pay_success", false)
                || isVipType(context, checkTime);
    }

    public static boolean hasFreeQuota(Context context, boolean checkTime) {
        return SpStateNative.getInstance().hasNoAdFreeTrial(context);
    }

    /** A payment made before login must be tied to an account: true once a payment is recorded. */
    public static boolean isLoginRequired(Context context, boolean checkTime) {
        return SpM.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
    }

    /** Auto-renewal active, as the login and user-info replies stored it. */
    public static boolean isSubscribed(Context context) {
        return SpM.getInt(context, SpStateNative.USER_INFO_FILE, "cycle_payment_status", 0) == 1;
    }

    /** true when there is no ad-free time left to show. */
    public static boolean isNoAdTimeHidden(Context context, boolean checkTime) {
        long adEnd = userPrefs(context).getLong(KEY_AD_END_TIME, 0L);
        return adEnd <= 0 || (checkTime && adEnd <= nowSeconds());
    }

    // ---- times (seconds since the epoch, as the server sends them) ----

    public static void saveVipEndTime(Context context, String endTime) {
        userPrefs(context).edit().putLong(KEY_VIP_END_TIME, parseSeconds(endTime)).apply();
    }

    public static void saveAdEndTime(Context context, String adEndTime) {
        userPrefs(context).edit().putLong(KEY_AD_END_TIME, parseSeconds(adEndTime)).apply();
    }

    public static void saveVipStartTime(Context context, String startTime) {
        userPrefs(context).edit().putLong(KEY_VIP_START_TIME, parseSeconds(startTime)).apply();
    }

    public static String getVipEndTime(Context context) {
        return String.valueOf(userPrefs(context).getLong(KEY_VIP_END_TIME, 0L));
    }

    public static String getSuperVipEndTime(Context context) {
        return getVipEndTime(context);
    }

    public static String getAdEndTime(Context context) {
        return String.valueOf(userPrefs(context).getLong(KEY_AD_END_TIME, 0L));
    }

    /** The VIP end date as yyyy-MM-dd, or "" when none is stored. */
    public static String getVipTime(Context context) {
        long end = userPrefs(context).getLong(KEY_VIP_END_TIME, 0L);
        if (end <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(end * 1000L));
    }

    // ---- change notification ----

    public static void addVipChangeListener(Runnable listener) {
        synchronized (vipChangeListeners) {
            if (!vipChangeListeners.contains(listener)) {
                vipChangeListeners.add(listener);
            }
        }
    }

    public static void removeVipChangeListener(Runnable listener) {
        synchronized (vipChangeListeners) {
            vipChangeListeners.remove(listener);
        }
    }

    public static void notifyVipChanged() {
        List<Runnable> copy;
        synchronized (vipChangeListeners) {
            copy = new ArrayList<>(vipChangeListeners);
        }
        for (Runnable r : copy) {
            r.run();
        }
    }
}
