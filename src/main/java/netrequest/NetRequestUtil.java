package netrequest;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.fsds.account.HttpClient;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.account.VipStatusFetcher;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.version.VersionManager;
import com.galtenor.kxqp.model.PayConfig;
import com.galtenor.kxqp.model.WechatTipsBean;
import com.galtenor.kxqp.pay.ali.OrderConfig;
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.retrofit.NetService;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * Requests to the app's backend that several screens share: configuration pulls (stored in the
 * app's preferences for later reads), reports, and account calls. Every request body is the
 * common device/user parameters plus the call's own fields, encrypted with AES as the other
 * requests of the app are. Replies are JSON; configuration replies carry {"code":1,"data":...}.
 */
public class NetRequestUtil {

    private static final String TAG = "NetRequestUtil";

    public static final NetRequestUtil INSTANCE = new NetRequestUtil();
    /** The same object as INSTANCE, under the name older callers use. */
    public static final NetRequestUtil instance = INSTANCE;

    public static final String WECHAT_TIPS_URL = CommonData.url("/wechat_tips");
    public static final String ORDER_CONFIG_URL = CommonData.url("/order_config");
    public static final String APP_DEFEND_CONFIG_URL = CommonData.url("/app_defend_config");
    public static final String SERVER_CITY_IP_URL = CommonData.url("/server_city_ip");
    public static final String AD_FREQUENCY_URL = CommonData.url("/ad_frequency");
    public static final String AD_ALL_FREQUENCY_URL = CommonData.url("/ad_all_frequency");
    public static final String MIMO_SPLASH_BLACKLIST_URL = CommonData.url("/mimo_splash_blacklist");
    public static final String CLIENT_ACTIVE_URL = CommonData.url("/client_active");
    public static final String PACKAGES_ADDED_URL = CommonData.url("/packages_added");
    public static final String AD_MEDIA_INFO_URL = CommonData.url("/ad_media_info");
    public static final String PARALLEL_AD_RESULT_URL = CommonData.url("/parallel_ad_result");

    private static final Map<String, Retrofit> retrofitCache = new HashMap<>();

    private NetRequestUtil() {
    }

    // ---- Retrofit ----

    /** A Retrofit for baseUrl (ending in '/'), built once per address. */
    public static Retrofit buildRetrofit(Context context, String baseUrl) {
        synchronized (retrofitCache) {
            Retrofit retrofit = retrofitCache.get(baseUrl);
            if (retrofit == null) {
                retrofit = RetrofitUtil.INSTANCE.getRetrofitInstance(baseUrl);
                retrofitCache.put(baseUrl, retrofit);
            }
            return retrofit;
        }
    }

    /** The generic bus API (post/get any URL, file upload) on the default host. */
    public NetService getBusApi() {
        return RetrofitUtil.INSTANCE.create();
    }

    public <T> T getService(Class<T> service) {
        return buildRetrofit(null, CommonData.API_SERVICE_DOMAIN_URL).create(service);
    }

    public <T> T getAdService(Class<T> service) {
        return getService(service);
    }

    // ---- request helpers ----

    private static JSONObject commonParams(Context context) {
        String rid = SpStateNative.getInstance().getRid(context);
        JSONObject json = VersionManager.getInstance().buildCommonParams(context, rid);
        return json != null ? json : new JSONObject();
    }

    /** Blocking encrypted post; returns the reply text or null. */
    private static String post(String url, JSONObject params) {
        return HttpClient.postSync(url, AES.encrypt(params.toString()));
    }

    /** The "data" of a {"code":1,"data":...} reply as text, or null. */
    private static String dataOf(String reply) {
        if (TextUtils.isEmpty(reply)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(reply);
            if (json.optInt("code") != 1) {
                return null;
            }
            Object data = json.opt("data");
            return data == null || data == JSONObject.NULL ? null : data.toString();
        } catch (Exception e) {
            Log.d(TAG, "dataOf: " + e.getMessage());
            return null;
        }
    }

    /** Posts the common parameters to url and stores the reply's data under file/key. */
    private static String pullConfig(Context context, String url, String file, String key) {
        String data = dataOf(post(url, commonParams(context)));
        if (data != null) {
            SpM.putString(context, file, key, data);
        }
        return data;
    }

