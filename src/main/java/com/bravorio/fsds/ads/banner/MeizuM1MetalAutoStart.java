/*
 * Provides an AutoStartProvider singleton for model name "m1 metal". getComponentInfo returns a
 * ComponentInfo for priorities 4 and 5 and null for any other priority. The instance is created in
 * the nested holder and reached through getInstance.
 */
package com.bravorio.fsds.ads.banner;

public class MeizuM1MetalAutoStart extends AutoStartProvider {
    public static MeizuM1MetalAutoStart getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public String getModelName() {
        return "m1 metal";
    }

    @Override
    public ComponentInfo getComponentInfo(int priority) {
        // Both cases use the same first two arguments and an empty fourth, differing only in the
        // third string.
        switch (priority){
            case 4:
                return new ComponentInfo("com.meizu.safe",
                        "com.meizu.safe.permission.SmartBGActivity",
                        "m1_assistance_prop", "");
            case 5:
                return new ComponentInfo("com.meizu.safe",
                        "com.meizu.safe.permission.SmartBGActivity",
                        "vivo_assistance_prop", "");
        }
        return null;
    }

    public static class InstanceHolder {
        public static final MeizuM1MetalAutoStart INSTANCE = new MeizuM1MetalAutoStart();
        public static MeizuM1MetalAutoStart getInstance(){
            return INSTANCE;
        }
    }

    private MeizuM1MetalAutoStart(){}

}
