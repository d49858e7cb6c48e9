package com.bravorio.fsds.account;

import com.bravorio.fsds.ui.MainFragment;

import java.util.List;

/**
 * Base of the home grid adapters: the grid shows the apps of one space, and the long-press menu
 * (CustomPopupWindow) hands a reloaded list back through {@link #onResultLoaded}.
 */
public abstract class BaseAppAdapter extends android.widget.BaseAdapter {

    /** The home page that shows this grid; null while the grid is not attached to it. */
    public MainFragment fragment;

    /** Replaces the apps shown by the grid. */
    public abstract void setAppList(List list);

    /** Redraws the grid after its apps changed. */
    public abstract void refresh();

    /** The page callback of the grid items. */
    public abstract PageInfo getItemCallback();

    /** Opens the edit panel (rename, icon, move, delete ...) of one grid item. */
    public abstract void showEditPanel(AppEntry item);

    /** A reloaded app list arrived (after an icon or name change): show it. */
    public void onResultLoaded(List list) {
        setAppList(list);
        refresh();
    }

    /**
     * Delete was chosen in the long-press menu: the edit panel asks to confirm, then removes the
     * clone from its space and redraws the grid without it.
     */
    public void onDeleteApp(AppEntry appInfo) {
        showEditPanel(appInfo);
    }
}
