package adcache;

import com.android.app.content.avds.CallBackForAdAction;

/**
 * Banner second-price cache: holds the host callback that hears the actions of a banner shown
 * from the cache.
 */
public class BannerSecondPriceAdCache {
    private static CallBackForAdAction callBack;

    public static void registerCallback(CallBackForAdAction callback) {
        callBack = callback;
    }

    public static CallBackForAdAction getCallBack() {
        return callBack;
    }
}
