package channel;

import android.content.Context;

import com.bravorio.fsds.account.FeatureFlags;

/** Channel properties of this build that change what the home page shows. */
public class ChannelConfig {

    /**
     * A build for an app-store review hides the VIP entry and the bubbles. This build is not a
     * review build.
     */
    public static boolean isAuditMode(Context context) {
        return false;
    }

    /** A channel where the app is only used paid (the limited channel). */
    public static boolean isPayChannel(Context context) {
        return FeatureFlags.isLimitedChannel();
    }
}
