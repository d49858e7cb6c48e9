/*
 * Keeps the per-space app list files under the app's data directory and exchanges update,
 * configuration, ad, VIP and user-id data with the backend. The list files are XML text made of
 * <glist .../> elements inside a <listpack> root, named app_list.config or app_listN.config by
 * space number. Readers parse them with a pull parser. Writers edit the raw text, write a .tmp
 * sibling, rename it over the list and then notify AppListNotifier. Most server calls build a JSON
 * object of device, version and channel fields, encrypt it, post it and store the reply in shared
 * preferences. The shared instance from getInstance needs a Context from setContext, init or
 * loadConfig before its instance methods run, because nearly all of them read the context field.
 */
package com.bravorio.version;

import com.bravorio.fsds.account.UpdateInfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import com.android.app.alone.AloneManager;
import com.galtenor.kxqp.avds.InitFactory;
import com.bravorio.fsds.account.AbiManager;
import com.bravorio.fsds.account.AccountUtil;
import com.bravorio.fsds.account.ApiClient;
import com.bravorio.fsds.account.AbiUtil;
import com.bravorio.version.AppListNotifier;
import com.bravorio.fsds.account.ApkUtil;
import com.bravorio.fsds.account.BiEventBuilder;
import com.bravorio.fsds.account.BuildFlags;
import com.bravorio.fsds.account.BuiltinAppResources;
import com.bravorio.fsds.account.CacheManager;
import com.bravorio.fsds.account.CustomerServiceHelper;
import com.bravorio.fsds.account.FileLockManager;
import com.bravorio.fsds.account.GaltenorAppInfo;
import com.bravorio.fsds.account.GamePathUtil;
import com.bravorio.fsds.account.HttpClient;
import com.bravorio.fsds.account.PathUtil;
import com.bravorio.fsds.account.FeedBackNetUtil;
import com.bravorio.fsds.account.ResourceKeys;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.uuu.info.DAI;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.common.SpUtil;
import com.bravorio.fsds.ppp.ali.PU;
import com.bravorio.fsds.pay.ali.PayUtil;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.FeedbackInfo;
import com.galtenor.kxqp.pay.PangolinIntelligentHelper2;
import com.galtenor.kxqp.push.bean.PushBean;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.ProcessUtil;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import app.abtest.ABTestManager;
import app.config.GlobalConfig;
import com.bravorio.fsds.core.AppReporter;
import core.LoginChecker;
import device.DeviceInfo;
import com.galtenor.kxqp.util.SchedulerUtil;
import netrequest.AdApiService;
import com.galtenor.kxqp.util.retrofit.NetService;
import netrequest.NetRequestUtil;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import phoneinfo.PhoneInfoUser;
import pkginfo.PackageUtil;
import retrofit2.Call;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.SSLContext;

public class VersionManager {
    public static String cachedValue;

    /**
     * Package names checked by isKnownAppPackage with exact, case-sensitive comparison. A name
     * that appears twice only repeats a match, so duplicates do not change any result.
     */
    public static final String[] KNOWN_APP_PACKAGES = {"com.whatsapp", "com.facebook.orca", "com.facebook.katana", "com.ifreetalk.ftalk", "com.immomo.momo", "com.keramidas.TitaniumBackup", "com.taobao.taobao", "com.eg.android.AlipayGphone", "com.jiabin.xiaozhu", "com.tencent.karaoke", "com.taobao.fleamarket", "com.soft.blued", "com.sgiggle.production", "com.i428.findthespy2", "com.wuba.huoyun", "com.p1.mobile.putong", "com.smile.gifmaker", "com.jingdong.app.mall", "com.supercell.clashofclans.wdj", "com.alimama.moon", "com.supercell.clashofclans.kunlun", "com.duowan.mobile", "com.qzone", "com.supercell.clashofclans", "com.tencent.qq.kddi", "com.weiboyi.hermione", "com.happyelements.AndroidAnimal", "jp.naver.line.android", "com.supercell.clashofclans", "com.bbm", "com.instagram.android", "kik.android", "com.supercell.clashroyale", "com.snapchat.android", "com.viber.voip", "com.zing.zalo", "com.bsb.hike", "com.cmcm.whatscall", "org.telegram.messenger", "com.hcg.cok.gp", "com.sgiggle.production", "com.skype.raider", "com.madhead.chronosgate", "com.twitter.android", "com.supercell.boombeach", "com.beetalk", "com.UCMobile.intl", "com.grindrapp.android", "com.google.android.youtube", "com.olacabs.customer", "com.google.android.gm", "com.uc.browser.en"};

    /**
     * isEnabled returns this value for every package and context. When it is true, addLocalPkg and
     * createInstalledEntry take the jar path from getApkPath instead of looking up the installed
     * package's path.
     */
    public static boolean loaded = false;
    /**
     * Packages flagged from list status and type, keyed by package name. It stays null until
     * setContext runs in the UI process; there it is created and filled on a background thread by
     * updateStatusMap. Entries are also added by editAppListFileDetail2 and updateAppState, and
     * removed by removeAppEntry and removeGroupEntry.
     */
    public static Map<String, Boolean> appFlagMap = null;

    public final boolean enabled = false;
    /**
     * Application context bound by setContext. Nearly every instance method dereferences it, and
     * getCfgRootPath and getResDirPath fill it from GlobalConfig when it is null.
     */
    public Context context = null;
    /**
     * Holds the user id (uid), not a file path. initUid fills it from the server reply, and
     * getUserId and getUserIdSynchronized fill it from the userInfo preferences. initUid treats an
     * empty value or "0" as no id and asks the server again.
     */
    public String basePath = null;
    /**
     * Device aid last saved to userInfo by initUid. getUserIdSynchronized compares it with the
     * current device aid to decide whether the cached uid must be reread.
     */
    public String aid = null;
    /**
     * Mirrors the "did" entry of userInfo. initUid sets it to an empty string when an aid was
     * already cached. getUserIdSynchronized treats only null, not the empty string, as an
     * incomplete cache.
     */
    public String cachedVersion = null;
    /**
     * initUid builds and sends its request while holding this lock, so concurrent calls send their
     * requests one at a time. The check for a cached uid comes before the lock, so a thread that
     * waited still sends its own request afterwards.
     */
    public Object lock = new Object();

    /**
     * Private, so callers obtain the shared object only through getInstance.
     */
    private VersionManager() {
    }


    public static volatile VersionManager instance = null;
    /**
     * Lazy singleton with double-checked locking. The volatile field plus the class lock make
     * every thread see one object, even when several threads make the first call together. The
     * returned object has no context until setContext, init or loadConfig binds one.
     */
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


    /**
     * Hands the feedback record and the bound context to FeedBackNetUtil. processAsync calls it
     * off the caller's thread.
     */
    private void sendRecord(FeedbackInfo info) {
        FeedBackNetUtil.getInstance().prepareAndSend(context, info);
    }

    /**
     * Runs requestCoupon on a background thread and returns immediately. The callback is invoked
     * on that background thread, not on the caller's thread.
     */
    public static void requestCouponAsync(final Context context, final int func, final ApiClient.Callback callback) {
        ThreadUtil.runOnBackground(() -> requestCoupon(context, func, callback));
    }

    /**
     * Synchronous coupon request. It gathers aid, package, model, screen, the version numbers and
     * the channel numbers into JSON, encrypts the JSON with PayUtil under a fixed key string, and
     * posts it to the coupon URL. The reply is decrypted with the same key. A non-null result goes
     * to onSuccess. An empty reply or a failed decrypt goes to onFailed with a fixed message, and
     * any exception goes to onFailed with its message. A null callback silently drops every
     * outcome.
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
            // rid is added only when it is non-empty, so first-run devices without one send the
            // request without that key.
            String rid = SpStateNative.getInstance().getRid(context);
            if (!TextUtils.isEmpty(rid)) {
                json.put("rid", rid);
            }
            String data = PayUtil.encrypt(json.toString(), "YOUR_COUPON_KEY");
            String result = null;
            // func 2 uses postWithTimeout with 1000 ms for both connect and read, so that request
            // fails fast. Every other func value uses the default post timeouts.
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

    /**
     * Fills appFlagMap from the default list. setContext runs it on a background thread right
     * after it creates the map.
     */
    private void refreshStatus() {
        updateStatusMap();
    }

    /**
     * Data root path cached by getDataRootPath: built on the first call and then returned
     * unchanged. Clearing it to null or "" forces a rebuild from the current context.
     */
    public String cachedChannel = null;
    /**
     * Lets addToAppListFile2 delete the file and retry only once. It is set to 1 before the retry
     * and reset to 0 after any call whose insert index did not end as -1.
     */
    public int retryCount = 0;
    public static boolean autoRefresh = false;
    public static boolean forceRefresh = false;
    public static boolean adsEnabled = false;
    public static boolean debugMode = false;

    /**
     * Returns an insertion-ordered map for statistics-style requests. It holds OTA, apk version
     * code and name, the common fields from ActivityIconHelper, aid, own package, the AB branch
     * number and name, and the first installed version. rid is added last and only when non-null.
     * queryRulesConfig adds rule_type to this map before converting it to JSON.
     */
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

    /**
     * Static guard shared by queryAppList and queryCompetingList. While one of them is running,
     * the other returns at once; queryAppList returns -1 in that case.
     */
    public static boolean busy = false;

    /**
     * Icon directory under getResDir, e.g. <dataDir>/.dygameres.apps/game_res/3rd/icon/ with a
     * trailing slash.
     */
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
    /**
     * "type" of the ACTION_DLIST_SUFFIX broadcast that asks the home screen to refresh its list;
     * the receiver handles it as FUNC_CODE_2.
     */
    public static int FUNC_CODE_REFRESH = FUNC_CODE_2;
    public static int PRIORITY_LOW = 0;
    public static int PRIORITY_NORMAL = 1;
    public static int PRIORITY_HIGH = 2;

    /**
     * Same result as getResDirPath(context, false). The flag is not read by that method, so both
     * calls give the same directory.
     */
    public static String getResDir(Context context) {
        return getResDirPath(context, false);
    }

    /**
     * Builds <dataDir>/.dygameres.apps/ from this package's own data directory. A null context is
     * replaced by the global app context. Package info is tried with getPackageInfo and then with
     * loadPackageInfo(..., true). If both fail, the context's own ApplicationInfo supplies
     * dataDir, so a path is always returned.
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

    /**
     * Static accessor. The push-report callback uses it to reach the outer instance's context from
     * inside the anonymous class.
     */
    public static Context contextOf(VersionManager _this) {
        return _this.context;
    }

    /**
     * Download target directory <dataDir>/apk. downloadUpdates passes it to DownloadService as
     * filepath.
     */
    public static String getApkDir(Context context) {
        return context.getApplicationInfo().dataDir + File.separator + "apk";
    }

    /**
     * Asks the server which file to upload. Empty upload info returns "" without any request.
     * Otherwise the info is AES-encrypted and posted with supportType=202207 in the query string,
     * and a non-empty reply is decrypted with PayUtil under a fixed key. The method returns null
     * for an empty reply and otherwise whatever decrypt produced.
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

    /**
     * Linear exact-match search over KNOWN_APP_PACKAGES. A null name returns false without
     * searching.
     */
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

    /**
     * Delegates to ActivityIconHelper. buildReportInfo and both update queries pass system
     * property names such as ro.product.cpu.abilist through it to fill ABI fields.
     */
    public static String normalizeName(String name) {
        return ActivityIconHelper.normalizeName(name);
    }

    /**
     * Binds context to the shared instance, queries update info with 3000 ms connect and read
     * timeouts, and starts a download for each qualifying entry. The query is a synchronous HTTP
     * call, so the caller's thread waits for it.
     */
    public static void downloadJarInBackground(Context context) {
        getInstance().setContext(context);
        List<UpdateInfo> updateInfos = getInstance().queryUpdateInfo(3000, 3000);
        LogUtil.info("VersionManager", "downloadJarInBackground:" + (updateInfos != null ? updateInfos.size() : 0));
        downloadUpdates(context, updateInfos);
    }

