package com.bravorio.fsds.account.banner;

import com.bravorio.fsds.core.pay.PayMoreCountsActivity;

/**
 * The VIP center: the VIP purchase page of {@link PayMoreCountsActivity} (extra "check_order"
 * pre-selects a package type), under the component name the auto-renew page uses.
 */
public class VipCenterActivity extends PayMoreCountsActivity {

    /** One VIP right shown in the rights list: its icon and text. */
    public static class RightItem {
        public final int iconRes;
        public final String text;

        public RightItem(int iconRes, String text) {
            this.iconRes = iconRes;
            this.text = text;
        }
    }
}
