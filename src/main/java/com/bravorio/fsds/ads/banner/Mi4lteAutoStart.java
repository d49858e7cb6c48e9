/*
 * Provides an AutoStartProvider singleton for model name "mi 4lte" whose getComponentInfo returns
 * null for every priority. The single instance lives in the nested holder.
 */
package com.bravorio.fsds.ads.banner;

public class Mi4lteAutoStart extends AutoStartProvider {
    public static Mi4lteAutoStart getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public String getModelName() {
        return "mi 4lte";
    }

    @Override
    public ComponentInfo getComponentInfo(int priority) {
        return null;
    }

    public static class InstanceHolder {
        public static final Mi4lteAutoStart INSTANCE = new Mi4lteAutoStart();
        public static Mi4lteAutoStart getInstance(){
            return INSTANCE;
        }
    }

    /**
     * A private constructor leaves the holder as the only source of an instance.
     */
    private Mi4lteAutoStart(){}

}
