package com.bravorio.fsds.account;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * An activity that hosts a pay page fragment and lets the fragment hide its bars and set the page
 * background.
 */
public interface PayPageHost {
    void setTopBarVisible(boolean visible);

    void setBottomBarVisible(boolean visible);

    void setBackground(Context context, Drawable background);
}
