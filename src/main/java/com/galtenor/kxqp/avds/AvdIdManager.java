/*
 * Resolves ad slot id strings for a numbered ad platform and slot kind. It prefers a JSON config
 * stored in private preferences and otherwise falls back to defaults chosen by the running package
 * name. Each getter reads the config through getIdJson, walks nested objects ("appId", or "adId"
 * then banner, a splash type, stream, stream2, stream_lock or a reward position) and looks up the
 * platform number as a string key. Malformed JSON, or a missing nested object that causes a
 * NullPointerException, is caught and turned into the default. For the main package, stream ids
 * for platforms 1 and 17 are chosen between two slots by getRandomStreamId, using a percentage
 * read from a second preferences file.
 */
package com.galtenor.kxqp.avds;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.DisplayStyleUtil;

import java.util.Arrays;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AvdIdManager {

    private static final String TAG = "AdIdManager";

    public static final String BANNER = "banner";
    public static final String STREAM = "stream";
    public static final String STREAM2 = "stream2";
    /**
     * Separate config object that lock-screen stream requests in the PKG_WECHAR_MULTI package read
     * from.
     */
    public static final String STREAM_LOCK = "stream_lock";//锁屏广告独立的广告位
    public static final String SPLASH = "splash";
    public static final String REWARD = "reward";
    public static final String APP_ID = "appId";
    public static final String AD_ID = "adId";
    private static int defDisplayStyle;
    public static final String SPLASH_MAIN = "main";
    public static final String SPLASH_APP = "app";
    public static final String SPLASH_SHORTCUT = "shortcut";

    public static final String POSITION_DEFAULT = "1";
    public static final String POSITION_ICON = "2";
    public static final String POSITION_XIAOMAN_USER = "3";//小漫用户
    public static final String POSITION_XIAOMAN_ICON = "4";//小漫图标启动
    public static final String POSITION_XIAOMAN_FLOAT = "5";//小漫悬浮球启动
    /**
     * Parses POSITION_ICON, giving 2.
     */
    public static final int POSITION_MAX = Integer.valueOf(POSITION_ICON);

    // App包名常量
    public static final String PKG_MAIN = "com.galtenor.dualaid";
    public static final String PKG_WECHAR_MULTI2 = "com.mibelor.multiopen";
    public static final String PKG_WECHAR_DOUBLE = "com.mibelor.dualaid";
    public static final String PKG_WECHAR_MULTI = "com.mibelor.multiaid";
    public static final String PKG_WECHAR_OTHER_BODY = "com.mibelor.masteraid";
    public static final String PKG_WECHAR_OTHER_BODY2 = "com.mibelor.masaid";

    public static final String PKG_MULTI_ASSISTANT = "com.mibelor.maid";

    /**
     * Values for getStreamId's requestType; only REQUEST_STREAM_BY_LOCK_SCREEN changes which slot
     * is chosen.
     */
    public static final int REQUEST_STREAM_BY_INNER = 0;//嵌套流量广告
    public static final int REQUEST_STREAM_BY_LOCK_SCREEN = 1;//锁屏流量广告

    /**
     * 获取appId
     */
    public static String getAppId(Context context, int adPlatId, String defaultAppId) {
        // Reads appId.<adPlatId>; for example {"appId":{"17":"x"}} gives "x" for platform 17. A
        // key that is present with an empty value also yields defaultAppId.
        Log.d(TAG, "getAppId: " + context + ", " + adPlatId + ", " + defaultAppId);
        if (context == null) {
            Log.e(TAG, "getAppId: context is null");
            return defaultAppId;
        }

        String idString = getIdJson(context);
        if (TextUtils.isEmpty(idString)) {
            return defaultAppId;
        }

        try {
            JSONObject jsonObject = new JSONObject(idString);
            jsonObject = jsonObject.optJSONObject(APP_ID);
            String ret = jsonObject.optString("" + adPlatId, defaultAppId);
            if (TextUtils.isEmpty(ret)) {
                Log.d(TAG, "getAppId: isEmpty " + ret);
                ret = defaultAppId;
            }
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultAppId;
    }

    /**
     * 获取Banner广告位ID
     */
    public static String getBannerId(Context context, int adPlatId, String defaultAppId) {
        // Reads adId.banner.<adPlatId>. Unlike getAppId, an empty string in the config is returned
        // as it is, not replaced by the default.
        Log.d(TAG, "getBannerId: " + context + ", " + adPlatId + ", " + defaultAppId);
        if (context == null) {
            Log.e(TAG, "getBannerId: context is null");
            return defaultAppId;
        }
        String idString = getIdJson(context);
        if (TextUtils.isEmpty(idString)) {
            return defaultAppId;
        }

        try {
            JSONObject jsonObject = new JSONObject(idString);
            jsonObject = jsonObject.optJSONObject(AD_ID);
            jsonObject = jsonObject.optJSONObject(BANNER);
            return jsonObject.optString("" + adPlatId, defaultAppId);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultAppId;
    }

    /**
     * 获取开屏广告ID
     */
    public static String getSplashId(Context context, int adPlatId, String type, String defaultAppId) {
        // type names the splash sub-object, such as SPLASH_MAIN, SPLASH_APP or SPLASH_SHORTCUT,
        // read as adId.splash.<type>.<adPlatId>.
        Log.d(TAG, "getSplashId: " + context + ", " + adPlatId + ", " + defaultAppId);
        if (context == null) {
            Log.e(TAG, "getSplashId: context is null");
            return defaultAppId;
        }

        // Platform 31 with the app splash type uses fixed ids chosen by screen shape, without
        // reading the config. A display that is neither short nor long falls through to the config
        // lookup.
        if (TextUtils.equals(type, SPLASH_APP) && adPlatId == 31) {
            Log.d(TAG, "getSplashId: getDisplayStyle(context)=" + DisplayStyleUtil.getDisplayStyle(context));
            if (DisplayStyleUtil.isShortDisplay(context)) {
                return "YOUR_SPLASH_AD_ID_1";
            } else if (DisplayStyleUtil.isLongDisplay(context)) {
                return "YOUR_SPLASH_AD_ID_2";
            }
        }

        String idString = getIdJson(context);
        if (TextUtils.isEmpty(idString)) {
            return defaultAppId;
        }

        try {
            JSONObject jsonObject = new JSONObject(idString);
            jsonObject = jsonObject.optJSONObject(AD_ID);
            jsonObject = jsonObject.optJSONObject(SPLASH);
            jsonObject = jsonObject.optJSONObject(type);
            return jsonObject.optString("" + adPlatId, defaultAppId);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultAppId;
    }

    /**
     * 获取信息流ID
     */
    public static String getStreamId(Context context, int adPlatId, String defaultAppId) {
        return getStreamId(context, adPlatId, REQUEST_STREAM_BY_INNER);
    }

    /**
     * Same as the three-argument form with REQUEST_STREAM_BY_INNER.
     */
    public static String getStreamId(Context context, int adPlatId) {
        return getStreamId(context, adPlatId, REQUEST_STREAM_BY_INNER);
    }


    public static String getStreamId(Context context, int adPlatId, int requestType) {
        Log.d(TAG, "getStreamId: requestType=" + requestType);
        boolean isRequestByLockScreen = false;
        if (requestType == REQUEST_STREAM_BY_LOCK_SCREEN) {
            isRequestByLockScreen = true;
        }

        // Defaults are computed before the null check so that every exit path has ids[0];
        // getDefaultStreamId handles a null context itself.
        String[] ids = getDefaultStreamId(context, adPlatId, isRequestByLockScreen);
        Log.d(TAG, "getStreamId: " + context + ", " + adPlatId + ", defaultStreamId" + Arrays.toString(ids));

        if (context == null) {
            Log.e(TAG, "getStreamId: context is null");
            return ids[0];
        }

        String idString = getIdJson(context);
        Log.d(TAG, "getStreamId: idString = " + idString + ", " + ids[0]);
        if (TextUtils.isEmpty(idString)) {
            return ids[0];
        }

        try {
            String streamId = null;
            JSONObject jsonObject = new JSONObject(idString);
            jsonObject = jsonObject.optJSONObject(AD_ID);
            // Main package: stream gives the first id and, for platforms 1 and 17, stream2 gives
            // the second, each keeping its default when the object or key is missing. Example:
            // platform 17 with {"adId":{"stream":{"17":"A"}}} samples between "A" and the second
            // built-in default.
            if ("com.galtenor.dualaid".equals(context.getPackageName())) {
                JSONObject streamObject = jsonObject.optJSONObject(STREAM);
                String firstId = ids[0];
                if (streamObject != null) {
                    firstId = streamObject.optString("" + adPlatId, ids[0]);
                }
                if (adPlatId == 1 || adPlatId == 17) {
                    String secondId = ids[1];
                    JSONObject streamObject2 = jsonObject.optJSONObject(STREAM2);
                    if (streamObject2 != null) {
                        secondId = streamObject2.optString("" + adPlatId, ids[1]);
                    }
                    streamId = getRandomStreamId(context, adPlatId, firstId, secondId);
                } else if (adPlatId == 48) {
                    streamId = firstId;
                }
            } else if (TextUtils.equals(context.getPackageName(), PKG_WECHAR_MULTI) && isRequestByLockScreen) {//多开分身锁屏广告独立广告位
                // If stream_lock is absent, the catch returns ids[0], which for this package and
                // request type is the lock-screen default.
                streamId = jsonObject.optJSONObject(STREAM_LOCK).optString("" + adPlatId, ids[0]);
            } else {
                streamId = jsonObject.optJSONObject(STREAM).optString("" + adPlatId, ids[0]);
            }
            Log.d(TAG, "getStreamId: streamId = " + streamId);
            return streamId;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a parse failure the main package still samples between its two defaults. For
        // platforms other than 1 and 17, ids has one element, so ids[0] is returned.
        if ("com.galtenor.dualaid".equals(context.getPackageName()) && ids.length > 1) {
            return getRandomStreamId(context, adPlatId, ids[0], ids[1]);
        }
        return ids[0];
    }

    /**
     * The default branch returns two ids only for platforms 1 and 17; getStreamId reads ids[1]
     * only in those cases. A null context yields the single first default.
     */
    public static String[] getDefaultStreamId(Context context, int adPlatId, boolean isXiaoWanLock) {
        String[] ids = {"YOUR_STREAM_AD_ID_1"};
        if (context == null) {
            return ids;
        }
        switch (context.getPackageName()) {
            // PKG_MAIN shares the default branch, so any package not listed here gets the
            // platform-based defaults.
            case PKG_MAIN:
            default:
                if (adPlatId == 1) {
                    ids = new String[]{"YOUR_STREAM_AD_ID_1", "YOUR_STREAM_AD_ID_2"};
                } else if (adPlatId == 17) {
                    ids = new String[]{"YOUR_STREAM_AD_ID_9", "YOUR_STREAM_AD_ID_10"};
                } else if (adPlatId == 48) {
                    ids = new String[]{"YOUR_STREAM_AD_ID_11"};
                }
                break;

            case PKG_WECHAR_DOUBLE:
                ids = new String[]{"YOUR_STREAM_AD_ID_3"};
                break;

            case PKG_WECHAR_MULTI2:
            case PKG_WECHAR_MULTI:
                // isXiaoWanLock picks the lock-screen default for both multi-open packages.
                if (isXiaoWanLock) ids = new String[]{"YOUR_STREAM_AD_ID_4"};
                else ids = new String[]{"YOUR_STREAM_AD_ID_5"};
                break;

            case PKG_WECHAR_OTHER_BODY2:
                ids = new String[]{"YOUR_STREAM_AD_ID_7"};
                break;
            case PKG_WECHAR_OTHER_BODY:
                ids = new String[]{"YOUR_STREAM_AD_ID_6"};
                break;
            case PKG_MULTI_ASSISTANT:
                ids = new String[]{"YOUR_STREAM_AD_ID_8"};
                break;
        }
        Log.d(TAG, "getDefaultStreamId: " + context.getPackageName() + ", " + Arrays.toString(ids));
        return ids;
    }

    /**
     * 获取信息流广告ID
     * 通过一次抽样获取，来决定使用哪个广告位
     */
    public static String getRandomStreamId(Context context, int adPlatId, String id1, String id2) {
        // firstOut is the percentage chance of id1: a draw in 1..100 at or below it keeps id1.
        // Example: with firstOut 70, draws 1 to 70 keep id1 and 71 to 100 pick id2. A missing key
        // means 100, which always keeps id1; platforms other than 1 and 17 leave firstOut at 0,
        // which always picks id2. An empty preference or a parse failure returns id1.
        SharedPreferences jrttStream = context.getSharedPreferences("jrttStream", Context.MODE_PRIVATE);
        String vaule = jrttStream.getString("jrttNewsAndChannels", "");
        String id2Rate = id1;
        if (!TextUtils.isEmpty(vaule)) {
            try {
                JSONObject json = new JSONObject(vaule);
                int firstOut = 0;
                if (adPlatId == 1) {
                    //说明是百度sdk
                    firstOut = json.optInt("first_ad_baidu", 100);//百度广告的概率
                } else if (adPlatId == 17) {
                    firstOut = json.optInt("first_stream_ad", 100);
                }

                int out = new Random().nextInt(100) + 1;
                if (out > firstOut) {
                    id2Rate = id2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id2Rate;
    }

    public static String getIdJson(Context context) {
        // The newer key wins; the older key is read only when the newer one is missing or empty.
        // Returns null when neither is set, and callers treat that as empty. The context must be
        // non-null.
        SharedPreferences sp = context.getSharedPreferences("baidu", Context.MODE_PRIVATE);
        String str = sp.getString("idJsonNew", null);
        if (TextUtils.isEmpty(str)) { //旧key
            str = sp.getString("idJson", null);
        }
        return str;
    }

    public static String getRewardId(Context context, int adPlatId, String position) {
        // POSITION_DEFAULT returns the built-in default without reading the config. Other
        // positions read adId.reward.<position>.<adPlatId>, and an empty value is replaced by the
        // default.
        Log.d(TAG, "getRewardId: adPlatId = " + adPlatId + " position = " + position);
        String defaultRewardId = getDefaultReward(context, adPlatId, position);
        if (POSITION_DEFAULT.equals(position)) {
            return defaultRewardId;
        }
        Log.d(TAG, "getRewardId: " + context + ", " + adPlatId + ", " + defaultRewardId);

        if (context == null) {
            Log.e(TAG, "getRewardId: context is null");
            return defaultRewardId;
        }
        String idString = getIdJson(context);
        if (TextUtils.isEmpty(idString)) {
            return defaultRewardId;
        }

        try {
            JSONObject jsonObject = new JSONObject(idString);
            jsonObject = jsonObject.optJSONObject(AD_ID);
            jsonObject = jsonObject.optJSONObject(REWARD);
            jsonObject = jsonObject.optJSONObject(position);
            String ret = jsonObject.optString("" + adPlatId, defaultRewardId);
            Log.d(TAG, "getRewardId: rewardId = " + ret);
            if(TextUtils.isEmpty(ret)) {
                ret = defaultRewardId;
            }
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultRewardId;
    }

    public static String getDefaultReward(Context context, int adPlatId, String position) {
        // Only the main package (platforms 17 and 31) and PKG_WECHAR_DOUBLE (platform 17) change
        // the id; every other package and platform keeps the first default. The null check returns
        // before the log line, which reads the package name.
        String rewardId = "YOUR_REWARD_AD_ID_1";
        if (context == null) {
            return rewardId;
        }
        if (context != null) {
            switch (context.getPackageName()) {
                case PKG_MAIN:
                    if (adPlatId == 17) {
                        rewardId = "YOUR_REWARD_AD_ID_3";
                    } else if (adPlatId == 31) {
                        rewardId = "YOUR_REWARD_AD_ID_1";
                    }
                    break;

                case PKG_WECHAR_DOUBLE:
                    if(adPlatId == 17) {
                        rewardId = "YOUR_REWARD_AD_ID_2";
                    }
                    break;

                // These packages fall through to break and keep the initial default.
                case PKG_WECHAR_MULTI2:
                case PKG_WECHAR_MULTI:

                case PKG_WECHAR_OTHER_BODY2:

                case PKG_WECHAR_OTHER_BODY:

                case PKG_MULTI_ASSISTANT:
                    break;
            }
        }
        Log.d(TAG, "getDefaultReward: " + context.getPackageName() + ", " + rewardId);
        return rewardId;
    }
}
