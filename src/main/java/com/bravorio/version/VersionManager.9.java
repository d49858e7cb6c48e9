package com.bravorio.version;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.FeedbackInfo;
import com.galtenor.kxqp.push.bean.PushBean;
import com.galtenor.kxqp.util.AsynNetUtils;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ProcessUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.account.FileLockManager;
import com.bravorio.fsds.account.AccountUtil;
import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.account.AppListNotifier;
import com.bravorio.fsds.account.HttpClient;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.uuu.info.DAI;

import app.config.GlobalConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import phoneinfo.PhoneInfoUser;

import netrequest.AdApiService;
import netrequest.NetRequestUtil;

public class VersionManager {
    private static final String TAG = "VersionManager";

    private static final String U8SDK_ENABLE_XML_NODE_NAME = "enabled";
    private static final String U8SDK_PKG_XML_NODE_NAME = "pkg";

    public static String deviceAid;
    public static boolean autoRefresh = false;
    public static boolean adsEnabled = false;
    public static int FUNC_CODE_2 = 2;
    public static int FUNC_CODE_4 = 4;
    public static int FUNC_CODE_5 = 5;
    public static int FUNC_CODE_6 = 6;
    public static int FUNC_CODE_7 = 7;
    public static int FUNC_CODE_8 = 8;
    public static int MODE_NONE = 0;
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
    public static Map<String, Boolean> appFlagMap = null;
    public static boolean busy = false;

    public final boolean enabled;
    public Context context;
    public String basePath;
    public String aid;
    public String cachedVersion;
    public Object lock;

    /**
     * 从 multi_user_pkgs 列表中移除指定应用和用户的记录
     */
    public void removeMultiUserPkg(Context context, String pkg, int userId, String suffix) {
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

    public void checkNeedAddToAppList(String pkg, int userId, boolean flag, GameAppInfo appInfo) {
        boolean existsInAppList = isInAppList(pkg, 5, 0, userId, flag);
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
            boolean exists = isInAppList(pkg, -1, 0, userId, flag);
            LogUtil.d(TAG, "checkNeedAddToAppList: exits = " + exists);
            if (!exists) {
                addToAppList(appInfo, flag);
            }
        }
    }

    public SSLSocketFactory getSslSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        return AsynNetUtils.getSslSocketFactory();
    }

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
            object.put("compver", getCompVersion());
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

    public void processAsync(FeedbackInfo info) {
        ThreadUtil.runAsync(() -> {
            sendRecord(info);
        });
    }

    /**
     * 更新主包版本号
     */
    public void updateMainVersion(String mainversion) {
        if (mainversion == null || mainversion.trim().length() <= 0) {
            return;
        }

        String apath = formatSize(0) + "game_res/verinfo.cfg";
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

            context.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS)
                .edit().putString("current_main_version", mainversion).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMultiEnabled(Context context, String spkg, int userId) {
        return isCustomMultiEnabled(context, spkg, userId, false);
    }

    public String getUpgradeListPath() {
        return getCfgRootPathDefault() + "game_res/3rd/config/upgrade_list.config";
    }

    public boolean isCustomMultiEnabled(Context context, String spkg, int userId, boolean ignore32Check) {
        boolean isMainProcess = com.galtenor.kxqp.ProcessHelper.isMainProcess(context);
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
        if (basePath != null) return basePath;
        if (context == null) return basePath;
        basePath = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", null);
        return basePath;
    }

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
     * 获取唯一id
     */
    public String getUserIdSynchronized() {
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

    public void updateAppList(String gid, int dstatus, String ppath) {
        updateAppListFile(gid, dstatus, ppath, null);
    }

    public StringBuilder editAppListDetailWithDefault(String msgGid, String gameId, Map<String, String> keyValMaps, String sXml) {
        return editAppListFileDetail2(msgGid, gameId, keyValMaps, sXml, false);
    }

    @Deprecated
    public String getPath(String name, boolean flag, int first, int second) {
        return AppPathUtil.getPath(name, flag, first, second);
    }

    /**
     * 更新游戏列表 app_list.config 中指定游戏的状态和路径。
     */
    public synchronized void updateAppListFile(String msgGid, int status, String ppath, String ppath1) {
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
