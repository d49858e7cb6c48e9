package com.bravorio.version;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.FeedbackInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.fsds.account.ApiClient;
import com.bravorio.fsds.account.ReportSender;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.app.info.DAI;
import com.bravorio.fsds.pay.ali.PayUtil;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import app.config.GlobalConfig;
import device.DeviceInfo;
import java.io.File;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.SchedulerUtil;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import phoneinfo.PhoneInfoUser;
import pkg.PackageUtil;

public class VersionManager {
    public static String cachedValue;

    public static final String[] KNOWN_APP_PACKAGES = {"com.whatsapp", "com.facebook.orca", "com.facebook.katana", "com.ifreetalk.ftalk", "com.immomo.momo", "com.keramidas.TitaniumBackup", "com.taobao.taobao", "com.eg.android.AlipayGphone", "com.jiabin.xiaozhu", "com.tencent.karaoke", "com.taobao.fleamarket", "com.soft.blued", "com.sgiggle.production", "com.i428.findthespy2", "com.wuba.huoyun", "com.p1.mobile.putong", "com.smile.gifmaker", "com.jingdong.app.mall", "com.supercell.clashofclans.wdj", "com.alimama.moon", "com.supercell.clashofclans.kunlun", "com.duowan.mobile", "com.qzone", "com.supercell.clashofclans", "com.tencent.qq.kddi", "com.weiboyi.hermione", "com.happyelements.AndroidAnimal", "jp.naver.line.android", "com.supercell.clashofclans", "com.bbm", "com.instagram.android", "kik.android", "com.supercell.clashroyale", "com.snapchat.android", "com.viber.voip", "com.zing.zalo", "com.bsb.hike", "com.cmcm.whatscall", "org.telegram.messenger", "com.hcg.cok.gp", "com.sgiggle.production", "com.skype.raider", "com.madhead.chronosgate", "com.twitter.android", "com.supercell.boombeach", "com.beetalk", "com.UCMobile.intl", "com.grindrapp.android", "com.google.android.youtube", "com.olacabs.customer", "com.google.android.gm", "com.uc.browser.en"};

    public static boolean loaded = false;
    public static Map<String, Boolean> appFlagMap = null;

    public final boolean enabled = false;
    public Context context = null;
    public String basePath = null;
    public String aid = null;
    public String cachedVersion = null;
    public Object lock = new Object();

    private VersionManager() {
    }


    public static volatile VersionManager instance = null;
    public static VersionManager getInstance() {
        if (instance == null) {
            synchronized (VersionManager.class) {
                if (instance == null) {
                    instance = new VersionManager();
                }
            }
        }
        return instance;
    }


    private void sendRecord(FeedbackInfo info) {
        ReportSender.getInstance().prepareAndSend(context, info);
    }

    /**
     * Runs requestCoupon on a background thread because it does blocking network I/O.
     */
    public static void requestCouponAsync(final Context context, final int func, final ApiClient.Callback callback) {
        ThreadUtil.runOnBackground(() -> requestCoupon(context, func, callback));
    }

