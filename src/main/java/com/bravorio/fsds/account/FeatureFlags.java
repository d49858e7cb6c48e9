package com.bravorio.fsds.account;

/**
 * Feature switches of this build (the main version on the default channel with the default
 * skin). Each query compares one constant with the value it stands for, or returns a single
 * feature switch.
 */
public class FeatureFlags {

    /** Skin: default, light, dark_text, gray, plain, flat, light_style, white_style. */
    public static final String THEME = "default";
    /** Channel: default, direct_main, limited, main_first, retain. */
    public static final String CHANNEL = "default";
    /** Version kind: full, lite, phone_login, direct_main, limited, retain. */
    public static final String VERSION_KIND = "full";
    /** DA variant id (10022, 16022, ...), 0 for none. */
    public static final int VARIANT = 0;

    // Feature switches: auto-renewal help text, empty-state pages and notification tips are on
    // in this build, the others belong to other builds.
    private static final boolean CLEAN_DELAY = false;
    private static final boolean CYCLE_PAY = true;
    private static final boolean EMPTY_STATE = true;
    private static final boolean EXTENDED_SERVICE = false;
    private static final boolean GESTURE_PASSWORD = false;
    private static final boolean NOTIFICATION_TIP = true;
    private static final boolean SKIP_GUIDE_AFTER_UPDATE = false;

    private FeatureFlags() {
    }

    public static boolean isDarkTextTheme() {
        return THEME.equals("dark_text");
    }

    public static boolean isDirectMainChannel() {
        return CHANNEL.equals("direct_main");
    }

    public static boolean isDirectMainVersion() {
        return VERSION_KIND.equals("direct_main");
    }

    public static boolean isElveTixEnabled() {
        return CYCLE_PAY;
    }

    public static boolean isEmptyStateEnabled() {
        return EMPTY_STATE;
    }

    public static boolean isEnabled() {
        return EXTENDED_SERVICE;
    }

    public static boolean isFlatTheme() {
        return THEME.equals("flat");
    }

    public static boolean isGesturePasswordEnabled() {
        return GESTURE_PASSWORD;
    }

    public static boolean isGrayTheme() {
        return THEME.equals("gray");
    }

    public static boolean isLightStyle() {
        return THEME.equals("light_style");
    }

    public static boolean isLightTheme() {
        return THEME.equals("light");
    }

    public static boolean isLimitedChannel() {
        return CHANNEL.equals("limited");
    }

    public static boolean isLimitedVersion() {
        return VERSION_KIND.equals("limited");
    }

    public static boolean isLiteVersion() {
        return VERSION_KIND.equals("lite");
    }

    public static boolean isMainFirstChannel() {
        return CHANNEL.equals("main_first");
    }

    public static boolean isNotificationTipEnabled() {
        return NOTIFICATION_TIP;
    }

    public static boolean isPhoneLoginVersion() {
        return VERSION_KIND.equals("phone_login");
    }

    public static boolean isPlainTheme() {
        return THEME.equals("plain");
    }

    public static boolean isRetainChannel() {
        return CHANNEL.equals("retain");
    }

    public static boolean isRetainVersion() {
        return VERSION_KIND.equals("retain");
    }

    public static boolean isVariant10022() {
        return VARIANT == 10022;
    }

    public static boolean isVariant16022() {
        return VARIANT == 16022;
    }

    public static boolean isVariant17022() {
        return VARIANT == 17022;
    }

    public static boolean isVariant18022() {
        return VARIANT == 18022;
    }

    public static boolean isVariant20022() {
        return VARIANT == 20022;
    }

    public static boolean isVariant22022() {
        return VARIANT == 22022;
    }

    public static boolean isVariant25022() {
        return VARIANT == 25022;
    }

    public static boolean isVariant31022() {
        return VARIANT == 31022;
    }

    public static boolean isVariant32022() {
        return VARIANT == 32022;
    }

    public static boolean isWhiteStyle() {
        return THEME.equals("white_style");
    }

    public static boolean needCleanDelay() {
        return CLEAN_DELAY;
    }

    public static boolean skipGuideAfterUpdate() {
        return SKIP_GUIDE_AFTER_UPDATE;
    }
}
