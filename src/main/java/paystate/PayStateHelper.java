package paystate;

import android.content.Context;
import android.util.Log;

/**
 * Whether a payment is in progress in this process: set when a pay channel starts, cleared when
 * its result arrives or when the app starts cold. Splash and interstitial ads are not shown while
 * it is set, so the return from the payment app is not covered by an ad.
 */
public class PayStateHelper {
    private static volatile boolean sPaying;
    private static volatile long sPayStartTime;

    public static void setPaying(Context context, boolean paying) {
        Log.d("PayStateHelper", "setPaying: " + paying);
        sPaying = paying;
        sPayStartTime = paying ? System.currentTimeMillis() : 0L;
    }

    /** Called when a pay channel was started. */
    public static void setPayState(Context context, boolean paying) {
        setPaying(context, paying);
    }

    public static boolean isPaying(Context context) {
        return sPaying;
    }

    /** Time the running payment started, 0 when none runs. */
    public static long getPayStartTime() {
        return sPayStartTime;
    }

    public static void reset() {
        sPaying = false;
        sPayStartTime = 0L;
    }
}
