/*
 * Wraps two PackageManager calls for a single component. setComponentEnabled always writes the
 * disabled state, and getComponentEnabledState reads the current setting of a class in the
 * caller's own package. Both catch and log every exception, so a caller sees a failure only as the
 * -1 return.
 */
package com.bravorio.fsds.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 组件工具类
 */
public class ComponentUtil {

    /**
     * 禁用组件
     * @param context
     * @param componentName 需要操作的组件名字
     */
    public static void  setComponentEnabled(Context context, ComponentName componentName){
        PackageManager pm = context.getPackageManager();
        try {
            // DONT_KILL_APP keeps the app's process running while the component is switched off.
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取组件的状态
     * @param context
     * @param className 组件类地址  包含包名
     * @return PackageManager 的组件状态，出错时返回 -1
     */
    public static int getComponentEnabledState(Context context, String className){
        try {
            return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, className));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 lies outside the COMPONENT_ENABLED_STATE_* values, which start at 0, so a caller can
        // tell a failed lookup from the default state.
        return -1;
    }
}
