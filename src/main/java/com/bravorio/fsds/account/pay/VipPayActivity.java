package com.bravorio.fsds.account.pay;

import com.bravorio.fsds.core.pay.PayMoreCountsActivity;

/**
 * The VIP purchase page as opened with a ticket (My tickets) or from the home grid: the same page
 * as {@link PayMoreCountsActivity}, under the component name these entries use.
 */
public class VipPayActivity extends PayMoreCountsActivity {
}
