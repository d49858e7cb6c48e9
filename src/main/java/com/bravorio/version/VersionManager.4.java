package com.bravorio.version;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.NetUtil;
import com.bravorio.fsds.account.CustomerServiceHandler;
import com.bravorio.fsds.account.HttpClient;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.common.SpUtil;
import com.bravorio.fsds.pay.ali.PayUtil;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.user.info.AppInfo;

import app.config.GlobalConfig;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import device.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import scheduler.SchedulerUtil;

import phoneinfo.PhoneInfoUser;

/*
 * Remote queries that fetch the app list, configuration addresses,
 * customer service data and other settings.
 */
public class VersionManager {
    public static final int CYCLE_PAY_RULE = 2;           //周期性支付规则

    /* 三天内只获取一次竞品列表缓存 */
    private static final long LAST_QUERY_THRESHOLD = (long) 3L * 24 * 60 * 60 * 1000;
    public static boolean adsEnabled = false;
    public static int defaultMode = 4;
    public static boolean busy = false;
    public static final Map<String, String> cachedParams = new HashMap<>();
    public Context context;
    public String cachedChannel;

    /**
     * 获取文件内容
     */
    public synchronized String readFileContent(String strFilePath) {
        String content = "";

        File readFile = new File(strFilePath);
        if (readFile.exists()) {
            try {
                InputStreamReader reader = new InputStreamReader(new FileInputStream(readFile), "UTF-8");
                BufferedReader br = new BufferedReader(reader);
                String line = "";
                while ((line = br.readLine()) != null) {
                    // Lines are joined without separators, so line breaks in the file are lost. A
                    // missing, unreadable or empty file gives null, never "".
                    content = content + line;
                }
                reader.close();
            } catch (Exception e) {
                LogUtil.debug("VersionManager", "getAppListFileContent: Exception = " + content);
                e.printStackTrace();
            }
        }

        // Empty content is turned into null, so callers only need a null check.
        if (content.length() == 0) {
            content = null;
        }
        return content;
    }

