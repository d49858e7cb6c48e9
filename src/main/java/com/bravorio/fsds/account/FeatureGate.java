package com.bravorio.fsds.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Features that are offered only when this install carries the page that serves them.
 */
public class FeatureGate {

    public static final String MIRROR_PAGE = "com.android.app.mirror.ui.MirrorProducerActivity";
    public static final String NEW_PAY_PAGE = "com.galtenor.kxqp.pay.ali.NewPayVipActivity";

    private FeatureGate() {
    }

    private static boolean hasActivity(Context context, ComponentName component) {
        Intent intent = new Intent().setComponent(component);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** The mirror maker can be offered when its page is declared in this install. */
    public static boolean isMirrorEnabled(Context context) {
        return hasActivity(context, new ComponentName(context.getPackageName(), MIRROR_PAGE));
    }

    /** Pay links open the new VIP pay page when this install has it, else the classic one. */
    public static boolean useNewPayPage(Context context) {
        return hasActivity(context, new ComponentName(context.getPackageName(), NEW_PAY_PAGE));
    }
}
