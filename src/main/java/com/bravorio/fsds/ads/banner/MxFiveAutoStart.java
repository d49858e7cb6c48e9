/*
 * Provides an AutoStartProvider singleton for model name "mx5" whose getComponentInfo returns null
 * for any priority. The instance is held by the nested holder.
 */
package com.bravorio.fsds.ads.banner;

public class MxFiveAutoStart extends AutoStartProvider {
    public static MxFiveAutoStart getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public String getModelName() {
        return "mx5";
    }

    @Override
    public ComponentInfo getComponentInfo(int priority) {
        return null;
    }

    public static class InstanceHolder {
        public static final MxFiveAutoStart INSTANCE = new MxFiveAutoStart();
        public static MxFiveAutoStart getInstance(){
            return INSTANCE;
        }
    }

    /**
     * Private so getInstance is the only way to obtain it.
     */
    private MxFiveAutoStart(){}

}
