package com.bravorio.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpRequestUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.account.AbiManager;
import com.bravorio.fsds.account.FileLockManager;
import com.bravorio.fsds.account.BuiltinAppResources;
import com.bravorio.fsds.account.AppListNotifier;
import com.bravorio.fsds.account.ArmCompatUtil;
import com.bravorio.fsds.util.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipException;

import javax.net.ssl.HttpsURLConnection;
import org.json.JSONObject;

import core.LoginChecker;
import core.PresetPackages;
import core.SchedulerUtil;

import appevent.AppAddedHandler;

import pkginfo.PackageUtil;

public class VersionManager {

    public static boolean loaded = false;
    public static String actionDlistSuffix = ".action.dlist";

    public static int FUNC_CODE_0                     = 0;
    public static int FUNC_CODE_1                     = 1;
    public static int FUNC_CODE_2                     = 2;
    public static int FUNC_CODE_5                     = 5;

    public static boolean giverec = false;
    public static int loadState = 0;
    public static Map<String, Boolean> appFlagMap = null;
    public static boolean preBlackListLoading = false;
    // packages whose plugin download is currently in progress, mapped to their url
    public static final Map<String, String> cachedParams = new HashMap<>();

    public Context context;
    public Object lock;
    public String cfgRootPath;

    public final void loadPreBlackList() {
        if (preBlackListLoading) {
            return;
        }
        preBlackListLoading = true;
        String url = SchedulerUtil.buildUrl(CommonData.APPPREBLACK_URL);
        try {
            String params = getPreBlackListParams();
            LogUtil.debug("VersionManager", "getPreBlackList: " + params + ", url=" + url);
            String result = HttpRequestUtil.post(url, params, 30000, 30000);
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

    public void removeGroup(String group, String pkg) {
        removeGroupEntry(group, pkg, 0);
    }

    public void saveAppInfoQuiet(AppConfigEntry appInfo) {
        addToAppListFile2(appInfo, false);
    }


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
                path = getJarPath(packageName);
            } else {
                pi = PackageUtil.getPackageInfo(context, packageName);
                if (pi == null) {
                    pi = PackageUtil.findPackageInfo(context, packageName, true);
                }

                if (PresetPackages.packageSet.contains(packageName)) {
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
                    String iconName = packageName.replace(".", "_").toLowerCase();
                    int resId = context.getResources().
                            getIdentifier(iconName, "drawable", context.getPackageName());
                    LogUtil.debug("VersionManager", "addLocalPkgToCfg: iconName = " + iconName + ", resId = " + resId);
                    if (resId == 0) {
                        resId = R.drawable.icon_default;
                    }
                    path = LoginChecker.getAppDir(context, packageName, -1) + "base.apk";
                    appInfo = createCustomEntry(userId, path, true,
                            GameUtil.getAppName(context, packageName), packageName, "1.0", 1,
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
                        boolean supportArm = ArmCompatUtil.isArmMatch(context, packageName);
                        boolean assistantInstalled = AbiManager.isAssistantPkgInstalled(context);
                        LogUtil.debug("VersionManager", "addLocalPkgToCfg: armMatch = " + supportArm
                                + ", assistantPkgInstalled = " + assistantInstalled);
                        if(!supportArm && !assistantInstalled) {
                            // prefer a separately provided arm build when the installed one does not match
                            String externalPath = ArmCompatUtil.getArmApkPath(context, packageName);
                            if(new File(externalPath).exists()) {
                                boolean is32arm = ArmCompatUtil.checkArmMatch(context, packageName, externalPath);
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
            boolean exists = existsInAppList(packageName, 5, 0, userId, supportArm64);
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

                boolean isExist = existsInAppList(packageName, -1, 0, userId, supportArm64);
                LogUtil.debug("VersionManager", "addLocalPkgToCfg: exits = " + isExist);
                if (!isExist) {
                    addToAppListFile2(appInfo, supportArm64);
                }
            }
            appInfo = createCustomEntry(userId, path, importFromSdCard, appName, pkg, version, versionCode, Drawable);
            checkAndAddToAppList(packageName, userId, supportArm64, appInfo);
            if (appInfo != null) {
                AppAddedHandler.onAppAdded(context, pkg, userId);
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

    public int downloadPlugin(Context context, String url, String pn, String code, int versionCode) {
        boolean isHttps = false;
        String filePath = context.getFilesDir().toString();
        if(url != null && url.startsWith("https")){
            isHttps = true;
        }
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

    public synchronized void removeGroupEntry(String gid,String pkg , int type) {
        Object[] args = new Object[1];
        args[0] = Thread.currentThread().getName();
        LogUtil.debug("VersionManager", String.format("VersionManager/removeFromAppListFile:thread(%s)", args));
        String cfgFilename = getConfigPath(type);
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

    public synchronized void removeAppEntry(String pkg, int type, boolean defaultRoot) {
        Object[] args = new Object[1];
        args[0] = Thread.currentThread().getName();
        LogUtil.debug("VersionManager", String.format("VersionManager/removeFromAppListFile:thread(%s)", args));
        String cfgFilename = getConfigPath(type);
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
}
