package com.bravorio.fsds.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravorio.version.HomePageUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;

import java.util.List;

/**
 * Reads and writes the signed-in account's state kept in the "USERINFO" preferences: login
 * status, account id (rid), VIP level and the flags the pay and trial flows set. The methods that
 * take a SharedPreferences work on the file the caller opened; the others open "USERINFO".
 */
public class SpStateNative {

    public static final String USER_INFO_FILE = "USERINFO";

    /** Account id (rid) sent by the server at login, stored as an int. */
    public static final String KEY_USER_ID = "USER_ID";
    /** VIP level from the server: 0 none, 2 and 3 VIP, 4 expired, 5 ad-free VIP. */
    public static final String KEY_VIP_TYPE = "USER_V001";
    public static final String KEY_TICKET = "USER_TICKET";
    public static final String KEY_VIP_ACTIVE = "vip_active";
    public static final String KEY_VIP_REFRESH = "vip_refresh";
    public static final String KEY_NO_AD_FREE_TRIAL = "no_ad_free_trial";
    public static final String KEY_TEENAGER_MODE = "teenager_mode";
    public static final String KEY_TILE_STYLE = "tile_style";
    public static final String KEY_REWARD_MODE = "reward_mode";

    private static final SpStateNative INSTANCE = new SpStateNative();

    private SpStateNative() {
    }

    public static SpStateNative getInstance() {
        return INSTANCE;
    }

    public static SpStateNative get() {
        return INSTANCE;
    }

    private static SharedPreferences userPrefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
    }

    // ---- values in a preferences file the caller opened ----

    public String getString(SharedPreferences prefs, String key) {
        return prefs.getString(key, "");
    }

    public String getStringValue(SharedPreferences prefs, String key) {
        return getString(prefs, key);
    }

    /** The stored value of any type, or null when the key is absent. */
    public Object getValue(SharedPreferences prefs, String key) {
        return prefs.getAll().get(key);
    }

    public boolean getBoolean(SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, false);
    }

    public int getInt(SharedPreferences prefs, String key) {
        return prefs.getInt(key, 0);
    }

    public void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void setStringValue(SharedPreferences prefs, String key, String value) {
        putString(prefs, key, value);
    }

    public void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void saveInt(SharedPreferences prefs, String key, int value) {
        putInt(prefs, key, value);
    }

    public void setIntValue(SharedPreferences prefs, String key, int value) {
        putInt(prefs, key, value);
    }

    public void setFlag(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void setUserStatus(SharedPreferences prefs, String key, boolean loggedIn) {
        setFlag(prefs, key, loggedIn);
    }

    // ---- account ----

    public boolean isLoggedIn(Context context) {
        return userPrefs(context).getBoolean(CommonData.USER_STATUS, false);
    }

    public boolean isLogin(Context context) {
        return isLoggedIn(context);
    }

    /** The account id as text, or "" when no account id is stored. */
    public String getRid(Context context) {
        int id = userPrefs(context).getInt(KEY_USER_ID, 0);
        return id == 0 ? "" : String.valueOf(id);
    }

    /** Key prefix for per-account values (HASEXPIRATION, DUE_321_TIME, avatar file name). */
    public String getUid(Context context) {
        return getRid(context);
    }

    public String getUserId(Context context) {
        return getRid(context);
    }

    public String getGuid(Context context) {
        return getRid(context);
    }

    public String getUserKey(Context context) {
        return getRid(context);
    }

    public String getCurrentUserKey(Context context) {
        return getRid(context);
    }

    public String getCachedValue(Context context) {
        return getRid(context);
    }

    /**
     * Clears the stored account: login status, id, password, VIP level and the flags kept for it.
     * vipType is the level written back (0 after logout).
     */
    public void clearAccountData(Context context, int vipType) {
        userPrefs(context).edit()
                .putBoolean(CommonData.USER_STATUS, false)
                .remove(KEY_USER_ID)
                .remove("USER_P002")
                .remove(CommonData.USER_EMAIL)
                .remove(KEY_TICKET)
                .remove(KEY_VIP_ACTIVE)
                .remove(KEY_VIP_REFRESH)
                .remove(VipUtil.KEY_VIP_END_TIME)
                .remove(VipUtil.KEY_AD_END_TIME)
                .remove(VipUtil.KEY_VIP_START_TIME)
                .putInt(KEY_VIP_TYPE, vipType)
                .commit();
    }

    public boolean isPhoneChangeAllowed(Context context) {
        return isLoggedIn(context)
                && !TextUtils.isEmpty(userPrefs(context).getString(CommonData.USER_PHONENUMBER, ""));
    }

    public String getTicket(Context context) {
        return userPrefs(context).getString(KEY_TICKET, "");
    }

    public boolean isTicketBound(Context context) {
        String ticket = getTicket(context);
        return !TextUtils.isEmpty(ticket) && !TextUtils.equals(ticket, "0");
    }

    // ---- VIP ----

    public int getVipType(Context context) {
        return userPrefs(context).getInt(KEY_VIP_TYPE, 0);
    }

    public void setVipType(Context context, int type) {
        userPrefs(context).edit().putInt(KEY_VIP_TYPE, type).commit();
    }

    /** The stored level; 4 means the membership is past its end. */
    public int getDueState(Context context) {
        return getVipType(context);
    }

    public boolean isVip(Context context) {
        return VipUtil.isVip(context, false);
    }

    public void setVipActive(Context context, boolean active) {
        userPrefs(context).edit().putBoolean(KEY_VIP_ACTIVE, active).apply();
    }

    public boolean isVipActive(Context context) {
        return userPrefs(context).getBoolean(KEY_VIP_ACTIVE, false);
    }

    /** Marks that the VIP state changed and pages showing it should reload it. */
    public void setVipRefresh(Context context, boolean refresh) {
        userPrefs(context).edit().putBoolean(KEY_VIP_REFRESH, refresh).apply();
    }

    public void setNoAdFreeTrial(Context context, boolean granted) {
        userPrefs(context).edit().putBoolean(KEY_NO_AD_FREE_TRIAL, granted).apply();
    }

    public boolean hasNoAdFreeTrial(Context context) {
        return userPrefs(context).getBoolean(KEY_NO_AD_FREE_TRIAL, false);
    }

    /** Ads are shown unless the user holds VIP, ad-free VIP or an ad-free trial. */
    public boolean isAdEnabled(Context context) {
        return !VipUtil.isAdFree(context);
    }

    public boolean isTeenagerMode(Context context) {
        return userPrefs(context).getBoolean(KEY_TEENAGER_MODE, false);
    }

    public boolean isRewardMode(Context context) {
        return userPrefs(context).getBoolean(KEY_REWARD_MODE, false);
    }

    // ---- home screen ----

    /** true: the home grid shows tiles; false: a list. */
    public void setTileStyle(Context context, boolean tile) {
        userPrefs(context).edit().putBoolean(KEY_TILE_STYLE, tile).apply();
    }

    public boolean isTileStyle(Context context) {
        return userPrefs(context).getBoolean(KEY_TILE_STYLE, true);
    }

    /** Number of clones the user has added, over all home pages. */
    public int getCount(Context context) {
        int count = 0;
        int pageCount = HomePageUtil.getPageCount(context);
        for (int i = 0; i < pageCount + 1; i++) {
            List<?> apps = InitialData.getInstance(context).getAppList(-1, i);
            if (apps != null) {
                count += apps.size();
            }
        }
        return count;
    }
}
