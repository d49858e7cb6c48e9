package com.bravorio.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.pay.PangolinIntelligentHelper2;
import com.galtenor.kxqp.util.ApiRequestHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.bravorio.fsds.account.ApkFileHelper;
import com.bravorio.fsds.account.BuildFlags;
import com.bravorio.fsds.account.CacheManager;
import com.bravorio.fsds.account.DeviceChecker;
import com.bravorio.fsds.account.InnerApkResolver;
import com.bravorio.fsds.account.ResourceKeys;
import com.bravorio.fsds.account.device.DeviceModelHelper;
import com.bravorio.fsds.pay.ali.PU;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.uuu.info.DAI;

import app.abtest.ABTestManager;
import app.config.GlobalConfig;
import packages.PackageUtil;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import deviceinfo.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import common.SchedulerUtil;

import phoneinfo.PhoneInfoUser;

import netrequest.AdApiService;

public class VersionManager {
    public Context context;
    public String mUserId;

    public String cachedVersion;
    public String cachedChannel;

    public static boolean autoRefresh = false;


    public static boolean flagK = false;

    public static boolean adsEnabled = false;

    public static boolean debugMode = false;

    public static String ACTION_DLIST_SUFFIX = ".action.dlist";

    public static int FUNC_CODE_0 = 0;
    public static int FUNC_CODE_5 = 5;

    public static boolean busy = false;

