/*
 * Handles clicks on one grid item: it reports the clicked position to the adapter on the calling
 * thread, then hides that item's app on a worker thread through ItemClickTask.
 */
package com.bravorio.fsds.account;

import com.bravorio.version.AppInfo;

import android.view.View;

import com.galtenor.kxqp.util.ThreadUtil;

public class ItemClickListener implements View.OnClickListener {

    public final AppShortcutGridAdapter adapter;
    public final int position;
    public final AppInfo appInfo;

    public ItemClickListener(AppShortcutGridAdapter adapter, int i, AppInfo appInfo) {
        this.adapter = adapter;
        this.position = i;
        this.appInfo = appInfo;
    }

    @Override
    public void onClick(View view) {
        AppShortcutGridAdapter.onItemClick(adapter, position);
        ThreadUtil.execute(new ItemClickTask(this));
    }
}