    private static void runOffMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadUtil.runOnSubThread(task);
        } else {
            task.run();
        }
    }

    private static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            Log.d(TAG, "fromJson: " + e.getMessage());
            return null;
        }
    }

    // ---- configuration pulls ----

    /**
     * Pulls the WeChat start tips and stores them under user_phone_info/wechat_start_tips. Called
     * on the main thread it returns the stored tips and refreshes them in the background.
     */
    public WechatTipsBean pullWechatTipsConfig(Context context) {
        Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadUtil.runOnSubThread(() -> pullConfig(app, WECHAT_TIPS_URL, "user_phone_info", "wechat_start_tips"));
            return fromJson(SpM.getString(app, "user_phone_info", "wechat_start_tips", ""), WechatTipsBean.class);
        }
        String data = pullConfig(app, WECHAT_TIPS_URL, "user_phone_info", "wechat_start_tips");
        if (data == null) {
            data = SpM.getString(app, "user_phone_info", "wechat_start_tips", "");
        }
        return fromJson(data, WechatTipsBean.class);
    }

    public void pullServerCityIp(Context context) {
        Context app = context.getApplicationContext();
        runOffMain(() -> pullConfig(app, SERVER_CITY_IP_URL, "universal_file", "server_city_ip"));
    }

    public void pullAdFrequencyConfig(Context context) {
        Context app = context.getApplicationContext();
        runOffMain(() -> pullConfig(app, AD_FREQUENCY_URL, "adConfig", "ad_frequency_config"));
    }

    public void pullAdAllFrequencyConfig(Context context) {
        Context app = context.getApplicationContext();
        runOffMain(() -> pullConfig(app, AD_ALL_FREQUENCY_URL, "adConfig", "ad_all_frequency_config"));
    }

    public void updateMimoSplashBlackList(Context context) {
        Context app = context.getApplicationContext();
        runOffMain(() -> pullConfig(app, MIMO_SPLASH_BLACKLIST_URL, "adConfig", "mimo_splash_black_list"));
    }

    /** Pulls the order configuration (pay types) before an order screen is filled. */
    public void prepareOrder(Context context) {
        Context app = context.getApplicationContext();
        runOffMain(() -> {
            pullConfig(app, ORDER_CONFIG_URL, "pay_path_sp_file", "order_config");
            pullConfig(app, APP_DEFEND_CONFIG_URL, "pay_path_sp_file", "app_defend_config");
        });
    }

    /** The order configuration stored by the last prepareOrder, or null. */
    public OrderConfig getOrderConfig(Context context) {
        return fromJson(SpM.getString(context, "pay_path_sp_file", "order_config", ""), OrderConfig.class);
    }

    /** The stored app-defend pay configuration, or null. */
    public PayConfig getLocalAppDefendBean(Context context) {
        return fromJson(SpM.getString(context, "pay_path_sp_file", "app_defend_config", ""), PayConfig.class);
    }

    // ---- account ----

    /**
     * Asks the server for the stored account's VIP state and stores it (see VipStatusFetcher,
     * which sends nothing when no account is stored).
     */
    public void getVipStatusFromServer(Context context) {
        new VipStatusFetcher().fetchVipStatus(context.getApplicationContext(), null);
    }

    public void refreshUserInfo(Context context) {
        getVipStatusFromServer(context);
    }

    /**
     * Blocking: binds phone to the signed-in account, proven by its password. type is the reason
     * the user picked (1 or 2, 0 for none). true when the server answers flag 1.
     */
    public boolean bindPhone(Context context, String phone, String pwd, int type) {
        try {
            JSONObject params = commonParams(context);
            params.put("phoneNum", phone);
            params.put("pwd", pwd);
            params.put("type", type);
            String reply = post(CommonData.BOUND_PHONE_URL, params);
            if (TextUtils.isEmpty(reply)) {
                return false;
            }
            return new JSONObject(reply).optInt("flag") == 1;
        } catch (Exception e) {
            Log.d(TAG, "bindPhone: " + e.getMessage());
            return false;
        }
    }

    // ---- reports ----

    /**
     * Reports the client as active once a day; force sends again on the same day, firstOpen marks
     * the report sent at process start.
     */
    public void postClientActiveIfNeeded(Context context, boolean force, boolean firstOpen) {
        Context app = context.getApplicationContext();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!force && TextUtils.equals(today, SpM.getString(app, "universal_file", "client_active_day", ""))) {
            return;
        }
        runOffMain(() -> {
            try {
                JSONObject params = commonParams(app);
                params.put("firstOpen", firstOpen ? 1 : 0);
                if (post(CLIENT_ACTIVE_URL, params) != null) {
                    SpM.putString(app, "universal_file", "client_active_day", today);
                }
            } catch (Exception e) {
                Log.d(TAG, "postClientActiveIfNeeded: " + e.getMessage());
            }
        });
    }

    public void onPackagesAdded(Context context, List<String> packages) {
        if (packages == null || packages.isEmpty()) {
            return;
        }
        Context app = context.getApplicationContext();
        runOffMain(() -> {
            try {
                JSONObject params = commonParams(app);
                params.put("pkgs", new JSONArray(packages));
                post(PACKAGES_ADDED_URL, params);
            } catch (Exception e) {
                Log.d(TAG, "onPackagesAdded: " + e.getMessage());
            }
        });
    }

    public void reportAdMediaInfo(Context context, String adType, JSONObject mediaInfo) {
        Context app = context.getApplicationContext();
        runOffMain(() -> {
            try {
                JSONObject params = commonParams(app);
                params.put("adType", adType);
                params.put("media", mediaInfo);
                post(AD_MEDIA_INFO_URL, params);
            } catch (Exception e) {
                Log.d(TAG, "reportAdMediaInfo: " + e.getMessage());
            }
        });
    }

    /** Reports which of the parallel ad requests won, as the older report format. */
    public static void postParallelAdResultForOld(Context context, ParellelAdResultBean result) {
        if (result == null) {
            return;
        }
        Context app = context.getApplicationContext();
        runOffMain(() -> {
            try {
                JSONObject params = commonParams(app);
                params.put("result", new JSONObject(new Gson().toJson(result)));
                post(PARALLEL_AD_RESULT_URL, params);
            } catch (Exception e) {
                Log.d(TAG, "postParallelAdResultForOld: " + e.getMessage());
            }
        });
    }
}
