package channel;

import com.galtenor.kxqp.util.CommonData;

/**
 * Images of the discount (coupon) banner on the VIP pay page. They are served by the app's
 * backend, so the page and the preload after a discount check use the same address.
 */
public class DiscountResource {

    private DiscountResource() {
    }

    /** Background of the discount banner. */
    public static String getBackgroundUrl() {
        return CommonData.url("/res/discount_bg.png");
    }
}
