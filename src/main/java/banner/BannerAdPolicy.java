package banner;

import android.content.Context;

import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.ppp.ali.PU;

/**
 * Decides whether the home banner ad is (re)loaded. Paying and ad-free users never get a banner;
 * for everyone else a banner is loaded for every request path.
 */
public class BannerAdPolicy {
    public static final BannerAdPolicy INSTANCE = new BannerAdPolicy();

    private BannerAdPolicy() {
    }

    /**
     * @param requestPath where the request comes from (first show, refresh timer, return to the
     *                    page ...); it is logged by the caller
     */
    public boolean needLoadBanner(Context context, int requestPath) {
        if (context == null) {
            return false;
        }
        return !PU.isPayVip(context) && !VipUtil.isAdFree(context);
    }
}
