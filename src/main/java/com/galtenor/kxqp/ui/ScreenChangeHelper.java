/*
 * Sorts the screen into ordinary or unfolded by its dp height-to-width ratio, and splits the pixel
 * width into a main pane and a remainder. onConfigurationChanged returns the screen type, while
 * the width helpers read the public static isOpenScreen flag and size the main pane from 360dp
 * clamped to the screen. onCreate builds a Configuration by hand and passes it to an activity's
 * onConfigurationChanged.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.android.app.util.resource.ResourceUtil;
import com.bravorio.fsds.util.log.LogUtil;

/**
 * 折叠屏适配Helper
 */
public class ScreenChangeHelper {
    private static final String TAG = "ScreenChangeHelper";

    /**
     * 常量：无配置
     */
    public static final int SCREEN_NONE = 0;
    /**
     * 常量：普通屏
     */
    public static final int SCREEN_ORDINARY = 1;
    /**
     * 常量：展开屏
     */
    public static final int SCREEN_FULL = 2;
    /**
     * 常量：展开屏比例
     */
    public static final float RATE = 1.3f;

    //当前屏是否为展开屏
    public static boolean isOpenScreen;

    /**
     * 根据屏幕宽高比判断屏幕类型
     *
     * @param newConfig 配置
     * @return 屏幕类型
     */
    public static int onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged: " + newConfig);
        // SCREEN_NONE is returned only for a null configuration.
        int result = SCREEN_NONE;
        if (newConfig != null) {
            // Example: 800 dp tall and 720 dp wide gives a rate of 1.11, which is below RATE, and
            // the width is at least 500, so the result is SCREEN_FULL. A 400 by 800 phone gives
            // 2.0, so SCREEN_ORDINARY. A zero width gives Infinity or NaN, both fail the test, and
            // the result is SCREEN_ORDINARY.
            double rate = newConfig.screenHeightDp * 1D / newConfig.screenWidthDp;
            // This local shadows the static isOpenScreen field, which this method leaves
            // unchanged.
            boolean isOpenScreen = rate < RATE && newConfig.screenWidthDp >= 500;
            LogUtil.debug(TAG, String.format("onConfigurationChanged: %s\t%s\t%s\t%s\t%s",
                    "newConfig", isOpenScreen, rate, newConfig.screenHeightDp, newConfig.screenWidthDp));
            result = isOpenScreen ? SCREEN_FULL : SCREEN_ORDINARY;
        }
        Log.d(TAG, "onConfigurationChanged: " + result);
        return result;
    }

    /**
     * 获取展开屏的真实宽度
     *
     * @param context context
     * @return 结果
     */
    public static int getRealScreenWidth(Context context) {
        return isOpenScreen ? getNeedMinScreenWidth(context) : ResourceUtil.getScreenWidth(context);
    }

    public static int getOtherScreenWidth(Context context) {
        // The width beside the main pane; 0 when the screen is not unfolded.
        return isOpenScreen ? ResourceUtil.getScreenWidth(context) - getNeedMinScreenWidth(context) : 0;
    }

    /**
     * 最小屏宽（常见手机）：360dp
     *
     * @param context context
     * @return 结果
     */
    public static int getNeedMinScreenWidth(Context context) {
        int minWidthDp = ResourceUtil.dip2px(context, 360);
        int screenWidth = ResourceUtil.getScreenWidth(context);
        // The result is 360dp capped at 3/5 of the width and then raised to at least half of it.
        // Example: a 1080px width at density 3 (360dp = 1080) gives min(1080, 648) = 648, then
        // max(648, 540) = 648. A 2000px width gives min(1080, 1200) = 1080, then max(1080, 1000) =
        // 1080.
        int min = Math.min(minWidthDp, screenWidth * 3 / 5);
        int max = Math.max(min, screenWidth / 2);
        LogUtil.debug(TAG, String.format("%s\t%s", max, screenWidth / 2));
        return max;
    }

    public static int getScreenWidth360(Context context) {
        int minWidthDp = ResourceUtil.dip2px(context, 360);
        int screenWidth = ResourceUtil.getScreenWidth(context);
        LogUtil.debug(TAG, String.format("%s", minWidthDp));
        // 360dp in pixels, or the full screen width when the screen is narrower than that.
        return minWidthDp >= screenWidth ? screenWidth : minWidthDp;
    }

    /**
     * activity的onCreate方法调用，用于现阶段某些情况不会执行{@link Activity#onConfigurationChanged(Configuration)}方法的处理
     *
     * @param activity activity
     */
    public static void onCreate(Activity activity) {
        // Only width and height are filled; every other field keeps the default of a new
        // Configuration. The ResourceUtil values go into the dp fields as returned, and the
        // activity's handler is called directly rather than by the framework.
        Configuration configuration = new Configuration();
        configuration.screenWidthDp = ResourceUtil.getScreenWidth(activity);
        configuration.screenHeightDp = ResourceUtil.getScreenHeight(activity);
        activity.onConfigurationChanged(configuration);
    }
}