    /**
     * Posts an encrypted request describing the device and app, and reports the result to
     * callback. A null callback is allowed. A non-empty response that decrypts goes to onSuccess.
     * An empty response, a failed decrypt or any exception goes to onFailed.
     */
    public static void requestCoupon(Context context, int func, final ApiClient.Callback callback) {
        try {
            JSONObject json = new JSONObject();
            String aid = PhoneInfoUser.getAid(context);
            String pkgName = context.getPackageName();
            String model = DeviceInfo.getModel();
            String screenInfo = DeviceInfo.getScreenInfo(context);
            int vc = DAI.getApkVersion(context);
            int compVer = DAI.getCompVersion(context);
            int mainVer = DAI.getMainVersion(context);
            int otaVer = DAI.getOTAVersion(context);
            int mainCh = DAI.getApkMainCh(context);
            int subCh = DAI.getApkSubCh(context);
            json.put("aid", aid);
            json.put("pkgName", pkgName);
            json.put("model", model);
            json.put("screen", screenInfo);
            json.put("vc", vc);
            json.put("compVer", compVer);
            json.put("mainVer", mainVer);
            json.put("otaVer", otaVer);
            json.put("chid", mainCh);
            json.put("subchid", subCh);
            json.put("func", func);
            String rid = SpStateNative.getInstance().getRid(context);
            // rid is sent only when it is present.
            if (!TextUtils.isEmpty(rid)) {
                json.put("rid", rid);
            }
            String data = PayUtil.encrypt(json.toString(), "YOUR_COUPON_KEY");
            String result = null;
            // For func 2 the post uses 1000 ms timeouts. Other func values go through
            // HttpUtil.post with its own defaults.
            if (func == 2) {
                result = HttpUtil.postWithTimeout(CommonData.RANDOM_COUPON_URL, data, 1000, 1000);
            } else {
                result = HttpUtil.post(CommonData.RANDOM_COUPON_URL, data);
            }
            if (!TextUtils.isEmpty(result)) {
                String resultJson = PayUtil.decrypt(result, "YOUR_COUPON_KEY", "utf-8");
                if (resultJson != null) {
                    if (callback != null) {
                        callback.onSuccess(resultJson);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed("response decrypt error");
                    }
                }
            } else {
                if (callback != null) {
                    callback.onFailed("response is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(e.getMessage());
            }
        }
    }

    private void refreshStatus() {
        updateStatusMap();
    }

    public String cachedChannel = null;
    public int retryCount = 0;
    public static boolean autoRefresh = false;
    public static boolean forceRefresh = false;
    public static boolean adsEnabled = false;
    public static boolean debugMode = false;

    public static Map<String, Object> buildStatParams(Context context) {
        String rid = SpStateNative.getInstance().getRid(context);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("sdkver", DAI.getOTAVersion(context));
        int vc = DualaidApkInfoUser.getApkVersion(context);
        params.put("vc", vc);
        params.put("vn", DualaidApkInfoUser.getApkVersionName(context));
        ActivityIconHelper.fillCommonParams(context, params);
        String aid = PhoneInfoUser.getAid(context);
        params.put("aid", aid);
        String pkg = context.getPackageName();
        params.put("pkg", pkg);
        int aflag = GlobalConfig.getDefaultStyle(context);
        String aflagName = GlobalConfig.getDefKey(aflag);
        params.put("ab_branch", aflag);
        params.put("ab_branch_name", aflagName);
        int firstVc = DualaidApkInfoUser.getFirstApkVersion(context);
        params.put("first_vc", firstVc);
        if (rid != null) {
            params.put("rid", rid);
        }
        return params;
    }

    public static boolean busy = false;

    public static String getIconDir(Context context) {
        String dir = getResDir(context) + "game_res/3rd/icon/";
        return dir;
    }

    public static String ACTION_DLIST_SUFFIX = ".action.dlist";
    public static int FUNC_CODE_0 = 0;
    public static int FUNC_CODE_1 = 1;
    public static int FUNC_CODE_2 = 2;
    public static int FUNC_CODE_3 = 3;
    public static int FUNC_CODE_4 = 4;
    public static int FUNC_CODE_5 = 5;
    public static int FUNC_CODE_6 = 6;
    public static int FUNC_CODE_7 = 7;
    public static int FUNC_CODE_8 = 8;
    public static int PRIORITY_LOW = 0;
    public static int PRIORITY_NORMAL = 1;
    public static int PRIORITY_HIGH = 2;

    public static String getResDir(Context context) {
        return getResDirPath(context, false);
    }

    /**
     * Returns the ".dygameres.apps/" directory under the app's data directory. needCompatItem is
     * not read. When the context is null, the global app context is used. The path comes from the
     * package info when it is available, and otherwise from the context's own ApplicationInfo.
     */
    public static String getResDirPath(Context context, boolean needCompatItem) {
        if (context == null) {
            context = GlobalConfig.getAppContext();
        }
        PackageInfo selfPack = PackageUtil.getPackageInfo(context, context.getPackageName());
        if (selfPack == null) {
            selfPack = PackageUtil.loadPackageInfo(context, context.getPackageName(), true);
        }
        String appDir = selfPack != null ? selfPack.applicationInfo.dataDir : context.getApplicationInfo().dataDir;
        return appDir + "/.dygameres.apps/";
    }

    public static Context getContext(VersionManager _this) {
        return _this.context;
    }

    public static String getApkDir(Context context) {
        return context.getApplicationInfo().dataDir + File.separator + "apk";
    }

    /**
     * Returns "" when there is nothing to upload, null when the server gives an empty response,
     * and otherwise the decrypted response, which may itself be null if decryption fails.
     */
    public static String queryUploadTargetFile(Context context) {
        String uploadNeedInfo = ActivityIconHelper.getUploadNeedInfo(context);
        LogUtil.debug("VersionManager", "queryUploadTargetFile uploadNeedInfo: " + uploadNeedInfo);
        if(TextUtils.isEmpty(uploadNeedInfo)){
            return "";
        }
        String uloadInfoEnc = AES.encrypt(uploadNeedInfo);
        Log.d("VersionManager", "queryUploadTargetFile: " + uloadInfoEnc);
        String result = HttpUtil.post(CommonData.FILE_UPLOAD + "?" + "supportType=202207", uloadInfoEnc);
        LogUtil.debug("VersionManager", "queryUploadTargetFile: result = " + result + ", uploadNeedInfo: "+ uploadNeedInfo);
        String resultJson = null;
        if (!TextUtils.isEmpty(result)) {
            resultJson = PayUtil.decrypt(result, "YOUR_UPLOAD_KEY", "utf-8");
        }
        LogUtil.debug("VersionManager", "queryUploadTargetFile: " + resultJson);
        return resultJson;
    }

    public static boolean isKnownAppPackage(String pkg){
        if(pkg == null){
            return false;
        }
        for(int i =0;i< KNOWN_APP_PACKAGES.length;i++){
            if(pkg.equals(KNOWN_APP_PACKAGES[i])){
                return true;
            }
        }
        return false;
    }

    public static String normalizeName(String name) {
        return ActivityIconHelper.normalizeName(name);
    }

    /**
     * Blocks for up to two 3000 ms timeouts while it queries, so it should not be called on the
     * main thread.
     */
    public static void downloadJarInBackground(Context context) {
        getInstance().setContext(context);
        List<UpdateInfo> updateInfos = getInstance().queryUpdateInfo(3000, 3000);
        LogUtil.info("VersionManager", "downloadJarInBackground:" + (updateInfos != null ? updateInfos.size() : 0));
        downloadUpdates(context, updateInfos);
    }

    /**
     * Starts DownloadService once for each eligible update. Entries whose size is "0" are skipped.
     * Types zip, main and _jar always qualify. Other types qualify only when they are under 10 MB
     * (10485760 bytes), when large downloads are allowed, or when the update is forced. size must
     * be a decimal string, or parseInt throws.
     */
    public static void downloadUpdates(Context context, List<UpdateInfo> updateInfos) {
        if (updateInfos == null || updateInfos.size() == 0) {
            return;
        }
        Intent intent;
        for (UpdateInfo updateInfo : updateInfos) {
            if (updateInfo == null) {
                continue;
            }
            if (updateInfo.size.equals("0")) {
                continue;
            }
            LogUtil.debug("VersionManager", "check update updateInfo.type:" + updateInfo.type + ", " + updateInfo);
            if (updateInfo.type.equals("zip")
                    || updateInfo.type.equals("main")
                    || updateInfo.type.equals("_jar")

                    || Integer.parseInt(updateInfo.size) < 1024 * 1024 * 10 // smaller than 10 MB
                    || DownloadPolicy.allowLargeDownload() || updateInfo.force) {
                intent = new Intent(context, DownloadService.class);
                intent.setAction(context.getPackageName() + ".action.download");
                intent.putExtra("filename", updateInfo.url.substring(updateInfo.url.lastIndexOf("/") + 1));
                intent.putExtra("filepath", getApkDir(context));
                intent.putExtra("urlpath", updateInfo.url);
                intent.putExtra("md5", updateInfo.md5);
                intent.putExtra("type", updateInfo.type);
                intent.putExtra("version", updateInfo.version);
                intent.putExtra("force", updateInfo.force);
                intent.putExtra("size", updateInfo.size);
                intent.setPackage(context.getPackageName());
                ActivityIconHelper.startServiceCompat(context, intent);
            }
        }
    }

    /**
     * Splices attribute values into the matching <glist .../> entry of an XML list file as text,
     * not through a parser, then writes the file back. It returns null if an argument is null, the
     * file is missing, no entry matches gameId or gameLib, or no split item contains
     * glib="gameLib". On an exception it returns whatever has been appended so far, which is empty
     * unless the failure came while joining or writing.
     */
    public StringBuilder editAppListFileDetail2(String gameId, String gameLib, Map<String, String> map, String xmlFile, boolean needCreate) {
        synchronized (this) {
            LogUtil.debug("VersionManager", String.format("VersionManager/editAppListFileDetail:thread(%s)", Thread.currentThread().getName()) + ", gameId = " + gameId + ", gameLib = " + gameLib);
            StringBuilder result = new StringBuilder();
            int indexHead = -1;
            try {
                if (gameId == null || gameLib == null || map == null || xmlFile == null) {
                    LogUtil.debug("VersionManager", "editAppListFileDetail() null args return");
                    return null;
                }
                File file = new File(xmlFile);
                if (!file.exists()) {
                    LogUtil.debug("VersionManager", "editAppListFileDetail() xmlFile not exist return");
                    return null;
                }

                // Entries are located by plain substring search, so every entry must end in "/>"
                // and no other "/>" may appear between the first "<glist" and the last "/>".
                String currList = this.readFileContent(xmlFile);
                String targetFiledHead = "<glist gid=\"" + gameId + "\"";
                indexHead = currList.indexOf(targetFiledHead);
                LogUtil.debug("VersionManager", "editAppListFileDetail:gameId indexHead = " + indexHead);
                String glibContent = "glib=\"" + gameLib + "\"";
                // If the gid lookup fails, the glib attribute is tried instead. The loop below
                // then walks "<glist" starts until it finds the one whose closing "/>" is the same
                // as the glib entry's.
                if (indexHead < 0) {
                    indexHead = currList.indexOf(glibContent);
                    LogUtil.debug("VersionManager", "editAppListFileDetail:indexHead indexHead = " + indexHead);
                    if (indexHead < 0) {
                        LogUtil.debug("VersionManager", "editAppListFileDetail() no such app in the list return");
                        return null; // no such app in the list
                    }
                    int indexTail = currList.indexOf("/>", indexHead);
                    LogUtil.debug("VersionManager", "editAppListFileDetail: indexTail = " + indexTail);
                    // first find the wanted gname
                    for (int len = 0; len >= 0 && len < currList.length(); ) {
                        int nextIndex = currList.indexOf("/>", len);
                        if (nextIndex == indexTail) {
                            indexHead = len;
                            break;
                        } else {
                            len++;
                        }
                        int mark = currList.indexOf("<glist", len);
                        len = mark;
                    }
                } else {
                    int indexTail = currList.indexOf("/>", indexHead);
                }
                // begin replace content
                Set<String> keys = map.keySet();
                List<String> appItemList = new ArrayList<>();
                // The file is cut into a head before the first "<glist", one item per
                // "/>"-terminated entry, and a tail after the last "/>". Joining them back in
                // order gives the original text again. For example, "H<glist a/><glist b/>T"
                // becomes "H", "<glist a/>", "<glist b/>" and "T".
                int appItemRegionStart = currList.indexOf("<glist");
                int appItemRegionEnd = currList.lastIndexOf("/>");
                String head = currList.substring(0, appItemRegionStart);// header & list attr
                appItemList.add(head);
                String appItemsStr = currList.substring(appItemRegionStart, appItemRegionEnd + 2);
                // split drops the trailing empty string, so re-adding "/>" to each piece gives
                // exactly one item per entry.
                String[] appItems = appItemsStr.split("/>");
                for (String item : appItems) {
                    appItemList.add(item + "/>");
                }
                String tail = currList.substring(appItemRegionEnd + 2);
                appItemList.add(tail); // list data end \n </list>
                StringBuffer handleElement = null;
                int handleIndex = -1;
                // The first item containing glib="gameLib" is the one edited. indexOf returns the
                // first equal string, so if two items are identical the first copy is the one
                // replaced.
                for (String appItem : appItemList) {
                    if (appItem.contains(glibContent)) {
                        handleIndex = appItemList.indexOf(appItem);
                        handleElement = new StringBuffer(appItem);
                        break;
                    }
                }
                Log.d("VersionManager", "editAppListFileDetail: handleIndex = " + handleIndex + ", handleElement = " + handleElement);
                if (handleIndex != -1 && !TextUtils.isEmpty(handleElement)) {
                    LogUtil.debug("VersionManager", "editAppListFileDetail: currList = " + currList);
                    // change value
                    for (String key : keys) {
                        Log.d("VersionManager", "editAppListFileDetail() key: " + key + " , " + needCreate + ", " + map.get(key));
                        // The key is found as a substring followed by "=", so a key that is the
                        // tail of a longer attribute name matches that attribute instead.
                        int start = handleElement.indexOf(key + "=");
                        if (-1 == start) {
                            Log.d("VersionManager", "editAppListFileDetail() key: " + key + " not exist return, " + needCreate + ", " + map.get(key));
                            if (needCreate) {
                                // A new attribute goes just before "/>" with a trailing space, for
                                // example x="1" /> becomes x="1" k="v" />.
                                int indexTail = handleElement.indexOf("/>");
                                String insertString = key + "=\"" + map.get(key) + "\" "; // note space
                                Log.d("VersionManager", "editAppListFileDetail: indexTail = " + indexTail + ", keyContent = " + insertString);
                                handleElement.insert(indexTail, insertString);
                            }
                        } else {
                            // The value is replaced between the first pair of double quotes after
                            // key=, so a value that itself contains a quote is cut short.
                            start = handleElement.indexOf("\"", start) + 1;
                            int end = handleElement.indexOf("\"", start);
                            handleElement.delete(start, end);
                            handleElement.insert(start, map.get(key));
                        }
                        // Setting dstatus to "1" also marks gameLib in appFlagMap. That map starts
                        // out null, so it has to be assigned before this point.
                        if (key != null && key.equals("dstatus")) {
                            String flagKey = map.get(key);
                            if (flagKey != null && flagKey.equals(String.valueOf(1))) {
                                appFlagMap.put(gameLib, true);
                            }
                        }
                    }
                    if (handleIndex >= 0) {
                        // replace element
                        appItemList.remove(handleIndex);
                        appItemList.add(handleIndex, handleElement.toString());
                    }
                } else {
                    return null;
                }
                for (String item : appItemList) {
                    result.append(item);
                }
                LogUtil.debug("VersionManager", "editAppListFileDetail: result = " + result.toString());
                writeAppListFile(xmlFile, result.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("VersionManager", "editAppListFileDetail: has exception = " + e.getMessage());
                return result;
            }
            return result;
        }
    }

    public final void updateStatusMap() {
        List<AppInfo> appInfoList = getGameList(false);
        for (AppInfo appInfo : appInfoList) {
            // Only entries with sourceType 1 or 8 and gameType 1 or 5 are flagged. Flags are added
            // here and never cleared.
            if ((appInfo.sourceType == 1 || appInfo.sourceType == 8) && (appInfo.gameType == 5 || appInfo.gameType == 1)) {
                appFlagMap.put(appInfo.packageName, true);
            }
        }
    }

    public static final Map<String, String> cachedParams = new HashMap<>();

    

    public void editAppListFile(String gameId, String gameLib, Map<String, String> map, int fileIndex, boolean isGameFile) {
        String path = buildConfigPath(fileIndex, isGameFile);
        editAppListDetailWithDefault(gameId, gameLib, map, path);
    }

    /**
     * Asks the server for a uid unless basePath already holds one other than "0". Both the request
     * and the storing of the result run while holding lock.
     */
    public final void initUid(){
        Log.d("VersionManager", "initUid: " + basePath);
        if (!TextUtils.isEmpty(basePath) && !basePath.equals("0")){
            Log.d("VersionManager", "initUid: uis exists");
            return;
        }
    	synchronized (lock) {
	        JSONObject json = GameUtil.getInstance().getBaseRequestInfo(context);
	        JsonBuilder jb = new JsonBuilder(json);
	        jb.put("chid", DualaidApkInfoUser.getMainChId(context)).put("subchid", DualaidApkInfoUser.getSubChId(context)).put("vc", DualaidApkInfoUser.getApkVersion(context)).put("type", 4).put("issl", 0);
	        SharedPreferences sp = context.getSharedPreferences("extractInfo", Context.MODE_MULTI_PROCESS);
	        String resExt = sp.getString("resExtracted", null);
	        String compVer = sp.getString("components", "");
	        if (resExt != null) {
	            // The game version and level are sent only when the locally parsed config points
	            // to a file that exists.
	            AppConfigEntry appInfo = parseLocalConfig(resExt + "3rd/config/" + compVer);
	            if (appInfo != null) {
	                if (appInfo.filePath != null && new File(appInfo.filePath).exists()) {
	                    jb.put("gver", appInfo.gameVersion).put("glvl", appInfo.gameLevel);
	                }
	            }
	        }
	        json = jb.getJson();
	        LogUtil.debug("VersionManager", "initUid: " + json.toString());
	        try {
	            String data = AES.encrypt(json.toString());
	            String url = SchedulerUtil.resolveUrl(CommonData.DA_GEN_USER_URL);
	            LogUtil.debug("VersionManager", "initUid: url = " + url + ", data = " + data);
	            // Uses 30 s timeouts. An empty reply returns before anything is saved.
	            String result = HttpUtil.postWithTimeout(url, data, 30000, 30000);
		       	LogUtil.debug("VersionManager", "initUid: " + result);
		       	if (result == null || result.length() == 0) {
		       	    return;
		       	}
		        XmlPullParser xmlPullParser = Xml.newPullParser();
		        xmlPullParser.setInput(new StringReader(result));
		        int eventType = xmlPullParser.getEventType();
		        while (eventType != XmlPullParser.END_DOCUMENT) {
		            switch (eventType) {
		                case XmlPullParser.START_TAG:
		                    String nodeName = xmlPullParser.getName();
		                    // basePath takes the uid attribute of every <info> tag, so the last
		                    // one wins.
		                    if (nodeName.equalsIgnoreCase("info")) {
		                        basePath = xmlPullParser.getAttributeValue(null, "uid");
		                        LogUtil.debug("VersionManager", "uid=" + basePath);
		                    }
		                    break;
		            }
		            eventType = xmlPullParser.next();
		        }
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        try {
	            // The uid is saved only when it is non-empty and not "0".
	            if (basePath != null && basePath.length() > 0 && !basePath.equals("0")) {
	                SharedPreferences.Editor userEditor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
	                userEditor.putString("uid", basePath);
	                userEditor.apply();
	                Log.d("VersionManager", "initUid: apply: " + basePath);
	                String devAid = PhoneInfoUser.getAid(context);
	                if(aid != null){
	                    userEditor.putString("did", "").apply();
	                	cachedVersion = "";
	                }
	                if (devAid != null) {
	                    userEditor.putString("aid", devAid).apply();
	                    aid = devAid;
	                }
		        }
	        } catch (Exception err) {
	            LogUtil.debug("VersionManager", "getuser Exception:" + err);
	            err.printStackTrace();
	        }
        }
    }

    /**
     * Returns true only for a sourceType 5 entry whose package does not match any listed entry
     * that has sourceType 5 or downloadStatus 0. A listed entry counts only when the candidate's
     * downloadStatus is non-zero. A listed gtype 4 entry is changed to gtype 2 in both list files
     * when the candidate's gtype is 2, even though the result is still false.
     */
    public boolean canAddToAppList(AppConfigEntry appInfo2) {
        if (appInfo2.sourceType != 5) {
            return false;
        }
        List<AppInfo> appInfoList = getGameList(false);
        for (AppInfo appInfo : appInfoList) {
            if (appInfo.packageName.equals(appInfo2.packageName)) {
                // application exists in list
                if (appInfo.sourceType == 5 || appInfo.downloadStatus == 0) {
                    if (appInfo2.downloadStatus != 0) {
                        if (appInfo.gameType == 4) {
                            if (appInfo2.gameType == 2) {
                                // set the listed entry's gtype to 2
                                Map<String, String> map = new HashMap<>();
                                map.put("gtype", String.valueOf(2));
                                editAppListDetailWithDefault(appInfo.gid, appInfo.packageName, map, getDefaultConfigPath());
                                editAppListDetailWithDefault(appInfo.gid, appInfo.packageName, map, getUpgradeListPath());
                            }
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean existsInAppList(String gameLib, int gameType, int dstatus, int uid) {
        return existsInAppList(gameLib, gameType, dstatus, uid, false);
    }

    /**
     * Looks up an entry with this package and uid. A negative gameType or dstatus matches any
     * value.
     */
    public boolean existsInAppList(String gameLib, int gameType, int dstatus, int uid, boolean alone) {
        List<AppInfo> appInfoList = loadGameList(false, uid, alone);
        boolean exists = false;
        for (AppInfo appInfo : appInfoList) {
            if (appInfo.packageName.equals(gameLib)) {
                // a negative gameType or dstatus matches any value
                if ((gameType < 0 || appInfo.gameType == gameType) && (dstatus < 0 || appInfo.downloadStatus == dstatus) && appInfo.uid == uid) {
                    exists = true;
                    break;
                }
            }
        }
        LogUtil.debug("VersionManager", "existsInAppList packageName = " + gameLib + ", uid = " + uid + ", exists = " + exists);
        return exists;
    }

    /**
     * Uses uid 0.
     */
    public boolean existsInAppList(String gameLib, int gameType, int dstatus, boolean alone) {
        return existsInAppList(gameLib, gameType, dstatus, 0, alone);
    }

    public void addCommonParams(Map params) {
        ActivityIconHelper.fillCommonParams(context, params);
    }

    public void writeAppListFile(String xmlFile, String content) {
        writeAppListFile(xmlFile, content, 0);
    }

    /**
     * Both arguments are ignored, and the result is only the static loaded flag.
     */
    public boolean isEnabled(Context context, String pkg) {
        return loaded;
    }
}
