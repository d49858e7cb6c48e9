package com.bravorio.version;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.android.app.alone.AloneManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.JsonBuilder;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.account.AppListNotifier;
import com.bravorio.fsds.account.HttpClient;
import com.bravorio.fsds.account.GamePathUtil;
import com.bravorio.fsds.account.GaltenorAppInfo;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.uuu.info.DAI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import phoneinfo.PhoneInfoUser;

public class VersionManager {
    public Context context;

    public static int FUNC_CODE_7 = 7;

    public static int MODE_ONE = 1;

    /**
     * 生成应用配置文件
     */
    public synchronized void writeAppListFile(String fileName, String content, int mode) {
        LogUtil.d("VersionManager", String.format("VersionManager/generateAppListFile:thread(%s)",
                Thread.currentThread().getName()));

        // Content is written to "<fileName>.tmp" first and then renamed over fileName.
        String filePath = fileName + ".tmp";
        // Null or empty content returns before any file is touched, and no change notification is
        // sent.
        if (content == null || content.length() == 0) {
            return;
        }
        File file = new File(fileName);
        File tempFile = new File(filePath);
        FileOutputStream fos;
        OutputStreamWriter osw;
        BufferedWriter bw;
        try {
            // A temp file left over from an earlier run is deleted so the new content is not mixed
            // with it; when there is none, the parent directories are created so the
            // FileOutputStream can open.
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

            // The rename only happens after the full content is written and closed, so readers of
            // fileName never see a half-written file; the temp file lives beside the target, so
            // both are on the same file system.
            tempFile.renameTo(file);
            // Listeners are notified even if renameTo returned false, because its result is not
            // checked.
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
        JsonBuilder jb = new JsonBuilder(new JSONObject());
        jb.put("chid", DAI.getApkMainCh(context)).put("subchid", DAI.getApkSubCh(context))
                .put("apkver", DualaidApkInfoUser.getApkVersion(context))
                .put("aid", PhoneInfoUser.getAndroidId(context));
        // uid and rid are added only when non-null, so the receiver must accept reports that lack
        // these keys.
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
        // Device fields sit in their own try block, so a failure here still returns a report that
        // already holds the version fields above; fields put before the failing call are kept.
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
        // The path depends on isExternal, so internal and external lists are read from different
        // roots.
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

                // readLine drops line breaks, so the lines are joined straight together; the XML
                // must not depend on newlines inside values.
                while ((line = bufReader.readLine()) != null) {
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
                // Parsing stops as soon as one matching entry has been built; later duplicates of
                // the same package are ignored.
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
                        // Boolean.valueOf gives false for null or any text other than "true", so a
                        // missing attribute means the app was not imported.
                        Boolean certina = Boolean.valueOf(importString);
                        Boolean assistant = Boolean.valueOf(inAssistantString);

                        // An app not marked as imported is still treated as imported when its
                        // savePath exists under the game path prefix for glib, or for glib and
                        // ffhPkg when ffhPkg is set.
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
                            if (gsid == null) {
                                gsid = sid;
                            }

                            // A missing flag defaults to 259; a non-numeric value throws, and the
                            // catch below then returns whatever appInfo holds, which may be null.
                            int flagValue = (flagString != null) ? Integer.parseInt(flagString) : 259;
                            boolean isDownloaded = (dstatus != null) &&
                                    (dstatus.equals(String.valueOf(1)) || dstatus.equals(String.valueOf(5)));

                            // For ".../game_res/3rd/config/list.xml", path is
                            // ".../game_res/3rd/config", and the default savePath becomes
                            // ".../game_res/3rd/jar/<glib>.jar".
                            String path = MSG_GAME_PATH.substring(0, MSG_GAME_PATH.lastIndexOf("/"));
                            if ((savePath == null) || (savePath.length() == 0)) {
                                savePath = path.substring(0, path.lastIndexOf("/")) + "/jar/" + glib + ".jar";
                            }

                            // The app counts as downloaded if the jar exists at savePath, or at
                            // its twin with or without the "/ready/" segment, whatever dstatus
                            // says.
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

                            // When dstatus is missing it is derived from the file check: "1" if
                            // found, else "0".
                            if (dstatus == null) {
                                dstatus = (isDownloaded) ? "1" : "0";
                            }
                            // A downloaded app whose status is neither 1 nor 5 is forced to 1, so
                            // 1 and 5 both mean downloaded.
                            if (isDownloaded) {
                                int curDstatus = Integer.parseInt(dstatus);
                                if ((curDstatus != 5) && (curDstatus != 1)) {
                                    dstatus = "1";
                                }
                            }

                            int type2 = (gtype != null) ? Integer.parseInt(gtype) : 0;
                            if (type2 != 1) {
                                int appTypeValue = (appType != null) ? Integer.parseInt(appType) : AloneManager.Companion.getAppType(context, glib, flag);
                                ppath = parser.getAttributeValue(null, "ppath");
                                gcid = parser.getAttributeValue(null, "gcid");
                                int progress = -1;
                                int dstatusValue = Integer.parseInt(dstatus);
                                // Statuses 2, 4 and 6 have partial data; progress is the size of
                                // "<glib>.jar.dload" as a percent of gsize, for example 512 of
                                // 2048 bytes gives 25. gsize must be present and numeric here.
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
                                // gsid falls back to sid above, and gsid and gtime must be numeric
                                // or the whole call fails through the catch.
                                appInfo = new GaltenorAppInfo(context, glib, gname, null, ppath, savePath,
                                        String.valueOf(flagValue), gtype, sid, Long.parseLong(gsid));
                                appInfo.setGameTime(Integer.parseInt(gtime));
                                appInfo.setDownloadStatus(Integer.parseInt(dstatus));

                                if (progress != -1) {
                                    appInfo.setDownloadProgress(progress);
                                }
                                appInfo.setMultiEnabled(isMultiEnabled(context, glib, flag));
                                appInfo.setFfhPkg(ffhPkg);
                                appInfo.setIndex(flag);

                                // 1 when no jar was found in any of the checked places.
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
                // The stream is only closed on success; on an exception the method still returns
                // the appInfo built so far.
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
    public final String buildEncryptedReport() {
        JSONObject j = buildReportInfo();
        return AES.encrypt(j.toString());
    }


    /**
     * 解析游戏配置文件
     */
    public AppConfigEntry parseLocalConfig(String path) {
        StringBuilder sb = new StringBuilder();
        File file = new File(path);
        boolean result = file.exists();
        LogUtil.d("VersionManager", "parseLocalConfig:" + path + " exists=" + result);
        if (result) {
            try {
                InputStream in = new FileInputStream(file);
                byte[] tempbytes = new byte[1024];
                int byteread = 0;
                // Each 1024-byte chunk is decoded on its own, so a multi-byte UTF-8 character
                // split across chunks is decoded wrongly.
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
                // For whitespace-only content filterStream stays null; setInput then fails and the
                // catch returns null.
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
                        // Missing size, level and gfup default to "0", "1" and "1"; gametype, cid
                        // and gnet default to 1, and flag to 259.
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

                        // With no savepath: if a url is given, the path is "<data
                        // root>game_res/<dir>/jar/<last url segment>.dload"; otherwise the config
                        // path with "/config/" swapped for "/jar/" and its extension swapped for
                        // ".jar" is used, but only if that jar exists.
                        if ((savePath == null) || (savePath.length() == 0)) {
                            // For "/x/game_res/3rd/config/a.xml", path2 is
                            // "/x/game_res/3rd/config" and the part added to the data root is
                            // "game_res/3rd"; the path must contain "game_res/" or substring
                            // throws.
                            String path2 = path.substring(0, path.lastIndexOf("/"));
                            String pathTmp = getDataRootPath() + path2.substring(path2.indexOf("game_res/"), path2.lastIndexOf("/"));
                            if (burl != null && burl.length() > 0) {
                                savePath = pathTmp + "/jar/" + burl.substring(burl.lastIndexOf("/") + 1) + ".dload";
                            } else {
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


    public List<AppInfo> getGameList(boolean refreshFlag) {
        return getGameListForType(refreshFlag, 0);
    }

    /**
     * Both refresh methods go through pullActivityIconConfig; only the async one passes a
     * callback.
     */
    public void refreshGameList() {
        pullActivityIconConfig(null, null);
    }

    public List<AppInfo> getGameListForType(boolean refreshFlag, int type) {
        return loadGameList(refreshFlag, type, false);
    }

    public void refreshGameListAsync(HttpClient.Callback cb) {
        pullActivityIconConfig(null, cb);
    }

    /**
     * 获取游戏列表，先取已缓存的列表，没有时再解析
     */
    public List<AppInfo> loadGameList(boolean refreshFlag, int type, boolean isIpcNotifier) {
        List<AppInfo> list = AppListNotifier.getInstance(context).getAppList(refreshFlag, type, isIpcNotifier);
        return list != null ? list : parseGameList(refreshFlag, type, isIpcNotifier, true);
    }


}
