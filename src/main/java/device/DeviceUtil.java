package device;

import android.content.Context;
import android.os.Build;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.bravorio.fsds.account.ChannelUtil;
import com.bravorio.fsds.account.FeatureFlags;

/**
 * Per-device and per-build choices of what the home screen and the VIP pages offer.
 *
 * Two notions drive them: a restricted build (the "limited" channel or version kind, see
 * FeatureFlags), which offers no VIP rights list, no renewal and no struck-through old prices; and
 * a user who came in through an ad campaign (ChannelUtil.isTouTiao), who gets the campaign icons
 * and an "add app" entry in place of the VIP entry.
 */
public class DeviceUtil {

    public static String getBrand(Context context) {
        return Build.BRAND;
    }

    public static boolean isOnline(Context context) {
        return !"none".equals(DeviceInfo.getNetworkType(context));
    }

    public static boolean isRestrictedDevice(Context context) {
        return FeatureFlags.isLimitedChannel() || FeatureFlags.isLimitedVersion();
    }

    public static boolean isRestricted(Context context) {
        return isRestrictedDevice(context);
    }

    /** A restricted build has no VIP entry on the home grid. */
    public static boolean isAddEntryHidden(Context context) {
        return isRestrictedDevice(context);
    }

    public static boolean shouldHideOldPrice(Context context) {
        return isRestrictedDevice(context);
    }

    /** Devices that are left out of grouping: emulators and debugged processes. */
    public static boolean isExcluded(Context context) {
        return !DeviceInfo.isEnvironmentNormal(context);
    }

    /** Campaign users get the alternative ("tou") tab and entry icons. */
    public static boolean useAltIcons(Context context) {
        return ChannelUtil.isTouTiao(context);
    }

    /** For campaign users the VIP entry of the home grid becomes an "add app" entry. */
    public static boolean isAddGameMode(Context context) {
        return ChannelUtil.isTouTiao(context);
    }

    /** Whether the VIP entry opens the app list (add-app mode) instead of the VIP offer. */
    public static boolean canAddApp(Context context) {
        return isAddGameMode(context);
    }

    /**
     * True when the launcher can't take pinned shortcuts; the menu then leaves out "add desktop
     * icon".
     */
    public static boolean hasShortcut(Context context) {
        return !ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
