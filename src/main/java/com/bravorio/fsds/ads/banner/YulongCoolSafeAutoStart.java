/*
 * Provides an AutoStartProvider singleton for model name "1503-a01". getComponentInfo builds a
 * ComponentInfo for priorities 4 and 5 and returns null otherwise. The instance is created in the
 * nested holder and returned by getInstance.
 */
package com.bravorio.fsds.ads.banner;

public class YulongCoolSafeAutoStart extends AutoStartProvider {
    public static YulongCoolSafeAutoStart getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public String getModelName() {
        return "1503-a01";
    }

    @Override
    public ComponentInfo getComponentInfo(int priority) {
        ComponentInfo info = null;
        // Priorities 4 and 5 build ComponentInfo objects with the same four arguments; any other
        // priority matches no case and leaves info null.
        switch (priority){
            case 4:
                info = new ComponentInfo(
                        "com.yulong.android.coolsafe",
                        "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity",
                        "qihu_assistance_prop", "");
                break;
            case 5:
                info = new ComponentInfo(
                        "com.yulong.android.coolsafe",
                        "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity",
                        "qihu_assistance_prop", "");
                break;
        }
        return info;
    }

    public static class InstanceHolder {
        public static final YulongCoolSafeAutoStart INSTANCE = new YulongCoolSafeAutoStart();
        public static YulongCoolSafeAutoStart getInstance(){
            return INSTANCE;
        }
    }

    /**
     * Private so the holder's instance stays the only one.
     */
    private YulongCoolSafeAutoStart(){}

}
