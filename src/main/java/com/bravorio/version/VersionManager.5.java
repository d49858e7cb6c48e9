package com.bravorio.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import com.android.app.content.avds.InitFactory;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.account.CacheManager;
import com.bravorio.fsds.account.FileLockManager;
import com.bravorio.fsds.account.AppListNotifier;
import com.bravorio.fsds.account.HttpClient;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.uuu.info.DAI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import device.DeviceInfo;

import netrequest.NetRequestUtil;

import okhttp3.ResponseBody;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import scheduler.SchedulerUtil;

import retrofit2.Call;

import phoneinfo.PhoneInfoUser;

public class VersionManager {
    private static final String TAG = "VersionManager";

    public static boolean debugMode = false;
    public static boolean autoRefresh = false;
    public static int FUNC_CODE_4 = 4;
    public String cachedChannel;
    public Context context;
    public int retryCount;
    public Object lock;
    public String aid;

    /**
     * 获取多开号码（从缓存中读取）
     */
    public int getMultiUserCount(Context context, int multiOpenApkId) {
        // An id of 0 always yields 0 without reading preferences; otherwise a stored count is
        // returned only while ext_app_info has a non-empty pkg and enabled equals 1, and 0 is the
        // default.
        if (multiOpenApkId == 0) {
            return 0;
        }
        String pkg = SpM.getString(context, "ext_app_info", "pkg", "");
        int enabled = SpM.getInt(context, "ext_app_info", "enabled", -1);
        boolean option = false;
        if (enabled == 1) {
            option = true;
        }
        int result = 0;
        if (!TextUtils.isEmpty(pkg) && option) {
            result = SpM.getInt(context, "ext_app_info", "multi_user_" + multiOpenApkId, result);
        }
        return result;
    }

    /**
     * 获取APP版本
     */
    @Deprecated
    public String getDefaultVersion() {
        String version = getVersionFor(context);
        return version;
    }

    /**
     * 请求维护规则
     */
    public void requestRulesConfig(Context context, int ruleType, HttpClient.Callback callback) {
        fetchRulesConfig(context, ruleType, callback);
    }

    /**
     * 获取APP版本号
     */
    @Deprecated
    public String getVersionFor(Context context) {
        String version = ConfigFormatter.getVersion(context);
        return version;
    }


