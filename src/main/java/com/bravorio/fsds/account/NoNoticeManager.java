/*
 * Keeps a per-app opt-out list in private SharedPreferences as one comma-separated string under
 * no_notice_app_package. buildAppKey forms each entry as package name, underscore, version code,
 * so an app matches only for the exact version that was added. addNoNotice puts a key at the front
 * after checking it is absent, and isNoNoticeApp scans for an exact entry. removeNoNoticeKey drops
 * the first match and rewrites the string. Writes use commit, so they finish before the call
 * returns.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class NoNoticeManager {
    public static NoNoticeManager instance;

    private NoNoticeManager() {}

    public static NoNoticeManager getInstance() {
        if (instance == null) {
            synchronized (NoNoticeManager.class) {
                if (instance == null) {
                    instance = new NoNoticeManager();
                }
            }
        }

        return instance;
    }

    public boolean isNoNoticeApp(Context context, AppItem appBean) {
        String noticeAppKeys = getPrefs(context).getString("no_notice_app_package", "");
        String appKey = buildAppKey(appBean);
        // An empty stored list, or an app with no package name, counts as not opted out.
        if (TextUtils.isEmpty(noticeAppKeys) || appKey == null) {
            return false;
        }
        String[] apps = noticeAppKeys.split(",");
        if (apps == null || apps.length <= 0) {
            return false;
        }
        for (String key : apps) {
            if (appKey.equals(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Add and remove are synchronized on the singleton so that their read-modify-write of the
     * stored string does not interleave; isNoNoticeApp only reads.
     */
    public synchronized void addNoNotice(Context context, AppItem appBean) {
        String key = buildAppKey(appBean);
        if (key == null) {
            return;
        }
        if (!isNoNoticeApp(context, appBean)) {
            SharedPreferences prefs = getPrefs(context);
            String string = prefs.getString("no_notice_app_package", "");
            // New keys go to the front: adding com.a_2 to a stored com.b_5 gives com.a_2,com.b_5.
            String value = string != "" ? key + "," + string : key;
            prefs.edit().putString("no_notice_app_package", value).commit();
        }
    }

    public synchronized void removeNoNotice(Context context, AppItem appBean) {
        removeNoNoticeKey(context, buildAppKey(appBean));
    }

    public synchronized void removeNoNoticeKey(Context context, String appKey) {
        if (appKey == null) return;

        SharedPreferences prefs = getPrefs(context);
        //读取存储当前SP中的包名
        String noNoticeApps = prefs.getString("no_notice_app_package", "");

        //以，分割成数组
        String[] apps = noNoticeApps.split(",");
        if (apps == null || apps.length == 0) return;

        //找到需要删除的包名，将其置空
        for (int i = 0; i < apps.length; i++) {
            if (apps[i].equals(appKey)) {
                apps[i] = "";
                break;
            }
        }

        //把SP中的包名以，组合
        StringBuffer result = new StringBuffer();
        for (String name : apps) {
            if (name != "") {
                result.append(name + ",");
            }
        }

        // Drops the trailing comma. Removing b_2 from a_1,b_2,c_3 stores a_1,c_3, and removing the
        // only entry stores an empty string.
        String data = result.toString().length() == 0 ? result.toString()
                : result.substring(0, result.length() - 1);
        prefs.edit().putString("no_notice_app_package", data).commit();
    }

    /**
     * Returns null for an empty package name, which makes both add and remove do nothing.
     */
    public String buildAppKey(AppItem appBean) {
        String packageName = appBean.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        return packageName + "_" + appBean.getVersionCode();
    }

    public SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("noticefication_manager", Context.MODE_PRIVATE);
    }
}
