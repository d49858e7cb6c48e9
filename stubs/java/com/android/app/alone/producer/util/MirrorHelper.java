// Stand-in for the mirror packaging tool's helper: mirror information and the launch callback of
// a produced mirror. No mirror is produced in this build, so there is no mirror information.
package com.android.app.alone.producer.util;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;

import org.json.JSONObject;

public class MirrorHelper {
    private static Runnable mirrorLaunchCallBack;

    private MirrorHelper() {
    }

    /** Called when a produced mirror reports that it started; null removes it. */
    public static void setMirrorLaunchCallBack(Runnable callBack) {
        mirrorLaunchCallBack = callBack;
    }

    /** Information about the installed mirror of packageName; null when there is none. */
    public static JSONObject getMirrorInfo(Context context, String packageName) {
        return null;
    }

    /** The binder a mirror connects to; it runs the callback when the mirror has started. */
    public static IBinder createBinder(int uid, int reserve, Runnable callback) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) {
                if (callback != null) {
                    callback.run();
                }
                Runnable launch = mirrorLaunchCallBack;
                if (launch != null) {
                    launch.run();
                }
                return true;
            }
        };
    }
}
