package com.bravorio.version;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpPostUtil;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.bravorio.fsds.account.ApiClient;
import com.bravorio.fsds.account.BiEventBuilder;
import com.bravorio.fsds.account.BuildFlags;
import com.bravorio.fsds.account.PathUtil;
import com.bravorio.fsds.account.RequestParamUtil;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.apk.info.DAI;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.pay.ali.PU;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import device.DeviceInfo;
import app.config.GlobalConfig;
import netrequest.AdApiService;
import netrequest.NetRequestUtil;
import phoneinfo.PhoneInfoUser;
import scheduler.SchedulerUtil;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import retrofit2.Call;

public class VersionManager {


    public static volatile VersionManager instance = null;
    public Context context;
    public static boolean autoRefresh = false;
    public static boolean adsEnabled = false;
    public static boolean debugMode = false;
    public String basePath;
    public final boolean enabled;
    public String cachedChannel;
    public String cachedVersion;
    public String aid;
    /**
     * Appended to the package name to form an action string.
     */
    public static String ACTION_DLIST_SUFFIX = ".action.dlist";

    public static int FUNC_CODE_2 = 2;
    public static int FUNC_CODE_4 = 4;
    public static int FUNC_CODE_7 = 7;
    public static int FUNC_CODE_8 = 8;
    public static int MODE_NONE = 0;

    public Object lock;

    /**
     * 拉取活动图标配置，默认回调把结果存入 activity_icon_sp_file
     */
    public void pullActivityIconConfig(String gameId, ApiClient.ApiCallback callback) {
        LogUtil.debug("VersionManager", "pullActivityIconConfitg");
        boolean network = PhoneInfoUser.isEnvironmentNormal(context);
        LogUtil.debug("VersionManager", "pullActivityIconConfitg network = " + network + ", " + callback);
        // The request is skipped entirely when there is no usable network, and the callback is
        // never invoked in that case.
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
                .put("lang", LocaleUtil.getLanguage() + "_" + LocaleUtil.getCountry());
        GameUtil gameUtil = GameUtil.getInstance();
        String uid = VersionManager.getInstance().getUserId();
        if (uid != null) {
            builder.put("uid", uid);
        }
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
        // "newuser" is sent only when the first installed version code is 374 or higher.
        if (DualaidApkInfoUser.getFirstApkVersion(context) >= 374) {
            builder.put("newuser", 1);
        }
        builder.put("abTest", 0);
        builder.put("issl", 1);
        String rid = SpStateNative.getInstance().getRid(context);
        // A rid of "0" is treated as unset and is not sent. A null rid is not equal to "0", so it
        // is passed to put.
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
        Long zhiClickLastTime = SpM.getLong(context, "activity_icon_sp_file",
                "zhi_click_last_time", 0L);
        // The click count is kept only inside a one-day window, measured with abs so a clock set
        // backwards does not keep it alive. For example, a last click 90,000,000 ms ago is older
        // than 86,400,000 ms, so both keys are cleared and "zhi" is not sent. Within the window,
        // "zhi" is sent only after two or more clicks.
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
        // The parameters are logged in plain text before they are encrypted, and then sent in
        // encrypted form.
        String encrypt = AES.encrypt(param.toString());
        LogUtil.debug("VersionManager", "pullActivityIconConfig: " + encrypt);

        // Without a caller callback, a successful response is stored as activity_icon_content.
        // pullAdAwardInfo later reads it from there. onIconConfigUpdated runs before the new
        // content is written.
        if (callback == null) {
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


        BiEventBuilder.getInstance().newEvent().setName("icon位接口请求").setBp(63000).setPtype(1).build().report(context);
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
        // Every early exit returns this same list, so callers never get null. It is empty when the
        // file is missing, empty or blank.
        List<AppInfo> appList = new ArrayList<AppInfo>();


        // The file name comes from the mode, and the root path from isNew. Both are joined under
        // game_res/3rd/config/.
        String filePath = getConfigSuffix(mode);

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
                            // This undoes the escaping for the display name only. The parser
                            // throws if gname is missing, and that exception escapes the
                            // per-record try block, so the whole parse ends and only the records
                            // already collected are returned.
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
                            // A record not flagged as imported is still treated as imported when
                            // its saved file exists under the game's pack directory. When ffhpkg
                            // is set, the file is an xapk and must sit under that package's xapk
                            // directory instead. In-progress downloads outside those directories
                            // stay not imported.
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
                            // A missing or empty gid skips the record without error. Any parse
                            // failure inside this block drops only the current record, so later
                            // records are still read.
                            if (gid != null) {
                                AppInfo appInfo = null;
                                // 单条记录解析失败时跳过该条，继续解析后面的
                                try {
                                    if (gid.length() > 0) {
                                        if (ispresent) {
                                            // With ispresent set, a record is kept in two cases.
                                            // The first is dstatus "5" with gtype "2" or "4". The
                                            // second is a gcid other than "0", a non-empty
                                            // savepath and a numeric gid of at least 100000. The
                                            // first group is evaluated first, so a non-numeric gid
                                            // only throws when that group is false. The throw then
                                            // skips just this record.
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
                                                // gcid and gprc were defaulted to "3" and "0" when
                                                // empty, so these two parses fail only on
                                                // non-numeric text. gtime has no default, so a
                                                // missing or empty gtime throws, and the record is
                                                // dropped by the catch below.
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
            // The stream is closed only on the normal path. After a parser exception the method
            // still returns the records gathered so far.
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
        boolean hasAdAwardSetting = false;
        // The award request is sent only when the cached icon config holds an activityIcon entry
        // with type "10". If no config is cached, or the JSON is bad, the method returns without a
        // request.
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
        // The award parameters are always built with gid "3".
        String gid = "3";
        String params = RequestParamUtil.buildAdAwardParams(context, gid);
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
                // The response is URL-decoded. If decoding fails, content stays empty and nothing
                // is forwarded. Otherwise the decoded text goes to SmtServService as a write.info
                // intent with type 1.
                if (TextUtils.isEmpty(arg0)) {
                    return;
                }
                String content = "";
                try {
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


    public List<AppInfo> getGameList(boolean ispresent, boolean isNew) {
        // Delegates with mode 0.
        return loadGameList(ispresent, 0, isNew);
    }


    /**
     * 查询广告开关
     */
    public void queryAdSwitcher(boolean fgNew) {
        LogUtil.debug("VersionManager", "queryAdSwitcherNew: " + context);

        // The intent is built from context before the null check below, so a null context fails
        // here rather than being skipped.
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

    public String getJarPath(String name) {
        // useLocalApk switches to the local apk path. Otherwise the path is root +
        // "game_res/3rd/jar/" + name + ".jar". For example, name "abc" gives root +
        // "game_res/3rd/jar/abc.jar".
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
            // This is a blocking HTTP post, so the method must be run off the main thread.
            String response = HttpPostUtil.post(CommonData.ALI_APP_CONFIG_URL, encrypt);
            if (!TextUtils.isEmpty(response)) {
                // The reply is decrypted with CommonData.AESKey, and stored values change only
                // when code is 1. A missing "data" or "url" object throws, the outer catch
                // swallows it, and only the keys written before that point remain stored.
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
}
