package com.bravorio.fsds.account;

import android.content.Context;

import com.bravorio.version.AppInstaller;
import com.bravorio.version.R;

/**
 * Checks a clone before it is started from the home grid: while an add is still running, or the
 * clone still waits for its install, the start is refused and the user told so.
 */
public class LaunchInterceptor {
    private static final LaunchInterceptor INSTANCE = new LaunchInterceptor();

    /** Told the outcome of a check; both methods are optional. */
    public interface Callback {
        default void onPass() {
        }

        default void onBlocked() {
        }
    }

    public static LaunchInterceptor getInstance() {
        return INSTANCE;
    }

    /** True when the clone may be started now. */
    public boolean check(Context context, AppEntry item, Callback callback) {
        boolean blocked = item == null || AppInstaller.isAdding || item.getStatus() == 1;
        if (blocked) {
            if (context != null) {
                ToastUtil.show(context, R.string.waitting_install);
            }
            if (callback != null) {
                callback.onBlocked();
            }
            return false;
        }
        if (callback != null) {
            callback.onPass();
        }
        return true;
    }
}
