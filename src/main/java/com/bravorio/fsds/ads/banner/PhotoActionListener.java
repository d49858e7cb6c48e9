package com.bravorio.fsds.ads.banner;

import android.view.View;

import com.bravorio.fsds.account.AppItem;

/**
 * 1. select photo event
 * 2. photo action event when selected
 */
public interface PhotoActionListener {

    /**
     * Called when the photo at pos is selected.
     */
    void onSelect(int pos);

    /**
     * startView is the view an action on a selected item starts from.
     */
    void onAction(AppItem item, View startView);
}
