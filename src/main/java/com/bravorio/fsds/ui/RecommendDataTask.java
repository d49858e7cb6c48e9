/*
 * Finds or builds the fragment's activity icon entry for one recommendation type and fills it with
 * a recommended app. It first looks for an entry of that type in the data manager's list. If none
 * exists and a fetched entry is in state 2, that entry is added and the UI is refreshed. Otherwise
 * one recommendation is queried and copied into the entry. The package is then added to a
 * comma-separated preference cache, the show is reported or queued, and message 32 is posted to
 * refresh the UI.
 */
package com.bravorio.fsds.ui;

import android.text.TextUtils;

import com.galtenor.kxqp.RecommendApp;
import com.galtenor.kxqp.RecommendManager;
import com.galtenor.kxqp.RecommendStats;
import com.bravorio.fsds.account.AppEntry;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.log.LogUtil;

import java.util.Iterator;
import java.util.List;

/**
 * 推荐应用数据请求任务类
 * 用于请求推荐应用并更新活动图标
 */
public class RecommendDataTask implements Runnable {
    private final MainFragment fragment;
    private final String type;
    private final String label;

    public RecommendDataTask(MainFragment fragment, String type, String label) {
        this.fragment = fragment;
        this.type = type;
        this.label = label;
    }

    @Override
    public void run() {
        // Returns at once when the fragment has no data manager, so the list below is never read
        // from a null.
        if (fragment.getDataManager() == null) {
            return;
        }
        List<AppEntry> activityIconList = fragment.getDataManager().getActivityIconList();
        LogUtil.log("MainFragment", "requestRecommData run: activityIconList=" + activityIconList);
        AppEntry activityIcon = null;
        // The loop never breaks, so if several entries share the type, the last match wins.
        for (int i = 0; i < activityIconList.size(); i++) {
            AppEntry activityIcon1 = activityIconList.get(i);
            if (TextUtils.equals(activityIcon1.getType(), type)) {
                activityIcon = activityIcon1;
            }
        }

        //判断是否有已下载完成的热门推荐
        if (activityIcon == null) {
            // This fetch only happens when no entry of the type exists yet.
            AppEntry activityIconDownLoad = RecommendManager.fetchActivityIcon();
            LogUtil.log("MainFragment", "run: activityIconDownLoad=" + activityIconDownLoad);
            if (activityIconDownLoad != null) {
                if (activityIconDownLoad.getState() == 2) {
                    activityIconList.add(activityIconDownLoad);
                    // Removing before sending leaves only one pending message 32 queued by this
                    // path, so repeated runs do not stack refreshes.
                    fragment.getHandler().removeMessages(32);
                    fragment.getHandler().sendEmptyMessage(32);
                    return;
                }
            }
        }

        //已经下载完成，不需要新的推荐
        if (activityIcon != null && activityIcon.getState() == 2) {
            return;
        }

        //请求推荐
        int methodId = 0;
        int formId = 0;
        if (TextUtils.equals(type, "6")) {
            methodId = 1;
            formId = 3;
        } else if (TextUtils.equals(type, "11")) {
            methodId = 2;
            formId = 1;
        }
        // The cached package names are read here and passed to the query below.
        String sp = SpM.getString(fragment.getAppContext(), "activity_icon_sp_file", "cache_pkg", "");
        //请求下一个应用
        List<RecommendApp> recommendApps = RecommendManager.queryRecommend(fragment.getAppContext(), methodId, formId, sp, 1, false);
        if (recommendApps != null && recommendApps.size() > 0) {
            RecommendApp recommendApp = recommendApps.get(0);

            // A new entry gets the type and label and is appended to the shared list; type 6 also
            // gets subtype 2.
            if (activityIcon == null) {
                activityIcon = new AppEntry(fragment.getAppContext());
                activityIcon.setType(type);
                if (TextUtils.equals(type, "6")) {
                    activityIcon.setSubType("2");
                }
                activityIcon.setLabel(label);
                activityIconList.add(activityIcon);
            } else {
                // 遍历推荐列表，移除与当前ActivityIcon包名相同的应用
                Iterator<RecommendApp> iterator = RecommendManager.getAddedApps().iterator();
                while (iterator.hasNext()) {
                    RecommendApp next = iterator.next();
                    if (TextUtils.equals(activityIcon.getPackageName(), next.packageName)) {
                        iterator.remove();
                    }
                }
            }
            activityIcon.setName(recommendApp.name);
            activityIcon.setIcon(recommendApp.icon);
            activityIcon.setDownloadUrl(recommendApp.downloadUrl);
            activityIcon.setPackageName(recommendApp.packageName);
            activityIcon.setSort(0);
            activityIcon.versionCode = recommendApp.versionCode;
            activityIcon.size = recommendApp.bytes;
            //更新UI
            fragment.getHandler().removeMessages(32);
            fragment.getHandler().sendEmptyMessage(32);

            // The new package is appended to the cache string: for example, a cache of a.b and a
            // package c.d give a.b,c.d, and an empty cache becomes just c.d.
            if (TextUtils.isEmpty(sp)) {
                sp = recommendApp.packageName;
            } else {
                sp = sp + "," + recommendApp.packageName;
            }
            SpM.putString(fragment.getAppContext(), "activity_icon_sp_file", "cache_pkg", sp);

            // If the ad area is visible, the show is reported now; otherwise the app waits in the
            // fragment's adItems.
            if (fragment.isAdVisible()) {
                RecommendStats.reportShow(fragment.getAppContext(), 1, recommendApp);
            } else {
                fragment.adItems.add(recommendApp);
            }

            // Sends the entry's updated name and icon URL to the fragment so the icon shown for
            // this type changes.
            fragment.updateActivityIcon(fragment.getAppContext(), type, activityIcon.getName(), activityIcon.getIconUrl());
        }
    }
}
