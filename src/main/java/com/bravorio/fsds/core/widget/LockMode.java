package com.bravorio.fsds.core.widget;

import android.content.Context;

import com.bravorio.fsds.icg52ewf.SpAesmsc29kp84edgk;

/**
 * Lock mode of the home page (a VIP feature): the clones of all spaces are shown in one fixed list
 * instead of the editable space grids. The switch is stored with the other home settings.
 */
public class LockMode {

    public static boolean isEnabled(Context context) {
        return context != null && SpAesmsc29kp84edgk.getInstance().isLockMode(context);
    }
}
