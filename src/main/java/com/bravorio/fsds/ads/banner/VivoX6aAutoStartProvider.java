/*
 * Gives ComponentInfo for the vivo x6a power-saving and auto-start settings screens. Type 2 maps
 * to the power-saving manager; types 4 and 5 share the secure app's main guide screen. A single
 * instance is reached through getInstance.
 */
package com.bravorio.fsds.ads.banner;

/**
 * vivo x6a 机型的权限设置界面信息提供器
 */
public class VivoX6aAutoStartProvider extends AutoStartProvider {
    private VivoX6aAutoStartProvider() {
    }

    // 权限管理类型
    private static final int TYPE_POWER = 2;
    private static final int TYPE_BACKGROUND = 4;
    private static final int TYPE_BOOT = 5;

    // 包名和组件名
    private static final String PACKAGE_SECURE = "com.iqoo.secure";
    private static final String PACKAGE_POWER_SAVING = "com.iqoo.powersaving";
    private static final String CLASS_MAIN_GUIDE = ".MainGuideActivity";
    private static final String CLASS_POWER_SAVING = ".PowerSavingManagerActivity";
    private static final String ACTION_ASSISTANCE_PROP = "vivo_assistance_prop";
    private static final String ACTION_CHARGE_PERMISS_PROMPT = "vivo_x6_charge_permiss_prompt";

    public static VivoX6aAutoStartProvider getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public String getModelName() {
        return "vivo x6a";
    }

    @Override
    public ComponentInfo getComponentInfo(int type) {
        // Class names join the package with a relative class, e.g. com.iqoo.secure plus
        // .MainGuideActivity. Any other type returns null.
        switch (type) {
            case TYPE_POWER:
                return new ComponentInfo(
                        PACKAGE_POWER_SAVING,
                        PACKAGE_POWER_SAVING + CLASS_POWER_SAVING,
                        ACTION_CHARGE_PERMISS_PROMPT,
                        ""
                );
            case TYPE_BACKGROUND:
            case TYPE_BOOT:
                return new ComponentInfo(
                        PACKAGE_SECURE,
                        PACKAGE_SECURE + CLASS_MAIN_GUIDE,
                        ACTION_ASSISTANCE_PROP,
                        ""
                );
            default:
                return null;
        }
    }

    /**
     * 延迟加载单例
     */
    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first used, which class initialization makes thread-safe.
         */
        public static final VivoX6aAutoStartProvider INSTANCE = new VivoX6aAutoStartProvider();

        public static VivoX6aAutoStartProvider getInstance() {
            return INSTANCE;
        }
    }
}
