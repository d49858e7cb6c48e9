package com.bravorio.fsds.core;

import android.content.Context;

import com.bravorio.version.AppInstaller;

/**
 * Whether the home page is busy with an operation that must not be interrupted by a menu action
 * or the back key: an app is being added to a space.
 */
public class GlobalStatus {

    public static boolean isBusy(Context context) {
        return AppInstaller.isAdding;
    }
}