    /**
     * Merges an XML <glist .../> fragment into cache_list.config. Nothing happens when the file
     * does not exist yet; an existing but empty file is rebuilt with a fresh <listpack> wrapper.
     */
    public void addCacheAppInfo(String path){
        String mCacheListConfig = getCfgRootPathDefault() + "game_res/3rd/config/cache_list.config";
        File cacheConfig = new File(mCacheListConfig);
        StringBuilder xml = new StringBuilder();
        if (cacheConfig.exists()){
            try {
                BufferedReader bufferedReader = null;
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(cacheConfig), "UTF-8");
                bufferedReader = new BufferedReader((inputStreamReader));
                String str_line = null;
                while ((str_line = bufferedReader.readLine()) != null) {
                    xml.append(str_line);
                }
                inputStreamReader.close();
            } catch (Exception e) {
                LogUtil.debug(TAG, "addCacheAppInfo: Exception");
                e.printStackTrace();
            }
            /*判断有没有文件或者文本是否包含配置内容*/
            boolean needcreate = (xml == null || xml.length() == 0);
            if (needcreate){
                xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">").append(path).append("</listpack>");
            }else {
                // The key is the text from "<glist glib=\"" up to "gver=\"", so the fragment's
                // glib must come first and gver later for old entries to be found; every entry
                // whose text starts with that key is removed before the fragment is re-inserted,
                // which keeps one entry per glib.
                int beginPtr = path.indexOf("<glist glib=\"");
                int endPtr = path.indexOf("gver=\"");
                if (beginPtr >= 0 && endPtr > beginPtr) {
                    String innerGlib = path.substring(beginPtr, endPtr);
                    while (true) {
                        int start = xml.indexOf(innerGlib);
                        if (start < 0) {
                            break;
                        }
                        int mtmpEndPointer = xml.indexOf("/>", start);
                        int end = mtmpEndPointer + 2;
                        // When no "/>" follows the match, indexOf gives -1 and end becomes 1,
                        // which is at or before start, so the loop stops instead of deleting a
                        // wrong range.
                        if (end < 0 || end <= start) {
                            break;
                        }
                        String gGlist = xml.substring(start, end);
                        LogUtil.info(TAG, gGlist);
                        xml.delete(start, end);
                    }
                }
                int insertPosition = 0;
                if (xml.lastIndexOf("/>") >= 0) {
                    insertPosition = xml.lastIndexOf("/>") + 2;
                } else if (xml.lastIndexOf("</") >= 0) {
                    insertPosition = xml.lastIndexOf("</");
                }
                xml.insert(insertPosition, path);
            }
            File tmpFile = new File(mCacheListConfig+".tmp");
            try {
                if (!tmpFile.exists()) {
                    File p = tmpFile.getParentFile();
                    p.mkdirs();
                } else {
                    tmpFile.delete();
                }
                tmpFile.createNewFile();
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(tmpFile), "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(xml.toString());
                bw.close();
                // The rename replaces the config in one step so readers never see a half-written
                // file; the cache list is refreshed afterwards even if writing failed.
                new File(mCacheListConfig+".tmp").renameTo(new File(mCacheListConfig));
            } catch (Exception e) {
                e.printStackTrace();
            }
            CacheManager.updateCacheList(context,mCacheListConfig);
        }

    }

    /**
     * 查询维护规则
     */
    public void queryRulesConfig(Context context, int ruleType, HttpClient.Callback callback) {
        Map<String, Object> data = buildStatParams(context);
        data.put("rule_type", ruleType);
        String baseUrl = CommonData.UPGRADE_SVIP_RULE_URL;
        baseUrl = SchedulerUtil.resolveUrl(baseUrl);
        JSONObject params = ConfigFormatter.toJson(data);
        Log.d(TAG, "queryRulesConfig: " + baseUrl);
        Log.d(TAG, "queryRulesConfig: " + params.toString());
        String paramsEnc = AES.encrypt(params.toString());
        Log.d(TAG, "queryRulesConfig: " + paramsEnc);

        Call<ResponseBody> call = NetRequestUtil.instance.getBusApi().postUrl(baseUrl, paramsEnc);
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(call, callback);
    }

    /**
     * Appends one <glist/> entry for appInfo to the list file for its configType, holding the
     * FileLockManager lock on that path for the whole read-modify-write so concurrent callers
     * cannot interleave; the finally block releases it even on the early returns.
     */
    public final void updateAppState(AppConfigEntry appInfo, boolean force) {
        String path = getConfigPath(appInfo.configType);
        StringBuilder dirPatch = new StringBuilder(getCfgRootPath(force) + "game_res/3rd/config/" + path);
        String tmpConfigPath = getCfgRootPath(force) + "game_res/3rd/config/" + path + ".tmp";
        FileLockManager.getInstance().lock(dirPatch.toString());
        try {
            String xmlData = readConfigXml(dirPatch.toString());
            LogUtil.debug(TAG, String.format("WorkHandler/handleMessage:thread(%s) xml(%s)", Thread.currentThread().getName(), xmlData));
            boolean needcreate = false;
            if (xmlData == null) {
                LogUtil.debug(TAG, "addToAppListFile(): empty content");
                needcreate = true;
                xmlData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\"></listpack>";
            }
            StringBuilder xml = new StringBuilder(xmlData);
            //在游戏列表中是否存在
            //根据gid或glib
            if (xml.indexOf("gid=\"" + appInfo.gameId + "\"") >= 0 || xml.indexOf("glib=\"" + appInfo.gameLib + "\"") >= 0) {
                LogUtil.debug(TAG, "1add to list return" + appInfo.gameName);
                if (!canAddToAppList(appInfo)){
                    Log.d(TAG, "1addInAppListFile: isInstalledGameAndShouldAdd");
                    return;
                }
            }

            // An existing file gets the new entry right after the last self-closing tag, or before
            // the last closing tag when it has no entries yet; a freshly built skeleton is
            // inserted before </listpack>. Position 0 is the fallback when neither marker is
            // found.
            int insertPosition = 0;
            if (!needcreate) {
                if (xml.lastIndexOf("/>") >= 0) {
                    insertPosition = xml.lastIndexOf("/>") + 2;
                } else if (xml.lastIndexOf("</") >= 0) {
                    insertPosition = xml.lastIndexOf("</");
                }
            } else {
                if (xml.lastIndexOf("</listpack>") >= 0) {
                    insertPosition = xml.lastIndexOf("</listpack>");
                }
            }

            // Only the first entry carrying this glib is inspected; when it already has the same
            // gtype and its dstatus is anything other than "7", the new entry is dropped, so
            // status 7 is the one state that lets a same-type duplicate be appended.
            int pos = xml.indexOf("glib=\"" + appInfo.gameLib + "\"");
            if (pos >= 0) {// 存在指定的 glib
                int typePos = xml.indexOf("gtype=\"" + appInfo.gameType + "\"", pos);
                int statePos = xml.indexOf("dstatus=", pos);
                // If no "dstatus=" follows pos, statePos is -1 and the search restarts from the
                // start of the buffer, so the state read can come from an unrelated attribute.
                int stateSPos = xml.indexOf("\"", statePos) + 1;
                int stateEPos = xml.indexOf("\"", stateSPos);
                String state = xml.substring(stateSPos, stateEPos);
                int xmlAppEndPos = xml.indexOf("/>", pos);
                // 同一条目内已有相同 gtype 且状态不为 7 时不再添加
                if (typePos >= 0 && typePos < xmlAppEndPos
                        && (!String.valueOf(7).equals(state))) {
                    return;
                }
            }

            String gpath = "";
            String ppath = "";
            String gsavepath = "";
            // Paths outside the own-resource marker are stored as given; paths inside it are
            // rewritten so the icon lives beside the jar directory, e.g. ".../x/jar/a.apk.dload"
            // with glib "g" and icon "i.webp" gives ppath ".../x/icon/g.webp" and savepath
            // ".../x/jar/a.apk".
            if (!TextUtils.isEmpty(appInfo.savePath) && appInfo.savePath.length() > 1 && !appInfo.savePath.contains(getOwnResourceMarker())) {
                ppath = appInfo.iconPath;
                gsavepath = appInfo.savePath;
            } else {
                if (!TextUtils.isEmpty(appInfo.savePath) && appInfo.savePath.length() > 1) {
                    // substring(0, pathLength) throws when savePath has no "jar/"; the exception
                    // is not caught inside the locked block and propagates after the lock is
                    // released.
                    int pathLength = appInfo.savePath.indexOf("jar/");
                    String savePath = appInfo.savePath.substring(0, pathLength) + "icon/";
                    String iconSuffix = ".png";
                    if (appInfo.iconPath != null && appInfo.iconPath.length() > 0) {
                        iconSuffix = appInfo.iconPath.substring(appInfo.iconPath.lastIndexOf("."));
                    }
                    ppath = savePath + appInfo.gameLib + iconSuffix;
                    gsavepath = appInfo.savePath.replace(".dload", "");
                    gpath = appInfo.gamePath != null ? appInfo.gamePath.replaceAll("&", "&amp;") : null;
                }
            }
            xml.insert(insertPosition,
                    (
                            ("<glist gid=\"" + appInfo.gameId + "\" ") +
                                    ("gver=\"" + appInfo.gameVersion + "\" ") +
                                    ("glvl=\"" + appInfo.gameLevel + "\" ") +
                                    ("gfup=\"" + appInfo.forceUpdate + "\" ") +
                                    (("gname=\"" + (appInfo.gameName.contains("&amp;") ? appInfo.gameName : appInfo.gameName.replaceAll("&", "&amp;")) + "\" ")) +
                                    ("glib=\"" + appInfo.gameLib + "\" ") +
                                    ("gpath=\"" + gpath + "\" ") +
                                    ("gsize=\"" + appInfo.gameSize + "\" ") +
                                    ("ppath=\"" + ppath + "\" ") +
                                    ("gtype=\"" + appInfo.gameType + "\" ") +
                                    ("gtime=\"" + appInfo.gameTime + "\" ") +
                                    ("gcid=\"" + appInfo.cid + "\" ") +
                                    ("gnet=\"" + appInfo.gameNet + "\" ") +
                                    ("gsid=\"" + appInfo.sid + "\" ") +
                                    ("patch=\"0\" ") +
                                    ("omd5=\"" + appInfo.oldMd5 + "\" ") +
                                    ("nmd5=\"" + appInfo.newMd5 + "\" ") +
                                    ("dmd5=\"" + appInfo.diffMd5 + "\" ") +
                                    ("flag=\"" + appInfo.flag + "\" ") +
                                    ("notifytitle=\"" + appInfo.notifyTitle + "\" ") +
                                    ("notifymsg=\"" + appInfo.notifyMsg + "\" ") +
                                    ("dstatus=\"" + appInfo.downloadStatus + "\" ") +
                                    ("" + (appInfo.tm != null ? "tm=\"" + appInfo.tm + "\" " : "")) +
                                    ("savepath=\"" + gsavepath + "\" ") +
                                    ("importFromSdCard=\"" + appInfo.importFromSdCard + "\" ") +
                                    ("inAssistant=\"" + appInfo.inAssistant + "\" ") +
                                    ("gprc=\"0\" ") +
                                    ("apptype=\"" + appInfo.getAppType() + "\" ") +
                                    ("") + "/>"
                    )
            );
            // Waits in 20 ms steps until no plain ".tmp" file exists at this path; the loop has no
            // upper bound, so a leftover file blocks this thread indefinitely.
            while (true) {
                File file = new File(tmpConfigPath);
                if (file.exists()) {
                    LogUtil.debug(TAG, "tmpConfigPath exists");
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }

            // The write goes to a ".tmp.tmp" sibling and is renamed over the target, so readers
            // see either the old or the complete new file; a failed rename is not detected and the
            // change is still announced.
            File tmpFile = new File(tmpConfigPath + ".tmp");
            try {
                if (!tmpFile.exists()) {
                    File p = tmpFile.getParentFile();
                    p.mkdirs();
                } else {
                    tmpFile.delete();
                }
                tmpFile.createNewFile();
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(tmpFile), "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(xml.toString());
                bw.close();
                new File(tmpConfigPath + ".tmp").renameTo(new File(dirPatch.toString()));
                LogUtil.debug(TAG, String.format("WorkHandler/handleMessage:thread(%s) xml(%s)", Thread.currentThread().getName(), readXmlString(new File(dirPatch.toString()))));
                //通知有变化
                AppListNotifier.getInstance(context).notifyChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            FileLockManager.getInstance().unlock(dirPatch.toString());
        }
    }

    /**
     * 获取图标路径
     */
    public String getIconPath(AppInfo item) {
        // Remote (http/https) or missing icon paths are replaced by the local icon file named
        // after gameLib.
        String iconPath = item.iconPath;
        if (iconPath == null || iconPath.length() == 0 ||
                iconPath.toLowerCase().startsWith("http")) {
            iconPath = getDataRootPath() + "game_res/3rd/icon/" + item.gameLib + ".png";
        }
        return iconPath;
    }

    /**
     * 查询搜索关键词数据
     */
    public void querySearchWord(Context context) {
        long lastRequestTime = SpM.getLong(context, "universal_file", "last_request_time", 0);
        long currentTime = System.currentTimeMillis() / 1000;//1970年1月1日 0点0分0秒到现在的秒数
        // Requests are throttled to one per 86400 seconds (a day); the absolute difference means a
        // stored time in the future also throttles, while 0 means never requested.
        if (lastRequestTime != 0 && Math.abs(lastRequestTime - currentTime) < 86400) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            JsonBuilder constructor = new JsonBuilder(params);
            constructor.put("aid", PhoneInfoUser.getAid(context));
            constructor.put("model", DeviceInfo.getModel());
            constructor.put("apilevel", DeviceInfo.getApiLevel());
            constructor.put("andver", DeviceInfo.getAndroidVersion());
            constructor.put("type", "tell_list");
            constructor.put("chid", DAI.getApkMainCh(context));
            constructor.put("subch", DAI.getApkSubCh(context));
            constructor.put("vercode", DAI.getApkVersion(context));
            constructor.put("vername", DAI.getApkVersionName(context));
            JSONObject jsonObject = constructor.build();
            LogUtil.debug(TAG, "querySearchWord: params:" + jsonObject.toString());
            String paramsEnc = AES.encrypt(jsonObject.toString());
            LogUtil.debug(TAG, "querySearchWord: " + paramsEnc);
            StringBuilder baseUrl = new StringBuilder(CommonData.SEARCH_URL);
            baseUrl.append("?");
            baseUrl.append("supportType=202207");
            LogUtil.debug(TAG, "querySearchWord: " + baseUrl.toString());
            String response = HttpUtil.post(baseUrl.toString(), paramsEnc);
            LogUtil.debug(TAG, "querySearchWord: " + response);
            if (TextUtils.isEmpty(response)) {
                return;
            }
            JSONObject jsonResponse = new JSONObject(response);
            int code = jsonResponse.optInt("code");
            // Only a response with code 1 is cached and restamps last_request_time, so failures
            // are retried on the next call instead of waiting a day.
            if (code == 1) {
                SpM.putString(context, "universal_file", "word_list", jsonResponse.toString());
                //保存当前时间
                SpM.putLong(context, "universal_file", "last_request_time", System.currentTimeMillis() / 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询更新信息
     */
    public List<UpdateInfo> queryUpdateInfo(int retryCount, int timeout) {
        LogUtil.debug(TAG, "queryUpdateInfoOfAdv");
        List<UpdateInfo> updates = new ArrayList<UpdateInfo>();
        GameUtil gu = GameUtil.getInstance();
        String baseUrl = CommonData.DYNAMICK_SDK_URL;
        baseUrl = SchedulerUtil.resolveUrl(baseUrl);
        JSONObject params = new JSONObject();
        JsonBuilder constructor = new JsonBuilder(params);
        constructor.put("sdkver", String.valueOf(DAI.getOTAVersion(context)));
        constructor.put("vn", String.valueOf(DualaidApkInfoUser.getApkVersionName(context)));
        constructor.put("compver", getDefaultVersion());
        constructor.put("current_apkver", String.valueOf(DualaidApkInfoUser.getApkVersion(context)));
        constructor.put("current_mainver", DAI.getCurrentMainVersion(context));
        constructor.put("apkver", String.valueOf(1152));
        constructor.put("mainver", String.valueOf(292769));
        constructor.put("chid", String.valueOf(DAI.getApkMainCh(context)));
        constructor.put("subchid", String.valueOf(DAI.getApkSubCh(context)));

        JSONObject jarVersion = new JSONObject();
        try {
            // Only jars whose entry is enabled are reported; the JSON of versions is sent Base64
            // URL-safe encoded in "ver".
            for (String key : InitFactory.DYNAMIC_JARS.keySet()) {
                if (InitFactory.DYNAMIC_JARS.get(key).enable) {
                    jarVersion.put(key, gu.getJarVersion(key));
                }
            }
            LogUtil.info(TAG, "queryUpdateInfoOfAdv ver source:" + jarVersion);
            constructor.put("ver", Base64.encodeToString(jarVersion.toString().getBytes(), Base64.URL_SAFE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        constructor.put("type", DAI.getPlatformType(context));
        constructor.put("uflag", String.valueOf(UserFlagUtil.isFlagged() ? 2 : 0));
        constructor.put("pkg", context.getPackageName());
        constructor.put("api", String.valueOf(Build.VERSION.SDK_INT));
        constructor.put("release", String.valueOf(Build.VERSION.RELEASE));

        try {
            constructor.put("abi", Build.CPU_ABI);
            constructor.put("abi2", Build.CPU_ABI2);
            constructor.put("abilist", normalizeName("ro.product.cpu.abilist"));
            constructor.put("abilist32", normalizeName("ro.product.cpu.abilist32"));
            constructor.put("abilist64", normalizeName("ro.product.cpu.abilist64"));
            constructor.put("brand", Build.BRAND);
            constructor.put("manufacturer", Build.MANUFACTURER);
            constructor.put("model", Build.MODEL);
            constructor.put("product", Build.PRODUCT);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
        constructor.put("issl", "1");
        constructor.put("sign", gu.getSign(context));

        JSONObject jsonObject = constructor.build();
        LogUtil.debug(TAG, "queryUpdateInfoOfAdv: " + jsonObject.toString());
        String paramsEnc = AES.encrypt(jsonObject.toString());
        LogUtil.debug(TAG, "queryUpdateInfoOfAdv: " + paramsEnc);
        LogUtil.debug(TAG, "queryUpdateInfoOfAdv: " + baseUrl);
        try {
            String xml = HttpUtil.postWithRetry(baseUrl, paramsEnc, retryCount, timeout);
            LogUtil.debug(TAG, "queryUpdateInfoOfAdv: " + xml);
            if (xml != null && xml.length() > 0) {
                LogUtil.debug(TAG, "queryUpdateInfoOfAdv xml=" + xml);
                byte[] buffer;
                ByteArrayInputStream xmlConfig = null;
                // Unreachable: the enclosing check already requires a non-empty string, so the
                // stored updateInfo is never cleared here.
                if (xml.length() == 0) {
                    SharedPreferences spf = context.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
                    spf.edit().putString("updateInfo", "").apply();
                    return updates;
                }
                // A response of only whitespace leaves xmlConfig null, and the parser setup then
                // fails into the catch block, yielding an empty list.
                if (!xml.trim().equals("")) {
                    buffer = xml.getBytes();
                    xmlConfig = new ByteArrayInputStream(buffer);
                }
                UpdateInfo info = null;
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(xmlConfig, "UTF-8");
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String name1 = parser.getName();
                            if (name1.equalsIgnoreCase("info")) {
                                info = UpdateInfo.parse(parser, TAG);
                                if (info != null) {
                                    updates.add(info);
                                }
                            }
                            break;
                    }
                }
                xmlConfig.close();
            } else {
                LogUtil.debug(TAG, "queryUpdateInfoOfAdv error");
            }
        } catch (Exception e) {
            LogUtil.debug(TAG, "queryUpdateInfoOfAdv e=" + e);
            e.printStackTrace();
        }
        return updates;
    }

    public AppInfo findGameInfo(String gameId, int approver) {
        return findGameInfoOpt(gameId, approver, false);

    }

    public AppInfo findGameInfoOpt(String gameid, int approver, boolean forceWirte) {
        return addLocalPkg(gameid, approver, forceWirte, true);
    }

    public void reloadCache() {
        loadPreBlackList();
    }

}
