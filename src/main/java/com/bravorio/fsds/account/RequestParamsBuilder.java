package com.bravorio.fsds.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.version.VersionManager;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

/**
 * Builds the plain JSON bodies of the account requests (callers encrypt them) from the common
 * device parameters and the account stored in "USERINFO", and stores the account fields that the
 * server sends back.
 */
public class RequestParamsBuilder {

    private static final String TAG = "RequestParamsBuilder";

    private static final RequestParamsBuilder INSTANCE = new RequestParamsBuilder();

    private RequestParamsBuilder() {
    }

    public static RequestParamsBuilder getInstance() {
        return INSTANCE;
    }

    private static JSONObject commonParams(Context context) {
        JSONObject json = VersionManager.getInstance().buildCommonParams(context,
                SpStateNative.getInstance().getRid(context));
        return json != null ? json : new JSONObject();
    }

    // ---- request bodies ----

    /**
     * Common parameters plus the stored account (userName, pwd), empty when none is stored: a
     * signed-out user's body, for which the server answers as for no account.
     */
    public String build(SharedPreferences userPrefs, Context context) {
        try {
            JSONObject json = commonParams(context);
            json.put("userName", userPrefs.getString("USER_NAME", ""));
            json.put("pwd", userPrefs.getString("USER_P002", ""));
            return json.toString();
        } catch (Exception e) {
            Log.d(TAG, "build: " + e.getMessage());
            return "";
        }
    }

    public String buildParams(SharedPreferences userPrefs, Context context) {
        return build(userPrefs, context);
    }

    public String buildUserParams(SharedPreferences userPrefs, Context context) {
        return build(userPrefs, context);
    }

    /** Common parameters plus phoneNumber; rsn (the reason code) is added when not negative. */
    public JSONObject buildBaseParams(Context context, String phoneNumber, int rsn) {
        JSONObject json = commonParams(context);
        try {
            json.put("phoneNumber", phoneNumber);
            if (rsn >= 0) {
                json.put("rsn", rsn);
            }
        } catch (Exception e) {
            Log.d(TAG, "buildBaseParams: " + e.getMessage());
        }
        return json;
    }

    /** Body of the account check sent before login. */
    public String buildAccountParams(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        try {
            JSONObject json = commonParams(context);
            json.put("userName", account);
            return json.toString();
        } catch (Exception e) {
            Log.d(TAG, "buildAccountParams: " + e.getMessage());
            return "";
        }
    }

    /** Body of a login: account, password (or SMS code) and the login type. */
    public String buildRequestParams(Context context, String account, String password, int loginType) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return "";
        }
        try {
            JSONObject json = commonParams(context);
            json.put("userName", account);
            json.put("pwd", password);
            json.put("loginType", loginType);
            return json.toString();
        } catch (Exception e) {
            Log.d(TAG, "buildRequestParams: " + e.getMessage());
            return "";
        }
    }

    // ---- replies ----

    /**
     * Stores the account fields present in a server reply: rid, email, nickname, sex, birthday,
     * phone, ticket and the VIP times. Fields the reply lacks keep their stored value.
     */
    public void saveUserInfo(Context context, JSONObject reply) {
        if (reply == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(SpStateNative.USER_INFO_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int rid = reply.optInt("rid", 0);
        if (rid != 0) {
            editor.putInt(SpStateNative.KEY_USER_ID, rid);
        }
        if (reply.has("email")) {
            editor.putString(CommonData.USER_EMAIL, reply.optString("email"));
        }
        if (reply.has("nickname")) {
            editor.putString(CommonData.USER_NICKNAME, reply.optString("nickname"));
        }
        if (reply.has("sex")) {
            editor.putInt(CommonData.USER_SEX, reply.optInt("sex"));
        }
        if (reply.has("birthday")) {
            editor.putString(CommonData.USER_BIRTHDAY, reply.optString("birthday"));
        }
        if (reply.has("phone")) {
            editor.putString(CommonData.USER_PHONENUMBER, reply.optString("phone"));
        }
        if (reply.has("ticket")) {
            editor.putString(SpStateNative.KEY_TICKET, reply.optString("ticket"));
        }
        editor.commit();
        if (reply.has("endtime")) {
            VipUtil.saveVipEndTime(context, reply.optString("endtime"));
        }
        if (reply.has("ad_end_time")) {
            VipUtil.saveAdEndTime(context, reply.optString("ad_end_time"));
        }
        if (reply.has("starttime")) {
            VipUtil.saveVipStartTime(context, reply.optString("starttime"));
        }
    }

    /** Stores the account of a successful login reply, including its VIP level. */
    public static void saveLoginUserInfo(Context context, JSONObject reply) {
        INSTANCE.saveUserInfo(context, reply);
        if (reply != null && reply.has("vip")) {
            VipUtil.setVip(context, reply.optInt("vip"));
        }
    }

    /** Forgets the stored account after the server no longer knows it (or on logout). */
    public void clearUserInfo(SharedPreferences userPrefs, Context context) {
        userPrefs.edit()
                .putString(CommonData.USER_NICKNAME, "")
                .putInt(CommonData.USER_SEX, 0)
                .putString(CommonData.USER_BIRTHDAY, "")
                .putString(CommonData.USER_PHONENUMBER, "")
                .commit();
        SpStateNative.getInstance().clearAccountData(context, 0);
    }
}
