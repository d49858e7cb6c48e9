package com.bravorio.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import appinfo.PackageUtil;
import com.bravorio.fsds.account.AppListNotifier;
import com.bravorio.fsds.account.FileLockManager;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.log.LogUtil;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// This file shows part of the VersionManager class: the code that writes the app list XML,
// adds and removes entries, and builds custom and installed game entries.
// Members used here but declared in other parts:
//   public boolean canAddToAppList(AppConfigEntry entry)
//   public boolean isEnabled(Context context, String pkg)
//   public String getJarPath(String pkg)
//   public synchronized String readFileContent(String path)
//   public String getConfigPath(int userId)
//   public String getCfgRootPathDefault()
//   public String getCfgRootPath(boolean flag)
//   public String getPluginPath(GameInfo gameInfo)
//   public synchronized void removeAppEntry(String pkg, int userId, boolean flag)
//   public final String readXmlString(File file)
public class VersionManager {
    public static boolean debugMode = false;
    private static final String TAG = "VersionManager";
    private static final String CFG_ROOT_PATH = "game_res/3rd/config/";
    public static int FUNC_CODE_2 = 2;
    public static int FUNC_CODE_3 = 3;
    public static int FUNC_CODE_4 = 4;
    public Context context;
    public int retryCount;

    /**
     * Adds one <glist> element to the user's app list XML by splicing text into the file content,
     * then writes a temp file and renames it over the config. Holds both this object's monitor and
     * the per-path file lock for the whole run.
     */
    public synchronized void addToAppListFile2(AppConfigEntry entry, boolean usingExternal) {
        int insertIndex;
        LogUtil.d(TAG, String.format("VersionManager/addToAppListFileDirect:thread(%s)", Thread.currentThread().getName()) + ", uid = " + entry.userId + ", " + entry.gameName + ", " + entry.gameLib);

        String cfgName = getConfigPath(entry.userId);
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

            // The gid and glib checks are plain substring searches over the whole XML. A gid that
            // is a prefix of another, such as "12" in "123", does not match because the closing
            // quote is part of the search text.
            if (sb.indexOf("gid=\"" + entry.gameId + "\"") >= 0 || sb.indexOf("glib=\"" + entry.gameLib + "\"") >= 0) {
                LogUtil.d(TAG, "2add to list return" + entry.gameName);
                if (!canAddToAppList(entry)) {
                    LogUtil.d(TAG, "2add to list return isInstalledGameAndShouldAdd" + entry.gameName);
                    return;
                }
            }

            if (!isFirstEntry) {
                // New entries go right after the last self-closing element. When none exists, they
                // go before the last closing tag, which is normally </listpack>.
                if (sb.lastIndexOf("/>") >= 0) {
                    insertIndex = sb.lastIndexOf("/>") + 2;
                } else {
                    insertIndex = sb.lastIndexOf("</");
                }
            } else {
                insertIndex = sb.lastIndexOf("</listpack>");
            }

            int glibPos = sb.indexOf("glib=\"" + entry.gameLib + "\"");
            if (glibPos >= 0) {
                // These searches start at the matched glib but are not bounded by that element.
                // gtype and dstatus may therefore be found in a later element. Only the gtype
                // position is compared with this element's "/>".
                int gtypePos = sb.indexOf("gtype=\"" + entry.gameType + "\"", glibPos);
                int dstatusPosStart = sb.indexOf("dstatus=", glibPos);
                // If no dstatus= follows, dstatusPosStart is -1 and the quote search starts from
                // 0. The substring then comes from the first quoted value in the file.
                int dstatusQuotePos = sb.indexOf("\"", dstatusPosStart);
                int end = sb.indexOf("\"", dstatusQuotePos + 1);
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
            // A savePath of length 0 or 1 is treated as absent, and all three paths are written
            // empty.
            int l = entry.savePath == null ? 0 : entry.savePath.length();
            if (l > 1 && !entry.savePath.contains(getOwnResourceMarker())) {
                pluginPath = entry.pluginPath;
                savePath = entry.savePath;
                nPpath = "";
            } else if (l > 1){
                // Paths under the own resource marker get their icon path derived from the jar
                // path. For example, ".../jar/x.apk" with lib "abc" and plugin "p.webp" gives
                // ".../icon/abc.webp". If there is no plugin extension, ".png" is used. This
                // throws if the savePath has no "jar/".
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

            // Busy-waits every 20 ms until no temp file remains. Another writer using the same
            // temp path must finish and rename first, or this loop never ends.
            while (new File(tmpConfigPath).exists()) {
                LogUtil.d(TAG, "tmpConfigPath exists");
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
                // writers spin in the wait loop above.
                new File(tmpConfigPath).renameTo(new File(configFile));

                if (LogUtil.debug) {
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
            // Unlocking runs on every path, including the early returns above.
            FileLockManager.getInstance().unlock(configFile);
            Log.d(TAG, "addToAppListFileDirect: index=" + insertIndex);
            // An insert index of -1 means no "/>" and no "</" was found, so the file had no usable
            // closing tag. The file is then deleted once and the add is retried, which rebuilds it
            // from the empty template. retryCount stops a second retry until some call finds an
            // index again.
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

    public String getOwnResourceMarker() {
        return "dygameres.apps";
    }

    public void markAppStatus(String pkgName, boolean infoEntryAvailable) {
        removeAppEntry(pkgName, 0, infoEntryAvailable);
    }

    /**
     * Replaces the whole app list for uid with the given entries, in list order. An empty list
     * writes a listpack with no entries. A uid of 0 or less uses the base name "app_list".
     */
    public synchronized void writeAppListFile(List<AppConfigEntry> list, int uid) {
        LogUtil.d(TAG, String.format("VersionManager/addToAppListFileDirect:thread(%s)", Thread.currentThread().getName()));
        String cfgName = uid > 0 ? "app_list" + uid : "app_list";
        String configFile = getCfgRootPathDefault() + CFG_ROOT_PATH + cfgName + ".config";

        FileLockManager.getInstance().lock(configFile);

        try {
            // The temp path is always based on "app_list.config", whatever the uid. Writers for
            // different users therefore share one temp file and serialize on the wait loop below.
            final String tmpConfigPath = getCfgRootPathDefault() + CFG_ROOT_PATH + "app_list.config" + ".tmp";
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">    </listpack>");
            for (AppConfigEntry entry : list) {
                // Every entry is inserted before </listpack>, so entries keep the list's order.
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
                        // Only type 5 entries get the derived icon and jar path. Other types keep
                        // their own paths but still get the escaped gamePath.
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
                // Unlike addToAppListFile2, this also writes ffhpkg, apptype, adt and ppath1. A
                // null ffhPkg becomes an empty string, but a null pluginPath1 is written as
                // "null".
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
     * The gid is the string form of the hash of pkg followed by displayName, so the same pair
     * always gives the same gid. Two different pairs can still collide.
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
        // Custom entries start with download status 8, while installed entries start with status
        // 1.
        info.downloadStatus = 8;

        // getPluginPath is called after the other GameInfo fields are set, so it sees the package
        // and name given to the constructor.
        info.pluginPath = getPluginPath(info);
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
     * Removes "pkg_uid" from the semicolon-separated "multi_user_pkgs" value and deletes its
     * "<pkg>_<uid>_added" key. Only the first match is removed. Uid 0 is never stored here, so the
     * method returns at once.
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
            // Arrays.asList gives a fixed-size list, so the items are copied into an ArrayList
            // before removing one.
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
                // infos and pkgs still line up at this index, because nothing has been removed
                // yet.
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
        // This is written back even when no entry matched, which also rewrites an empty or missing
        // value as "".
        SpM.putString(context, "ext_app_info", "multi_user_pkgs", newInfo.toString());
    }

    /**
     * Returns null when no package info is found for pkg. When pkg is enabled, its installed
     * package is handled first and its jar path is used; otherwise the saved download path is
     * used.
     */
    public GameInfo createInstalledEntry(String pkg, int uid) {
        boolean result = isEnabled(context, pkg);
        String savePath;
        if (result) {
            GameUtil.getInstance().handleInstalledPackage(pkg);
            savePath = getJarPath(pkg);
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
            
            // The gid is hashed from label plus package name, the reverse order of
            // createCustomEntry, so the two methods give different gids for the same app.
            custom = new GameInfo("" + (name + packageName).hashCode(), packageName,
                    name, "", 5, 1, savePath,
                    "", 0L, versionCode + "", "1",
                    "0", null, 0,
                    false, "", "", "", false, 1, "", "");
            custom.pluginPath = getPluginPath(custom);
            custom.icon = drawable;
            custom.downloadStatus = 1;
            custom.progress = 0;

            custom.gameSid = 0;
            custom.userId = uid;
        }
        return custom;
    }
}
