package com.bravorio.fsds.account.banner;

import com.bravorio.fsds.core.pay.PayMoreCountsActivity;

/**
 * The VIP purchase page as opened from messages, the add-app page and ad prompts: the same page
 * as {@link PayMoreCountsActivity}, under the component name these entries use.
 */
public class PayActivity extends PayMoreCountsActivity {
}
