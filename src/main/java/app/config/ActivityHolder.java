/*
 * Binds a cleanup action to a Context; LifeCycleUtil.releaseHolders calls destroy and then
 * clearActivity when that activity is destroyed.
 */
package app.config;

import android.content.Context;

public abstract class ActivityHolder {
    public Context activity;

    public ActivityHolder(Context activity) {
        this.activity = activity;
    }

    public abstract void destroy();

    public void clearActivity() {
        this.activity = null;
    }
}