    //region Update info and version reporting
    public List<UpdateInfo> queryUpdateInfo2(int connectTimeout, int readTimeout) {
        LogUtil.debug("VersionManager", "queryUpdateInfoOfResources");
        List<UpdateInfo> list = new ArrayList<>();
        String uri = SchedulerUtil.resolveUrl(CommonData.DYNAMICK_SDK_RES_URL);
        JsonBuilder jo = new JsonBuilder(new JSONObject());
        jo.put("sdkver", String.valueOf(DAI.getOTAVersion(context)));
        jo.put("vn", String.valueOf(DualaidApkInfoUser.getApkVersionName(context)));
        jo.put("compver", getDefaultVersion());
        jo.put("current_apkver", String.valueOf(DualaidApkInfoUser.getApkVersion(context)));
        jo.put("current_mainver", DAI.getCurrentMainVersion(context));
        // These build version values are fixed numbers and are sent alongside the values read at
        // runtime.
        jo.put("apkver", String.valueOf(10700));
        jo.put("mainver", String.valueOf(297400));
        jo.put("chid", String.valueOf(DAI.getApkMainCh(context)));
        jo.put("subchid", String.valueOf(DAI.getApkSubCh(context)));

        // 图片资源版本
        JSONObject jsonObject = new JSONObject();
        try {
            String deviceModlStr = DeviceModelHelper.getModel(context);
            // Models are lowercased and spaces become underscores so they match the normalized
            // entries below, for example "ZUK Z2131" becomes "zuk_z2131".
            String tempDeviceModel = deviceModlStr.toLowerCase().replace(" ", "_");
            LogUtil.debug("VersionManager", "model = " + deviceModlStr + ", replace = " + tempDeviceModel);
            List<String> deviceModList = new ArrayList<>();
            deviceModList.add("hi6250");
            List<String> deviceModList1 = new ArrayList<>();
            for (int i = 0; i < deviceModList.size(); i++) {
                String tempStr = deviceModList.get(i).toLowerCase().replace(" ", "_");
                deviceModList1.add(tempStr);
            }
            // The current device's normalized model joins the fixed list unless already present,
            // so it is never reported twice. For example, "HI6250" and "hi6250" both become
            // "hi6250" and yield a single "hi6250_launch" key.
            if (!deviceModList1.contains(tempDeviceModel)) {
                deviceModList1.add(tempDeviceModel);
            }

            for (int i = 0; i < deviceModList1.size(); i++) {
                String deviceModel = deviceModList1.get(i);
                String gifDir = deviceModel + "_launch";

                LogUtil.debug("VersionManager", "gifDir = " + gifDir);
                String currentVersionByKey = GameUtil.getInstance().getConfigValue(gifDir);

                // A stored value of "-1" is reported as "0", so the server sees no resource
                // version for this key.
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

            // This compares the raw model string, not the normalized one, so only the exact value
            // "zuk z2131" adds the "_relevance" key.
            if ("zuk z2131".equals(DeviceModelHelper.getModel(context))) {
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

            // The extra flagged notification key is sent only for models DeviceChecker recognizes.
            boolean handleLowDevice = DeviceChecker.isKnownModel(deviceModlStr);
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
            // The resource-version map is sent as URL-safe Base64 of its JSON text. Any exception
            // in this block leaves "ver" out and the request still goes ahead.
            String encode = Base64.encodeToString(json.getBytes(), Base64.URL_SAFE);
            jo.put("ver", encode);

        } catch (Exception e) {
            e.printStackTrace();
        }


        jo.put("chid", String.valueOf(DAI.getApkMainCh(context)));
        jo.put("subchid", String.valueOf(DAI.getApkSubCh(context)));
        jo.put("type", DAI.getPlatformType(context));
        // 2 marks multi-process mode; 0 otherwise.
        jo.put("uflag", String.valueOf(ProcessFlags.isMultiProcess() ? 2 : 0));

        jo.put("pkg", context.getPackageName());
        jo.put("api", String.valueOf(android.os.Build.VERSION.SDK_INT));
        jo.put("release", String.valueOf(android.os.Build.VERSION.RELEASE));

        // Build fields and system properties are read in their own try block, so a failure here
        // only drops these keys from the request.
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
            // The whole parameter object is AES-encrypted before it is posted; the server receives
            // only this ciphertext.
            String secret = AES.encrypt(params.toString());
            Log.d("VersionManager", "queryUpdateInfoOfResources: " + secret);

            Log.d("VersionManager", "queryUpdateInfoOfResources: " + uri);
            String xml = ApiRequestHelper.decodeResponse(uri, secret, connectTimeout, readTimeout);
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
                            // Only "info" elements (any letter case) become UpdateInfo entries;
                            // other tags are passed over. A null from UpdateInfo.parse drops that
                            // element without stopping the loop.
                            if (xmlPullParser.getName().equalsIgnoreCase("info")) {
                                UpdateInfo updateInfo = UpdateInfo.parse(xmlPullParser, "VersionManager");
                                if (updateInfo != null) {
                                    list.add(updateInfo);
                                    // The name-to-version map is built alongside the list, so a
                                    // repeated name keeps only its last version in the cached JSON
                                    // while the list keeps every entry.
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
                // The cache is written only after the whole document parses; a parse exception
                // skips this save and the method returns whatever entries were collected so far.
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
     * Builds the common report fields shared by requests. Optional ids (cqid, uqid, uid) are added
     * only when not null, and any exception still returns the fields put so far.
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
        String cqid = GameUtil.getInstance().getCqId(ctxt);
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

            // The same A/B branch number is sent under both "ab_branch" and "ab", with its key
            // name as "abName".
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

            // This uses the shared instance, not this object, and rebinds its context to ctxt
            // before reading the user id.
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

    public GameInfo addLocalPkgWithFlags(String pkg, int flags, boolean isSelect, boolean installApp, boolean skipLibCheck) {
        return addLocalPkgFull(pkg, flags, isSelect, installApp, skipLibCheck, -1);
    }

    public JSONObject buildParams(String rid) {
        return buildCommonParams(context, rid);
    }

    /**
     * Fetches the VIP price list. It returns the raw response text, or "" when type 0 has no
     * resolved URL, the call returns null, or an exception occurs.
     */
    public String queryVipPrice(int type) {
        LogUtil.debug("VersionManager", "queryVipPrice entered " + type);
        String original = CommonData.VIP_TEST_PRICE_URL;
        // Only type 0 routes through the resolved URL; other types post straight to the test price
        // URL.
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

        // Capability flags depend on the build flavor; the server picks which price offers to
        // return from these keys.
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
        // The low-value-order flag also needs the A/B switch to be on, not only the flavor.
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
            AdApiService service = retrofitUtil.create();
            String xml = retrofitUtil.executeRetrofitCall(service.postUrl(requestUrl, json));
            LogUtil.info("VersionManager", "queryVipPrice Response>>>" + xml);
            // The URL and response are stored only on a non-null reply, so a failed call leaves
            // the previous saved values in place.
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
     * Resolves where to load the package from, optionally installs it, then records it in the app
     * list. It returns null when the package info cannot be read, installation fails or any
     * exception occurs.
     */
    public GameInfo addLocalPkgFull(String pkg, int flags, boolean isSelect, boolean installApp, boolean skipLibCheck, int funcCode) {
        LogUtil.debug("VersionManager", "addLocalPkg: " + pkg + ", " + flags + ", " + isSelect + ", " + installApp + ", " + skipLibCheck + ", " + funcCode);
        GameInfo gameInfo = null;
        try {
            String gamePath = GameUtil.getInstance().resolveApkPath(pkg);
            boolean isArm32And64 = false;
            String apkDir = null;

            boolean is64Bit = false;
            // The split 32/64-bit lookup runs only for whitelisted packages and only when the lib
            // check is not skipped; every other package uses the resolved path as it stands.
            if (!skipLibCheck && common.AppWhitelist.packages.contains(pkg)) {
                isArm32And64 = ApkFileHelper.isArm32And64(context, pkg, gamePath);
                LogUtil.debug("VersionManager", "addLocalPkg isArm32_64 = " + isArm32And64);
                apkDir = ApkFileHelper.getApkDir(context, pkg);
                File dest = new File(apkDir);
                boolean exists = ApkFileHelper.fileExists(dest);

                if (isArm32And64) {
                    if (!exists) {
                        apkDir = InnerApkResolver.resolveInnerApk(context, pkg);
                    }
                    LogUtil.debug("VersionManager", "addLocalPkg innerApkPath = " + apkDir + ", exists = " + exists);

                    // This checks the original dest, not the inner APK path resolved above. When
                    // dest is missing the resolved path is replaced by gamePath and the 64-bit
                    // flag stays false.
                    if (!ApkFileHelper.fileExists(dest)) {
                        apkDir = gamePath;
                    } else {
                        is64Bit = true;
                    }
                } else {
                    if (ApkFileHelper.hasApkInfo(context, pkg)) {
                        if (!exists) {
                            Log.e("VersionManager", "addLocalPkgToCfg: file not exits");
                            apkDir = gamePath;
                        } else {
                            // An existing dest always sets the 64-bit flag. Only a valid APK file
                            // switches apkDir to its parent folder; otherwise apkDir keeps the
                            // dest path.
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
                InstallManager.getInstance().prepare(pkg);
                installSuccess = new InstallManager.Builder()
                        .setApkPath(apkDir)
                        .setInnerApk(is64Bit)
                        .setRequestCode(flags)
                        .setFlagC(true)
                        .setFlagF(true)
                        .setFlagG(true)
                        .install(context);
            }
            // Failed installation removes any existing entry for the package instead of adding
            // one.
            if (installSuccess) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = PackageUtil.getPackageInfo(context, pkg);
            if (pkgInfo != null) {
                String appName = GameUtil.getAppLabel(pkgInfo.applicationInfo, pm);
                String pName = pkgInfo.packageName;
                String apkversionName = pkgInfo.versionName;
                int apkVersion = pkgInfo.versionCode;
                Drawable icon = GameUtil.getAppIcon(pkgInfo.applicationInfo, pm);
                // The id is the hash of label plus package name, written as a decimal string.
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
                // If the entry already exists with type 5, only its detail fields are updated and
                // the icon is not rewritten.
                if (existsInAppList(pkg, 5, 0, flags, isSelect)) {
                    Map<String, String> extraParams = new HashMap<>();
                    extraParams.put("gtype", String.valueOf(5));
                    extraParams.put("cid", "0");
                    extraParams.put("savepath", apkDir);
                    extraParams.put("dstatus", String.valueOf(1));
                    editAppListDetailWithDefault("" + (appName + pkg).hashCode(), pkg, extraParams, buildConfigPath(flags, isSelect));
                } else {

                    // For a new or changed entry the icon is saved as a PNG at quality 100 before
                    // the state update. A write failure is only logged and the entry is still
                    // saved.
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

                    // An entry present under any type is marked first, then its state is updated.
                    if (existsInAppList(pkg, -1, 0, flags, isSelect)) {
                        markAppStatus(pkg, isSelect);
                    }

                    updateAppState(gameInfo, isSelect);
                }
            }
            } else {
                if (existsInAppList(pkg, -1, 0, flags, isSelect)) {
                    removeAppEntry(pkg, flags, isSelect);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameInfo;
    }

    /**
     * Builds files/packages/localapk/<pkgName>/base.apk under the app's private files directory.
     * Nothing is checked on disk.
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
     * Removes the entry using request code 0 from the unselected list.
     */
    public void unregisterLocalPkg(String pkg) {
        removeAppEntry(pkg, 0, false);
    }

    public GameInfo getLocalPkg(String pkg, int funcCode) {
        GameInfo gameInfo = addLocalPkg(pkg, funcCode, false);
        return gameInfo;
    }

    @Deprecated
    public String getRecordKey() {
        return ActivityIconHelper.loadRecordKey(context);
    }

    /**
     * Like unregisterLocalPkg, but with the caller's request code.
     */
    public void unregisterLocalPkgFunc(String pkg, int requestCode) {
        removeAppEntry(pkg, requestCode, false);
    }
}
