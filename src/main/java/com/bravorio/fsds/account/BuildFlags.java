package com.bravorio.fsds.account;

/**
 * Build-time switches of this build. The product is built in several flavors, skins, channels and
 * build types; each query compares one of the constants below with the value it stands for. This
 * build is the main flavor with the default skin, released on the default channel.
 */
public class BuildFlags {

    /** Flavor: main, reward, ali, ad_vip, no_ad_vip, cycle_no_ad, cycle_more_ad, import_code, ... */
    public static final String FLAVOR = "main";
    /** Widget style of the flavor: default, basic, brown, card, common, dark_text, ... */
    public static final String STYLE = "default";
    /** Skin: default, light, white, plain, day, simple, green. */
    public static final String THEME = "default";
    /** Distribution channel: default, ali, ali_market, light_title. */
    public static final String CHANNEL = "default";
    /** release, test, beta or internal. */
    public static final String BUILD_TYPE = "release";
    /** Numbered A/B build (10, 16, 17, ...), 0 for none. */
    public static final int AB_FLAG = 0;
    /** Package name of the reward build. */
    public static final String REWARD_PACKAGE = "";

    // Single switches that other builds turn on.
    private static final boolean AB_BRANCH = false;
    private static final boolean BLACK_BACK_ICON = false;
    private static final boolean CANCEL_TEXT = false;
    private static final boolean DARK_TITLE = false;
    private static final boolean EXTENDED_REPORT = false;
    private static final boolean FREE_DAY_ONLINE = false;
    private static final boolean HOME_SKIP = false;
    private static final boolean LOCAL_APK = false;
    private static final boolean RESTRICTED = false;
    private static final boolean SHOW_DISPLAY = false;

    private BuildFlags() {
    }

    public static boolean isAbBranch() {
        return AB_BRANCH;
    }

    public static boolean isAbTestLayerFlavor() {
        return FLAVOR.equals("abtest_layer");
    }

    public static boolean isAdVipFlavor() {
        return FLAVOR.equals("ad_vip");
    }

    public static boolean isAliChannel() {
        return CHANNEL.equals("ali");
    }

    public static boolean isAliFlavor() {
        return FLAVOR.equals("ali");
    }

    public static boolean isAliMarket() {
        return CHANNEL.equals("ali_market");
    }

    public static boolean isBasicStyle() {
        return STYLE.equals("basic");
    }

    public static boolean isBetaBuild() {
        return BUILD_TYPE.equals("beta");
    }

    public static boolean isBrownStyle() {
        return STYLE.equals("brown");
    }

    public static boolean isBuildEnabled() {
        return FREE_DAY_ONLINE;
    }

    public static boolean isCardStyle() {
        return STYLE.equals("card");
    }

    public static boolean isCommonStyle() {
        return STYLE.equals("common");
    }

    public static boolean isCycleMoreAdFlavor() {
        return FLAVOR.equals("cycle_more_ad");
    }

    public static boolean isCycleNoAdFlavor() {
        return FLAVOR.equals("cycle_no_ad");
    }

    public static boolean isDarkTextStyle() {
        return STYLE.equals("dark_text");
    }

    public static boolean isDayTheme() {
        return THEME.equals("day");
    }

    public static boolean isEnabled() {
        return EXTENDED_REPORT;
    }

    public static boolean isExtendedStyle() {
        return STYLE.equals("extended");
    }

    public static boolean isFeatureStyle() {
        return STYLE.equals("feature");
    }

    public static boolean isFlag10() {
        return AB_FLAG == 10;
    }

    public static boolean isFlag16() {
        return AB_FLAG == 16;
    }

    public static boolean isFlag17() {
        return AB_FLAG == 17;
    }

    public static boolean isFlag18() {
        return AB_FLAG == 18;
    }

    public static boolean isFlag20() {
        return AB_FLAG == 20;
    }

    public static boolean isFlag22() {
        return AB_FLAG == 22;
    }

    public static boolean isFlag25() {
        return AB_FLAG == 25;
    }

    public static boolean isFlag31() {
        return AB_FLAG == 31;
    }

    public static boolean isFlag32() {
        return AB_FLAG == 32;
    }

    public static boolean isGreenTheme() {
        return THEME.equals("green");
    }

    public static boolean isHomeSkipEnabled() {
        return HOME_SKIP;
    }

    public static boolean isImportCodeFlavor() {
        return FLAVOR.equals("import_code");
    }

    public static boolean isInternalBuild() {
        return BUILD_TYPE.equals("internal");
    }

    public static boolean isLightSkin() {
        return THEME.equals("light");
    }

    public static boolean isLightTheme() {
        return THEME.equals("light");
    }

    public static boolean isLightTitleBuild() {
        return BUILD_TYPE.equals("light_title");
    }

    public static boolean isLightTitleChannel() {
        return CHANNEL.equals("light_title");
    }

    public static boolean isLightTitleStyle() {
        return STYLE.equals("light_title");
    }

    public static boolean isLowValueOrderFlavor() {
        return FLAVOR.equals("low_value_order");
    }

    public static boolean isMainApp() {
        return FLAVOR.equals("main");
    }

    public static boolean isNoAdVipFlavor() {
        return FLAVOR.equals("no_ad_vip");
    }

    public static boolean isPlainSkin() {
        return THEME.equals("plain");
    }

    public static boolean isPlainTheme() {
        return THEME.equals("plain");
    }

    public static boolean isPublicApiFlavor() {
        return FLAVOR.equals("public_api");
    }

    public static boolean isRestricted() {
        return RESTRICTED;
    }

    public static boolean isRewardBuild() {
        return FLAVOR.equals("reward");
    }

    /** Whether packageName is the package of the reward build. */
    public static boolean isRewardPackage(String packageName) {
        return FLAVOR.equals("reward") && packageName != null && packageName.equals(REWARD_PACKAGE);
    }

    public static boolean isSelectableButtonStyle() {
        return STYLE.equals("selectable_button");
    }

    public static boolean isShowDisplay() {
        return SHOW_DISPLAY;
    }

    public static boolean isSimpleTheme() {
        return THEME.equals("simple");
    }

    public static boolean isTestBuild() {
        return BUILD_TYPE.equals("test");
    }

    public static boolean isWhiteSkin() {
        return THEME.equals("white");
    }

    public static boolean isWhiteTheme() {
        return THEME.equals("white");
    }

    public static boolean useBlackBackIcon() {
        return BLACK_BACK_ICON;
    }

    public static boolean useCancelText() {
        return CANCEL_TEXT;
    }

    public static boolean useDarkTitle() {
        return DARK_TITLE;
    }

    public static boolean useLocalApk() {
        return LOCAL_APK;
    }
}