    /**
     * Starts DownloadService once for each qualifying update. Null entries and entries with size
     * "0" are skipped. An entry qualifies when its type is zip, main or _jar, when its size is
     * below 10 MB (10485760 bytes), when DownloadPolicy allows large downloads, or when it is
     * forced. For example, a type-apk entry of size 20000000 is started only through the policy or
     * force. Each intent carries URL, MD5, type, version, force and size.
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
            // The conditions are evaluated left to right. Integer.parseInt(size) therefore runs
            // only for types other than zip, main and _jar, and a non-numeric size there throws
            // out of the loop, ending the remaining downloads.
            if (updateInfo.type.equals("zip")
                    || updateInfo.type.equals("main")
                    || updateInfo.type.equals("_jar")

                    || Integer.parseInt(updateInfo.size) < 1024 * 1024 * 10 // smaller than 10 MB
                    || DownloadPolicy.allowLargeDownload() || updateInfo.force) {
                intent = new Intent(context, DownloadService.class);
                intent.setAction(context.getPackageName() + ".action.download");
                // The file name is the text after the last '/'. A URL ending in /dir/plugin.jar
                // gives plugin.jar; a URL with no '/' keeps the whole string, because lastIndexOf
                // returns -1 and substring starts at 0.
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
     * Rewrites attributes of one <glist/> element in the list file at xmlFile and writes the file
     * back. Null arguments, a missing file, or an element found by neither gid nor glib return
     * null. The text is cut into the header, one piece per element ending in "/>", and the tail.
     * The first piece containing glib="gameLib" is edited: existing keys get new values, and a
     * missing key is inserted before "/>" only when needCreate is set. Returns the whole rewritten
     * text, or on an exception the builder as built so far.
     */
    public StringBuilder editAppListFileDetail2(String gameId, String gameLib, Map<String, String> map, String xmlFile, boolean needCreate) {
        // Holds the instance monitor, the same one held by the synchronized writers and by
        // readFileContent, so edits made through this object do not overlap. The monitor is
        // reentrant, so the nested synchronized calls do not block.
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

                String currList = this.readFileContent(xmlFile);
                String targetFiledHead = "<glist gid=\"" + gameId + "\"";
                indexHead = currList.indexOf(targetFiledHead);
                LogUtil.debug("VersionManager", "editAppListFileDetail:gameId indexHead = " + indexHead);
                String glibContent = "glib=\"" + gameLib + "\"";
                // No element starts with this gid, so the element is located through its glib
                // attribute instead. The walk below then moves indexHead to the start of that
                // element.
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
                // The element region runs from the first "<glist" to just past the last "/>".
                // Example: "<x><glist a/><glist b/></x>" gives the pieces "<x>", "<glist a/>",
                // "<glist b/>" and "</x>". Joining the pieces in order restores the original text.
                int appItemRegionStart = currList.indexOf("<glist");
                int appItemRegionEnd = currList.lastIndexOf("/>");
                String head = currList.substring(0, appItemRegionStart);// header & list attr
                appItemList.add(head);
                String appItemsStr = currList.substring(appItemRegionStart, appItemRegionEnd + 2);
                String[] appItems = appItemsStr.split("/>");
                for (String item : appItems) {
                    appItemList.add(item + "/>");
                }
                String tail = currList.substring(appItemRegionEnd + 2);
                appItemList.add(tail); // list data end \n </list>
                StringBuffer handleElement = null;
                int handleIndex = -1;
                // The loop breaks at its first match, and indexOf returns the first equal string,
                // so handleIndex is the position of that same piece.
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
                        // The value between the first two quotes after key= is replaced in place.
                        // Example: dstatus="0" with the value 1 becomes dstatus="1". For a missing
                        // key with needCreate set, the text key="value" plus a space is inserted
                        // before the element's "/>".
                        int start = handleElement.indexOf(key + "=");
                        if (-1 == start) {
                            Log.d("VersionManager", "editAppListFileDetail() key: " + key + " not exist return, " + needCreate + ", " + map.get(key));
                            if (needCreate) {
                                int indexTail = handleElement.indexOf("/>");
                                String insertString = key + "=\"" + map.get(key) + "\" "; // note space
                                Log.d("VersionManager", "editAppListFileDetail: indexTail = " + indexTail + ", keyContent = " + insertString);
                                handleElement.insert(indexTail, insertString);
                            }
                        } else {
                            start = handleElement.indexOf("\"", start) + 1;
                            int end = handleElement.indexOf("\"", start);
                            handleElement.delete(start, end);
                            handleElement.insert(start, map.get(key));
                        }
                        // Setting dstatus to "1" also marks gameLib as true in appFlagMap. Other
                        // values never clear an existing mark.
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
                // The rebuilt text goes through writeAppListFile, which writes a .tmp file,
                // renames it over xmlFile and notifies AppListNotifier.
                writeAppListFile(xmlFile, result.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("VersionManager", "editAppListFileDetail: has exception = " + e.getMessage());
                return result;
            }
            return result;
        }
    }

    /**
     * Marks in appFlagMap every package in the default list whose sourceType is 1 or 8 and whose
     * gameType is 5 or 1. It only adds marks, so packages marked earlier stay marked even after
     * their entries change.
     */
    public final void updateStatusMap() {
        List<AppInfo> appInfoList = getAppList(false);
        for (AppInfo appInfo : appInfoList) {
            if ((appInfo.sourceType == 1 || appInfo.sourceType == 8) && (appInfo.gameType == 5 || appInfo.gameType == 1)) {
                appFlagMap.put(appInfo.packageName, true);
            }
        }
    }

    /**
     * Plugin downloads in progress, keyed by file name. downloadPlugin returns -1 for a name
     * already present and removes its key in finally, so the same plugin is never downloaded twice
     * at once.
     */
    public static final Map<String, String> cachedParams = new HashMap<>();

    

    /**
     * Edits an element of the list file chosen by fileIndex and isGameFile through
     * buildConfigPath. Missing keys are not created.
     */
    public void editAppListFile(String gameId, String gameLib, Map<String, String> map, int fileIndex, boolean isGameFile) {
        String path = buildConfigPath(fileIndex, isGameFile);
        editAppListDetailWithDefault(gameId, gameLib, map, path);
    }

    /**
     * Obtains a user id from the server when none is cached; a non-empty basePath other than "0"
     * returns at once. Under lock it builds the base request with channel, version, type 4 and
     * issl 0, and adds the game version and level when the extracted component config names an
     * existing file. The request is encrypted and posted with 30 s timeouts. The uid attribute of
     * an <info> element in the XML reply becomes basePath, and a valid uid is saved to userInfo
     * together with the device aid.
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
	        // MODE_MULTI_PROCESS makes the platform reload this file when it is opened, so values
	        // written by another process are seen here.
	        SharedPreferences sp = context.getSharedPreferences("extractInfo", Context.MODE_MULTI_PROCESS);
	        String resExt = sp.getString("resExtracted", null);
	        String compVer = sp.getString("components", "");
	        // resExtracted holds a directory prefix ending in a slash. The config path is that
	        // prefix + 3rd/config/ + the components value; e.g. prefix /x/ and components a.cfg
	        // give /x/3rd/config/a.cfg. A config whose filePath is missing or absent on disk adds
	        // no game fields.
	        if (resExt != null) {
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
	            String result = HttpUtil.postWithTimeout(url, data, 30000, 30000);
		       	LogUtil.debug("VersionManager", "initUid: " + result);
		       	if (result == null || result.length() == 0) {
		       	    return;
		       	}
		        XmlPullParser xmlPullParser = Xml.newPullParser();
		        xmlPullParser.setInput(new StringReader(result));
		        int eventType = xmlPullParser.getEventType();
		        // Each <info> start tag, matched case-insensitively, overwrites basePath, so the
		        // last one in the reply wins. A reply with no <info> leaves basePath as it was.
		        while (eventType != XmlPullParser.END_DOCUMENT) {
		            switch (eventType) {
		                case XmlPullParser.START_TAG:
		                    String nodeName = xmlPullParser.getName();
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
	            // A failed or empty reply leaves basePath null, empty or "0", so nothing is saved
	            // and the next call asks the server again.
	            if (basePath != null && basePath.length() > 0 && !basePath.equals("0")) {
	                SharedPreferences.Editor userEditor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
	                userEditor.putString("uid", basePath);
	                userEditor.apply();
	                Log.d("VersionManager", "initUid: apply: " + basePath);
	                String devAid = PhoneInfoUser.getAid(context);
	                // When an aid was already cached, the stored did and cachedVersion become
	                // empty strings. getUserIdSynchronized treats an empty string as present and
	                // only null as missing.
	                if(aid != null){
	                    userEditor.putString("did", "").apply();
	                	cachedVersion = "";
	                }
	                // The current device aid replaces the stored one, so getUserIdSynchronized can
	                // later compare it against the device and notice a change.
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
     * Decides whether an element already found by gid or glib may be added again. Only sourceType
     * 5 can ever be added. A listed record of the same package with sourceType 5 or status 0
     * refuses a new entry whose status is not 0. If that listed record has gameType 4 and the new
     * one gameType 2, the listed gtype is first set to 2 in both the default list and the upgrade
     * list. All other cases return true.
     */
    public boolean canAddToAppList(AppConfigEntry appInfo2) {
        if (appInfo2.sourceType != 5) {
            return false;
        }
        List<AppInfo> appInfoList = getAppList(false);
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
                                // Both files are edited through editAppListDetailWithDefault. A
                                // file that lacks this element is left unchanged, because that
                                // method returns null for it.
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
        return existsInAppListWithArch(gameLib, gameType, dstatus, uid, false);
    }

    /**
     * Loads the list for space uid, from AppListNotifier's cache or by parsing, and reports
     * whether an element has this package and this uid with matching type and status. Example:
     * gameType -1 with dstatus 0 matches any type that has status 0. alone selects the root passed
     * to loadGameList.
     */
    public boolean existsInAppListWithArch(String gameLib, int gameType, int dstatus, int uid, boolean alone) {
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
     * Checks space 0's list, which also requires the matching element's uid to be 0.
     */
    public boolean existsInAppList(String gameLib, int gameType, int dstatus, boolean alone) {
        return existsInAppListWithArch(gameLib, gameType, dstatus, 0, alone);
    }

    /**
     * Adds the common fields supplied by ActivityIconHelper to params using the bound context.
     */
    public void addCommonParams(Map params) {
        ActivityIconHelper.fillCommonParams(context, params);
    }

    /**
     * Writes with mode 0. The three-argument overload replaces the file through a .tmp file.
     */
    public void writeAppListFile(String xmlFile, String content) {
        writeAppListFile(xmlFile, content, 0);
    }

    /**
     * Returns the static loaded flag. The context and package arguments do not affect the answer.
     */
    public boolean isEnabled(Context context, String pkg) {
        return loaded;
    }


    public static int MODE_ONE = 1;


    /**
     * 生成应用配置文件
     */
    public synchronized void writeAppListFile(String fileName, String content, int mode) {
        // Replaces fileName with content by writing fileName.tmp in UTF-8 and renaming it over the
        // target, so the list is replaced in one rename step rather than rewritten in place. Null
        // or empty content returns without touching any file. The instance monitor is held for the
        // whole write, and AppListNotifier hears of the change afterwards.
        LogUtil.d("VersionManager", String.format("VersionManager/generateAppListFile:thread(%s)",
                Thread.currentThread().getName()));

        String filePath = fileName + ".tmp";
        if (content == null || content.length() == 0) {
            return;
        }
        File file = new File(fileName);
        File tempFile = new File(filePath);
        FileOutputStream fos;
        OutputStreamWriter osw;
        BufferedWriter bw;
        try {
            // A leftover .tmp file is deleted first. When no .tmp file exists, the parent
            // directories are created instead so the stream can be opened.
            if (!tempFile.exists()) {
                tempFile.getParentFile().mkdirs();
            } else {
                tempFile.delete();
            }
            fos = new FileOutputStream(tempFile);
            osw = new OutputStreamWriter(fos, "UTF-8");
            bw = new BufferedWriter(osw);
            bw.write(content);
            bw.close();

            tempFile.renameTo(file);
            AppListNotifier.getInstance(context).notifyAppListChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void resetListState(String fileName, int mode) {

    }


    /**
     * 构造上报信息对象
     */
    public final JSONObject buildReportInfo() {
        // Builds the device report JSON used by getPreBlackListParams, buildConfigPathFetch,
        // queryMultiIdentifyApp and requestOrderInfo. It holds channels, version numbers, the
        // package, platform type, API level and release, ABI lists, brand, manufacturer, model,
        // product and memory. The aid field here is the Android id, unlike the other requests,
        // which send getAid. uid and rid appear only when non-null. The hardware fields are in
        // their own try, so a failure there still returns everything put before it.
        JsonBuilder jb = new JsonBuilder(new JSONObject());
        jb.put("chid", DAI.getApkMainCh(context)).put("subchid", DAI.getApkSubCh(context))
                .put("apkver", DualaidApkInfoUser.getApkVersion(context))
                .put("aid", PhoneInfoUser.getAndroidId(context));
        String uid = getUserId();
        if (uid != null) {
            jb.put("uid", uid);
        }
        String rid = SpStateNative.getInstance().getRid(context);
        if (rid != null) {
            jb.put("rid", rid);
        }
        jb.put("sdkver", DAI.getOTAVersion(context))
                .put("vc", DualaidApkInfoUser.getApkVersion(context))
                .put("vn", DualaidApkInfoUser.getApkVersionName(context))
                .put("first_vc", DualaidApkInfoUser.getFirstApkVersion(context))
                .put("compver", DualaidApkInfoUser.getCurrentUseCompVersion(context))
                .put("mainver", DAI.getCurrentMainVersion(context))
                .put("type", DAI.getPlatformType(context))
                .put("pkg", context.getPackageName())
                .put("api", Build.VERSION.SDK_INT)
                .put("release", Build.VERSION.RELEASE);
        try {
            jb.put("abi", Build.CPU_ABI)
                    .put("abi2", Build.CPU_ABI2)
                    .put("abilist", normalizeName("ro.product.cpu.abilist"))
                    .put("abilist32", normalizeName("ro.product.cpu.abilist32"))
                    .put("abilist64", normalizeName("ro.product.cpu.abilist64"))
                    .put("brand", Build.BRAND)
                    .put("manufacturer", Build.MANUFACTURER)
                    .put("model", Build.MODEL)
                    .put("product", Build.PRODUCT)
                    .put("memory", PhoneInfoUser.getMemory(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jb.getJson();
    }



    /**
     * 加载游戏详细信息
     */
    public GaltenorAppInfo loadGameInfo(
            String configFileName, String pkg, int flag, boolean isExternal) {
        // Finds pkg's element in the list file of space flag and turns it into a GaltenorAppInfo.
        // It returns null when the file is missing, empty or holds no usable element. Parsing
        // stops at the first <glist> whose glib equals pkg and whose gtype is not 1. For that
        // element the method decides whether the payload exists on disk, derives status, progress
        // and app type, and fills the info object. isExternal selects the root and is copied into
        // the result.
        String MSG_GAME_PATH = getCfgRootPath(isExternal) + "game_res/3rd/config/" + getAppListFileName(flag);
        File file = new File(MSG_GAME_PATH);
        boolean result = file.exists();

        if (result) {
            String line = "";
            String calLine = "";
            try {
                InputStreamReader inputReader = new InputStreamReader(
                        new FileInputStream(file), "UTF-8");
                BufferedReader bufReader = new BufferedReader(inputReader);
                line = "";

                while ((line = bufReader.readLine()) != null) {
                    // Lines are joined without line breaks. The list is attribute-only XML, so the
                    // parser does not need them.
                    calLine += line;
                }
                inputReader.close();
            } catch (Exception e) {
                LogUtil.d("VersionManager", "e=" + e);
            }
            PackageManager pm = context.getPackageManager();
            InputStream filterStream = null;
            XmlPullParser parser = null;
            GaltenorAppInfo appInfo = null;
            int eventType = 0;

            if (calLine == null) {
                return null;
            }

            try {
                if (calLine.trim().equals("")) {
                    return null;
                }
                if (filterStream == null) {
                    filterStream = new ByteArrayInputStream(calLine.getBytes());
                }
            } catch (Exception e) {
                LogUtil.d("VersionManager", "parseAppDetails e" + e);
                e.printStackTrace();
                return null;
            }
            parser = Xml.newPullParser();
            try {
                parser.setInput(filterStream, "UTF-8");
                eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT && appInfo == null) {
                    String sid = "";
                    String gname = "";
                    String gpath = "";
                    String glib = "";
                    String size = "";
                    String version = "";
                    String savePath = "";
                    String dstatus = "";
                    String patch = "";
                    String flagString = "";
                    String gtime = "";
                    String gsid = "";
                    String dmd5 = "";
                    String gcid = "";
                    String gfup = "";
                    String ntfTitle = "";
                    String ntfMsg = "";
                    String gtype = "";
                    String ppath = "";
                    String omd5 = "";
                    String ffhPkg = "";
                    String appType = "";
                    String importString = "";
                    String inAssistantString = "";

                    if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("glist")) {
                        sid = parser.getAttributeValue(null, "gid");
                        version = parser.getAttributeValue(null, "gver");
                        gname = parser.getAttributeValue(null, "gname");
                        glib = parser.getAttributeValue(null, "glib");
                        savePath = parser.getAttributeValue(null, "savepath");
                        gpath = parser.getAttributeValue(null, "gpath");
                        gtype = parser.getAttributeValue(null, "gtype");
                        patch = parser.getAttributeValue(null, "patch");
                        size = parser.getAttributeValue(null, "gsize");
                        omd5 = parser.getAttributeValue(null, "omd5");
                        dmd5 = parser.getAttributeValue(null, "dmd5");
                        dstatus = parser.getAttributeValue(null, "dstatus");
                        flagString = parser.getAttributeValue(null, "flag");
                        gtime = parser.getAttributeValue(null, "gtime");
                        gsid = parser.getAttributeValue(null, "gsid");
                        gfup = parser.getAttributeValue(null, "gfup");
                        ntfTitle = parser.getAttributeValue(null, "ntftitle");
                        ntfMsg = parser.getAttributeValue(null, "ntfmsg");
                        ffhPkg = parser.getAttributeValue(null, "ffhpkg");
                        appType = parser.getAttributeValue(null, "apptype");
                        importString = parser.getAttributeValue(null, "importFromSdCard");
                        inAssistantString = parser.getAttributeValue(null, "inAssistant");
                        // Boolean.valueOf yields true only for the text "true" in any letter case.
                        // A missing attribute yields false.
                        Boolean certina = Boolean.valueOf(importString);
                        Boolean assistant = Boolean.valueOf(inAssistantString);

                        // An element not marked as imported still counts as imported when its
                        // savepath exists and starts with the game path prefix for its package, or
                        // with the prefix for package plus ffhpkg when ffhpkg is set.
                        if (!certina && !TextUtils.isEmpty(savePath)) {
                            if (TextUtils.isEmpty(ffhPkg)) {
                                boolean exits = new File(savePath).exists();
                                if (exits && savePath.startsWith(GamePathUtil.getGamePathPrefix(context, glib))) {
                                    certina = true;
                                }
                            } else {
                                boolean exits = new File(savePath).exists();
                                LogUtil.d("VersionManager", "parseDownloadedAppListConfig: exits = " + exits + ", " + savePath);
                                if (exits && savePath.startsWith(
                                        GamePathUtil.getGamePathPrefix(context, glib, ffhPkg))) {
                                    certina = true;
                                }
                            }
                        }
                        LogUtil.d("VersionManager", "parseGaltenorAppInfo: gameId = " + sid + ", appId = " + configFileName
                                + ", gameLib = " + glib + ", packageName = " + pkg + ", savePath = " + savePath
                                + ", importFromSdCard = " + certina);
                        if (!TextUtils.isEmpty(pkg) && pkg.equals(glib)) {
                            if ((gfup != null) && gfup.length() > 0) {

                            }
                            // gsid falls back to the gid. It is later parsed with Long.parseLong,
                            // so a non-numeric value ends parsing through the catch, and the
                            // method then returns null.
                            if (gsid == null) {
                                gsid = sid;
                            }

                            // An element without a flag attribute uses 259. The value goes into
                            // the info object as text.
                            int flagValue = (flagString != null) ? Integer.parseInt(flagString) : 259;
                            boolean isDownloaded = (dstatus != null) &&
                                    (dstatus.equals(String.valueOf(1)) || dstatus.equals(String.valueOf(5)));

                            // path is the config directory. Its parent plus /jar/<glib>.jar is the
                            // default payload path; e.g. <root>game_res/3rd/config/app_list.config
                            // gives <root>game_res/3rd/jar/<glib>.jar.
                            String path = MSG_GAME_PATH.substring(0, MSG_GAME_PATH.lastIndexOf("/"));
                            if ((savePath == null) || (savePath.length() == 0)) {
                                savePath = path.substring(0, path.lastIndexOf("/")) + "/jar/" + glib + ".jar";
                            }

                            // When the payload is missing, the other layout is tried: a path
                            // containing /ready/ is tried without it, and a plain /jar/ path is
                            // tried as /ready/jar/. Finding either file counts as downloaded.
                            if ((savePath == null) || !new File(savePath).exists()) {
                                if (savePath.contains("/ready/")) {
                                    String savePathNew = savePath.replace("/ready/", "/");
                                    if (new File(savePathNew).exists()) {
                                        isDownloaded = true;
                                    }
                                } else {
                                    String savePathNew = savePath.replace("/jar/", "/ready/jar/");
                                    if (new File(savePathNew).exists()) {
                                        isDownloaded = true;
                                    }
                                }
                            } else {
                                isDownloaded = true;
                            }
                            boolean isReDownloadGame = !isDownloaded;

                            // A missing status becomes 1 or 0 from the file check. A payload
                            // present on disk then forces any status other than 1 or 5 to 1, e.g.
                            // dstatus 2 with the jar present becomes 1.
                            if (dstatus == null) {
                                dstatus = (isDownloaded) ? "1" : "0";
                            }
                            if (isDownloaded) {
                                int curDstatus = Integer.parseInt(dstatus);
                                if ((curDstatus != 5) && (curDstatus != 1)) {
                                    dstatus = "1";
                                }
                            }

                            // Elements with gtype 1 produce nothing, and the search continues with
                            // the next element. A missing gtype counts as 0. A missing apptype is
                            // looked up through AloneManager for this package and space.
                            int type2 = (gtype != null) ? Integer.parseInt(gtype) : 0;
                            if (type2 != 1) {
                                int appTypeValue = (appType != null) ? Integer.parseInt(appType) : AloneManager.Companion.getAppType(context, glib, flag);
                                ppath = parser.getAttributeValue(null, "ppath");
                                gcid = parser.getAttributeValue(null, "gcid");
                                int progress = -1;
                                int dstatusValue = Integer.parseInt(dstatus);
                                // For status 2, 4 or 6, progress is the size of
                                // <dir>/<glib>.jar.dload over gsize as a percentage; e.g. 5242880
                                // bytes of a 10485760 gsize gives 50. When the partial file is
                                // missing, progress stays -1 and the object's own progress is left
                                // as is.
                                if ((dstatusValue == 2 || dstatusValue == 4 || dstatusValue == 6) && savePath != null) {

                                    File file2 = new File(savePath.substring(0, savePath.lastIndexOf("/") + 1)
                                            + glib + ".jar.dload");
                                    if (file2.exists()) {
                                        long len = file2.length();
                                        progress = (int) ((len / (float) Integer.parseInt(size)) * 100);
                                    } else {
                                        progress = -1;
                                        LogUtil.d("VersionManager", "parseAppDetails savePath DS_ONGOING not exist"
                                                + " gameLib = " + glib);
                                    }
                                }
                                appInfo = new GaltenorAppInfo(context, glib, gname, null, ppath, savePath,
                                        String.valueOf(flagValue), gtype, sid, Long.parseLong(gsid));
                                appInfo.setGameTime(Integer.parseInt(gtime));
                                appInfo.setDownloadStatus(Integer.parseInt(dstatus));

                                if (progress != -1) {
                                    appInfo.setDownloadProgress(progress);
                                }
                                // Multi-open state is read for this package with flag as the space
                                // number, through isMultiEnabled.
                                appInfo.setMultiEnabled(isMultiEnabled(context, glib, flag));
                                appInfo.setFfhPkg(ffhPkg);
                                appInfo.setIndex(flag);

                                // needRedownload is 1 exactly when no payload was found in either
                                // layout, independent of the stored status.
                                appInfo.needRedownload = (isReDownloadGame) ? 1 : 0;
                                appInfo.setAppType(appTypeValue);

                                appInfo.setExternal(isExternal);
                                appInfo.setImportFromSdCard(certina);
                                appInfo.setInAssistant(assistant);
                            }
                        }
                    }
                    eventType = parser.next();
                }
                filterStream.close();
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
                Log.e("VersionManager", "parseGaltenorAppInfo: 1exception = " + e1.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.e("VersionManager", "parseGaltenorAppInfo: 2exception = " + e1.getMessage());
            }

            return appInfo;
        } else {
            return null;
        }
    }


    /**
     * 生成加密的上报信息
     */
    public final String getPreBlackListParams() {
        // Encrypted text of buildReportInfo, which loadPreBlackList posts as the request body.
        JSONObject j = buildReportInfo();
        return AES.encrypt(j.toString());
    }



    /**
     * 解析游戏配置文件
     */
    public AppConfigEntry parseLocalConfig(String path) {
        // Reads a single-game config file and returns an AppConfigEntry built from its last
        // <ginfo> element, or null when the file is missing or empty. Missing attributes get
        // defaults: size 0, level 1, gfup 1, gametype 1, cid 1, gnet 1, flag 259. patch="1" and
        // adl="1" turn on the multi and adl flags. A numeric attribute that fails to parse ends
        // parsing, and the entry built before that point is returned.
        StringBuilder sb = new StringBuilder();
        File file = new File(path);
        boolean result = file.exists();
        LogUtil.d("VersionManager", "parseLocalConfig:" + path + " exists=" + result);
        if (result) {
            try {
                InputStream in = new FileInputStream(file);
                byte[] tempbytes = new byte[1024];
                int byteread = 0;
                // read returns -1 at the end of the file. The > 0 test also ends the loop on a
                // zero-length read.
                while ((byteread = in.read(tempbytes)) > 0) {
                    // 读入多个字节到字节数组中，byteread为一次读入的字节数
                    sb.append(new String(tempbytes, 0, byteread, "UTF-8"));
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String content = sb.toString();
            if (content == null || content.length() == 0) {
                return null;
            }
            InputStream filterStream = null;
            XmlPullParser parser = null;
            try {
                if (!content.trim().equals("")) {
                    // Bare "&" is escaped so the pull parser accepts it, but only when the text
                    // holds no "&amp;" at all; a file mixing both keeps its bare ampersands.
                    if (!content.contains("&amp;")) {
                        content = content.replaceAll("&", "&amp;");
                    }
                    filterStream = new ByteArrayInputStream(content.getBytes());
                }
            } catch (Exception e) {
                LogUtil.d("VersionManager", "parseLocalConfig e" + e);
                e.printStackTrace();
                return null;
            }
            parser = Xml.newPullParser();
            AppConfigEntry entry = null;
            try {
                parser.setInput(filterStream, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String sid = "";
                    String gname = "";
                    String glib = "";
                    String size = "";
                    String level = "";
                    String fup = "";
                    String icon = "";
                    String version = "";
                    String cid = "";
                    String gtype = "";
                    String gnet = "";
                    String patch = "";
                    String burl = "";
                    String savePath = "";
                    String omd5 = "";
                    String nmd5 = "";
                    String dmd5 = "";
                    String adl = "";
                    String flagString = "";
                    String ntfTitle = "";
                    String ntfMsg = "";

                    if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("ginfo")) {
                        sid = parser.getAttributeValue(null, "id");
                        //游戏版本号
                        version = parser.getAttributeValue(null, "version");
                        //游戏名
                        gname = parser.getAttributeValue(null, "name");
                        //包名
                        glib = parser.getAttributeValue(null, "abbr");
                        savePath = parser.getAttributeValue(null, "savepath");
                        burl = parser.getAttributeValue(null, "url");
                        gtype = parser.getAttributeValue(null, "gametype");
                        patch = parser.getAttributeValue(null, "patch");
                        omd5 = parser.getAttributeValue(null, "omd5");
                        nmd5 = parser.getAttributeValue(null, "nmd5");
                        dmd5 = parser.getAttributeValue(null, "dmd5");
                        size = parser.getAttributeValue(null, "size");
                        if (size == null)
                            size = "0";
                        flagString = parser.getAttributeValue(null, "flag");
                        int flag = (flagString != null) ? Integer.parseInt(flagString) : 259;
                        ntfTitle = parser.getAttributeValue(null, "ntftitle");
                        ntfMsg = parser.getAttributeValue(null, "ntfmsg");
                        level = parser.getAttributeValue(null, "level");
                        if (level == null)
                            level = "1";
                        fup = parser.getAttributeValue(null, "gfup");
                        if (fup == null)
                            fup = "1";
                        int type = (gtype != null) ? Integer.parseInt(gtype) : 1;
                        icon = parser.getAttributeValue(null, "icon");
                        cid = parser.getAttributeValue(null, "cid");
                        int cid2 = (cid != null) ? Integer.parseInt(cid) : 1;
                        gnet = parser.getAttributeValue(null, "gnet");
                        int gnet2 = (gnet != null) ? Integer.parseInt(gnet) : 1;
                        boolean multiEnable = (patch != null) && (patch.equals("1"));
                        adl = parser.getAttributeValue(null, "adl");
                        boolean isSupportAdl = (adl != null) && adl.equals("1");

                        if ((savePath == null) || (savePath.length() == 0)) {
                            // Example: path <x>/game_res/3rd/config/g.cfg gives path2
                            // <x>/game_res/3rd/config and pathTmp = data root + game_res/3rd. A
                            // url ending in /p.jar then gives <data
                            // root>game_res/3rd/jar/p.jar.dload as savePath.
                            String path2 = path.substring(0, path.lastIndexOf("/"));
                            String pathTmp = getDataRootPath() + path2.substring(path2.indexOf("game_res/"), path2.lastIndexOf("/"));
                            if (burl != null && burl.length() > 0) {
                                savePath = pathTmp + "/jar/" + burl.substring(burl.lastIndexOf("/") + 1) + ".dload";
                            } else {
                                // Without a url, the jar path is the config path with /config/
                                // replaced by /jar/ and its extension replaced by .jar; e.g.
                                // .../3rd/config/g.cfg becomes .../3rd/jar/g.jar. That path is
                                // used only if the file exists.
                                String downloadFile = path.replace("/config/", "/jar/");
                                String jarPath = downloadFile.substring(0,
                                        downloadFile.lastIndexOf('.'))
                                        + ".jar";
                                // 文件不存在时沿用原来的savepath
                                if (new File(jarPath).exists())
                                    savePath = jarPath;
                            }
                        }
                        LogUtil.d("VersionManager", "gameId=" + sid + " version=" + version
                                + " level=" + level + " gameLib=" + glib);
                        entry = new AppConfigEntry(sid, glib, gname, burl, type,
                                gnet2, savePath, path, Long.parseLong(size),
                                version, level, fup, icon, cid2, multiEnable,
                                omd5, nmd5, dmd5, isSupportAdl, flag, ntfTitle, ntfMsg);
                    }
                    eventType = parser.next();
                }
                filterStream.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entry;
        } else {
            return null;
        }
    }



    /**
     * Returns space 0's list from the default root, preferring AppListNotifier's cached copy.
     */
    public List<AppInfo> getAppList(boolean refreshFlag) {
        return getGameListForType(refreshFlag, 0);
    }


    /**
     * Requests the activity-icon config with the default callback, which stores the reply in
     * preferences. The list file itself is not reread here.
     */
    public void refreshGameList() {
        pullActivityIconConfig(null, null);
    }


    /**
     * type selects the list file (0 for app_list.config) under the default root.
     */
    public List<AppInfo> getGameListForType(boolean refreshFlag, int type) {
        return loadGameList(refreshFlag, type, false);
    }


    /**
     * Same request as refreshGameList, but the given callback replaces the storing default
     * callback.
     */
    public void refreshGameListAsync(HttpClient.Callback cb) {
        pullActivityIconConfig(null, cb);
    }


    /**
     * 获取游戏列表，先取已缓存的列表，没有时再解析
     */
    public List<AppInfo> loadGameList(boolean refreshFlag, int type, boolean isIpcNotifier) {
        // Uses the list cached by AppListNotifier when it has one. Otherwise the file for type is
        // parsed directly, with refreshFlag passed as parseGameList's filter flag and
        // isIpcNotifier as its root selector. A parsed list is never null, so callers always get a
        // list.
        List<AppInfo> list = AppListNotifier.getInstance(context).getAppList(refreshFlag, type, isIpcNotifier);
        return list != null ? list : parseGameList(refreshFlag, type, isIpcNotifier, true);
    }

    public static int MODE_NONE = 0;


    /**
     * 拉取活动图标配置，默认回调把结果存入 activity_icon_sp_file
     */
    public void pullActivityIconConfig(String gameId, ApiClient.ApiCallback callback) {
        // Sends the icon-slot request through the ad Retrofit service and returns without waiting;
        // nothing is sent when the network check fails. The request carries versions, channels,
        // aid, locale, uid, VIP state, AB branch, flavor support flags, recent click state and the
        // optional gid. With no callback given, a default one stores a successful reply under
        // activity_icon_content in activity_icon_sp_file. It also reports the answering URL to
        // ActivityIconHelper.
        LogUtil.debug("VersionManager", "pullActivityIconConfitg");
        boolean network = PhoneInfoUser.isEnvironmentNormal(context);
        LogUtil.debug("VersionManager", "pullActivityIconConfitg network = " + network + ", " + callback);
        if (!network) {
            return;
        }

        final String activityIconUrl = SchedulerUtil.resolveUrl(CommonData.ACTIVITY_ICON_URL);
        JsonBuilder builder = new JsonBuilder(new JSONObject());
        builder.put("vc", DualaidApkInfoUser.getApkVersion(context))
                .put("vn", DualaidApkInfoUser.getApkVersionName(context))
                .put("chid", DAI.getApkMainCh(context))
                .put("subchid", DAI.getApkSubCh(context))
                .put("aid", PhoneInfoUser.getAid(context))
                .put("lang", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        GameUtil gameUtil = GameUtil.getInstance();
        String uid = VersionManager.getInstance().getUserId();
        if (uid != null) {
            builder.put("uid", uid);
        }
        // isVip is true when any of the three VIP or paid checks holds.
        builder.put("isVip", VipUtil.isVip(context) || PU.isPaid(context) || VipUtil.hasVipRights(context))
                .put("vipValue", VipUtil.getVipValue(context))
                .put("yyb", 1);
        String sgid = gameUtil.getSgid(context);
        if (!TextUtils.isEmpty(sgid)) {
            builder.put("sgid", sgid);
        }
        builder.put("type", DAI.getPlatformType(context))
                .put("pkg", context.getPackageName())
                .put("api", Build.VERSION.SDK_INT)
                .put("release", Build.VERSION.RELEASE)
                .put("feature", 1)
                .put("ad_type_max", 102);
        if (DualaidApkInfoUser.getFirstApkVersion(context) >= 374) {
            builder.put("newuser", 1);
        }
        builder.put("abTest", 0);
        builder.put("issl", 1);
        String rid = SpStateNative.getInstance().getRid(context);
        // Any rid other than "0" is passed on, and a null rid counts as different from "0".
        if (!TextUtils.equals(rid, "0")) {
            builder.put("rid", rid);
        }
        if (gameId != null) {
            builder.put("gid", gameId);
        }
        if (VipUtil.isVipType(context, false)) {
            builder.put("vipTy", 1);
        } else {
            builder.put("vipTy", 2);
        }
        int abBranch = GlobalConfig.getDefaultStyle(context);
        builder.put("abBranch", abBranch).put("ab_branch_name", GlobalConfig.getDefKey(abBranch));
        if (BuildFlags.isRewardBuild() || BuildFlags.isRewardPackage(context.getPackageName())) {
            builder.put("supportReward", 2);
        }
        if (BuildFlags.isAliChannel() || BuildFlags.isAliFlavor() || BuildFlags.isAliMarket() || BuildFlags.isRewardBuild()) {
            builder.put("supportAli", 2);
        }
        // Click tracking. A last-click time more than one day (86400000 ms) away, in either
        // direction, clears both click keys. Within a day, more than one recorded click adds zhi
        // 1. Example: a last click two hours ago with zhi_click_time 2 sends zhi 1.
        Long zhiClickLastTime = SpM.getLong(context, "activity_icon_sp_file",
                "zhi_click_last_time", 0L);
        if (zhiClickLastTime != 0) {
            Long timeNow = System.currentTimeMillis();
            long timeDif = Math.abs(timeNow - zhiClickLastTime);
            // 超过一天则清空点击记录
            if (timeDif > 86400000L) {
                SpM.remove(context, "activity_icon_sp_file", "zhi_click_last_time");
                SpM.remove(context, "activity_icon_sp_file", "zhi_click_time");
            } else {
                int zhiClickTime = SpM.getInt(context, "activity_icon_sp_file",
                        "zhi_click_time", 0);
                if (zhiClickTime > 1) {
                    builder.put("zhi", 1);
                }
            }
        }
        String cqid = GameUtil.getInstance().getCqid(context);
        GameUtil.getInstance();
        String cuqid = BaseGameUtil.getUqID(context);
        if (cqid != null) {
            builder.put("cqid", cqid);
        }
        if (cuqid != null) {
            builder.put("uqid", cuqid);
        }
        builder.put("apiVer", 1);
        JSONObject param = builder.getJson();
        LogUtil.debug("VersionManager", "pullActivityIconConfig: " + param.toString());
        LogUtil.debug("VersionManager", "pullActivityIconConfig activityIconUrl = " + activityIconUrl + ", callBack = " + callback);
        String encrypt = AES.encrypt(param.toString());
        LogUtil.debug("VersionManager", "pullActivityIconConfig: " + encrypt);

        if (callback == null) {
            // The default callback writes the reply only on success. Failures are logged and leave
            // the stored config unchanged.
            callback = new ApiClient.ApiCallback() {
                @Override
                public void onFailed(String msg) {
                    LogUtil.debug("VersionManager", "pullActivityIconConfig config onFailed " + msg);
                }

                @Override
                public void onSuccess(String arg0) {
                    LogUtil.debug("VersionManager", "pullActivityIconConfig response = " + arg0);
                    ActivityIconHelper.onIconConfigUpdated(context, activityIconUrl);
                    SpM.putString(context, "activity_icon_sp_file", "activity_icon_content", arg0);
                }
            };
        }


        // A BI event is reported before each request, including requests whose reply later fails.
        BiEventBuilder.getInstance().newEvent().setName("icon位接口请求").setBp(63000).setPtype(1).build().report(context);
        // enqueueRetrofitCall runs the call asynchronously, so the callback fires after this
        // method has returned.
        Call<ResponseBody> call = NetRequestUtil.instance.getAdService(AdApiService.class).pullActivityIcon(encrypt);
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(call, callback);
    }



    /**
     * 加载游戏列表
     *
     * @param ispresent 是否有免拦截分支
     * @param mode      分支
     */
    public List<AppInfo> parseGameList(boolean ispresent, int mode, boolean isNew, boolean isIO) {
        // Parses the list file for mode, under the root chosen by isNew, into AppInfo objects. A
        // missing, empty or blank file gives an empty list. Every <glist> with a non-empty gid
        // becomes an entry, except that with ispresent set only entries passing the download or
        // gcid test below are kept. A bad number in one element drops only that element. A
        // malformed document stops parsing and returns the entries read so far. mode is also
        // copied into each entry as marketMode.
        List<AppInfo> appList = new ArrayList<AppInfo>();


        String filePath = getAppListFileName(mode);

        String cfgRootPath = getCfgRootPath(isNew);

        String strXml = readFileContent(
                cfgRootPath + "game_res/3rd/config/" + filePath);
        if (strXml == null) {
            return appList;
        }
        if (strXml.length() == 0) {
            return appList;
        }
        ByteArrayInputStream inputStream = null;


        try {
            if (!strXml.trim().equals("")) {

                //NOTE "&"处理
                if (!strXml.contains("&amp;")) {
                    // The XML is escaped by a single check: if the text contains no "&amp;"
                    // anywhere, every bare "&" is turned into "&amp;" so the pull parser does not
                    // fail on raw ampersands. If even one "&amp;" is present, nothing is escaped,
                    // so any other bare "&" in the same file still makes parsing stop at that
                    // point.
                    strXml = strXml.replaceAll("&", "&amp;");
                }
                inputStream =
                        new ByteArrayInputStream(strXml.getBytes());
            } else {
                return appList;
            }
        } catch (Exception e) {
            LogUtil.debug("VersionManager", "getAllProviderApps e" + e);
            e.printStackTrace();
            return appList;
        }

        XmlPullParser parser = Xml.newPullParser();
        try {


            parser.setInput(inputStream, "UTF-8");
            int eventType = 0;

            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // 开始读取文档
                        break;
                    case XmlPullParser.START_TAG:
                        // 开始读取标签
                        if (parser.getName().equalsIgnoreCase("glist")) {
                            String gid = parser.getAttributeValue(null, "gid");

                            String gver = parser.getAttributeValue(null, "gver");
                            String glvl = parser.getAttributeValue(null, "glvl");
                            String gname = parser.getAttributeValue(null, "gname");
                            // Turns any remaining &amp; in the name back into a plain &.
                            gname = gname.replaceAll("&amp;", "&");

                            String glib = parser.getAttributeValue(null, "glib");

                            String savepath = parser.getAttributeValue(null, "savepath");
                            String savedir = parser.getAttributeValue(null, "ppath");
                            String gtype = parser.getAttributeValue(null, "gtype");
                            String dstatus = parser.getAttributeValue(null, "dstatus");
                            String flag = parser.getAttributeValue(null, "flag");
                            String gtime = parser.getAttributeValue(null, "gtime");
                            String tm = parser.getAttributeValue(null, "tm");
                            String gcid = parser.getAttributeValue(null, "gcid");
                            // gcid defaults to 3 and gprc to 0 when absent or empty. Both are
                            // later parsed as integers into zIndex and price.
                            if (TextUtils.isEmpty(gcid)) {
                                gcid = "3";
                            }

                            String gprc = parser.getAttributeValue(null, "gprc");
                            if (TextUtils.isEmpty(gprc)) {
                                gprc = "0";
                            }

                            String adt = parser.getAttributeValue(null, "adt");
                            String ffhpkg = parser.getAttributeValue(null, "ffhpkg");
                            String getime = parser.getAttributeValue(null, "getime");
                            boolean importFromSdCard = Boolean.valueOf(parser.getAttributeValue(null, "importFromSdCard"));
                            boolean inAssistant = Boolean.valueOf(parser.getAttributeValue(null, "inAssistant"));
                            // Same rule as in loadGameInfo, using PathUtil's pack paths. An
                            // existing savepath under the package's own pack path, or under the
                            // xapk path when ffhpkg is set, marks the entry as imported.
                            if (!importFromSdCard) {//如果不是手动导入的游戏
                                if (!TextUtils.isEmpty(savepath)) {
                                    //如果已经下载的路径存在就认为导入了（解决大家正在下载的游戏都导入了）
                                    if (TextUtils.isEmpty(ffhpkg)) {
                                        boolean fileExists = new File(savepath).exists();
                                        if (fileExists && savepath.startsWith(PathUtil.getGamePackPath(context, glib))) {
                                            importFromSdCard = true;
                                        }

                                    } else {
                                        boolean fileExists = new File(savepath).exists(); //xapk 文件
                                        LogUtil.debug("VersionManager", "parseDownloadedAppListConfig: exits = " + fileExists + ", " + savepath);
                                        if (fileExists && savepath.startsWith(PathUtil.getXapkPackPath(context, glib, ffhpkg))) {
                                            importFromSdCard = true;
                                        }

                                    }
                                }
                            }
                            if (gid != null) {
                                AppInfo appInfo = null;
                                // 单条记录解析失败时跳过该条，继续解析后面的
                                try {
                                    if (gid.length() > 0) {
                                        if (ispresent) {
                                            // The test groups as (status 5 and gtype 2 or 4) or
                                            // (gcid not "0", non-empty savepath and gid of at
                                            // least 100000). Example: gid 100123 with gcid 3 and a
                                            // savepath passes at any status.
                                            if (((dstatus != null)
                                                    && dstatus.equals(String.valueOf(5))
                                                    && (gtype != null)) && ((gtype.equals(String.valueOf(2)))
                                                    || (gtype.equals(String.valueOf(4))))

                                                    || (gcid != null
                                                    && !String.valueOf(0).equals(gcid)
                                                    && savepath != null
                                                    && savepath.length() > 0
                                                    && Integer.parseInt(gid) >= 100000)) {
                                                appInfo = new AppInfo(gid, gver, glvl, gname,
                                                        glib, 0, 0, 0, 0);
                                                appInfo.savePath = savepath;
                                                if (dstatus != null && dstatus.length() > 0) {
                                                    appInfo.downloadStatus = Integer.parseInt(dstatus);
                                                }
                                                appInfo.packPath = savedir;
                                                appInfo.timeMark = tm;
                                                if (gtype != null && gtype.length() > 0) {
                                                    appInfo.gameType = Integer.parseInt(gtype);
                                                }
                                                if (flag != null && flag.length() > 0) {
                                                    appInfo.flag = Integer.parseInt(flag);
                                                }
                                                // gcid, gprc and gtime must be numeric. An element
                                                // where any of them fails to parse is dropped by the
                                                // catch below, and parsing continues.
                                                appInfo.zIndex = Integer.parseInt(gcid);
                                                appInfo.price = Integer.parseInt(gprc);
                                                appInfo.gameTime = Integer.parseInt(gtime);
                                                appInfo.adType = adt;
                                                appInfo.endTime = getime;
                                                appInfo.marketMode = mode;   //其他应用市场游戏标志
                                                appInfo.obfuscatedPkg = ffhpkg;  //混淆包名
                                                appInfo.importFromSdCard = importFromSdCard;
                                                appInfo.inAssistant = inAssistant;
                                                appList.add(appInfo);//返回所有结果
                                            }
                                        } else {
                                            appInfo = new AppInfo(gid, gver, glvl, gname,
                                                    glib, 0, 0, 0, 0);
                                            appInfo.savePath = savepath;
                                            if (dstatus != null && dstatus.length() > 0) {
                                                appInfo.downloadStatus = Integer.parseInt(dstatus);
                                            }
                                            appInfo.packPath = savedir;
                                            // ppath also holds the icon chosen in the long-press menu ("null" when none was)
                                            if (!TextUtils.isEmpty(savedir) && !"null".equals(savedir)) {
                                                appInfo.iconPath = savedir;
                                            }
                                            appInfo.timeMark = tm;
                                            if (gtype != null && gtype.length() > 0) {
                                                appInfo.gameType = Integer.parseInt(gtype);
                                            }
                                            if (flag != null && flag.length() > 0) {
                                                appInfo.flag = Integer.parseInt(flag);
                                            }
                                            appInfo.zIndex = Integer.parseInt(gcid);
                                            appInfo.price = Integer.parseInt(gprc);
                                            appInfo.gameTime = Integer.parseInt(gtime);
                                            appInfo.adType = adt;
                                            appInfo.endTime = getime;
                                            appInfo.marketMode = mode;
                                            appInfo.obfuscatedPkg = ffhpkg;  //混淆包名
                                            appInfo.importFromSdCard = importFromSdCard;
                                            appInfo.inAssistant = inAssistant;
                                            appList.add(appInfo);//返回所有结果
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // 标签读取完成
                        break;
                    default:
                        break;
                }
                eventType = parser.next();


            }
            inputStream.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.debug("VersionManager", "getAllProviderApps appList.size = " + appList.size());
        return appList;
    }



    /**
     * 查询广告奖励配置
     * 关联类 ActivityIconHelper
     */

    public void pullAdAwardInfo(final Context context) {
        // Requests the ad reward config only when the stored activity-icon reply lists an icon
        // whose type is "10". It then posts the encrypted common params with gid "3" through the
        // ad service. A non-empty reply is URL-decoded and forwarded to SmtServService with the
        // .action.write.info action and type 1; nothing is stored here.
        boolean hasAdAwardSetting = false;
        String json = SpM.getString(context, "activity_icon_sp_file", "activity_icon_content", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject sObj = new JSONObject(json);
                JSONArray jList = sObj.optJSONArray("activityIcon");
                if (jList != null) {
                    for (int i = 0; i < jList.length(); i++) {
                        JSONObject obj = jList.optJSONObject(i);
                        if (obj != null) {
                            String type = obj.optString("type");
                            if (TextUtils.equals(type, "10")) {
                                hasAdAwardSetting = true;
                                break;
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        LogUtil.debug("VersionManager", "pullAdAwardInfoFromServer: hasAdAwardSetting = " + hasAdAwardSetting);
        if (!hasAdAwardSetting) {
            return;
        }
        String gid = "3";
        JSONObject awardParams = buildCommonParams(context, SpStateNative.getInstance().getRid(context));
        try {
            awardParams.put("gid", gid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = awardParams.toString();
        LogUtil.debug("VersionManager", "toServer: params = " + params);

        String encrypt = AES.encrypt(params);
        ApiClient.ApiCallback callBack = new ApiClient.ApiCallback() {
            @Override
            public void onFailed(String msg) {
                LogUtil.debug("VersionManager", "onFailed: " + msg);
            }

            @Override
            public void onSuccess(String arg0) {
                LogUtil.debug("VersionManager", "onSuccess: " + arg0);
                if (TextUtils.isEmpty(arg0)) {
                    return;
                }
                String content = "";
                try {
                    // URLDecoder turns + into spaces and %xx sequences into characters. If
                    // decoding fails, content stays empty, so nothing is forwarded.
                    content = URLDecoder.decode(arg0, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogUtil.debug("VersionManager", "onSuccess: decode = " + content);

                if (TextUtils.isEmpty(content)) {
                    return;
                }
                Intent intent2 = new Intent(context.getPackageName() + ".action.write.info");
                intent2.putExtra("type", 1);
                intent2.putExtra("info", content);
                intent2.setComponent(new ComponentName(context, SmtServService.class));
                ActivityIconHelper.startService(context, intent2);
            }
        };
        Call<ResponseBody> call = NetRequestUtil.instance.getAdService(AdApiService.class).pullAdAwardInfo(encrypt);
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(call, callBack);
    }



    /**
     * ispresent is passed as loadGameList's refreshFlag, which becomes parseGameList's filter flag
     * when the file has to be parsed. isNew selects the root.
     */
    public List<AppInfo> getExtraAppList(boolean ispresent, boolean isNew) {
        return loadGameList(ispresent, 0, isNew);
    }



    /**
     * 查询广告开关
     */
    public void queryAdSwitcher(boolean fgNew) {
        // Starts SmtServService with the .action.ad.setting.from.server action, and that service
        // performs the request. A failed start, for example one refused for a background app, is
        // only logged.
        LogUtil.debug("VersionManager", "queryAdSwitcherNew: " + context);

        Intent intent = new Intent(context, SmtServService.class);
        intent.setAction(context.getPackageName() + ".action.ad.setting.from.server");
        if (context != null) {
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Jar path under the data root, e.g. <dataDir>/.dygameres.apps/game_res/3rd/jar/<name>.jar.
     * When the build uses local APKs, it is <filesDir>/packages/localapk/<name>/base.apk instead.
     */
    public String getApkPath(String name) {
        if (BuildFlags.useLocalApk()) {
            return getLocalApkPath(name);
        } else {

            String rootPath = getDataRootPath();
            StringBuilder sb = new StringBuilder()
                    .append(rootPath)
                    .append("game_res/3rd/jar/")
                    .append(name).append(".jar");
            return sb.toString();
        }
    }



    /**
     * 请求针对app的支付宝配置信息
     */
    public void queryAliAppConfig() {
        // Synchronous request for payment app configuration. On reply code 1 it stores the id and
        // key and the adsCpc and adsApp URLs in the ali_app preferences. Other codes store
        // nothing. A reply without a data object throws before any write, and one without a url
        // object throws after id and key are stored; both are only logged.
        LogUtil.debug("VersionManager", "queryAliAppConfig: ");
        try {
            JSONObject json = new JSONObject();
            json.put("pkgName", context.getPackageName());
            json.put("aid", PhoneInfoUser.getAid(context));
            json.put("model", DeviceInfo.getModel());
            json.put("apilevel", DeviceInfo.getApiLevel());
            json.put("andver", DeviceInfo.getAndroidVersion());
            json.put("chid", DAI.getApkMainCh(context));
            json.put("subch", DAI.getApkSubCh(context));
            json.put("vercode", DAI.getApkVersion(context));
            json.put("vername", DAI.getApkVersionName(context));

            String encrypt = AES.encrypt(json.toString());
            String response = HttpUtil.post(CommonData.ALI_APP_CONFIG_URL, encrypt);
            if (!TextUtils.isEmpty(response)) {
                // The reply is decrypted with CommonData.AESKey, while the request used
                // AES.encrypt's single-argument form.
                String decrypt = AES.decrypt(response, CommonData.AESKey);
                JSONObject jsonObject = new JSONObject(decrypt);
                int code = jsonObject.optInt("code");
                if (code == 1) {
                    JSONObject jData = jsonObject.optJSONObject("data");
                    SpM.putString(context, "ali_app", "app_id", jData.optString("id"));
                    SpM.putString(context, "ali_app", "app_key", jData.optString("key"));
                    JSONObject jUrl = jData.optJSONObject("url");
                    SpM.putString(context, "ali_app", "adscpc", jUrl.optString("adsCpc"));
                    SpM.putString(context, "ali_app", "adsapp", jUrl.optString("adsApp"));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final int CYCLE_PAY_RULE = 2;
           //周期性支付规则

    /* 三天内只获取一次竞品列表缓存 */
    private static final long LAST_QUERY_THRESHOLD = (long) 3L * 24 * 60 * 60 * 1000;

    public static int defaultMode = 4;


    /**
     * 获取文件内容
     */
    public synchronized String readFileContent(String strFilePath) {
        // Returns the file's lines joined without line breaks. It returns null when the file is
        // missing, empty or unreadable from the start; a read error midway returns the lines read
        // so far. It holds the instance monitor, so it never runs while this object is writing a
        // list file.
        String content = "";

        File readFile = new File(strFilePath);
        if (readFile.exists()) {
            try {
                InputStreamReader reader = new InputStreamReader(new FileInputStream(readFile), "UTF-8");
                BufferedReader br = new BufferedReader(reader);
                String line = "";
                while ((line = br.readLine()) != null) {
                    content = content + line;
                }
                reader.close();
            } catch (Exception e) {
                LogUtil.debug("VersionManager", "getAppListFileContent: Exception = " + content);
                e.printStackTrace();
            }
        }

        if (content.length() == 0) {
            content = null;
        }
        return content;
    }


    /**
     * 查询白名单
     */
    public int queryAppList() {
        // Fetches the app, block, crash and account lists. It returns 0 when the XML reply is
        // parsed to the end and -1 otherwise, including when a busy call is already running. <bwl
        // pl> goes to app_list. <bbl> sets black_list (removed when empty), crash_list and
        // account_list, where a missing list is stored as "empty". The <nrml> attributes inside
        // <rminfo> are stored as JSON under rminfo. Everything goes to appsConfig.
        if (busy) {
            return -1;
        }
        int result = -1;
        busy = true;
        String urlAddr = SchedulerUtil.fetch(CommonData.RECOMMBWLIST_URL);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("sdkver", DAI.getOTAVersion(context));
        addCommonParams(params);
        params.put("vc", DualaidApkInfoUser.getApkVersion(context));
        params.put("vn", DualaidApkInfoUser.getApkVersionName(context));
        params.put("firstVer", DualaidApkInfoUser.getFirstApkVersion(context));
        params.put("fv", "1");
        String uid = getUserId();
        if (TextUtils.isEmpty(uid)) {
            Log.e("VersionManager", "queryAppList: uid is empty");
        }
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
            // pl is the own package name in Base64 with DEFAULT flags, which end the text with a
            // newline.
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
            String urlConn = HttpUtil.postWithTimeout(urlAddr, encodeString, 15000, 15000);
            LogUtil.debug("VersionManager", "queryAppList getStatusLine =" + urlConn);
            if (urlConn != null && urlConn.length() > 0) {
                com.bravorio.fsds.util.LogUtil.debug("VersionManager", "queryAppList urlConn result = " + urlConn);
                ByteArrayInputStream inputStream = null;
                try {
                    if (!urlConn.trim().equals("")) {
                        inputStream = new ByteArrayInputStream(urlConn.getBytes());
                    }
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(inputStream, "UTF-8");

                    int event = parser.getEventType();
                    SharedPreferences sp = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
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
                                    // Each <rminfo> starts a fresh JSON root, and its </rminfo>
                                    // saves it, so a later block overwrites the stored value.
                                    root = new JSONObject();
                                    root.put("rminfo", new JSONArray());
                                } else if ("nrml".equals(parser.getName())) {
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
                                        sp.edit().remove("black_list").apply();
                                    }
                                    String crashList = parser.getAttributeValue(null, "crash");
                                    LogUtil.debug("VersionManager", "queryAppList: crash = " + crashList);
                                    //下发为空时写入 empty
                                    if (!TextUtils.isEmpty(crashList)) {
                                        sp.edit().putString("crash_list", crashList).apply();
                                    } else {
                                        sp.edit().putString("crash_list", "empty").apply();
                                    }
                                    String accountList = parser.getAttributeValue(null, "account");
                                    LogUtil.debug("VersionManager", "queryAppList: account = " + accountList);
                                    //下发为空时写入 empty
                                    if (!TextUtils.isEmpty(accountList)) {
                                        sp.edit().putString("account_list", accountList).apply();
                                    } else {
                                        sp.edit().putString("account_list", "empty").apply();
                                    }
                                }
                                break;
                            }
                            case XmlPullParser.END_TAG: {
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
        busy = false;
        return result;
    }


    /**
     * Values 0 or below give app_list.config, and 3 gives app_list3.config.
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
        // Refreshes the stored competing-package list at most once every three days: a stored
        // non-empty list whose lastTime is less than LAST_QUERY_THRESHOLD (259200000 ms) old
        // returns early. It shares the busy guard with queryAppList, posts the device report with
        // 30 s timeouts and keeps the reply undecrypted. Reply and time are saved only when the
        // reply is non-null.
        SharedPreferences sp = context.getSharedPreferences("competingList", Context.MODE_PRIVATE);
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
                sp.edit().putString("competingPkgNameList", result).putLong("lastTime", System.currentTimeMillis()).apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info("VersionManager", "queryCompetingList  exception>>>" + ex.getMessage());
        }
        busy = false;
    }

    /**
     * Posts the encrypted device report (buildReportInfo) to url with the given timeouts and
     * returns the reply, decrypted with CommonData.AESKey when decryptResponse is set. Returns
     * null when the reply is empty or the request fails.
     */
    public String buildConfigPathFetch(String url, boolean decryptResponse, int connectTimeout, int readTimeout) {
        // The encrypted report is built before the request, so a failure while building it is not
        // caught here.
        String data = AES.encrypt(buildReportInfo().toString());
        LogUtil.debug("VersionManager", "buildConfigPathFetch: url = " + url);
        try {
            String result = HttpUtil.postWithTimeout(url, data, connectTimeout, readTimeout);
            LogUtil.debug("VersionManager", "buildConfigPathFetch: result = " + result);
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            return decryptResponse ? PayUtil.decrypt(result, CommonData.AESKey, "utf-8") : result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 获取默认的配置文件路径
     */
    public String getDefaultConfigPath() {
        // Path of app_list.config under the configuration root.
        return buildConfigPath(0, false);
    }


    /**
     * 查询服务器地址
     */
    public int queryConfigAddr() {
        // Fetches contact and group settings. An empty address returns 0 without any request. On a
        // non-empty reply the address is first saved as the working one. Then the <ai> attributes
        // addr, tel, qg and qgk are stored when present, and vip_qg and vip_qgk only when
        // non-empty, all in appsConfig. Returns 0 when parsing finished and -1 otherwise.
        String urlAddr = SchedulerUtil.fetch(CommonData.SHAREADDR_URL);
        if (TextUtils.isEmpty(urlAddr)) {
            return 0;
        }
        int result = -1;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("sdkver", DAI.getOTAVersion(context));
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
            String urlConn = HttpUtil.postWithTimeout(urlAddr, encodeString, 12000, 24000);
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
                    SharedPreferences sp = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                if (parser.getName().equalsIgnoreCase("ai")) {
                                    String addr = parser.getAttributeValue(null, "addr");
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
        // Path of the list file for pointVer under the configuration root.
        return buildConfigPath(pointVer, false);
    }


    /**
     * Synchronous request. It posts the common params with flag 1 and support_url 1, encrypted
     * with CommonData.AESKey, and passes the decrypted reply to CustomerServiceHelper. A null
     * reply stores nothing.
     */
    public void updateCustomerService() {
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
        String urlConn = HttpUtil.post(urlAddr, encryptParam);
        if (urlConn != null) {
            String decrypt = PayUtil.decrypt(urlConn, CommonData.AESKey, "utf-8");
            com.bravorio.fsds.util.LogUtil.debug("VersionManager", "queryCustomerService: decrypt=" + decrypt);
            CustomerServiceHelper.saveConfig(context, decrypt);
        }
    }


    /**
     * 构建配置路径
     */
    public String buildConfigPath(int pointVer, boolean backup) {
        // Example: pointVer 2 gives
        // <dataDir>/.dygameres.apps/game_res/3rd/config/app_list2.config.
        String path = getCfgRootPath(backup) + "game_res/3rd/config/"
                + getAppListFileName(pointVer);
        return path;
    }


    /**
     * 查询周期性支付规则
     */
    public void queryElveTixRules(Context context) {
        // Requests rule type CYCLE_PAY_RULE. The data object of a successful reply is stored as
        // text under cycle_pay_rules. A reply without data, or one that is not JSON, leaves the
        // stored value unchanged.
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
        // Path of app_list.config under the root selected by backup.
        return buildConfigPath(0, backup);
    }


    /**
     * 获取广告设置
     */
    public void queryGdtSplashSetting(Context context) {
        // Synchronous request for the splash ad setting. It posts encrypted device and version
        // fields with 5 s connect and 10 s read timeouts and stores any non-empty reply verbatim
        // under gdt_setting. The supportType query parameter is added only when an aid exists. rid
        // is sent only when it is non-empty and not "0".
        GameUtil gameUtil = GameUtil.getInstance();
        String aid = PhoneInfoUser.getAid(context);
        String pkg = context.getPackageName();
        String model = DeviceInfo.getModel();
        String brand = DeviceInfo.getBrand();
        int compVer = DAI.getCompVersion(context);
        int mainVer = DAI.getMainVersion(context);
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
        if (!TextUtils.isEmpty(aid)) {
            urlAddr.append("?");
            urlAddr.append("supportType=202207");
        }
        String rid = SpStateNative.getInstance().getRid(context);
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
        String response = HttpUtil.postWithTimeout(url, encodeString, 5 * 1000, 10 * 1000);
        LogUtil.debug("VersionManager", "queryGdtSplashSetting: response = " + response);
        if (!TextUtils.isEmpty(response)) {
            SpUtil.putString(context, "gdt_splash", "gdt_setting", response);
        }
    }


    /**
     * 获取用于根目录和apps、data、pn等相关信息
     */
    public String getDataRootPath() {
        // Builds <dataDir>/.<marker>/ once, e.g. <dataDir>/.dygameres.apps/, which is the same
        // directory getCfgRootPath returns. Later calls return the cached string even after the
        // context changes.
        if (TextUtils.isEmpty(cachedChannel)) {
            String homeFolder = context.getApplicationInfo().dataDir;
            String ownCh = this.getOwnResourceMarker();
            cachedChannel = homeFolder + "/." + ownCh + "/";
        }
        return cachedChannel;
    }


    /**
     * 查询限制进程的应用配置
     */
    public void queryLimitPkgProcessConfig(Context context) {
        // Runs only on API level 28 and above. The GET reply's data.pkgList is stored as JSON text
        // under limit_pkg_process_config. An absent list keeps the previous value, and a non-JSON
        // reply is only logged.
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
    public String getCfgRootPathDefault() {
        // Configuration root from getCfgRootPath(false).
        return getCfgRootPath(false);
    }


    /**
     * 查询需要识别的多开应用，结果交给 SmtServService 处理
     */
    public boolean queryMultiIdentifyApp(int connectTimeout, int readTimeout) {
        // Posts the device report and forwards the lib and vm arrays of the JSON reply to
        // SmtServService as comma-separated package strings. It returns true once the service
        // start is requested. Example: lib ["a.b","c.d"] becomes a.b,c.d after the brackets and
        // quotes are stripped. Missing keys give empty strings, and a reply that is not JSON
        // returns false.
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
            String result = HttpUtil.postWithTimeout(url, encodeString, connectTimeout, readTimeout);
            Log.d("VersionManager", "queryMultiIdentifyApp--result = " + result);
            if (result != null && result.length() > 0) {
                JSONObject resultJson = new JSONObject(result);
                String lib = resultJson.optString("lib");
                String vm = resultJson.optString("vm");
                String identifyPkgNames = lib.replace("[", "").replace("]", "").replace("\"", "");
                String fakeDevicePkgNames = vm.replace("[", "").replace("]", "").replace("\"", "");
                Intent intent = new Intent(context.getPackageName() + ".action.set.value.about.identify.pkg");
                intent.setComponent(new ComponentName(context, SmtServService.class));
                intent.putExtra("identifyPkgNames", identifyPkgNames);
                intent.putExtra("fakeDevicePkgNames", fakeDevicePkgNames);
                context.startService(intent);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }


    /**
     * Sends the common params plus trigger_type as URL-encoded Base64 through HttpClient's
     * callback-based post. DEFAULT Base64 ends with a newline, which URLEncoder turns into %0A.
     * Empty data and any exception go to callback.onFailed, so callback must not be null.
     */
    public void queryNoAdVipUpgrade(Context context, int triggerType, HttpClient.Callback callback) {
        try {
            JSONObject params = buildParams(SpStateNative.getInstance().getRid(context));
            params.put("trigger_type", triggerType);
            String reqData = params.toString();
            LogUtil.debug("VersionManager", "queryNoAdVipUpgrade: reqData=" + reqData + ", " + CommonData.NO_AD_UPGRADE_URL);
            String plData;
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
        // Root of all list and resource files: <dataDir>/.dygameres.apps/. As a side effect, a
        // null context field is filled from the global app context.
        if (context == null) {
            context = GlobalConfig.getAppContext();
        }
        LogUtil.debug("VersionManager", "getCfgRootPath: " + context);
        return context.getApplicationInfo().dataDir + "/.dygameres.apps/";
    }


    /**
     * Checks for a newer pn package. It posts device, version and the stored pVer (pn_info_vc, 0
     * when absent). When the decrypted reply's data holds a source URL, an MD5, and positive vsize
     * and vcode, it downloads the package through downloadPlugin as pn.zip on the calling thread.
     * Always returns an empty string.
     */
    public String queryRemoteEdition() {
        String urlAddr = CommonData.DYZIP_URL;
        String rid = SpStateNative.getInstance().getRid(context);
        String model = DeviceInfo.getModel();
        String brand = DeviceInfo.getBrand();
        int compVer = DAI.getCompVersion(context);
        int mainVer = DAI.getMainVersion(context);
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
            String response = HttpUtil.post(urlAddr, encryptParam);
            LogUtil.info("VersionManager", "queryRE Response>>>" + response);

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

    private static final String TAG = "VersionManager";


    /**
     * 获取多开号码（从缓存中读取）
     */
    public int getMultiUserCount(Context context, int multiOpenApkId) {
        // Returns the stored multi_user_<id> count only when ext_app_info holds a non-empty pkg
        // and enabled equals 1. An id of 0, or any other stored state, gives 0.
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
        // Component version text, read through ConfigFormatter.
        String version = getCompVersion(context);
        return version;
    }


    /**
     * 请求维护规则
     */
    public void requestRulesConfig(Context context, int ruleType, HttpClient.Callback callback) {
        // Same request as queryRulesConfig, for the given rule type and callback.
        queryRulesConfig(context, ruleType, callback);
    }


    /**
     * 获取APP版本号
     */
    @Deprecated
    public String getCompVersion(Context context) {
        String version = ConfigFormatter.getVersion(context);
        return version;
    }



    /**
     * Adds one <glist .../> fragment, which path holds as XML text, to cache_list.config, but only
     * when that file already exists. Earlier fragments with the same text from "<glist glib=" up
     * to gver=" are removed first. The new one is then inserted after the last "/>", or before the
     * last "</". An existing but empty file is rebuilt as a <listpack> around the fragment. The
     * result is written through a .tmp file and handed to CacheManager.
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
                // Example: for <glist glib="p" gver="2"/> the prefix is <glist glib="p" with its
                // trailing space, and every element starting with that prefix is removed.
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
                        // When no "/>" follows, indexOf gives -1 and end becomes 1. For any match
                        // past position 0 that is not above start, so the loop stops.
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
        // Builds the stat params plus rule_type, encrypts them and enqueues a POST to the resolved
        // rule URL through the bus Retrofit API. The callback runs after the call completes, not
        // before this method returns.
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
     * Adds appInfo as a <glist> element to the list file for its configType, holding
     * FileLockManager's lock on that path. A missing or empty file starts from an empty
     * <listpack>. An entry already present by gid or glib is added again only if canAddToAppList
     * allows it. It is never added when the same glib's element already has this gtype and a
     * status other than 7. The element is inserted after the last "/>" and written through a
     * temporary file renamed over the list.
     */
    public final void applyEntry(AppConfigEntry appInfo, boolean force) {
        String path = getAppListFileName(appInfo.configType);
        StringBuilder dirPatch = new StringBuilder(getCfgRootPath(force) + "game_res/3rd/config/" + path);
        String tmpConfigPath = getCfgRootPath(force) + "game_res/3rd/config/" + path + ".tmp";
        FileLockManager.getInstance().lock(dirPatch.toString());
        try {
            String xmlData = readFileContent(dirPatch.toString());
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

            // dstatus is read from the first dstatus= after the glib match; the writers here put
            // glib before dstatus, so it belongs to the same element. Example: an element with
            // this gtype and dstatus 1 blocks the add, while dstatus 7 lets it through.
            int pos = xml.indexOf("glib=\"" + appInfo.gameLib + "\"");
            if (pos >= 0) {// 存在指定的 glib
                int typePos = xml.indexOf("gtype=\"" + appInfo.gameType + "\"", pos);
                int statePos = xml.indexOf("dstatus=", pos);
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
            // Save paths outside the own resource directory are kept as given, together with the
            // entry's icon path. Paths inside it get an icon path in the sibling icon/ directory
            // named after the package, keeping the icon's extension (default .png), and lose a
            // .dload suffix. Example: .../3rd/jar/p.jar.dload with icon x.webp gives
            // .../3rd/icon/p.webp and .../3rd/jar/p.jar.
            if (!TextUtils.isEmpty(appInfo.savePath) && appInfo.savePath.length() > 1 && !appInfo.savePath.contains(getOwnResourceMarker())) {
                ppath = appInfo.iconPath;
                gsavepath = appInfo.savePath;
            } else {
                if (!TextUtils.isEmpty(appInfo.savePath) && appInfo.savePath.length() > 1) {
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
            // Waits in 20 ms steps until no plain ".tmp" file exists at this path. Writers in this
            // process hold this monitor, so a file still present is a leftover and is deleted.
            while (true) {
                File file = new File(tmpConfigPath);
                if (file.exists()) {
                    LogUtil.debug(TAG, "tmpConfigPath exists");
                    file.delete();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }

            // The content is written to <list>.tmp.tmp, not to the .tmp name cleared above, and
            // that file is then renamed over the list.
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
        // A local icon path is kept. An empty one, or one starting with http in any letter case,
        // is replaced by <data root>game_res/3rd/icon/<gameLib>.png.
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
        // Fetches the search word list at most once a day. last_request_time is stored in seconds,
        // and a value within 86400 s of now, in either direction, returns early. A reply with code
        // 1 is stored whole under word_list together with the new time. Any other code stores
        // nothing, so the next call asks again.
        long lastRequestTime = SpM.getLong(context, "universal_file", "last_request_time", 0);
        long currentTime = System.currentTimeMillis() / 1000;//1970年1月1日 0点0分0秒到现在的秒数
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
    public List<UpdateInfo> queryUpdateInfo(int connectTimeout, int readTimeout) {
        // Asks the update server which dynamic jars have newer versions and returns the parsed
        // <info> entries. The list is empty on any failure. The request carries current versions
        // and channels, fixed apkver and mainver values, a Base64 map of the current version of
        // each reported jar, device ABI and model fields, and the signing value from GameUtil.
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
            for (String[] jar : InitFactory.DYNAMIC_JARS) {
                // Each DYNAMIC_JARS row holds a jar name first and a flag text second. Only rows
                // whose flag parses as true are reported, keyed by the name and valued with that
                // jar's current version.
                if (Boolean.parseBoolean(jar[1])) {
                    jarVersion.put(jar[0], gu.getJarVersion(jar[0]));
                }
            }
            LogUtil.info(TAG, "queryUpdateInfoOfAdv ver source:" + jarVersion);
            // URL_SAFE uses - and _ in place of + and /. Without NO_WRAP, the text still ends with
            // a newline.
            constructor.put("ver", Base64.encodeToString(jarVersion.toString().getBytes(), Base64.URL_SAFE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        constructor.put("type", DAI.getPlatformType(context));
        constructor.put("uflag", String.valueOf(DualaidApkInfoUser.isMultiApp() ? 2 : 0));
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
            String xml = HttpUtil.postWithTimeout(baseUrl, paramsEnc, connectTimeout, readTimeout);
            LogUtil.debug(TAG, "queryUpdateInfoOfAdv: " + xml);
            if (xml != null && xml.length() > 0) {
                LogUtil.debug(TAG, "queryUpdateInfoOfAdv xml=" + xml);
                byte[] buffer;
                ByteArrayInputStream xmlConfig = null;
                if (xml.length() == 0) {
                    SharedPreferences spf = context.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
                    spf.edit().putString("updateInfo", "").apply();
                    return updates;
                }
                if (!xml.trim().equals("")) {
                    buffer = xml.getBytes();
                    xmlConfig = new ByteArrayInputStream(buffer);
                }
                UpdateInfo info = null;
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(xmlConfig, "UTF-8");
                // Each <info> start tag is parsed by UpdateInfo.parse, and a null result is
                // skipped. Other tags are ignored.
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


    /**
     * Resolves through addLocalPkg with installApp set. It may therefore install the package and
     * write the list file, not just look it up. The gameId argument is used as the package name.
     */
    public AppInfo findGameInfo(String gameId, int approver) {
        return findGameInfoOpt(gameId, approver, false);

    }


    /**
     * approver becomes the space number and forceWirte selects the root. installApp is always true
     * here.
     */
    public AppInfo findGameInfoOpt(String gameid, int approver, boolean forceWirte) {
        return addLocalPkg(gameid, approver, forceWirte, true);
    }


    /**
     * Refetches the pre-blacklist synchronously through loadPreBlackList.
     */
    public void reloadCache() {
        loadPreBlackList();
    }

    public String mUserId;



    public static boolean flagK = false;


    //region Update info and version reporting
    public List<UpdateInfo> queryUpdateInfo2(int connectTimeout, int readTimeout) {
        // Same request shape as queryUpdateInfo, for resource packs. The ver map holds the stored
        // version of each launch, app list, notification and relevance resource key, with -1
        // reported as 0. A notification or relevance key at version 0 is reported as 1 when its
        // asset directory is not empty. The parsed <info> entries are returned, and their
        // name-to-version map is saved through CacheManager.
        LogUtil.debug("VersionManager", "queryUpdateInfoOfResources");
        List<UpdateInfo> list = new ArrayList<>();
        String uri = SchedulerUtil.resolveUrl(CommonData.DYNAMICK_SDK_RES_URL);
        JsonBuilder jo = new JsonBuilder(new JSONObject());
        jo.put("sdkver", String.valueOf(DAI.getOTAVersion(context)));
        jo.put("vn", String.valueOf(DualaidApkInfoUser.getApkVersionName(context)));
        jo.put("compver", getDefaultVersion());
        jo.put("current_apkver", String.valueOf(DualaidApkInfoUser.getApkVersion(context)));
        jo.put("current_mainver", DAI.getCurrentMainVersion(context));
        jo.put("apkver", String.valueOf(10700));
        jo.put("mainver", String.valueOf(297400));
        jo.put("chid", String.valueOf(DAI.getApkMainCh(context)));
        jo.put("subchid", String.valueOf(DAI.getApkSubCh(context)));

        // 图片资源版本
        JSONObject jsonObject = new JSONObject();
        try {
            String deviceModlStr = DeviceInfo.getModel();
            String tempDeviceModel = deviceModlStr.toLowerCase().replace(" ", "_");
            LogUtil.debug("VersionManager", "model = " + deviceModlStr + ", replace = " + tempDeviceModel);
            // The model list holds the fixed entry plus this device's model, lower-cased with
            // spaces turned into underscores. Example: a model named "Model A1" adds model_a1 and
            // reports key model_a1_launch.
            List<String> deviceModList = new ArrayList<>();
            deviceModList.add("hi6250");
            List<String> deviceModList1 = new ArrayList<>();
            for (int i = 0; i < deviceModList.size(); i++) {
                String tempStr = deviceModList.get(i).toLowerCase().replace(" ", "_");
                deviceModList1.add(tempStr);
            }
            if (!deviceModList1.contains(tempDeviceModel)) {
                deviceModList1.add(tempDeviceModel);
            }

            for (int i = 0; i < deviceModList1.size(); i++) {
                String deviceModel = deviceModList1.get(i);
                String gifDir = deviceModel + "_launch";

                LogUtil.debug("VersionManager", "gifDir = " + gifDir);
                String currentVersionByKey = GameUtil.getInstance().getConfigValue(gifDir);

                if (currentVersionByKey.equals("-1")) {
                    currentVersionByKey = "0";
                }
                jsonObject.put(gifDir, currentVersionByKey);
            }

            String gifDir2 = ResourceKeys.buildKey(context, "_applist");
            String currentVersionByKey2 = GameUtil.getInstance().getConfigValue(gifDir2);
            if (currentVersionByKey2.equals("-1")) {
                currentVersionByKey2 = "0";
            }

            jsonObject.put(gifDir2, currentVersionByKey2);

            String gifDir4 = ResourceKeys.buildKey(context, "_notification");
            String currentVersionByKey4 = GameUtil.getInstance().getConfigValue(gifDir4);
            if (currentVersionByKey4.equals("-1")) {
                currentVersionByKey4 = "0";
            }
            // 检查是否存在目录，存在则上传版本号
            boolean isZeroVersion = currentVersionByKey4.equals("0");
            if (isZeroVersion) {
                String[] files4 = context.getAssets().list(gifDir4);
                if (files4 != null && files4.length > 0) {
                    currentVersionByKey4 = "1";
                }
            }
            jsonObject.put(gifDir4, currentVersionByKey4);

            // The relevance key is added only when the model text equals one fixed string exactly.
            if ("zuk z2131".equals(DeviceInfo.getModel())) {
                String gifDir5 = ResourceKeys.buildKey(context, "_relevance");
                String currentVersionByKey5 = GameUtil.getInstance().getConfigValue(gifDir5);
                LogUtil.info("VersionManager", "currentVersionByKey4:" + currentVersionByKey5 + ", gifDir4 = " + gifDir5);
                if (currentVersionByKey5.equals("-1")) {
                    currentVersionByKey5 = "0";
                }
                // 检查是否存在目录，存在则上传版本号
                boolean isZeroVersion5 = currentVersionByKey5.equals("0");
                if (isZeroVersion5) {
                    String[] files5 = context.getAssets().list(gifDir5);
                    if (files5 != null && files5.length > 0) {
                        currentVersionByKey5 = "1";
                    }
                }
                jsonObject.put(gifDir5, currentVersionByKey5);
            }


            String gifDir3 = ResourceKeys.buildKeyWithFlag(context, "_launch", true);
            String currentVersionByKey3 = GameUtil.getInstance().getConfigValue(gifDir3);
            if (currentVersionByKey3.equals("-1")) {
                currentVersionByKey3 = "0";
            }

            jsonObject.put(gifDir3, currentVersionByKey3);

            // True only when this device's normalised model equals the fixed entry, which adds the
            // flagged notification key.
            boolean handleLowDevice = deviceModList.contains(tempDeviceModel);
            if (handleLowDevice) {
                String gifDir4t = ResourceKeys.buildKeyWithFlag(context, "_notification", true);
                String currentVersionByKey4t = GameUtil.getInstance().getConfigValue(gifDir4t);
                if (currentVersionByKey4t.equals("-1")) {
                    currentVersionByKey4t = "0";
                }

                jsonObject.put(gifDir4t, currentVersionByKey4t);
            }


            LogUtil.info("VersionManager", "ver source:" + jsonObject.toString());
            String json = jsonObject.toString();
            String encode = Base64.encodeToString(json.getBytes(), Base64.URL_SAFE);
            jo.put("ver", encode);

        } catch (Exception e) {
            e.printStackTrace();
        }


        jo.put("chid", String.valueOf(DAI.getApkMainCh(context)));
        jo.put("subchid", String.valueOf(DAI.getApkSubCh(context)));
        jo.put("type", DAI.getPlatformType(context));
        jo.put("uflag", String.valueOf(DualaidApkInfoUser.isMultiApp() ? 2 : 0));

        jo.put("pkg", context.getPackageName());
        jo.put("api", String.valueOf(android.os.Build.VERSION.SDK_INT));
        jo.put("release", String.valueOf(android.os.Build.VERSION.RELEASE));

        try {
            jo.put("abi", android.os.Build.CPU_ABI);
            jo.put("abi2", android.os.Build.CPU_ABI2);
            jo.put("abilist", normalizeName("ro.product.cpu.abilist"));
            jo.put("abilist32", normalizeName("ro.product.cpu.abilist32"));
            jo.put("abilist64", normalizeName("ro.product.cpu.abilist64"));

            jo.put("brand", Build.BRAND);
            jo.put("manufacturer", Build.MANUFACTURER);
            jo.put("model", Build.MODEL);
            jo.put("product", Build.PRODUCT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jo.put("issl", "0");
        jo.put("sign", GameUtil.getInstance().getSign(context));

        try {


            JSONObject params = jo.getJson();
            LogUtil.debug("VersionManager", "queryUpdateInfoOfResources: " + params.toString());
            String secret = AES.encrypt(params.toString());
            Log.d("VersionManager", "queryUpdateInfoOfResources: " + secret);

            Log.d("VersionManager", "queryUpdateInfoOfResources: " + uri);
            String xml = HttpUtil.postWithTimeout(uri, secret, connectTimeout, readTimeout);
            Log.d("VersionManager", "queryUpdateInfoOfResources: " + xml);

            if (xml != null && xml.length() > 0) {
                LogUtil.debug("VersionManager", "xml=" + xml);
                if (xml.length() == 0) {
                    return list;
                }
                ByteArrayInputStream byteInput = null;
                if (!xml.trim().equals("")) {
                    byteInput = new ByteArrayInputStream(xml.getBytes());
                }
                XmlPullParser xmlPullParser = Xml.newPullParser();
                //xml as input source
                xmlPullParser.setInput(byteInput, "UTF-8");
                //parser event
                int eventType = xmlPullParser.getEventType();
                //parse xml document
                JSONObject jsonUpdate = new JSONObject();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        //start parsing the document
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        //end parsing the document
                        case XmlPullParser.END_DOCUMENT:
                            break;
                        //start tag, do a method to determine
                        case XmlPullParser.START_TAG:
                            if (xmlPullParser.getName().equalsIgnoreCase("info")) {
                                UpdateInfo updateInfo = UpdateInfo.parse(xmlPullParser, "VersionManager");
                                if (updateInfo != null) {
                                    list.add(updateInfo);
                                    // Name-to-version pairs collected here are saved through
                                    // CacheManager after the whole reply is parsed. A later info
                                    // with the same name overwrites the earlier version.
                                    jsonUpdate.put(updateInfo.name, updateInfo.version);
                                }
                            }

                            break;
                        //end tag
                        case XmlPullParser.END_TAG:
                            break;
                        default:
                            break;
                    }
                    //next
                    eventType = xmlPullParser.next();
                }
                byteInput.close();
                CacheManager.saveUpdateInfo(context, jsonUpdate);

            } else {
                LogUtil.debug("VersionManager", "queryUpdateInfoOfAdv error");
            }
        } catch (Exception e) {
            LogUtil.debug("VersionManager", "queryUpdateInfoOfAdv e=" + e);
            e.printStackTrace();
        }
        return list;
    }


    //endregion

    public GameInfo addLocalPkg(String pkg, int flags, boolean isSelect, boolean installApp) {
        return addLocalPkgWithFlags(pkg, flags, isSelect, installApp, false);
    }


    /**
     * Builds the shared request JSON from device, build, version, channel, rid and AB fields,
     * adding cqid, uqid and uid when present. A null rid leaves that key out, since org.json's put
     * removes a key whose value is null. Reading uid rebinds the shared instance to ctxt, so
     * calling this with another context changes the singleton's context.
     */
    public JSONObject buildCommonParams(Context ctxt, String rid) {
        String model = DeviceInfo.getModel();
        String brand = DeviceInfo.getBrand();
        int compVer = DAI.getCompVersion(ctxt);
        int mainVer = DAI.getMainVersion(ctxt);
        int chid = GameUtil.getInstance().getApkMainCh();
        int subchid = GameUtil.getInstance().getApkSubCh();
        String andVer = DeviceInfo.getAndroidVersion();
        String sdkVer = DeviceInfo.getSdkVersion();
        String vn = DualaidApkInfoUser.getApkVersionName(ctxt);
        int vc = DualaidApkInfoUser.getApkVersion(ctxt);
        String cqid = GameUtil.getInstance().getCqid(ctxt);
        String androidAid = BaseGameUtil.getUqID(ctxt);
        JSONObject jo = new JSONObject();
        try {
            jo.put("aid", PhoneInfoUser.getAid(ctxt));
            jo.put("pkg", ctxt.getPackageName());
            jo.put("model", model);
            jo.put("brand", brand);
            jo.put("manufacturer", Build.MANUFACTURER);
            jo.put("compVer", compVer);
            jo.put("mainVer", mainVer);
            jo.put("chid", chid);
            jo.put("subchid", subchid);
            jo.put("andVer", andVer);
            jo.put("sdkVer", sdkVer);
            jo.put("vn", vn);
            jo.put("vc", vc);
            jo.put("rid", rid);

            int abBranch = GlobalConfig.getDefaultStyle(ctxt);
            jo.put("ab_branch", abBranch);
            jo.put("ab", abBranch);
            jo.put("abName", GlobalConfig.getDefKey(abBranch));

            jo.put("issl", "1");
            if (cqid != null) {
                jo.put("cqid", cqid);
            }
            if (androidAid != null) {
                jo.put("uqid", androidAid);
            }

            VersionManager version = VersionManager.getInstance();
            version.setContext(ctxt);

            String userId = version.getUserId();
            if (userId != null) {
                jo.put("uid", userId);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("VersionManager", "获取参数异常");
        }

        return jo;
    }


    /**
     * Same as addLocalPkgFull with funcCode -1.
     */
    public GameInfo addLocalPkgWithFlags(String pkg, int flags, boolean isSelect, boolean installApp, boolean skipLibCheck) {
        return addLocalPkgFull(pkg, flags, isSelect, installApp, skipLibCheck, -1);
    }


    /**
     * Common params for the bound context.
     */
    public JSONObject buildParams(String rid) {
        return buildCommonParams(context, rid);
    }


    /**
     * Synchronously fetches the VIP price and order config and returns the raw reply, or "" on
     * failure. For type 0 the base URL is first resolved through ActivityIconHelper, and an empty
     * result aborts. The device report gets the from type, fixed support and level tags, AB branch
     * data, payment capability flags chosen by build flavor, the AB test layer group and the AB
     * key list. A non-null reply saves the base URL through ActivityIconHelper and the reply
     * through PU.
     */
    public String requestOrderInfo(int type) {
        LogUtil.debug("VersionManager", "queryVipPrice entered " + type);
        String original = CommonData.VIP_TEST_PRICE_URL;
        if (type == 0) {
            original = ActivityIconHelper.resolveUrl(context, original);
            if (TextUtils.isEmpty(original)) return "";
        }
        String requestUrl = original + "?" + "supportType=202207";
        JSONObject jsonObject = buildReportInfo();
        JsonBuilder jb = new JsonBuilder(jsonObject);
        jb.put("from", type);
        jb.put("support", "20190724");

        jb.put("level", "G");

        int abBranch = GlobalConfig.getDefaultStyle(context);
        String style = GlobalConfig.getDefKey(GlobalConfig.getDefaultStyle(context));
        LogUtil.debug("VersionManager", "queryVipPrice: " + abBranch + ", " + style);
        jb.put("ab_branch", abBranch);
        jb.put("ab_branch_name", style);

        jb.put("supportYinLian", 1);

        jb.put("supportAlipay", 1);

        if (BuildFlags.isLowValueOrderFlavor() || BuildFlags.isImportCodeFlavor()) {
            jb.put("import_code_ver", 1);
        }
        jb.put("supportMultiBuy", 1);
        jb.put("supportCycleControl", 1);
        if (BuildFlags.isPublicApiFlavor() || BuildFlags.isImportCodeFlavor() || BuildFlags.isLowValueOrderFlavor()
                || BuildFlags.isCycleNoAdFlavor() || BuildFlags.isCycleMoreAdFlavor()) {
            jb.put("supportCycle", 1);
        }
        jb.put("supportAdaWx", 1);
        if (BuildFlags.isImportCodeFlavor() || BuildFlags.isPublicApiFlavor()) {
            jb.put("apiPublicFlag", 2);
        }

        if (BuildFlags.isImportCodeFlavor() || BuildFlags.isLowValueOrderFlavor()
                || BuildFlags.isPublicApiFlavor() || BuildFlags.isCycleMoreAdFlavor() || BuildFlags.isAbTestLayerFlavor()) {
            String group;
            if (!TextUtils.isEmpty(group = PangolinIntelligentHelper2.getGroup(context))) {
                jb.put("abtestLayer", group);

            }
        }
        if (BuildFlags.isAdVipFlavor() || BuildFlags.isCycleNoAdFlavor() || BuildFlags.isNoAdVipFlavor()) {
            jb.put("supportNoAdVip", 1);
        }
        if (BuildFlags.isLowValueOrderFlavor() || BuildFlags.isImportCodeFlavor() || BuildFlags.isCycleMoreAdFlavor()
                || BuildFlags.isAdVipFlavor()) {
            jb.put("supportMoreAdVip", 1);
        }
        if (BuildFlags.isLowValueOrderFlavor() && ABTestManager.isKf1Enabled()) {
            jb.put("lowValueOrder", 1);
        }

        jb.put("all_ab_info", new JSONArray(ABTestManager.getAbKeyList()));

        JSONObject jsonObject1 = null;
        try {
            jb.put("issl", "0");

            jsonObject1 = jb.getJson();
            LogUtil.debug("VersionManager", "queryVipPrice: " + jsonObject1.toString() + ",\n" + requestUrl);

            String json = AES.encrypt(jsonObject1.toString());
            LogUtil.debug("VersionManager", "queryVipPrice: " + json);
            RetrofitUtil retrofitUtil = RetrofitUtil.INSTANCE;
            NetService service = retrofitUtil.create();
            // executeRetrofitCall runs the call on the current thread and returns the body text.
            String xml = retrofitUtil.executeRetrofitCall(service.postUrl(requestUrl, json));
            LogUtil.info("VersionManager", "queryVipPrice Response>>>" + xml);
            if (xml != null) {
                ActivityIconHelper.saveUrl(context, original);
                PU.saveResponse(context, xml);
                return xml;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info("VersionManager", "queryVipPrice  exception>>>" + e.getMessage());
        }
        return "";
    }


    /**
     * Adds an installed package to space flags' list and returns a GameInfo for it. It returns
     * null when the package info is not found, or when an exception occurs before the info is
     * built. Whitelisted packages, unless skipLibCheck is set, take the APK path and the 64-bit
     * flag from an inner APK copy when one exists. With installApp set, the package is installed
     * first; a failed install removes an existing status-0 entry. An element already listed as
     * gtype 5 with status 0 is updated in place. Otherwise the icon is saved and updateAppState
     * appends the entry.
     */
    public GameInfo addLocalPkgFull(String pkg, int flags, boolean isSelect, boolean installApp, boolean skipLibCheck, int funcCode) {
        LogUtil.debug("VersionManager", "addLocalPkg: " + pkg + ", " + flags + ", " + isSelect + ", " + installApp + ", " + skipLibCheck + ", " + funcCode);
        GameInfo gameInfo = null;
        try {
            String gamePath = GameUtil.getApkPath(pkg);
            boolean isArm32And64 = false;
            String apkDir = null;

            boolean is64Bit = false;
            if (!skipLibCheck && common.AppWhitelist.packages.contains(pkg)) {
                isArm32And64 = AbiUtil.isArm32And64(context, pkg, gamePath);
                LogUtil.debug("VersionManager", "addLocalPkg isArm32_64 = " + isArm32And64);
                apkDir = AbiUtil.getInnerApkPath(context, pkg);
                File dest = new File(apkDir);
                boolean exists = dest.exists();

                // For a package shipping both 32- and 64-bit code, an existing inner APK sets
                // is64Bit and becomes the path; without it, the installed APK path is used.
                if (isArm32And64) {
                    if (!exists) {
                        apkDir = AbiUtil.getInnerApkPath(context, pkg);
                    }
                    LogUtil.debug("VersionManager", "addLocalPkg innerApkPath = " + apkDir + ", exists = " + exists);

                    if (!dest.exists()) {
                        apkDir = gamePath;
                    } else {
                        is64Bit = true;
                    }
                } else {
                    if (PackageUtil.getPackageInfo(context, pkg) != null) {
                        if (!exists) {
                            Log.e("VersionManager", "addLocalPkgToCfg: file not exits");
                            apkDir = gamePath;
                        } else {
                            // An inner file that is not a valid APK keeps the inner path as is. A
                            // valid one is replaced by its parent directory. Both cases set
                            // is64Bit.
                            if (!dest.isFile() || !GameUtil.checkApkFile(context, dest.getAbsolutePath())) {
                                is64Bit = true;
                            } else {
                                apkDir = dest.getParentFile().getAbsolutePath();
                                is64Bit = true;
                            }
                        }
                    } else {
                        apkDir = gamePath;
                    }
                }
            } else {
                apkDir = gamePath;
            }

            LogUtil.debug("VersionManager", "addLocalPkg: installApp = " + installApp);
            boolean installSuccess = true;
            if (installApp) {
                installSuccess = AppInstaller.install(context, pkg, flags);
            }
            if (installSuccess) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = PackageUtil.getPackageInfo(context, pkg);
            if (pkgInfo != null) {
                String appName = GameUtil.getAppLabel(pkgInfo.applicationInfo, pm);
                String pName = pkgInfo.packageName;
                String apkversionName = pkgInfo.versionName;
                int apkVersion = pkgInfo.versionCode;
                Drawable icon = GameUtil.getAppIcon(pkgInfo.applicationInfo, pm);
                // The id is the decimal String.hashCode of label plus package. It can be negative
                // and stays the same for the same pair.
                gameInfo = new GameInfo("" + (appName + pName).hashCode(), apkversionName, "0", appName,
                        pName, 5, 1, 0, 1);
                gameInfo.versionCode = String.valueOf(apkVersion);
                gameInfo.icon = icon;
                gameInfo.state = 1;
                gameInfo.iconPath = getIconPath(gameInfo);
                gameInfo.downloadUrl = "";
                gameInfo.imageUrl = "";
                gameInfo.thumbUrl = "";
                gameInfo.category = 0;
                gameInfo.hidden = false;
                gameInfo.sortOrder = "0";
                gameInfo.size = 0L;
                gameInfo.savePath = apkDir;
                gameInfo.progress = 0;
                gameInfo.errorCode = 0;
                gameInfo.selected = false;
                gameInfo.md5 = "";
                gameInfo.sign = "";
                gameInfo.channel = 1;
                gameInfo.installFlag = "1";
                gameInfo.extraData = null;
                gameInfo.requestCode = flags;
                gameInfo.is64Bit = is64Bit;
                gameInfo.setFlags(funcCode);
                // An element with gtype 5 and status 0 is rewritten to gtype 5, cid 0, the chosen
                // savepath and status 1. The id recomputed here matches the listed gid only if the
                // label is unchanged, otherwise the element is found through its glib.
                if (existsInAppListWithArch(pkg, 5, 0, flags, isSelect)) {
                    Map<String, String> extraParams = new HashMap<>();
                    extraParams.put("gtype", String.valueOf(5));
                    extraParams.put("cid", "0");
                    extraParams.put("savepath", apkDir);
                    extraParams.put("dstatus", String.valueOf(1));
                    editAppListDetailWithDefault("" + (appName + pkg).hashCode(), pkg, extraParams, buildConfigPath(flags, isSelect));
                } else {

                    Bitmap bmp = BaseGameUtil.drawableToBitmapDrawable(gameInfo.icon, context).getBitmap();
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(gameInfo.iconPath);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // When any status-0 element of this package exists in space flags, the
                    // package's first element in list 0 is removed before the new entry is
                    // appended.
                    if (existsInAppListWithArch(pkg, -1, 0, flags, isSelect)) {
                        markAppStatus(pkg, isSelect);
                    }

                    updateAppState(gameInfo, isSelect);
                }
            }
            } else {
                if (existsInAppListWithArch(pkg, -1, 0, flags, isSelect)) {
                    removeAppEntry(pkg, flags, isSelect);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameInfo;
    }


    /**
     * Example: <filesDir>/packages/localapk/<pkgName>/base.apk.
     */
    public String getLocalApkPath(String pkgName) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getFilesDir());
        sb.append(File.separator);
        sb.append("packages/localapk");
        sb.append(File.separator);
        sb.append(pkgName);
        sb.append(File.separator);
        sb.append("base.apk");
        return sb.toString();
    }


    /**
     * Removes pkg's first element from list 0 under the default root.
     */
    public void unregisterLocalPkg(String pkg) {
        removeAppEntry(pkg, 0, false);
    }


    /**
     * funcCode is passed as the space number of addLocalPkg's three-argument form, with
     * supportArm64 false.
     */
    public AppInfo getLocalPkg(String pkg, int funcCode) {
        AppInfo gameInfo = addLocalPkg(pkg, funcCode, false);
        return gameInfo;
    }


    @Deprecated
    public String getRecordKey() {
        return ActivityIconHelper.loadRecordKey(context);
    }


    /**
     * Removes pkg's first element from the list of space requestCode.
     */
    public void unregisterLocalPkgAt(String pkg, int requestCode) {
        removeAppEntry(pkg, requestCode, false);
    }

    public static String actionDlistSuffix = ".action.dlist";


    public static boolean giverec = false;

    public static int loadState = 0;

    /**
     * Re-entry guard for loadPreBlackList, reset after each run.
     */
    public static boolean preBlackListLoading = false;

    public String cfgRootPath;


    /**
     * Fetches preBlackList with 30 s timeouts and stores it as preAppBlack in appsConfig. An empty
     * reply removes the stored value. A reply that is not JSON, or a failed request, leaves the
     * stored value unchanged. Calls made while one is running return at once.
     */
    public final void loadPreBlackList() {
        if (preBlackListLoading) {
            return;
        }
        preBlackListLoading = true;
        String url = SchedulerUtil.buildUrl(CommonData.APPPREBLACK_URL);
        try {
            String params = getPreBlackListParams();
            LogUtil.debug("VersionManager", "getPreBlackList: " + params + ", url=" + url);
            String result = HttpUtil.post(url, params, 30000, 30000);
            LogUtil.debug("VersionManager", "result = " + result);
            SharedPreferences sp = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
            if (!TextUtils.isEmpty(result)) {
                String preBlackList = new JSONObject(result).optString("preBlackList", "");
                LogUtil.debug("VersionManager", "preBlackList = " + preBlackList);
                sp.edit().putString("preAppBlack", preBlackList).apply();
            } else {
                sp.edit().remove("preAppBlack").apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("VersionManager", "has exception = " + e.getMessage());
        }
        preBlackListLoading = false;
    }


    /**
     * Removes the element starting with gid="group" from list 0 and drops pkg from appFlagMap.
     */
    public void removeGroup(String group, String pkg) {
        removeGroupEntry(group, pkg, 0);
    }


    /**
     * Appends the entry to its space's list under the default root, with the same duplicate rules
     * as applyEntry.
     */
    public void saveAppInfoQuiet(AppConfigEntry appInfo) {
        addToAppListFile2(appInfo, false);
    }



    /**
     * Builds the AppInfo for a package in space userId and adds it to that space's list when it is
     * absent. Built-in packages without install info, one fixed unblock entry, and supported
     * special packages without install info get a custom entry from bundled resources and return
     * early. Otherwise the installed APK path is used, and on devices without 64-bit support a
     * separately stored arm build replaces it when one exists. Returns null when pi is null.
     */
    public AppInfo addLocalPkg(String packageName, int userId,  boolean supportArm64) {
        LogUtil.debug("VersionManager", "addLocalPkgToCfg: " + packageName + ", " + userId + ", " + supportArm64);
        AppInfo appInfo = null;
        GameUtil.prepareLocalPkg(context, packageName, userId);

        String path = null;
        boolean importFromSdCard = false;
        PackageManager pm;
        PackageInfo pi = null;
        try {
            pm = context.getPackageManager();
            if (isEnabled(context, packageName)) {
                path = getApkPath(packageName);
            } else {
                pi = PackageUtil.getPackageInfo(context, packageName);
                if (pi == null) {
                    pi = PackageUtil.findPackageInfo(context, packageName, true);
                }

                if (BuiltinAppResources.isBuiltin(packageName)) {
                    if (pi == null || pi.applicationInfo == null) {
                        appInfo = createCustomEntry(userId, LoginChecker.getAppDir(context, packageName, -1) + "base.apk", true,
                                BuiltinAppResources.getAppName(packageName), packageName, "1.0", 1,
                                context.getResources().getDrawable(BuiltinAppResources.getIconResId(packageName)));
                        checkAndAddToAppList(packageName, userId, supportArm64, appInfo);
                        return appInfo;
                    }
                } else if (TextUtils.equals(packageName, "com.mm.tencent.unblock")) {
                    appInfo = createCustomEntry(userId, null, false,
                            context.getString(R.string.account_unblock_mm), "com.mm.tencent.unblock", "1.0", 1,
                            context.getResources().getDrawable(
                                    (R.drawable.icon_account_unblock)));
                    checkAndAddToAppList(packageName, userId, supportArm64, appInfo);
                    return appInfo;
                } else if (DualaidApkInfoUser.supportZhuoyitong(context) && GameUtil.isZhuoyitongPkg(packageName)
                        && (pi == null || pi.applicationInfo == null)) {
                    // The drawable name is the package with dots turned into underscores,
                    // lower-cased; e.g. a.B.c becomes a_b_c. A missing resource falls back to the
                    // default icon.
                    String iconName = packageName.replace(".", "_").toLowerCase();
                    int resId = context.getResources().
                            getIdentifier(iconName, "drawable", context.getPackageName());
                    LogUtil.debug("VersionManager", "addLocalPkgToCfg: iconName = " + iconName + ", resId = " + resId);
                    if (resId == 0) {
                        resId = R.drawable.icon_default;
                    }
                    path = LoginChecker.getAppDir(context, packageName, -1) + "base.apk";
                    appInfo = createCustomEntry(userId, path, true,
                            GameUtil.getAppLabel(context, packageName), packageName, "1.0", 1,
                            context.getResources().getDrawable(resId));
                    if (appInfo != null) {
                        checkAndAddToAppList(packageName, userId, supportArm64, appInfo);
                        return appInfo;
                    } else {
                        importFromSdCard = true;
                    }
                }

                if (!importFromSdCard) {
                    path = GameUtil.getInstance().getApkPath(packageName);

                    boolean isAbi64 = 	AbiManager.isAbi64();
                    LogUtil.debug("VersionManager", "addLocalPkgToCfg: isAbi64 = " + isAbi64);
                    if(!isAbi64) {
                        boolean supportArm = !AbiUtil.is64BitApp(context, packageName);
                        boolean assistantInstalled = AbiManager.isAssistantPkgInstalled(context);
                        LogUtil.debug("VersionManager", "addLocalPkgToCfg: armMatch = " + supportArm
                                + ", assistantPkgInstalled = " + assistantInstalled);
                        // This runs only on devices that are not 64-bit, for apps that are 64-bit
                        // with no assistant installed. The inner APK is used when it is 32-bit or
                        // carries both architectures.
                        if(!supportArm && !assistantInstalled) {
                            // prefer a separately provided arm build when the installed one does not match
                            String externalPath = AbiUtil.getInnerApkPath(context, packageName);
                            if(new File(externalPath).exists()) {
                                boolean is32arm = ApkUtil.getAbi(packageName, context, externalPath) == ApkUtil.ABI_32
                                        || AbiUtil.isArm32And64(context, packageName, externalPath);
                                LogUtil.debug("VersionManager", "addLocalPkgToCfg: checkArmMatch = " + is32arm);
                                if(is32arm) {
                                    path = externalPath;
                                }
                            }
                        }
                    }
                }
            }
            LogUtil.debug("VersionManager", "addLocalPkgToCfg: apkPath = " + path + ", pkg = " + packageName + ", uid = " + userId + ", importFromSdCard = " + importFromSdCard);

            if (pi == null)
                return null;

            String appName = GameUtil.getAppLabel(pi.applicationInfo, pm);
            String pkg = pi.packageName;
            String version = pi.versionName;
            int versionCode = pi.versionCode;
            Drawable Drawable = GameUtil.getAppIcon(pi.applicationInfo, pm);
            String gId = String.valueOf((appName + pkg).hashCode() + "");

            appInfo = new AppInfo(gId, version, "0", appName, pkg, 5, 1, 0, 1);
            appInfo.versionCode = String.valueOf(versionCode);
            appInfo.icon = Drawable;
            appInfo.mod = 8;
            appInfo.iconPath = getIconPath(appInfo);
            appInfo.downloadUrl = "";
            appInfo.md5 = "";
            appInfo.desc = "";
            appInfo.downloadState = 0;
            appInfo.hasUpdate = false;

            appInfo.size = "0";
            appInfo.downloadedSize = 0;
            appInfo.apkPath = path;
            appInfo.progress = 0;
            appInfo.flag = 0;
            appInfo.isNew = false;

            appInfo.updateDesc = "";
            appInfo.extra = "";

            appInfo.status = 1;
            appInfo.type = "1";

            appInfo.config = null;

            appInfo.uid = userId;
            appInfo.importFromSdCard = importFromSdCard;


            Log.d("VersionManager", "addLocalPkgToCfg: arm64 = " + supportArm64);
            // The first check looks for an element with gtype 5 and status 0. If there is none,
            // the icon PNG is written, and the entry is appended only when no status-0 element of
            // any type exists either.
            boolean exists = existsInAppListWithArch(packageName, 5, 0, userId, supportArm64);
            LogUtil.debug("VersionManager", "addLocalPkgToCfg: existsInAppList = " + exists);
            if (!exists) {
                Bitmap bm = BaseGameUtil.drawableToBitmap(appInfo.icon);
                FileOutputStream out;
                try {
                    out = new FileOutputStream(appInfo.iconPath);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                boolean isExist = existsInAppListWithArch(packageName, -1, 0, userId, supportArm64);
                LogUtil.debug("VersionManager", "addLocalPkgToCfg: exits = " + isExist);
                if (!isExist) {
                    addToAppListFile2(appInfo, supportArm64);
                }
            }
            // The returned value is the custom entry, which checkAndAddToAppList adds under the
            // same two checks. AppReporter is notified when it is non-null.
            appInfo = createCustomEntry(userId, path, importFromSdCard, appName, pkg, version, versionCode, Drawable);
            checkAndAddToAppList(packageName, userId, supportArm64, appInfo);
            if (appInfo != null) {
                AppReporter.onAppAdded(context, pkg, userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appInfo;
    }


    @Deprecated
    public String formatSize(long size) {
        return ConfigFormatter.formatSize(context, size);
    }


    /**
     * Downloads the zip at url to <filesDir>/<pn>.tmp and compares its MD5 with code. It then
     * clears the plain files in <filesDir>/tmp/, unpacks the zip there, moves tmp/pn to
     * <filesDir>/pn and records versionCode as pn_info_vc. Returns -1 when the same name is
     * already downloading, when the MD5 differs, or when unpacking fails. Returns 0 otherwise,
     * including after a network or file error. Accept-Encoding identity asks the server for an
     * uncompressed body.
     */
    public int downloadPlugin(Context context, String url, String pn, String code, int versionCode) {
        boolean isHttps = false;
        String filePath = context.getFilesDir().toString();
        if(url != null && url.startsWith("https")){
            isHttps = true;
        }
        // The check and the put happen under one lock, so only one caller per name gets past it.
        // The finally block below removes the name on every exit after this point.
        synchronized (cachedParams) {
            if (cachedParams.containsKey(pn)) {
                return -1;
            }
            cachedParams.put(pn, url);
        }
        try {
            BufferedInputStream in = null;
            byte[] tempArray = new byte[1024];
            int len;
            String zipFile = filePath + File.separator + pn + ".tmp";
            File f = new File(zipFile);
            URL u = new URL(url);
            HttpsURLConnection conn = null;
            HttpURLConnection httpConn = null;
            if(isHttps) {
                conn = (HttpsURLConnection) u.openConnection();
                conn.setSSLSocketFactory(getSslSocketFactory());
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setRequestProperty("Accept-Encoding", "identity");
            } else {
                httpConn = (HttpURLConnection)u.openConnection();
                httpConn.setConnectTimeout(30000);
                httpConn.setReadTimeout(30000);
                httpConn.setRequestProperty("Accept-Encoding", "identity");
            }
            if (f.exists()) {
                f.delete();
            }
            if(isHttps){
                in = new BufferedInputStream(conn.getInputStream());
            }else{
                in = new BufferedInputStream(httpConn.getInputStream());
            }
            // The old file was deleted above, so writing from offset 0 leaves only the new bytes.
            RandomAccessFile outs = new RandomAccessFile(f, "rw");
            outs.seek(0);
            while ((len = in.read(tempArray)) != -1) {
                outs.write(tempArray, 0, len);
            }
            if(isHttps){
                conn.disconnect();
            }else{
                httpConn.disconnect();
            }
            in.close();
            outs.close();
            String cmd = "chmod 777 " + zipFile;
            Runtime.getRuntime().exec(cmd);
            String fileMd5 = GameUtil.getInstance().computeFileMd5(zipFile);
            // A missing code or MD5 counts as a mismatch. The comparison is exact, so letter case
            // must match what computeFileMd5 returns.
            boolean receiveFileInvalid = code == null || fileMd5 == null || !code.equals(fileMd5);
            if (receiveFileInvalid) {
                File downloadFile = new File(zipFile);
                downloadFile.delete();
                return -1;
            }

            String toFilePath = context.getFilesDir().toString();
            File ff = new File(toFilePath);
            if (!ff.exists() || !ff.isDirectory()) {
                ff.mkdir();
            }
            // Only plain files in tmp are deleted; leftover subdirectories stay, and the unpacked
            // pn overwrites any previous one there.
            String dir = toFilePath + "/tmp";
            File tmpFile = new File(dir);
            if (tmpFile.exists() && tmpFile.isDirectory()) {
                for (File file : tmpFile.listFiles()) {
                    if (file.exists() && !file.isDirectory()) {
                        file.delete();
                    }
                }
            } else {
                tmpFile.mkdir();
            }
            try {
                // unzipFile rejects entries that would land outside the target directory. Both a
                // ZipException and any other I/O error delete the download and return -1.
                unzipFile(new File(zipFile), dir + "/");
            } catch (ZipException e2) {
                File downloadFile = new File(zipFile);
                downloadFile.delete();
                return -1;
            } catch (IOException e2) {
                File downloadFile = new File(zipFile);
                downloadFile.delete();
                return -1;
            }
            File downloadFile = new File(zipFile);
            downloadFile.delete();
            File tmpPnFile = new File(dir + "/pn");
            File pnDst = new File(filePath + "/pn");
            tmpPnFile.renameTo(pnDst);
            String cmdSetfile = "chmod 755 " + filePath + "/pn";
            try {
                Runtime.getRuntime().exec(cmdSetfile);
            } catch (Exception e1) {
                e1.printStackTrace();

            }
            SpM.putInt(context,"sp_pn_cfg_info","pn_info_vc",versionCode);
        } catch (Exception e) {
            return 0;
        } finally {
            synchronized (cachedParams) {
                cachedParams.remove(pn);
            }
        }

        return 0;
    }


    /**
     * Removes the element starting with gid="gid" from list type under the default root, holding
     * both the instance monitor and the path lock. The element is cut from its start through the
     * first "/>" after it. A missing file or gid leaves the file untouched. When the gid is found,
     * a non-null pkg is also removed from appFlagMap.
     */
    public synchronized void removeGroupEntry(String gid,String pkg , int type) {
        Object[] args = new Object[1];
        args[0] = Thread.currentThread().getName();
        LogUtil.debug("VersionManager", String.format("VersionManager/removeFromAppListFile:thread(%s)", args));
        String cfgFilename = getAppListFileName(type);
        String cfgPath = getCfgRootPathDefault() + "game_res/3rd/config/" + cfgFilename;
        String tmpPath = cfgPath + ".tmp";
        FileLockManager.getInstance().lock(cfgPath);
        try {
            String content = readFileContent(cfgPath);
            if (content == null) {
                return;
            }
            StringBuilder sb = new StringBuilder(content);
            String glist = "<glist gid=\"" + gid + "\"";
            int start = sb.indexOf(glist);
            if (start < 0) {
                return;
            }
            if (pkg != null) {
                appFlagMap.remove(pkg);
            }
            int end = sb.indexOf("/>", start);
            sb.delete(start, end + 2);
            File cfgTmp = new File(tmpPath);

            try {
                if (!cfgTmp.exists()) {
                    cfgTmp.getParentFile().mkdirs();
                } else {
                    cfgTmp.delete();
                }
                cfgTmp.createNewFile();

                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(cfgTmp), "UTF-8");
                BufferedWriter bw = new BufferedWriter(out);
                bw.write(sb.toString());
                bw.close();


                File srcFile = new File(tmpPath);
                File descFile = new File(cfgPath);
                srcFile.renameTo(descFile);
                AppListNotifier.getInstance(context).notifyChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            FileLockManager.getInstance().unlock(cfgPath);
        }
    }


    /**
     * Removes the first element whose glib equals pkg from list type, under the root chosen by
     * defaultRoot. A non-null pkg is dropped from appFlagMap as soon as the file has content, even
     * when no element matches. The cut runs from that element's "<glist" through its "/>", and the
     * file is rewritten through a .tmp file.
     */
    public synchronized void removeAppEntry(String pkg, int type, boolean defaultRoot) {
        Object[] args = new Object[1];
        args[0] = Thread.currentThread().getName();
        LogUtil.debug("VersionManager", String.format("VersionManager/removeFromAppListFile:thread(%s)", args));
        String cfgFilename = getAppListFileName(type);
        String cfgPath = getCfgRootPath(defaultRoot) + "game_res/3rd/config/" + cfgFilename;
        String tmpPath = cfgPath + ".tmp";
        FileLockManager.getInstance().lock(cfgPath);
        try {
            String content = readFileContent(cfgPath);
            if (content == null) {
                return;
            }
            if (pkg != null)
                appFlagMap.remove(pkg);
            StringBuilder sb = new StringBuilder(content);
            String glist = "glib=\"" + pkg + "\"";
            int start = sb.indexOf(glist);
            if (start <= 0) {
                return;
            }
            int end = sb.indexOf("/>", start);
            // find the start of the <glist entry whose closing tag is the one after the matched glib
            int tmp = 0;
            int len = sb.length();
            // Example: in <l><glist A/><glist B glib="p"/></l>, tmp moves from 0 to A's start to
            // B's start. At B the first "/>" is end, so B is cut. A match in the first element is
            // found while tmp is still 0, and tmp is then moved to that element's start.
            while (tmp >= 0 && tmp < len) {
                int flag = sb.indexOf("/>", tmp);
                if (flag == end) {
                    if (tmp == 0) {
                        tmp = sb.indexOf("<glist", tmp);
                    }
                    break;
                }
                tmp = sb.indexOf("<glist", tmp + 1);
            }
            sb.delete(tmp, end + 2);
            LogUtil.debug("VersionManager", "removeFromAppListFile() ======= " + pkg);
            File cfgTmp = new File(tmpPath);

            try {
                if (!cfgTmp.exists()) {
                    cfgTmp.getParentFile().mkdirs();
                } else {
                    cfgTmp.delete();
                }
                cfgTmp.createNewFile();

                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(cfgTmp), "UTF-8");
                BufferedWriter bw = new BufferedWriter(out);
                bw.write(sb.toString());
                bw.close();
                File srcFile = new File(tmpPath);
                File descFile = new File(cfgPath);
                srcFile.renameTo(descFile);
                AppListNotifier.getInstance(context).notifyChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            FileLockManager.getInstance().unlock(cfgPath);
        }
    }


    /**
     * Marks the package in appFlagMap when mod is 1 or 8 and funcCode is 5 or 1. It then appends
     * the entry through applyEntry, with success selecting the root passed to getCfgRootPath.
     */
    public synchronized void updateAppState(AppConfigEntry group, boolean success) {
        if(group != null && (group.mod == 1
                || group.mod == 8)) {
            if(group.funcCode == 5
                    || group.funcCode == 1) {
                appFlagMap.put(group.packageName, true);
            }
        }
        applyEntry(group, success);
    }

    /**
     * Config directory relative to the configuration root.
     */
    private static final String CFG_ROOT_PATH = "game_res/3rd/config/";


    /**
     * Appends entry to its userId's list under the chosen root, holding the path lock. It follows
     * the same duplicate rules as applyEntry: a gid or glib already present needs canAddToAppList,
     * and an element with this glib and gtype whose status is not 7 blocks the add. Unlike
     * applyEntry, it rewrites .apk to .jar in internal save paths and writes no apptype. An insert
     * index of -1 deletes the file and retries once.
     */
    public synchronized void addToAppListFile2(AppConfigEntry entry, boolean usingExternal) {
        int insertIndex;
        LogUtil.d(TAG, String.format("VersionManager/addToAppListFileDirect:thread(%s)", Thread.currentThread().getName()) + ", uid = " + entry.userId + ", " + entry.gameName + ", " + entry.gameLib);

        String cfgName = getAppListFileName(entry.userId);
        String configFile = getCfgRootPath(usingExternal) + CFG_ROOT_PATH + cfgName;
        final String tmpConfigPath = configFile + ".tmp";

        FileLockManager.getInstance().lock(configFile);

        insertIndex = 0;
        try {
            String xml = readFileContent(configFile);
            LogUtil.d(TAG, String.format("VersionManager/addToAppListFileDirect:thread(%s) xml(%s)", Thread.currentThread().getName(), xml));

            boolean isFirstEntry = false;
            if (xml == null) {
                xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\"></listpack>";
                isFirstEntry = true;
            }

            StringBuilder sb = new StringBuilder(xml);

            if (sb.indexOf("gid=\"" + entry.gameId + "\"") >= 0 || sb.indexOf("glib=\"" + entry.gameLib + "\"") >= 0) {
                LogUtil.d(TAG, "2add to list return" + entry.gameName);
                if (!canAddToAppList(entry)) {
                    LogUtil.d(TAG, "2add to list return isInstalledGameAndShouldAdd" + entry.gameName);
                    return;
                }
            }

            if (!isFirstEntry) {
                if (sb.lastIndexOf("/>") >= 0) {
                    insertIndex = sb.lastIndexOf("/>") + 2;
                } else {
                    // With no "/>", the insert goes before the last "</". If that is also missing,
                    // the index is -1 and sb.insert throws. The catch logs it, and finally deletes
                    // the file and calls this method once more, which starts from an empty
                    // <listpack>.
                    insertIndex = sb.lastIndexOf("</");
                }
            } else {
                insertIndex = sb.lastIndexOf("</listpack>");
            }

            int glibPos = sb.indexOf("glib=\"" + entry.gameLib + "\"");
            if (glibPos >= 0) {
                int gtypePos = sb.indexOf("gtype=\"" + entry.gameType + "\"", glibPos);
                int dstatusPosStart = sb.indexOf("dstatus=", glibPos);
                int dstatusQuotePos = sb.indexOf("\"", dstatusPosStart);
                int end = sb.indexOf("\"", dstatusQuotePos + 1);
                // Example: glib="p" ... dstatus="1" gives dstatus 1. An element with this gtype is
                // then left alone, while status 7 lets a second element be appended.
                String dstatus = sb.substring(dstatusQuotePos + 1, end);

                int closePos = sb.indexOf("/>", glibPos);

                // The entry with this lib already has this type and its status is not 7: leave the file as is
                if (gtypePos >= 0 && gtypePos < closePos && !String.valueOf(7).equals(dstatus)) {
                    return;
                }
            }

            String savePath;
            String pluginPath;
            String nPpath;
            int l = entry.savePath == null ? 0 : entry.savePath.length();
            if (l > 1 && !entry.savePath.contains(getOwnResourceMarker())) {
                pluginPath = entry.pluginPath;
                savePath = entry.savePath;
                nPpath = "";
            } else if (l > 1){
                // Example: .../3rd/jar/p.apk with pluginPath x.webp gives pluginPath
                // .../3rd/icon/p.webp and savePath .../3rd/jar/p.jar.
                pluginPath = (entry.savePath.substring(0, entry.savePath.indexOf("jar/")) + "icon/" + entry.gameLib) + ((entry.pluginPath != null && entry.pluginPath.length() > 0 ) ? entry.pluginPath.substring(entry.pluginPath.lastIndexOf(".")) : ".png");
                savePath = entry.savePath.replace(".dload", "").replace(".apk", ".jar");
                nPpath = entry.gamePath != null ? entry.gamePath.replaceAll("&","&amp;") : null;
            } else {
                pluginPath = "";
                savePath = "";
                nPpath = "";
            }

            StringBuilder entryBuild = new StringBuilder();
            entryBuild.append("<glist gid=\"" + entry.gameId + "\" ")
                    .append("gver=\"" + entry.gameVersion + "\" ")
                    .append("glvl=\"" + entry.gameLevel + "\" ")
                    .append("gfup=\"" + entry.forceUpdate + "\" ")
                    .append("gname=\"" + ((!entry.gameName.contains("&amp;")) ? entry.gameName.replaceAll("&","&amp;") : entry.gameName) + "\" ")
                    .append("glib=\"" + entry.gameLib + "\" ")
                    .append("gpath=\"" + nPpath + "\" ")
                    .append("gsize=\"" + entry.gameSize + "\" ")
                    .append("ppath=\"" + pluginPath + "\" ")
                    .append("gtype=\"" + entry.gameType + "\" ")
                    .append("gtime=\"" + entry.gameTime + "\" ")
                    .append("gcid=\"" + entry.gameCid + "\" ")
                    .append("gnet=\"" + entry.netType + "\" ")
                    .append("gsid=\"" + entry.gameSid + "\" ")
                    .append("patch=\"0\" ")
                    .append("omd5=\"" + entry.oldMd5 + "\" ")
                    .append("nmd5=\"" + entry.newMd5 + "\" ")
                    .append("dmd5=\"" + entry.diffMd5 + "\" ")
                    .append("flag=\"" + entry.flag + "\" ")
                    .append("notifytitle=\"" + entry.notifyTitle + "\" ")
                    .append("notifymsg=\"" + entry.notifyMsg + "\" ")
                    .append("dstatus=\"" + entry.downloadStatus + "\" ")
                    .append(entry.tm != null ? "tm=\"" + entry.tm + "\" " : "")
                    .append("savepath=\"" + savePath + "\" ")
                    .append("importFromSdCard=\"" + entry.importFromSdCard + "\" ")
                    .append("inAssistant=\"" + entry.inAssistant + "\" ")
                    .append("gprc=\"0\" ")
                    .append("/>");
            sb.insert(insertIndex, entryBuild);

            // Busy-waits every 20 ms until no temp file remains. Writers in this process hold
            // this monitor, so a temp file still present is a leftover and is deleted.
            while (new File(tmpConfigPath).exists()) {
                LogUtil.d(TAG, "tmpConfigPath exists");
                new File(tmpConfigPath).delete();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            File file = new File(tmpConfigPath);
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }

                file.createNewFile();

                OutputStreamWriter fo_os = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                BufferedWriter output = new BufferedWriter(fo_os);
                output.write(sb.toString());
                output.close();

                // The rename result is not checked. If it fails, the temp file remains and later
                // writers delete it in the wait loop above.
                new File(tmpConfigPath).renameTo(new File(configFile));

                if (LogUtil.isDebug) {
                    LogUtil.d(TAG, String.format("VersionManager/addToAppListFileDirect:thread(%s) xml(%s)",
                            Thread.currentThread().getName(), readXmlString(new File(configFile))));
                }

                AppListNotifier.getInstance(context).notifyChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileLockManager.getInstance().unlock(configFile);
            Log.d(TAG, "addToAppListFileDirect: index=" + insertIndex);
            // The path lock is released before the recursive call, and the instance monitor is
            // reentrant, so the retry can take both again. retryCount stays 1 until a later call
            // succeeds, which limits retries to one.
            if (insertIndex == -1) {
                if (retryCount == 0) {
                    retryCount++;
                    File file = new File(configFile);
                    if (file.exists()) {
                        boolean del = file.delete();
                        if (del) {
                            addToAppListFile2(entry, usingExternal);
                        }
                    }
                }
            } else {
                retryCount = 0;
            }
        }
    }


    /**
     * Directory marker. Save paths containing it count as internal, and the writers derive icon
     * and jar paths from them.
     */
    public String getOwnResourceMarker() {
        return "dygameres.apps";
    }


    /**
     * Removes pkgName's first element from list 0. The boolean selects the root.
     */
    public void markAppStatus(String pkgName, boolean infoEntryAvailable) {
        removeAppEntry(pkgName, 0, infoEntryAvailable);
    }


    /**
     * Rebuilds the whole list file for uid from list, replacing whatever was there, under the
     * instance monitor and the path lock. Each element is inserted before </listpack>, so the file
     * keeps list order. Unlike the single-entry writers, it also writes ffhpkg, adt and ppath1.
     * Internal save paths are rewritten to icon and jar paths only for gtype 5. An empty list
     * gives a <listpack> with no elements.
     */
    public synchronized void writeAppListFile(List<AppConfigEntry> list, int uid) {
        LogUtil.d(TAG, String.format("VersionManager/addToAppListFileDirect:thread(%s)", Thread.currentThread().getName()));
        String cfgName = uid > 0 ? "app_list" + uid : "app_list";
        String configFile = getCfgRootPathDefault() + CFG_ROOT_PATH + cfgName + ".config";

        FileLockManager.getInstance().lock(configFile);

        try {
            // The temporary name is always app_list.config.tmp whatever uid is; it is renamed over
            // app_list<uid>.config.
            final String tmpConfigPath = getCfgRootPathDefault() + CFG_ROOT_PATH + "app_list.config" + ".tmp";
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">    </listpack>");
            for (AppConfigEntry entry : list) {
                int insertIndex = sb.lastIndexOf("</listpack>");

                String savePath;
                String pluginPath;
                String nPpath;
                if (entry.savePath != null && entry.savePath.length() > 1 && !entry.savePath.contains(getOwnResourceMarker())) {
                    pluginPath = entry.pluginPath;
                    savePath = entry.savePath;
                    nPpath = "";
                } else {
                    if (entry.savePath != null && entry.savePath.length() > 1) {
                        if (entry.gameType == 5) {
                            pluginPath = (entry.savePath.substring(0, entry.savePath.indexOf("jar/")) + "icon/" + entry.gameLib) + ((entry.pluginPath != null && entry.pluginPath.length() > 0 ) ? entry.pluginPath.substring(entry.pluginPath.lastIndexOf(".")) : ".png");
                            savePath = entry.savePath.replace(".dload", "").replace(".apk", ".jar");
                        } else {
                            pluginPath = entry.pluginPath;
                            savePath = entry.savePath;
                        }

                        nPpath = entry.gamePath != null ? entry.gamePath.replaceAll("&","&amp;") : null;
                    } else {
                        pluginPath = "";
                        savePath = "";
                        nPpath = "";
                    }
                }

                String ffhpkg = entry.ffhPkg;
                if(null == ffhpkg) {
                    ffhpkg = "";
                }
                // A null ffhPkg is written as an empty attribute, so readers see ffhpkg="" rather
                // than the text "null".
                sb.insert(insertIndex, "<glist gid=\"" + entry.gameId + "\" " + "gver=\""
                        + entry.gameVersion + "\" " + "glvl=\"" + entry.gameLevel + "\" " + "gfup=\""
                        + entry.forceUpdate + "\" " + "gname=\"" + ((!entry.gameName.contains("&amp;")) ? entry.gameName.replaceAll("&","&amp;") : entry.gameName) + "\" " + "glib=\""
                        + entry.gameLib + "\" " + "gpath=\"" + nPpath + "\" " + "gsize=\""
                        + entry.gameSize + "\" " + "ppath=\"" + pluginPath + "\" " + "gtype=\""
                        + entry.gameType + "\" " + "gtime=\"" + entry.gameTime + "\" " + "gcid=\""
                        + entry.gameCid + "\" " + "gnet=\"" + entry.netType + "\" " +
                        "gsid=\"" + entry.gameSid + "\" " + "patch=\"0\" " +
                        "omd5=\"" + entry.oldMd5 + "\" " + "nmd5=\"" + entry.newMd5
                        + "\" " + "dmd5=\"" + entry.diffMd5 + "\" " + "flag=\""
                        + entry.flag + "\" " + "notifytitle=\"" + entry.notifyTitle + "\" "
                        + "notifymsg=\"" + entry.notifyMsg + "\" " + "dstatus=\"" + entry.downloadStatus + "\" "
                        + (entry.tm != null ? "tm=\"" + entry.tm + "\" " : "") + "savepath=\"" + savePath + "\" "
                        + "gprc=\"0\" ffhpkg=\"" + ffhpkg + "\" " + "apptype=\"" + entry.getAppType() + "\" " + "inAssistant=\"" + entry.inAssistant + "\" "
                        + "adt=\"" + entry.getAdt() + "\" " + "ppath1=\"" + entry.pluginPath1 + "\" " + "/>");
            }

            while (new File(tmpConfigPath).exists()) {
                LogUtil.d(TAG, "tmpConfigPath exists");
                new File(tmpConfigPath).delete();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            File file = new File(tmpConfigPath);
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }

                file.createNewFile();

                OutputStreamWriter fo_os = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                BufferedWriter output = new BufferedWriter(fo_os);
                output.write(sb.toString());
                output.flush();
                output.close();

                new File(tmpConfigPath).renameTo(new File(configFile));

                AppListNotifier.getInstance(context).notifyChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            FileLockManager.getInstance().unlock(configFile);
        }
    }


    /**
     * Builds a GameInfo for a package that does not come from a list element. It uses an id from
     * the hashCode of the pkg and displayName texts, status 8, zero sizes and ids, empty MD5s, and
     * an icon path from getIconPath. The arguments follow the constructor's slots: callers in this
     * class pass the label as pkg, the package name as displayName and the version name as
     * customIconPath.
     */
    public GameInfo createCustomEntry(int uid, String savePath, boolean importFromSdCard, String pkg, String displayName, String customIconPath, int versionCode, Drawable drawable) {
        GameInfo info = new GameInfo("" + (pkg + displayName).hashCode(),
                customIconPath,
                "0",
                pkg,
                displayName,
                5,
                1,
                0,
                1);


        info.gameVersion = versionCode + "";
        info.icon = drawable;
        info.downloadStatus = 8;

        info.pluginPath = getIconPath(info);
        info.diffMd5 = "";
        info.oldMd5 = "";
        info.newMd5 = "";
        info.progress = 0;
        info.isUpdate = false;
        info.forceUpdate = "0";
        info.gameSize = 0;

        info.savePath = savePath;

        info.gameCid = 0;
        info.gameSid = 0;
        info.isRunning = false;
        info.notifyTitle = "";
        info.notifyMsg = "";
        info.netType = 1;
        info.gameLevel = "1";
        info.tm = null;
        info.userId = uid;
        info.importFromSdCard = importFromSdCard;
        return info;
    }

    /**
     * Adds the APK file at path to the app list of space uid as an entry imported from storage,
     * the way addLocalPkg adds a preset package. Returns the entry, or null when the file is
     * missing or is not a readable APK.
     */
    public GameInfo importApp(String path, int uid) {
        LogUtil.d(TAG, "importApp: path = " + path + ", uid = " + uid);
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
        if (pi == null || pi.applicationInfo == null) {
            return null;
        }
        // An archive's ApplicationInfo has no source path; label and icon are read from the file.
        pi.applicationInfo.sourceDir = path;
        pi.applicationInfo.publicSourceDir = path;
        String appName = GameUtil.getAppLabel(pi.applicationInfo, pm);
        Drawable drawable = GameUtil.getAppIcon(pi.applicationInfo, pm);
        // Label, package name and version name go into the pkg, displayName and customIconPath
        // slots, the same order addLocalPkg uses.
        GameInfo info = createCustomEntry(uid, path, true, appName, pi.packageName, pi.versionName,
                pi.versionCode, drawable);
        checkAndAddToAppList(pi.packageName, uid, false, info);
        return info;
    }


    /**
     * Removes <pkg>_<uid> from the semicolon list multi_user_pkgs in ext_app_info, deletes its
     * <pkg>_<uid>_added flag, and saves the list back. A uid of 0 returns at once. Example:
     * a;p_2;b with pkg p and uid 2 becomes a;b. An empty stored list is saved as empty again.
     */
    public void removeMultiUserEntry(Context context, String pkg, int uid) {
        if (uid == 0) {
            return;
        }
        String infoStr = SpM.getString(context, "ext_app_info", "multi_user_pkgs", "");
        StringBuilder newInfo = new StringBuilder();

        String[] infos = null;
        if (!TextUtils.isEmpty(infoStr)) {
            infos = infoStr.split(";");
        }

        if (infos != null && infos.length >0) {
            List<String> _pkg = Arrays.asList(infos);
            ArrayList<String> pkgs = new ArrayList<String>();
            
            for (int j= 0; j< _pkg.size(); j++) {
                pkgs.add(_pkg.get(j));
            }
            
            int index = -1;
            for (int j = 0; j < pkgs.size(); j++) {
                if (TextUtils.equals(pkgs.get(j), pkg +"_"+ uid)) {
                    index = j;
                    break;
                }
            }
            if (index >= 0 && index < pkgs.size()) {
                // infos and pkgs hold the same items in the same order, so infos[index] is the
                // removed item.
                SpM.remove(context, "ext_app_info", infos[index] + "_added");
                pkgs.remove(index);
            }

            for (int i = 0; i< pkgs.size(); i++) {
                newInfo.append(pkgs.get(i));
                if (i < pkgs.size() - 1) {
                    newInfo.append(";");
                }
            }
        }
        SpM.putString(context, "ext_app_info", "multi_user_pkgs", newInfo.toString());
    }


    /**
     * Builds a status-1 GameInfo for an installed package in space uid without writing the list.
     * It returns null when the package info is missing. The save path is the jar path when
     * isEnabled, after handleInstalledPackage, and GameUtil's save path otherwise.
     */
    public GameInfo createInstalledEntry(String pkg, int uid) {
        boolean result = isEnabled(context, pkg);
        String savePath;
        if (result) {
            GameUtil.getInstance().handleInstalledPackage(pkg);
            savePath = getApkPath(pkg);
        } else {
            savePath = GameUtil.getInstance().getSavePath(pkg);
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = PackageUtil.getPackageInfo(context, pkg);

        GameInfo custom = null;
        if (pi != null) {
            String name = GameUtil.getAppLabel(pi.applicationInfo, pm);
            String packageName = pi.packageName;
            int versionCode = pi.versionCode;
            Drawable drawable = GameUtil.getAppIcon(pi.applicationInfo, pm);
            
            custom = new GameInfo("" + (name + packageName).hashCode(), packageName,
                    name, "", 5, 1, savePath,
                    "", 0L, versionCode + "", "1",
                    "0", null, 0,
                    false, "", "", "", false, 1, "", "");
            custom.pluginPath = getIconPath(custom);
            custom.icon = drawable;
            custom.downloadStatus = 1;
            custom.progress = 0;

            custom.gameSid = 0;
            custom.userId = uid;
        }
        return custom;
    }


    /**
     * Preference key for the master multi-open switch in ext_app_info.
     */
    private static final String U8SDK_ENABLE_XML_NODE_NAME = "enabled";

    /**
     * Preference key for the stored package in ext_app_info.
     */
    private static final String U8SDK_PKG_XML_NODE_NAME = "pkg";


    /**
     * Device aid cached by getUserIdSynchronized, shared by every instance and filled only when
     * empty.
     */
    public static String deviceAid;

    public static int MODE_TWO = 2;


    /**
     * 从 multi_user_pkgs 列表中移除指定应用和用户的记录
     */
    public void removeMultiUserPkg(Context context, String pkg, int userId, String suffix) {
        // Works like removeMultiUserEntry, but on the list multi_user_pkgs_<suffix> in
        // ext_pay_app_info; the _added flag is still removed from ext_app_info. pkgs[i] is read
        // from the unchanged array right after removal from the copy, so it names the removed
        // item. A userId of 0 returns at once.
        if (userId == 0) {
            return;
        }
        String pkgFlag = SpM.getString(context, "ext_pay_app_info", "multi_user_pkgs_" + suffix, "");
        String[] pkgs;
        if (!TextUtils.isEmpty(pkgFlag)) {
            pkgs = pkgFlag.split(";");
        } else {
            pkgs = null;
        }
        StringBuilder builder = new StringBuilder();
        if (pkgs != null && pkgs.length > 0) {
            List<String> pkgList = new ArrayList<>(Arrays.asList(pkgs));
            for (int i = 0; i < pkgList.size(); i++) {
                if (TextUtils.equals(pkgList.get(i), pkg + "_" + userId)) {
                    pkgList.remove(i);
                    SpM.remove(context, "ext_app_info", pkgs[i] + "_added");
                    break;
                }
            }
            for (int i = 0; i < pkgList.size(); i++) {
                builder.append(pkgList.get(i));
                if (i < pkgList.size() - 1) {
                    builder.append(";");
                }
            }
        }
        SpM.putString(context, "ext_pay_app_info", "multi_user_pkgs_" + suffix, builder.toString());
    }


    /**
     * Adds appInfo to space userId's list unless an element with gtype 5 and status 0 exists. When
     * there is none, the icon is saved as a PNG to iconPath. The entry itself is appended only if
     * no status-0 element of any gtype exists either.
     */
    public void checkAndAddToAppList(String pkg, int userId, boolean flag, AppInfo appInfo) {
        boolean existsInAppList = existsInAppListWithArch(pkg, 5, 0, userId, flag);
        LogUtil.d(TAG, "checkNeedAddToAppList: existsInAppList = " + existsInAppList);
        if (!existsInAppList) {
            //保存图标
            Bitmap bitmap = BaseGameUtil.drawableToBitmap(appInfo.icon);
            try {
                OutputStream stream = new FileOutputStream(appInfo.iconPath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            boolean exists = existsInAppListWithArch(pkg, -1, 0, userId, flag);
            LogUtil.d(TAG, "checkNeedAddToAppList: exits = " + exists);
            if (!exists) {
                addToAppListFile2(appInfo, flag);
            }
        }
    }


    /**
     * TLS context initialised with the platform's default key managers, trust managers and random
     * source. downloadPlugin uses it for HTTPS.
     */
    public SSLSocketFactory getSslSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null);
        return sslContext.getSocketFactory();
    }


    /**
     * Reports push registration data when the network is connected. On a reply with flag 1, the
     * report time is saved as last_time_report_push_info in push_config. A reply without flag, or
     * one that is not JSON, is only logged. The request is enqueued, so the callback runs after
     * this method returns.
     */
    public void reportPushInfo(PushBean bean) {
        LogUtil.d(TAG, "reportPushInfo: bean = " + bean);
        if (!PhoneInfoUser.isNetworkConnected(context)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("sdkver", DAI.getOTAVersion(context));
            object.put("vc", DualaidApkInfoUser.getApkVersion(context));
            object.put("vn", DualaidApkInfoUser.getApkVersionName(context));
            object.put("compver", getDefaultVersion());
            object.put("mainver", DAI.getCurrentMainVersion(context));
            object.put("chid", DAI.getApkMainCh(context));
            object.put("subchid", DAI.getApkSubCh(context));
            String uid = getUserId();
            if (uid != null) {
                object.put("uid", uid);
            }
            object.put("type", DAI.getPlatformType(context));
            object.put("aid", PhoneInfoUser.getAid(context));
            object.put("pkg", context.getPackageName());
            object.put("api", Build.VERSION.SDK_INT);
            object.put("release", Build.VERSION.RELEASE);
            if (bean != null) {
                object.put("pushId", bean.getPushId());
                object.put("pushManufacturer", bean.getPushManufacturer());
                object.put("pushVersion", bean.getPushVersion());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "reportPushInfo: json = " + object.toString());
        String content = AES.encrypt(object.toString());
        LogUtil.d(TAG, "reportPushInfo: url = " + CommonData.PUSH_ID_REPORT_URL);
        HttpClient.Callback callback = new HttpClient.Callback() {
            @Override
            public void onFailed(String errMessage) {
                LogUtil.d(TAG, "reportPushInfo onFailed: " + errMessage);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    if (new JSONObject(result).getInt("flag") == 1) {
                        LogUtil.d(TAG, "reportPushInfo onSuccess");
                        SpM.putLong(VersionManager.contextOf(VersionManager.this), "push_config", "last_time_report_push_info",
                                System.currentTimeMillis());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Call<ResponseBody> call = NetRequestUtil.instance.getService(AdApiService.class).reportPushInfo(content);
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(call, callback);
    }


    /**
     * Sends the feedback record on a background thread through sendRecord.
     */
    public void processAsync(FeedbackInfo info) {
        ThreadUtil.runAsync(() -> {
            sendRecord(info);
        });
    }


    /**
     * 更新主包版本号
     */
    public void updateMainVersion(String mainversion) {
        // Stores mainversion in game_res/verinfo.cfg and in the platform preferences; a blank
        // value returns. When the file has a <main element with version=, the quoted value is
        // replaced, e.g. <main version="5" /> with 7 becomes <main version="7" />. A missing or
        // empty file gets a new document holding only that element. An existing file without such
        // an element is written back unchanged.
        if (mainversion == null || mainversion.trim().length() <= 0) {
            return;
        }

        String apath = getCfgRootPathDefault() + "game_res/verinfo.cfg";
        File verFile = new File(apath);
        try {
            //1.判断并读取本地配置
            String sXml = "";
            if (verFile.exists()) {
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(verFile), "UTF-8");
                BufferedReader bufReader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = bufReader.readLine()) != null) sXml += line;
                inputStreamReader.close();

                //从内存中编辑主包版本
                if (sXml.length() > 0) {
                    StringBuilder editBuilder = new StringBuilder(sXml);
                    int i = editBuilder.indexOf("<main");
                    if (i >= 0) {
                        i += "<main".length();
                        int j = editBuilder.indexOf("version=", i);
                        if (j >= 0) {
                            int start = editBuilder.indexOf("\"", j);
                            int end = editBuilder.indexOf("\"", start + 1);
                            if (start >= 0 && end >= 0) {
                                editBuilder.delete(start + 1, end);
                                editBuilder.insert(start + 1, mainversion);
                                sXml = editBuilder.toString();
                            }
                        }
                    }
                }
            }

            // 2.本地存储为空或者出错，则新建
            if (sXml.length() == 0) {
                String sLine = "<main version=\"" + mainversion + "\" />\n";
                sXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "<verinfo>\n" + sLine + "</verinfo>";
            }

            // 3.将xml写入文件中
            if (!verFile.exists()) {
                verFile.getParentFile().mkdirs();
                verFile.createNewFile();
            } else {
                verFile.delete();
            }
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(verFile), "UTF-8");
            BufferedWriter writer = new BufferedWriter(out);
            writer.write(sXml);
            writer.close();

            // commit writes the preference synchronously, so the new value is on disk when this
            // returns.
            context.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS)
                .edit().putString("current_main_version", mainversion).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as isCustomMultiEnabled with ignore32Check false, which reads the preferences through
     * SpM.
     */
    public boolean isMultiEnabled(Context context, String spkg, int userId) {
        return isCustomMultiEnabled(context, spkg, userId, false);
    }


    /**
     * Path of upgrade_list.config under the configuration root.
     */
    public String getUpgradeListPath() {
        return getCfgRootPathDefault() + "game_res/3rd/config/upgrade_list.config";
    }


    /**
     * True only in the main process, for a non-zero userId, when the master switch, the package
     * switch and the allowance all pass. The master switch is enabled == 1; for a named package
     * other than one fixed package, it is multi_user_<userId> > 0 instead. The package switch is
     * the boolean <spkg>_<userId>, or true when spkg is empty. The allowance holds for non-VIP
     * users; VIP users need a stored pkg, AccountUtil enabled or a non-empty package list.
     */
    public boolean isCustomMultiEnabled(Context context, String spkg, int userId, boolean ignore32Check) {
        boolean isMainProcess = ProcessUtil.isMainProcess(context);
        LogUtil.d(TAG, "customMulti: spkg= " + spkg + "， UID= " + userId + ", mainProcess=" + isMainProcess);
        if (!isMainProcess) return false;
        if (userId == 0) return false;

        boolean masterEnabled;
        String pkg = "";
        SharedPreferences ext_app_info_sp = null;
        boolean onlyWechatEnabled = "com.tencent.mm".equals(spkg);
        if (ignore32Check) {
            ext_app_info_sp = context.getSharedPreferences("ext_app_info", Context.MODE_PRIVATE);
            pkg = ext_app_info_sp.getString(VersionManager.U8SDK_PKG_XML_NODE_NAME, "");
            masterEnabled = ext_app_info_sp.getInt(VersionManager.U8SDK_ENABLE_XML_NODE_NAME, -1) == 1;
            if(spkg != null && !onlyWechatEnabled){
                masterEnabled = ext_app_info_sp.getInt("multi_user_" + userId, 0) > 0;
            }
        } else {
            pkg = SpM.getString(context, "ext_app_info", VersionManager.U8SDK_PKG_XML_NODE_NAME, "");
            masterEnabled = SpM.getInt(context, "ext_app_info", VersionManager.U8SDK_ENABLE_XML_NODE_NAME, -1) == 1;
            if(spkg != null && !onlyWechatEnabled){
                masterEnabled = SpM.getInt(context, "ext_app_info", "multi_user_" + userId, 0) > 0;
            }
        }
        boolean enabled = TextUtils.isEmpty(spkg);
        if (!TextUtils.isEmpty(spkg) && userId > 0) {
            if (ext_app_info_sp != null && ignore32Check) {
                enabled = ext_app_info_sp.getBoolean(spkg + "_" + userId, false);
            } else {
                enabled = SpM.getBoolean(context, "ext_app_info", spkg + "_" + userId, false);
            }
        }
        ArrayList<String> asList = GameUtil.getPkgList(context);

        boolean vipStatus = VipUtil.isVipUser(context);
        boolean allowed = !vipStatus || !TextUtils.isEmpty(pkg)
            || AccountUtil.isEnabled(context) || !asList.isEmpty();
        LogUtil.d(TAG, "customMulti: enabled = " + masterEnabled + ", pkgEnabled = " + enabled
            + ", " + allowed);
        return allowed && masterEnabled && enabled;
    }


    /**
     * 获取唯一id
     */
    public String getUserId() {
        // Returns the cached uid, loading it from userInfo when the cache is null. With a null
        // context, it returns the cache unchanged. A stored value absent from userInfo gives null,
        // and it is reread on every call until one appears.
        if (basePath != null) return basePath;
        if (context == null) return basePath;
        basePath = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", null);
        return basePath;
    }


    /**
     * Stores the application context, or the global one for a null argument. The first time it
     * runs in the UI process, it creates appFlagMap and fills it on a background thread. In other
     * processes, or once the map exists, nothing else happens.
     */
    public void setContext(Context context) {
        if (context == null) {
            this.context = GlobalConfig.getAppContext();
        } else {
            this.context = context.getApplicationContext();
            if (this.context == null) {
                this.context = context;
            }
        }
        Log.d(TAG, "setContext: " + this.context);
        Map appFlagMap = VersionManager.appFlagMap;
        if (appFlagMap == null) {
            if (ProcessUtil.isUiProcess(context)) {
                VersionManager.appFlagMap = new HashMap<>();
                ThreadUtil.runAsync(() -> {
                    refreshStatus();
                });
            }
        }
    }

    /**
     * Binds the shared instance to context (see setContext) before a screen uses it.
     */
    public void init(Context context) {
        // Binds context the same way as setContext.
        setContext(context);
    }

    /**
     * Binds context (see setContext) so that the app list files are read from its data
     * directory; called before getAppList and getExtraAppList.
     */
    public void loadConfig(Context context) {
        // Binds context the same way as setContext.
        setContext(context);
    }


    /**
     * 获取唯一id
     */
    public String getUserIdSynchronized() {
        // Returns the uid after checking the cached uid, aid and did against storage and the
        // device. Any missing value, or a stored aid different from the current device aid,
        // rereads the uid. A still-missing uid or did calls initUid, which blocks on the network
        // unless a valid uid is already cached. Example: after the device aid changes, the uid is
        // reread from userInfo.
        if (TextUtils.isEmpty(deviceAid)) {
            deviceAid = PhoneInfoUser.getAid(context);
        }
        if (basePath == null) {
            basePath = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", null);
        }
        if (aid == null) {
            aid = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("aid", null);
        }
        if (cachedVersion == null) {
            cachedVersion = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("did", null);
        }
        Log.d(TAG, "getUsrerId_Synchronization: " + basePath);
        //缓存不完整或aid不一致时，重新读取uid
        if (basePath == null || deviceAid == null || aid == null || !aid.equals(deviceAid) || cachedVersion == null) {
            basePath = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", null);
            if (basePath == null || cachedVersion == null) {
                //此时没有uid，先初始化生成。
                initUid();
            }
        }
        return basePath;
    }


    /**
     * Extracts every entry of zipFile under descDir, creating directories as needed. An entry
     * whose canonical path falls outside descDir, for example ../x, stops extraction with a
     * ZipException. Files already written stay in place.
     */
    public final void unzipFile(File zipFile, String descDir) throws ZipException, IOException {
        if (!descDir.endsWith(File.separator)) {
            descDir += File.separator;
        }
        String basePath = new File(descDir).getCanonicalPath();
        ZipFile zf = new ZipFile(zipFile);
        for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = entries.nextElement();
            File target = new File(descDir + entry.getName());
            String targetPath = target.getCanonicalPath();
            // The entry's path must equal the base or start with the base plus a separator. This
            // rejects a sibling directory whose name merely begins with the base name.
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                zf.close();
                throw new ZipException("Entry is outside of the target dir: " + entry.getName());
            }
            if (entry.isDirectory()) {//文件夹
                target.mkdir();
            } else {
                //初始化目录
                File file = target;
                File parent = file.getParentFile();
                parent.mkdirs();
                OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                InputStream in = new BufferedInputStream(zf.getInputStream(entry));

                //写文件
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf, 0, 1024)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();
                in.close();
            }

        }
        zf.close();
    }


    /**
     * 按给定的键值修改 app_list 中指定游戏节点的属性
     */
    public synchronized StringBuilder editAppListDetail(String gid, String glib, Map<String, String> keyValMaps, StringBuilder sbRead) {
        // Edits the given keys of one element in sbRead's text and returns the edited copy without
        // writing any file. Null arguments, an element found by neither gid nor glib, or any key
        // missing after the element's start return null. Each value between the quotes after key=
        // is replaced; e.g. gtype="4" with 2 becomes gtype="2".
        if (gid != null && glib != null && keyValMaps != null && sbRead != null) {
            String sXml = sbRead.toString();
            int index = sXml.indexOf("<glist gid=\"" + gid + "\"");
            if (index < 0) {
                int glibIndex = sXml.indexOf("glib=\"" + glib + "\"");
                if (glibIndex < 0) {
                    LogUtil.d(TAG, "editAppListDetail() no such app in the list return");
                    return null;
                }
                //找到与该 glib 属于同一节点的 <glist 起始位置
                int endIndex = sXml.indexOf("/>", glibIndex);
                // Same start-finding walk as in removeAppEntry: index visits each <glist start
                // until the first following "/>" is the glib element's closing tag.
                for (index = 0; index >= 0 && index < sXml.length() && sXml.indexOf("/>", index) != endIndex;
                        index++, index = sXml.indexOf("<glist", index)) {
                }
            }
            Set<String> keys = keyValMaps.keySet();
            StringBuilder editBuilder = new StringBuilder(sXml);
            for (String key : keys) {
                int keyIndex = editBuilder.indexOf(key + "=", index);
                if (keyIndex < 0) {
                    LogUtil.d(TAG, "editAppListDetail() key" + key + "not exist return");
                    return null;
                }
                int start = editBuilder.indexOf("\"", keyIndex) + 1;
                editBuilder.delete(start, editBuilder.indexOf("\"", start));
                editBuilder.insert(start, keyValMaps.get(key));
            }
            return editBuilder;
        }
        LogUtil.d(TAG, "editAppListDetail() null args return");
        return null;
    }


    /**
     * Returns the file's lines joined without line breaks. Returns "" when the file cannot be
     * read.
     */
    public final String readXmlString(File xmlPath) {
        String sXml = "";
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(xmlPath), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputStreamReader);

            String line = "";
            while ((line = bufReader.readLine()) != null) sXml += line;
            inputStreamReader.close();

        } catch (Exception error) {
            Log.e(TAG, "VersionManager/getXmlString:" + error.toString());
        }

        return sXml;
    }


    /**
     * Updates status and path for the gid, without a second icon path.
     */
    public void updateAppList(String gid, int dstatus, String ppath) {
        updateAppListFile(gid, dstatus, ppath, null);
    }


    /**
     * sXml is the path of the list file to edit, passed on as xmlFile. Missing keys are not
     * created.
     */
    public StringBuilder editAppListDetailWithDefault(String msgGid, String gameId, Map<String, String> keyValMaps, String sXml) {
        return editAppListFileDetail2(msgGid, gameId, keyValMaps, sXml, false);
    }


    @Deprecated
    public String getPath(String name, boolean flag, int first, int second) {
        return getCfgRootPath(flag) + name;
    }


    /**
     * 更新游戏列表 app_list.config 中指定游戏的状态和路径。
     */
    public synchronized void updateAppListFile(String msgGid, int status, String ppath, String ppath1) {
        // Updates the first element with gid="msgGid" in app_list.config under the default root,
        // holding the instance monitor and the path lock. Elements whose gcid is "0" are left
        // unchanged. Status 1 sets savepath, status 3 sets ppath and ppath1 once the file decodes
        // as a bitmap, and status 5 sets tm and forces gtype to 2 unless it is 2 or 4. dstatus is
        // then set to status, except that a status-5 update with a path keeps a non-zero old
        // status.
        LogUtil.d(TAG, String.format("VersionManager/updateAppListFile:thread(%s)", Thread.currentThread().getName()));
        String dstPath = getCfgRootPathDefault() + "game_res/3rd/config/app_list.config";
        String tmpPath = dstPath + ".tmp";
        FileLockManager.getInstance().lock(dstPath);
        try {
            String sXml = readFileContent(dstPath);
            if (sXml == null) return;
            StringBuilder editBuilder = new StringBuilder(sXml);
            //根据游戏id定位到要编辑的app_list位置
            final String gidTag = "gid=\"" + msgGid + "\"";
            final int index1 = editBuilder.indexOf(gidTag);
            if (index1 >= 0) {
                //gcid 为 0 时不更新
                {
                    // gcid is read from the first gcid= after this element's gid. The list writers
                    // put gcid inside each element, so it belongs to the same one.
                    int nextIndex = editBuilder.indexOf("gcid=", index1);
                    if (nextIndex >= 0) {
                        nextIndex = editBuilder.indexOf("\"", nextIndex) + 1;
                        String s = editBuilder.substring(nextIndex, editBuilder.indexOf("\"", nextIndex));
                        if (s.equals(String.valueOf(0))) {
                            return;
                        }
                    }
                    //2.更新进度
                    switch (status) {
                        case 1:
                            //更新下载路径
                            if (ppath != null) {
                                int tagIndex = editBuilder.indexOf("savepath", index1);
                                if (tagIndex >= 0) {
                                    // index16 is the next gid= after this element and marks its
                                    // end. A savepath found beyond it belongs to a later element,
                                    // so a new savepath attribute is inserted before this
                                    // element's "/>" instead.
                                    final int index16 = editBuilder.indexOf("gid=", index1 + "gid=".length());
                                    if (tagIndex < index16 || index16 == -1) {
                                        int insertOri = tagIndex = editBuilder.indexOf("\"", tagIndex) + 1;
                                        int deleteIndex = editBuilder.indexOf("\"", insertOri);
                                        editBuilder.delete(insertOri, deleteIndex);
                                        editBuilder.insert(insertOri, ppath);
                                    } else {
                                        editBuilder.insert(editBuilder.indexOf("/>", index1), " savepath=\"" + ppath + "\" ");
                                    }
                                }else {
                                    editBuilder.insert(editBuilder.indexOf("/>", index1), " savepath=\"" + ppath + "\" ");
                                }
                            }

                            break;
                        case 3:
                            if (ppath != null) {
                                //不能解码成位图时删除该文件
                                Bitmap bitmap = BitmapFactory.decodeFile(ppath);
                                if (bitmap == null) {
                                    File fdErr = new File(ppath);
                                    fdErr.delete();
                                    return;
                                }

                                //更新文件路径
                                int tagIndex = editBuilder.indexOf("ppath=", index1);
                                if (tagIndex >= 0) { //说明文件路径已存在，那么删除原来的，然后往后面添加
                                    int insertOri = tagIndex = editBuilder.indexOf("\"", tagIndex) + 1;
                                    int deleteIndex = editBuilder.indexOf("\"", insertOri);
                                    editBuilder.delete(insertOri, deleteIndex);
                                    editBuilder.insert(insertOri, ppath);
                                }

                                if (!TextUtils.isEmpty(ppath1)) {
                                    final int index10 = editBuilder.indexOf("ppath1=", index1);
                                    if (index10 >= 0) { //说明文件路径已存在，那么删除原来的，然后往后面添加
                                        int insertOri = tagIndex = editBuilder.indexOf("\"", index10) + 1;
                                        int deleteIndex = editBuilder.indexOf("\"", insertOri);
                                        editBuilder.delete(insertOri, deleteIndex);
                                        editBuilder.insert(insertOri, ppath1);
                                    }
                                }
                            }
                            break;
                        case 5:
                            if (ppath != null) {
                                // An existing tm value is replaced. Otherwise tm is inserted
                                // before this element's "/>".
                                int tagIndex = editBuilder.indexOf("tm=\"", index1);
                                int insertIndex;
                                if(tagIndex >= 0){
                                    tagIndex = editBuilder.indexOf("\"", tagIndex);
                                    int start = tagIndex + 1;
                                    insertIndex = editBuilder.indexOf("\"", start);
                                    if (start != insertIndex) {
                                        editBuilder.delete(start, insertIndex);
                                    }
                                    editBuilder.insert(start, ppath);
                                }else {
                                    insertIndex = editBuilder.indexOf("/>", index1);
                                    editBuilder.insert(insertIndex, " tm=\"" + ppath + "\" ");
                                }
                                LogUtil.d(TAG, "updateAppListFile DS_INSTALLED: gameId = " + msgGid + ", dstatus = " + status
                                        + ", path = " + ppath + ", index2 = " + tagIndex
                                        + ", index = " + index1 + ", index3 = " + insertIndex + ", sb.substring = " + editBuilder.substring(insertIndex - 20));
                            }

                            //gtype 不为 2 或 4 时改为 2
                            int tagIndex = editBuilder.indexOf("gtype", index1);
                            if(tagIndex >= 0){
                                int start = tagIndex = editBuilder.indexOf("\"", tagIndex) + 1;
                                int end = editBuilder.indexOf("\"", start);
                                String gameType = editBuilder.substring(start, end);
                                String gameTypeStr = String.valueOf(2);
                                if (!gameTypeStr.equals(gameType)
                                        && !String.valueOf(4).equals(gameType)) {
                                    LogUtil.d(TAG, "gameId = " + msgGid + "  gtype = " + gameType);
                                    editBuilder.replace(start, end, gameTypeStr);
                                }
                            }

                            break;
                        default:
                            break;
                    }

                    // 更新dstatus值, 如果目标地址不为空、状态为 5 且原状态不为 0，则不进行更新。
                    final int currBegin = editBuilder.indexOf("gid=", index1 + gidTag.length());
                    // Only the one character after dstatus=" is replaced, so statuses are single
                    // digits here; e.g. dstatus="2" with status 1 becomes dstatus="1". Example of
                    // the exception: status 5 with a tm path over old status 1 keeps 1, while over
                    // old 0 it becomes 5.
                    int dstIndex = editBuilder.indexOf("dstatus=", index1);
                    final String strStatus = String.valueOf(status);
                    if(dstIndex >= 0 && (dstIndex < currBegin || currBegin == -1)){
                        int start = dstIndex + 8 + 1;
                        int end = dstIndex + 8 + 2;
                        String oldCode = editBuilder.substring(start, end);
                        if (ppath == null || status != 5 || Integer.parseInt(oldCode) == 0) {
                            editBuilder.delete(start, end);
                            editBuilder.insert(start, strStatus);
                        }
                    }else {
                        editBuilder.insert(editBuilder.indexOf("/>", index1), " dstatus=\"" + strStatus + "\" ");
                    }

                    sXml = editBuilder.toString();
                    // The new text goes to app_list.config.tmp and is renamed over the list, and
                    // AppListNotifier is told afterwards.
                    File svFile = new File(tmpPath);
                    try {
                        // 3.将xml写入文件中
                        if (!svFile.exists()) {
                            svFile.getParentFile().mkdirs(); //创建目录
                        } else {
                            svFile.delete();
                        }
                        svFile.createNewFile();
                        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(svFile), "UTF-8");
                        BufferedWriter writer = new BufferedWriter(out);
                        writer.write(sXml);
                        writer.close();
                        new File(tmpPath).renameTo(new File(dstPath));
                        AppListNotifier.getInstance(context).notifyChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            FileLockManager.getInstance().unlock(dstPath);
        }
    }
}
