/*
 * Builds the identifiers and payloads sent with payment orders, plus small string helpers around
 * them. Order numbers and order JSON draw on the same sources: the package version code, channel
 * ids from DAI, a device id, the "uid" in the "userInfo" preferences, and the rid from
 * SpStateNative. Numeric parts of the order number are shortened by a base-62 conversion. Two
 * static strings carry pass-back parameters from a setter to a getter, and a pair of
 * XOR-plus-Base64 routines turn strings to and from an encoded form.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.uuu.info.DAI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;

import device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHandleUtil {

    private static final String TAG = "PayHandleUtil";
    private static String sPassBackParams;
    private static String sPassBackParamJson;
    /**
     * Digit alphabet for base 62: indexes 0–9 are digits, 10–35 lowercase and 36–61 uppercase, so
     * a remainder r maps to charSetArray[r].
     */
    private static char[] charSetArray = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
        'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
        'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
    };
    public static final String LYL_KEY = "PAY_KEY_PLACEHOLDER";

    /**
     * 生成订单号，最长64位
     */
    public static String getOutTradeNo(Context context, String flag) {
        return getOutTradeNo(context, flag, null);
    }

    /**
     * Joins these fields with underscores, in order: "A" plus the version code, main channel, sub
     * channel, device id, uid, the fixed source letter, rid (or "0"), flag, a literal 1 and a
     * random int. It then cuts the result to 64 characters. The random int may be negative, and
     * because it comes last it is the first thing lost to the cut.
     */
    public static String getOutTradeNo(Context context, String flag, String spaceId) {
        StringBuffer sb = new StringBuffer();
        sb.append("A");
        String versionCode = getManifestMeta(context, "VersionCode");
        sb.append(versionCode);
        sb.append("_");
        // Appending "" turns the int channel id into the decimal string that convertDecimalTo62Hex
        // expects.
        String mainChId = DAI.getMainChId(context) + "";
        sb.append(convertDecimalTo62Hex(mainChId));
        sb.append("_");
        String subChId = DAI.getSubChId(context) + "";
        sb.append(convertDecimalTo62Hex(subChId));
        sb.append("_");
        String macAddress = DeviceInfo.getAid(context);
        sb.append(macAddress);
        sb.append("_");
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("uid", null);
        // A missing uid comes back null, and convertDecimalTo62Hex then fails to parse it and
        // returns null. StringBuffer appends that as the text "null".
        String to62Hex = convertDecimalTo62Hex(userId);
        sb.append(to62Hex);
        sb.append("_");
        char accountSource = 'i';
        sb.append(String.valueOf(accountSource));
        sb.append("_");
        String rid = SpStateNative.getInstance().getRid(context);
        log(TAG, "rid = " + rid);
        // Both an empty rid and "0" produce the single placeholder "0", so this field is never
        // empty.
        if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid , "0")) {
            sb.append(convertDecimalTo62Hex(rid));
            sb.append("_");
        } else {
            sb.append("0");
            sb.append("_");
        }
        String to62Hex1 = convertDecimalTo62Hex(flag);
        Log.d(TAG, "flag = "+ flag +", to62Hex = " + to62Hex1);
        sb.append(String.valueOf(to62Hex1));
        sb.append("_");
        sb.append(1);
        sb.append("_");
        Random random = new Random();
        int randomNum = random.nextInt();
        sb.append(randomNum);
        String ret = sb.toString();
        if (ret != null && ret.length() > 64) {
            ret = ret.substring(0, 64);
        }
        return ret;
    }

    public static void log(String tag, Object msg) {
        Log.d(tag, "MSG:" + msg);
    }

    /**
     * Converts a decimal string to base 62 by repeated division. Each remainder's digit is pushed
     * on a stack and popped back so the most significant digit comes first. Example: "125" gives
     * remainder 1, then 2 (125 = 2·62 + 1), popped as "21". Zero yields an empty string. Input
     * that is null or not a long, or a negative value whose negative remainder fails the array
     * index, is logged and returned unchanged.
     */
    public static String convertDecimalTo62Hex(String decimal) {
        try {
            Long aLong = Long.valueOf(decimal);
            Stack stack = new Stack<>();
            StringBuilder sb = new StringBuilder(0);
            while (aLong != 0) {
                char[] charSetArray = PayHandleUtil.charSetArray;
                // This is aLong % 62 written out, giving 0 to 61 for non-negative values.
                long c = (aLong - aLong / 62 * 62);
                stack.add(charSetArray[new Long(c).intValue()]);
                aLong = aLong / 62;
            }
            while (!stack.isEmpty()) {
                Object pop = stack.pop();
                sb.append(pop);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decimal;
    }

    public static boolean checkJdPayStatus(Context context) {
        // True when getPayByType can produce an instance for PayType.JD; that call may load the
        // class dynamically as a side effect.
        BasePay pay = PayType.getPayByType(context, PayType.JD);
        Log.d(TAG, "checkJdPayStatus pay = " + pay);
        if (pay == null) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkWeChatPayStatus(Context context) {
        // Checks PayType.YINLIAN, not PayType.WX, and is true when getPayByType returns an
        // instance.
        BasePay pay = PayType.getPayByType(context, PayType.YINLIAN);
        Log.d(TAG, "checkWeChatPayStatus: "+pay);
        return pay != null;
    }

    /**
     * Returns "" for an unknown key or any failure, such as a missing package or an absent
     * meta-data bundle, because every exception is swallowed. "VersionCode" comes from PackageInfo
     * rather than the meta-data, so it needs no manifest entry.
     */
    public static String getManifestMeta(Context context, String keyName) {
        String key = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                if (keyName.equals("VersionCode")) {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                    if (packageInfo != null) {
                        key = String.valueOf(packageInfo.versionCode);
                    }
                } else if (keyName.equals("MainChId")) {
                    // String.valueOf on a missing entry yields the text "null", not "".
                    key = String.valueOf(ai.metaData.get("MainChId"));
                } else if (keyName.equals("SubChId")) {
                    key = String.valueOf(ai.metaData.get("SubChId"));
                }
            }

        } catch (Exception e) {

        }
        return key;
    }

    /**
     * Builds the order JSON with the keys mainChId and subChId. rid defaults to "0", vc stays a
     * string and uid may be null. support_batch and supportAdYear are always 1.
     */
    public static String getOutTradeJson(Context context, String flag, Map<String, Object> map) {
        JSONObject json = new JSONObject();
        try {
            String versionCode = getManifestMeta(context, "VersionCode");
            int supportAdYear = 1;
            //渠道id
            int subChId = DAI.getSubChId(context);
            int mainChId = DAI.getMainChId(context);
            String macAddress = DeviceInfo.getAid(context);
            //用户id
            SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String userId = sharedPreferences.getString("uid", null);
            String rid = SpStateNative.getInstance().getRid(context);

            json.put("pkg", context.getPackageName());
            json.put("flag", flag);
            json.put("mainChId", mainChId);
            json.put("subChId", subChId);
            json.put("aid", macAddress);
            if (TextUtils.isEmpty(rid)) {
                rid = "0";
            }
            if (!json.has("rid")) {
                json.put("rid", rid);
            }
            if (!json.has("vc")) {
                json.put("vc", versionCode);
            }
            if (!json.has("uid")) {
                json.put("uid", userId);
            }
            json.put("support_batch", 1);
            json.put("supportAdYear", supportAdYear);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Variant of getOutTradeJson that uses the keys chid and subchId and copies optional entries
     * from map, renaming title to orderInfo. It sends rid, vc and uid as integers and fixes
     * payType at 1. map must not be null.
     */
    public static String getOutTradeJsonNew(Context context, String flag, Map<String, Object> map) {
        JSONObject json = new JSONObject();
        try {
            String versionCode = getManifestMeta(context, "VersionCode");
            //渠道id
            int subChId = DAI.getSubChId(context);
            int mainChId = DAI.getMainChId(context);
            String macAddress = DeviceInfo.getAid(context);
            //用户id
            SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String userId = sharedPreferences.getString("uid", null);
            String rid = SpStateNative.getInstance().getRid(context);

            json.put("pkg", context.getPackageName());
            json.put("flag", flag);
            json.put("chid", mainChId);
            json.put("subchId", subChId);
            json.put("aid", macAddress);
            if (TextUtils.isEmpty(rid)) {
                rid = "0";
            }

            // Only keys present in map are copied, and a key mapped to null leaves no entry, since
            // JSONObject.put with a null value removes the name.
            if (map.containsKey("orderType")) {
                json.put("orderType", map.get("orderType"));
            }
            if (map.containsKey("orderId")) {
                json.put("orderId", map.get("orderId"));
            }
            if (map.containsKey("title")) {
                json.put("orderInfo", map.get("title"));
            }
            if (map.containsKey("spaceId")) {
                json.put("spaceId", map.get("spaceId"));
            }
            if (map.containsKey("username")) {
                json.put("username", map.get("username"));
            }
            json.put("payType", 1);
            // rid, versionCode and userId must be decimal integers. A null uid or an empty version
            // code throws NumberFormatException, which the JSONException catch does not handle, so
            // it reaches the caller.
            json.put("rid", Integer.parseInt(rid));
            json.put("vc", Integer.parseInt(versionCode));
            json.put("uid", Integer.parseInt(userId));
            json.put("support_batch", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Produces "key=value", URL-encoding the value as UTF-8 when isEncode is set; if that encoding
     * is unsupported, the raw value is used.
     */
    public static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder builder = new StringBuilder();
        builder.append(key);
        builder.append("\u003d");
        if (isEncode) {
            try {
                builder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                builder.append(value);
            }
        } else {
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * Stores one process-wide value that a later call replaces; getPassBackParams ignores its
     * context argument.
     */
    public static void setPassBackParams(String pass) {
        sPassBackParams = pass;
    }

    public static String getPassBackParams(Context context) {
        return sPassBackParams;
    }

    public static void setPassBackParamJson(String sPassBackParamJson) {
        PayHandleUtil.sPassBackParamJson = sPassBackParamJson;
    }

    public static String getPassBackParamJson() {
        return sPassBackParamJson;
    }

    /**
     * XORs every decoded byte with each key byte in turn, which amounts to XOR with the XOR of all
     * key bytes. For example, key "ab" gives 0x61 ^ 0x62 = 0x03. charset picks the output: "utf-8"
     * for text or "base64" to re-encode. Any other value, or any exception, returns null.
     */
    public static String decrypt(String source, String key, String charset) {
        try {
            byte[] keyArray = key.getBytes("utf-8");
            byte[] textArray = Base64.decode(source, Base64.DEFAULT);
            for (int index = 0; index < keyArray.length; index++) {
                for (int i = 0; i < textArray.length; i++) {
                    textArray[i] = (byte) (textArray[i] ^ keyArray[index]);
                }
            }

            if (charset.equalsIgnoreCase("utf-8")) {
                return new String(textArray, "utf-8");
            } else if (charset.equalsIgnoreCase("base64")) {
                return Base64.encodeToString(textArray, Base64.DEFAULT);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses LYL_KEY as the XOR key and passes the second argument on as the charset, so it must be
     * "utf-8" or "base64".
     */
    public static String decrypt(String source, String key) {
        return decrypt(source, LYL_KEY, key);
    }

    /**
     * Inverse of decrypt with the same key: the same XOR, then Base64 with DEFAULT flags, which
     * inserts line breaks into long output. Returns null on failure, for example when src is null.
     */
    public static String encrypt(String src, String key) {
        try {
            byte[] keyArray = key.getBytes("utf-8");
            byte[] textArray = src.getBytes("utf-8");

            for (int index = 0; index < keyArray.length; index++) {
                for (int i = 0; i < textArray.length; i++) {
                    textArray[i] = (byte) (textArray[i] ^ keyArray[index]);
                }
            }

            return Base64.encodeToString(textArray, Base64.DEFAULT);
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static String encrypt(String src) {
        return encrypt(src, LYL_KEY);
    }

    /**
     * Formats as "yyyy-MM-dd HH:mm:ss" in GMT+8 regardless of the device zone, so an instant at
     * midnight UTC prints with hour 08. A new SimpleDateFormat per call means the non-thread-safe
     * formatter is never shared. Returns null if formatting throws.
     */
    public static String getBeiJinTime(long timeInMillis) {
        String date = null;
        try {
            Date d = new Date(timeInMillis);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            date = format.format(d);
        } catch (Exception e) {// 异常不处理
        }
        return date;
    }
}