    /**
     * 查询白名单
     */
    public int queryAppList() {
        // The static busy flag is shared by queryAppList and queryCompetingList across all
        // instances. While either runs, the other returns at once, here with -1, without sending a
        // request.
        if (busy) {
            return -1;
        }
        int result = -1;
        busy = true;
        String urlAddr = SchedulerUtil.fetch(CommonData.RECOMMBWLIST_URL);
        // LinkedHashMap keeps insertion order, so the JSON fields are encrypted in the order they
        // are put here.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("sdkver", AppInfo.getOTAVersion(context));
        addCommonParams(params);
        params.put("vc", DualaidApkInfoUser.getApkVersion(context));
        params.put("vn", DualaidApkInfoUser.getApkVersionName(context));
        params.put("firstVer", DualaidApkInfoUser.getFirstApkVersion(context));
        params.put("fv", "1");
        String uid = getUserId();
        if (TextUtils.isEmpty(uid)) {
            Log.e("VersionManager", "queryAppList: uid is empty");
        }
        // An empty uid is logged above but still sent. Only null leaves the key out.
        if (uid != null) {
            params.put("uid", uid);
        }
        params.put("pkg", context.getPackageName());
        params.put("language", Locale.getDefault().getLanguage());
        params.put("country", Locale.getDefault().getCountry());
        params.put("issl", "0");
        params.put("supportBlackList", 1);
        params.put("noAppList", 1);

        try {
            String str = context.getPackageName();
            // The package name is sent Base64-encoded with the DEFAULT flag, which adds a trailing
            // line break, under the same "pl" key the server uses for lists in its reply.
            params.put("pl", Base64.encodeToString(str.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VersionManager", "UnsupportedEncodingException");
        }
        JSONObject requestJson = ConfigFormatter.mapToJson(params);
        com.bravorio.fsds.util.LogUtil.debug("VersionManager", "queryAppList: mapToJson = " + requestJson);
        String encodeString = AES.encrypt(requestJson.toString());
        com.bravorio.fsds.util.LogUtil.debug("VersionManager", "queryAppList: " + encodeString);
        Log.d("VersionManager", "queryAppList: " + urlAddr);
        try {
            String urlConn = NetUtil.postWithTimeout(urlAddr, encodeString, 15000, 15000);
            LogUtil.debug("VersionManager", "queryAppList getStatusLine =" + urlConn);
            if (urlConn != null && urlConn.length() > 0) {
                com.bravorio.fsds.util.LogUtil.debug("VersionManager", "queryAppList urlConn result = " + urlConn);
                ByteArrayInputStream inputStream = null;
                try {
                    // A blank body leaves the stream null. Both body checks come before parsing,
                    // so only non-blank text reaches the parser.
                    if (!urlConn.trim().equals("")) {
                        inputStream = new ByteArrayInputStream(urlConn.getBytes());
                    }
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(inputStream, "UTF-8");

                    int event = parser.getEventType();
                    SharedPreferences sp = context.getSharedPreferences("appsConfig", 0);
                    JSONObject root = null;
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT: {
                                break;
                            }
                            case XmlPullParser.START_TAG: {
                                if (parser.getName().equalsIgnoreCase("bwl")) {
                                    String pl = parser.getAttributeValue(null, "pl");
                                    if (pl != null) {
                                        sp.edit().putString("app_list", pl).apply();
                                    }
                                } else if ("rminfo".equals(parser.getName())) {
                                    // Each rminfo start tag begins a fresh JSON root, so only the
                                    // last rminfo block in a response is kept. Its nrml children
                                    // are collected until the matching end tag writes it out.
                                    root = new JSONObject();
                                    root.put("rminfo", new JSONArray());
                                } else if ("nrml".equals(parser.getName())) {
                                    // An nrml tag is dropped unless an rminfo tag has opened a
                                    // root first. Every attribute is copied as-is into one JSON
                                    // object per entry.
                                    if (root != null) {
                                        JSONObject node = new JSONObject();
                                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                                            node.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                                        }
                                        root.optJSONArray("rminfo").put(node);
                                    }
                                } else if ("bbl".equals(parser.getName())) {
                                    String defaultPkg = parser.getAttributeValue(null, "pl");
                                    LogUtil.debug("VersionManager", "queryAppList black_list:" + defaultPkg);
                                    if (!TextUtils.isEmpty(defaultPkg)) {
                                        sp.edit().putString("black_list", defaultPkg).apply();
                                    } else {
                                        // Unlike crash_list and account_list, an empty black list
                                        // removes the key, so readers fall back to whatever
                                        // default they use for a missing value.
                                        sp.edit().remove("black_list").apply();
                                    }
                                    String crashList = parser.getAttributeValue(null, "crash");
                                    LogUtil.debug("VersionManager", "queryAppList: crash = " + crashList);
                                    //下发为空时写入 empty
                                    if (!TextUtils.isEmpty(crashList)) {
                                        sp.edit().putString("crash_list", crashList).apply();
                                    } else {
                                        // An empty crash attribute is stored as the literal
                                        // "empty" rather than removed, so readers can tell "server
                                        // sent nothing" apart from "never queried", where the key
                                        // is absent.
                                        sp.edit().putString("crash_list", "empty").apply();
                                    }
                                    String accountList = parser.getAttributeValue(null, "account");
                                    LogUtil.debug("VersionManager", "queryAppList: account = " + accountList);
                                    //下发为空时写入 empty
                                    if (!TextUtils.isEmpty(accountList)) {
                                        sp.edit().putString("account_list", accountList).apply();
                                    } else {
                                        // Same rule as crash_list: an empty account attribute is
                                        // stored as "empty", never removed.
                                        sp.edit().putString("account_list", "empty").apply();
                                    }
                                }
                                break;
                            }
                            case XmlPullParser.END_TAG: {
                                // rminfo is only written to preferences when its end tag is
                                // reached. A response cut off inside the block leaves the
                                // previously stored value untouched.
                                if ("rminfo".equals(parser.getName())) {
                                    if (root != null) {
                                        sp.edit().putString("rminfo", root.toString()).apply();
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        event = parser.next();
                    }
                    inputStream.close();
                    // 0 is returned only when the whole XML body was walked to END_DOCUMENT. A
                    // parse error leaves the result at -1 even though some keys may already have
                    // been saved.
                    result = 0;
                } catch (Exception e) {
                    LogUtil.debug("VersionManager", "queryAppList e=" + e);
                    e.printStackTrace();
                }
            } else {
                LogUtil.debug("VersionManager", "queryAppList error");
            }
        } catch (Exception e) {
            LogUtil.debug("VersionManager", "queryAppList e=" + e);
            e.printStackTrace();
        }
        // busy is cleared only on this path. Every exception inside the request is caught above,
        // so the flag is released after both success and failure.
        busy = false;
        return result;
    }

    /**
     * Builds the file name for a config version: 0 or less gives "app_list.config", 3 gives
     * "app_list3.config".
     */
    public String getAppListFileName(int pointVer) {
        String name = "app_list";
        if (pointVer > 0) {
            name += pointVer;
        }
        name += ".config";
        return name;
    }

    public void queryCompetingList() {
        SharedPreferences sp = context.getSharedPreferences("competingList", 0);
        String list = sp.getString("competingPkgNameList", "");
        if (!TextUtils.isEmpty(list)) {
            long lastTime = sp.getLong("lastTime", 0);
            if (lastTime > 0) {
                //执行间隔 三天
                if (System.currentTimeMillis() - lastTime < LAST_QUERY_THRESHOLD) {
                    return;
                }
            }
        }

        if (busy) {
            return;
        }
        busy = true;

        String urlAddr = CommonData.BLACKLIST_URL;
        try {
            String result = buildConfigPathFetch(urlAddr, false, 30000, 30000);
            if (result != null) {
                // The list and its timestamp go in one edit, so the three-day window only starts
                // after a non-null result. A failed fetch retries on the next call.
                sp.edit().putString("competingPkgNameList", result).putLong("lastTime", System.currentTimeMillis()).apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info("VersionManager", "queryCompetingList  exception>>>" + ex.getMessage());
        }
        busy = false;
    }

    /**
     * 获取默认的配置文件路径
     */
    public String getDefaultConfigPath() {
        return buildConfigPath(0, false);
    }

    /**
     * 查询服务器地址
     */
    public int queryConfigAddr() {
        String urlAddr = SchedulerUtil.fetch(CommonData.SHAREADDR_URL);
        // With no resolved address this returns 0, the same value as success, so callers cannot
        // tell "skipped" from "done".
        if (TextUtils.isEmpty(urlAddr)) {
            return 0;
        }
        int result = -1;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("sdkver", AppInfo.getOTAVersion(context));
        addCommonParams(params);
        params.put("pkg", context.getPackageName());
        params.put("language", Locale.getDefault().getLanguage());
        params.put("country", Locale.getDefault().getCountry());
        params.put("issl", "0");

        JSONObject requestJson = ConfigFormatter.mapToJson(params);
        LogUtil.debug("VersionManager", "queryConfigAddr: " + requestJson);

        String encodeString = AES.encrypt(requestJson.toString());
        LogUtil.debug("VersionManager", "queryConfigAddr: " + encodeString);
        LogUtil.debug("VersionManager", "queryConfigAddr: " + urlAddr);

        try {
            String urlConn = NetUtil.postWithTimeout(urlAddr, encodeString, 12000, 24000);
            LogUtil.debug("VersionManager", "queryConfigAddr result = " + urlConn);
            if (urlConn != null && urlConn.length() > 0) {
                // 保存访问成功的服务器地址
                ConfigFormatter.saveAddress(context, urlAddr);
                ByteArrayInputStream inputStream = null;
                try {
                    if (!urlConn.trim().equals("")) {
                        inputStream = new ByteArrayInputStream(urlConn.getBytes());
                    }
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(inputStream, "UTF-8");

                    int event = parser.getEventType();
                    SharedPreferences sp = context.getSharedPreferences("appsConfig", 0);
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                if (parser.getName().equalsIgnoreCase("ai")) {
                                    String addr = parser.getAttributeValue(null, "addr");
                                    // addr, tel, qg and qgk overwrite the stored value whenever
                                    // the attribute is present, even if empty. The vip_ values
                                    // below need a non-empty string, so an empty vip attribute
                                    // keeps the old one.
                                    if (addr != null) {
                                        sp.edit().putString("addr", addr).apply();
                                    }
                                    String tel = parser.getAttributeValue(null, "tel");
                                    if (tel != null) {
                                        sp.edit().putString("tel", tel).apply();
                                    }
                                    String qg = parser.getAttributeValue(null, "qg");
                                    if (qg != null) {
                                        sp.edit().putString("qg", qg).apply();
                                    }
                                    String qgk = parser.getAttributeValue(null, "qgk");
                                    if (qgk != null) {
                                        sp.edit().putString("qgk", qgk).apply();
                                    }
                                    String vipQg = parser.getAttributeValue(null, "vip_qg");
                                    LogUtil.debug("VersionManager", "QG = " + vipQg);
                                    if (!TextUtils.isEmpty(vipQg)) {
                                        sp.edit().putString("vip_qg", vipQg).apply();
                                    }
                                    String vipQgk = parser.getAttributeValue(null, "vip_qgk");
                                    LogUtil.debug("VersionManager", "QGK = " + vipQgk);
                                    if (!TextUtils.isEmpty(vipQgk)) {
                                        sp.edit().putString("vip_qgk", vipQgk).apply();
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                            default:
                                break;
                        }
                        event = parser.next();
                    }
                    inputStream.close();
                    result = 0;
                } catch (Exception e) {
                    LogUtil.debug("VersionManager", "queryConfigAddr e=" + e);
                    e.printStackTrace();

                }
            } else {
                LogUtil.debug("VersionManager", "queryConfigAddr error");
                // Any empty or null response returns -1. Values already in appsConfig stay as they
                // were.
                result = -1;
            }
        } catch (Exception e) {
            LogUtil.debug("VersionManager", "queryConfigAddr e=" + e);
            e.printStackTrace();

        }
        return result;
    }


    /**
     * 构建配置路径
     */
    public String getConfigPath(int pointVer) {
        return buildConfigPath(pointVer, false);
    }

    public void queryCustomerService() {
        //获取rid
        String urlAddr = CommonData.CUSTOMER_CONSULT;
        String rid = SpStateNative.getInstance().getRid(context);
        LogUtil.debug("VersionManager", "queryCustomerService: rid=" + rid);
        JSONObject params = buildParams(rid);
        try {
            params.put("flag", 1);
            params.put("support_url", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.debug("VersionManager", "jsonObject = " + params.toString());
        String encryptParam = PayUtil.encrypt(params.toString(), CommonData.AESKey);
        String urlConn = NetUtil.postSimple(urlAddr, encryptParam);
        // A null response skips the handler. The decrypted text is passed on even if decryption
        // gave null or empty.
        if (urlConn != null) {
            String decrypt = PayUtil.decrypt(urlConn, CommonData.AESKey, "utf-8");
            com.bravorio.fsds.util.LogUtil.debug("VersionManager", "queryCustomerService: decrypt=" + decrypt);
            CustomerServiceHandler.handle(context, decrypt);
        }
    }

    /**
     * 构建配置路径
     */
    public String buildConfigPath(int pointVer, boolean backup) {
        // The path is the config root plus "game_res/3rd/config/" plus the versioned file name,
        // e.g. for version 2: dataDir + "/.dygameres.apps/game_res/3rd/config/app_list2.config".
        String path = getCfgRootPath(backup) + "game_res/3rd/config/"
                + getAppListFileName(pointVer);
        return path;
    }

    /**
     * 查询周期性支付规则
     */
    public void queryElveTixRules(Context context) {
        queryRulesConfig(context, CYCLE_PAY_RULE, new HttpClient.Callback() {
            @Override
            public void onFailed(String info) {
                Log.d("VersionManager", "queryElveTixRules onFailed: info=" + info);
            }

            @Override
            public void onSuccess(String response) {
                LogUtil.debug("VersionManager", "queryElveTixRules onSuccess: response=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // The rules are saved only when the response has a "data" object. Anything
                    // else is ignored without touching the stored rules.
                    if (data != null) {
                        SpUtil.putString(context, "alipay", "cycle_pay_rules", data.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取默认的配置文件路径
     */
    public String getDefaultConfigPathFor(boolean backup) {
        return buildConfigPath(0, backup);
    }

    /**
     * 获取广告设置
     */
    public void queryGdtSplashSetting(Context context) {
        GameUtil gameUtil = GameUtil.getInstance();
        String aid = PhoneInfoUser.getAid(context);
        String pkg = context.getPackageName();
        String model = DeviceInfo.getModel();
        String brand = DeviceInfo.getBrand();
        int compVer = AppInfo.getCompVersion(context);
        int mainVer = AppInfo.getMainVersion(context);
        int chid = gameUtil.getApkMainCh();
        int subchid = gameUtil.getApkSubCh();
        String andVer = DeviceInfo.getAndroidVersion();
        String sdkVer = DeviceInfo.getSdkVersion();
        String vn = DualaidApkInfoUser.getApkVersionName(context);
        int vc = DualaidApkInfoUser.getApkVersion(context);

        JsonBuilder data = new JsonBuilder(new JSONObject());
        data.put("aid", aid);
        data.put("pkg", pkg);
        data.put("model", model);
        data.put("brand", brand);
        data.put("compVer", compVer);
        data.put("mainVer", mainVer);
        data.put("chid", chid);
        data.put("subchid", subchid);
        data.put("andVer", andVer);
        data.put("sdkVer", sdkVer);
        data.put("vn", vn);
        data.put("vc", vc);

        StringBuilder urlAddr = new StringBuilder(CommonData.GDT_SPLASH_SETTING);
        // The query suffix is added only when an aid is present. Without it the plain settings URL
        // is used.
        if (!TextUtils.isEmpty(aid)) {
            urlAddr.append("?");
            urlAddr.append("supportType=202207");
        }
        String rid = SpStateNative.getInstance().getRid(context);
        // A rid of "0" is treated like no rid and is left out of the request.
        if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
            data.put("rid", rid);
        }
        JSONObject jsonObject = data.getJson();

        LogUtil.debug("VersionManager", "queryGdtSplashSetting: jsonObject = " + jsonObject.toString());
        //对上报的json进行加密
        String encodeString = AES.encrypt(jsonObject.toString());
        LogUtil.debug("VersionManager", "queryGdtSplashSetting: " + encodeString);
        String url = urlAddr.toString();
        LogUtil.debug("VersionManager", "queryGdtSplashSetting: url = " + url);
        String response = NetUtil.postWithTimeout(url, encodeString, 5 * 1000, 10 * 1000);
        LogUtil.debug("VersionManager", "queryGdtSplashSetting: response = " + response);
        if (!TextUtils.isEmpty(response)) {
            // Only a non-empty response replaces the stored splash setting, so a failed request
            // keeps the previous one.
            SpUtil.putString(context, "gdt_splash", "gdt_setting", response);
        }
    }

    /**
     * 获取用于根目录和apps、data、pn等相关信息
     */
    public String getDataRootPath() {
        if (TextUtils.isEmpty(cachedChannel)) {
            String homeFolder = context.getApplicationInfo().dataDir;
            String ownCh = this.getOwnResourceMarker();
            // Computed once and cached in cachedChannel. A later change to the marker is not
            // picked up by this instance.
            cachedChannel = homeFolder + "/." + ownCh + "/";
        }
        return cachedChannel;
    }

    /**
     * 查询限制进程的应用配置
     */
    public void queryLimitPkgProcessConfig(Context context) {
        // The process-limit config is fetched only on API level 28 and above. Older devices never
        // request or store it.
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        HttpClient.getInstance().get(CommonData.PROCESS_LIMIT_CONFIG_URL, new HttpClient.Callback() {
            @Override
            public void onFailed(String info) {
                LogUtil.debug("VersionManager", "queryLimitPkgProcessConfig onFailed: ");
            }

            @Override
            public void onSuccess(String response) {
                Log.d("VersionManager", "queryLimitPkgProcessConfig: response=" + response);
                try {
                    JSONObject data = new JSONObject(response).optJSONObject("data");
                    if (data != null) {
                        JSONArray pkgList = data.optJSONArray("pkgList");
                        if (pkgList != null) {
                            // Only the pkgList array is stored. A response without data or pkgList
                            // keeps the earlier value.
                            SpUtil.putString(context, "app_info", "limit_pkg_process_config", pkgList.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean canRun(int func, int subFunc) {
        return canRunWithFlag(func, subFunc, true);
    }

    public boolean canRunWithFlag(int func, int subFunc, boolean checkAids) {
        return false;
    }

    /**
     * 获取默认的配置根目录
     */
    public String getDefaultCfgRootPath() {
        return getCfgRootPath(false);
    }

    /**
     * 查询需要识别的多开应用，结果交给 SmtServService 处理
     */
    public boolean queryMultiIdentifyApp(int connectTimeout, int readTimeout) {
        String urlAddr = CommonData.LIB_SEAL_URL;
        StringBuilder builder = new StringBuilder(urlAddr).append("?").append("supportType=202207");
        JSONObject requestJson = buildReportInfo();
        Log.d("VersionManager", "queryMultiIdentifyApp: " + requestJson);
        String encodeString = AES.encrypt(requestJson.toString());
        Log.d("VersionManager", "queryMultiIdentifyApp: " + encodeString);
        String url = builder.toString();
        LogUtil.debug("VersionManager", "queryMultiIdentifyApp--url = " + url);
        boolean success = false;
        try {
            String result = NetUtil.postWithTimeout(url, encodeString, connectTimeout, readTimeout);
            Log.d("VersionManager", "queryMultiIdentifyApp--result = " + result);
            if (result != null && result.length() > 0) {
                JSONObject resultJson = new JSONObject(result);
                String lib = resultJson.optString("lib");
                String vm = resultJson.optString("vm");
                // The "lib" and "vm" JSON arrays are flattened by stripping brackets and quotes,
                // e.g. ["a","b"] becomes a,b. Names containing those characters would be altered.
                String identifyPkgNames = lib.replace("[", "").replace("]", "").replace("\"", "");
                String fakeDevicePkgNames = vm.replace("[", "").replace("]", "").replace("\"", "");
                Intent intent = new Intent(context.getPackageName() + ".action.set.value.about.identify.pkg");
                intent.setComponent(new ComponentName(context, SmtServService.class));
                intent.putExtra("identifyPkgNames", identifyPkgNames);
                intent.putExtra("fakeDevicePkgNames", fakeDevicePkgNames);
                // Success means the service was started with the lists, not that the service
                // handled them.
                context.startService(intent);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public void queryNoAdVipUpgrade(Context context, int triggerType, HttpClient.Callback callback) {
        try {
            JSONObject params = buildParams(SpStateNative.getInstance().getRid(context));
            params.put("trigger_type", triggerType);
            String reqData = params.toString();
            LogUtil.debug("VersionManager", "queryNoAdVipUpgrade: reqData=" + reqData + ", " + CommonData.NO_AD_UPGRADE_URL);
            String plData;
            // The payload is Base64-encoded and then URL-encoded so it can be posted as form data.
            // An empty result is reported through onFailed and nothing is sent.
            if (reqData != null) {
                plData = URLEncoder.encode(Base64.encodeToString(reqData.getBytes(), Base64.DEFAULT), "UTF-8");
            } else {
                plData = null;
            }
            if (TextUtils.isEmpty(plData)) {
                callback.onFailed("plData is Empty");
                return;
            }
            HttpClient.getInstance().post(CommonData.NO_AD_UPGRADE_URL, plData, callback);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure ends in exactly one onFailed call, so the callback always hears back
            // on the error paths.
            callback.onFailed(e.getMessage());
        }
    }

    public String getEmptyPath(boolean backup) {
        return null;
    }

    /**
     * 获取配置根目录
     */
    public String getCfgRootPath(boolean backup) {
        if (context == null) {
            context = GlobalConfig.getAppContext();
        }
        LogUtil.debug("VersionManager", "getCfgRootPath: " + context);
        // The root is the same for both values of backup. If no context was set, the global
        // application context is stored into the field and kept for later calls.
        return context.getApplicationInfo().dataDir + "/.dygameres.apps/";
    }

    public String queryRemoteEdition() {
        String urlAddr = CommonData.DYZIP_URL;
        String rid = SpStateNative.getInstance().getRid(context);
        String model = DeviceInfo.getModel();
        String brand = DeviceInfo.getBrand();
        int compVer = AppInfo.getCompVersion(context);
        int mainVer = AppInfo.getMainVersion(context);
        int chid = GameUtil.getInstance().getApkMainCh();
        int subchid = GameUtil.getInstance().getApkSubCh();
        String andVer = DeviceInfo.getAndroidVersion();
        String sdkVer = DeviceInfo.getSdkVersion();
        String vn = DualaidApkInfoUser.getApkVersionName(context);
        int vc = DualaidApkInfoUser.getApkVersion(context);
        String cqid = GameUtil.getInstance().getCqid(context);
        String uqid = BaseGameUtil.getUqID(context);
        JSONObject jsonObject = new JSONObject();
        String dataStr;
        try {
            // pVer is the stored package version, 0 when none is stored, and is sent so the server
            // can compare it with its own.
            int pVer = SpUtil.getInt(context, "sp_pn_cfg_info", "pn_info_vc", 0);

            jsonObject.put("aid", PhoneInfoUser.getAid(context));
            jsonObject.put("pkg", context.getPackageName());
            jsonObject.put("model", model);
            jsonObject.put("brand", brand);
            jsonObject.put("compVer", compVer);
            jsonObject.put("mainVer", mainVer);
            jsonObject.put("pVer", pVer);
            jsonObject.put("chid", chid);
            jsonObject.put("subchid", subchid);
            jsonObject.put("andVer", andVer);
            jsonObject.put("sdkVer", sdkVer);
            jsonObject.put("vn", vn);
            jsonObject.put("vc", vc);
            jsonObject.put("rid", rid);
            jsonObject.put("issl", "0");
            jsonObject.put("feature", "1");
            if (cqid != null) {
                jsonObject.put("cqid", cqid);
            }
            if (uqid != null) {
                jsonObject.put("uqid", uqid);
            }
            LogUtil.debug("VersionManager", "queryRE jsonObject = " + jsonObject.toString());
            String encryptParam = PayUtil.encrypt(jsonObject.toString(), CommonData.AESKey);
            String response = NetUtil.postSimple(urlAddr, encryptParam);
            LogUtil.info("VersionManager", "queryRE Response>>>" + response);

            // Every failure path returns "". The method always returns "", and its effect is the
            // plugin download below.
            if (response == null) {
                return "";
            }
            dataStr = PayUtil.decrypt(response, CommonData.AESKey, "utf-8");
            if (TextUtils.isEmpty(dataStr)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        try {
            JSONObject dataObj = new JSONObject(dataStr);
            String data = dataObj.optString("data");
            if (!TextUtils.isEmpty(data)) {
                JSONObject re = new JSONObject(data);
                int vcode = re.optInt("vcode");
                int vsize = re.optInt("vsize");
                String source = re.optString("source");
                String vmd5 = re.optString("vmd5");
                if (!TextUtils.isEmpty(source)) {
                    // The download starts only when source and md5 are non-empty and both version
                    // code and size are positive. optInt gives 0 when either is missing, which
                    // blocks it.
                    if (!TextUtils.isEmpty(vmd5) && vsize > 0 && vcode > 0) {
                        downloadPlugin(context, source, "pn.zip", vmd5, vcode);
                    }
                }
            }
        } catch (Exception e) {
            // 解析失败时忽略
        }
        return "";
    }


}
