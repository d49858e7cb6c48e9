/*
 * Turns the reward ad's callbacks into the rest of the launch: both onAdDismiss and action 1002 in
 * onHandle call ASM.D with afterAd true, and the adShown check in ASM.D lets only the first of the
 * two start the app. onHandle also copies the ad's "adReward" entry into rewardValid.
 */
package com.bravorio.fsds.app.platforms;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.CallBackForAdAction;
import com.bravorio.fsds.account.AppItem;
import com.bravorio.fsds.util.log.LogUtil;

import java.util.Map;

import app.splash.SplashManager;

/**
 * 广告回调接口 - 用于处理激励广告的结果
 * <p>
 * 实现 CallBackForAdAction 接口，接收广告的回调：
 * <ul>
 *   <li>onHandle(): 处理广告奖励状态</li>
 *   <li>onAdDismiss(): 广告关闭后的处理</li>
 * </ul>
 */
public class AdRewardCallback implements CallBackForAdAction {

    private final ASM manager;
    private final Context context;
    private final AppItem info;
    private final SplashManager.SplashCallback callback;
    /**
     * 广告奖励是否有效标志
     */
    public boolean rewardValid;

    /**
     * 构造函数
     *
     * @param manager  启动管理器实例
     * @param context  上下文对象
     * @param info     目标应用信息
     * @param callback 开屏广告回调
     */
    public AdRewardCallback(ASM manager, Context context,
                            AppItem info, SplashManager.SplashCallback callback) {
        this.manager = manager;
        this.context = context;
        this.info = info;
        this.callback = callback;
        this.rewardValid = false;
    }

    @Override
    public void onAdDismiss(int action) {
        Log.d("AppStartupManager", "onAdDismiss: isRewardValid = " + rewardValid);
        // The launch goes on here whatever rewardValid holds, so a closed ad starts the app even
        // when no reward was earned.
        ASM.D(manager, context, info, callback, true);
    }

    @Override
    public void onHandle(int action, Map<String, Object> map) {
        LogUtil.debug("AppStartupManager", "onHandle: action = " + action + ", map = " + map);
        // A missing key or a null value leaves rewardValid as it was, false from the constructor.
        if (map.containsKey("adReward")) {
            Object obj = map.get("adReward");
            if (obj != null) {
                boolean result = (boolean) obj;
                rewardValid = result;
            }
        }
        switch (action) {
            case 1002:
                ASM.D(manager, context, info, callback, true);
                break;
            // Any other action only records the reward flag and logs.
            default:
                break;
        }
    }

    @Override
    public void onRemember() {
    }
}
