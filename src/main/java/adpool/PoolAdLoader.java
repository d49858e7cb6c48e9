package adpool;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.util.ThreadUtil;

import app.splash.SplashLoadManager2;

/**
 * Loads splash ads on the pool position (7). With the pool splash cache on, the units that load
 * there go into the high-price splash cache, from which later splashes can be shown at once.
 */
public class PoolAdLoader {
    private static final String TAG = "PoolAdLoader";
    public static final int POOL_POSITION = 7;

    /**
     * Starts one pool round after delayMillis (0: now). The callback, when given, hears the round's
     * end; pool rounds with the high-price cache on only fill the cache and do not call it.
     */
    public static void loadPoolAd(Context context, int delayMillis, SplashLoadManager2.LoadCallback callback) {
        Context app = context.getApplicationContext();
        Log.d(TAG, "loadPoolAd: delay = " + delayMillis);
        Runnable load = () -> new SplashLoadManager2().loadSplash(app, POOL_POSITION, callback);
        if (delayMillis > 0) {
            ThreadUtil.postDelayed(load, delayMillis);
        } else {
            ThreadUtil.post(load);
        }
    }
}
