/*
 * Wraps reward video ads for the shared parallel ad manager. It reports actions through its own
 * RewardStatistic, logs a show event and shows the best loaded ad when asked, and runs the reward
 * flow through RewardAvd.applyReward. Most of the state it reads is inherited from
 * ParallelAdManager and filled in there: bestSplashAd, splashAdInfo, threadIndex, posId,
 * strategyType and entryName. canShowOnActivity reports first, then attaches the callback, then
 * shows, so the callback is in place before the ad can fire events.
 */
package app.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.RewardAvd;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.bravorio.fsds.account.AccountUtil;

import ad.parallel.ParallelAdManager;

import app.reward.RewardStatistic;
import app.splash.SplashManager;

import adfield.AdFieldUtil;

import java.util.Map;

import phoneinfo.PhoneInfoUser;

public class RewardAdParallelStrategy extends ParallelAdManager<RewardAvd> {

    /**
     * Each strategy instance has its own RewardStatistic, and every reportAdAction call goes
     * through it.
     */
    public final RewardStatistic statistic;

    public RewardAdParallelStrategy() {
        // Tag for every Log.d call in this class, written into the inherited field in the
        // constructor before anything logs.
        super.logPrefix = "RewardAdParallelStrategyPlus2";
        statistic = new RewardStatistic();
    }

    @Override
    public void addToLossList(ParallelAdBean lossBean) {

    }

    @Override
    public void destroyAd(RewardAvd ad) {
        Log.d(logPrefix, "destroyAd: " + ad);
    }

    @Override
    public int getAdType() {
        return 9;
    }

    @Override
    public String getAdType2() {
        return "reward";
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public RewardAvd getBestAd() {
        return bestSplashAd;
    }

    @Override
    public void reportAdAction(Context context, int action, Map<String, Object> errMap, int adPosition, ParallelAdBean bean) {
        Log.d(logPrefix, "handleParallelAdStatistic: action = " + action + ", splashPosition = " + adPosition);
        // Only action 1004 carries the cached duration from getCacheDuration; every other action
        // reports a time difference of 0.
        long diffTime = action == 1004 ? getCacheDuration() : 0;
        // bean.getIs_now() is called directly, so a null bean throws a NullPointerException here.
        statistic.reportRewardAd(context, action, errMap, adPosition,
                bean.getIs_now(), posId, strategyType, entryName, diffTime);
    }

    @Override
    public boolean canShowOnActivity(Activity activity) {
        Log.d(logPrefix, "showAd2: " + bestSplashAd);
        // With no best ad loaded, neither the show event nor showAd happens and the method returns
        // false.
        if (bestSplashAd != null) {
            BiReport report = BiReport.builder();
            String diPosition = AdFieldUtil.instance.getAdPosition(threadIndex);
            String diAdType = AdFieldUtil.instance.getAdType(getAdType());
            report
                    .putKey("da_ad_position_new", diPosition)
                    .putKey("da_ad_type_new", diAdType)
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_pull_status", "广告即将展示")
                    .putKey("da_ad_app_is_foreground", AccountUtil.isForeground())
                    .putKey("da_ad_pull_mode", enabled ? "实时拉取" : "预拉取")
                    .putKey("da_ad_real_time_pull_reason",
                            enabled ? extraTag : null)
                    .putKey("da_ad_plat", splashAdInfo.getAdPlat())
                    .putKey("da_ad_id", splashAdInfo.getAdId())
                    .putKey("da_tag", posId)
                    .putKey("da_strategy_type", strategyType)
                    .putKey("da_ad_price", splashAdInfo.getPrice())
                    .putKey("da_ad_diff_load_time", getCacheDuration())
                    .putKey("da_ad_diff_success_time", getTimeSinceLastWin())
                    .apply("da_ad_event_show");

            // The callback is built from the server position for this thread index and set on the
            // ad before showAd runs, so events raised during showing reach it. The method returns
            // whatever showAd reports.
            AvdParallelCallBack callBack = createAvdCallBack(activity, AdConfigUtil.getServerSplashPosition(threadIndex),
                    splashAdInfo, bestSplashAd);
            bestSplashAd.setCallback(callBack);
            boolean isShow = bestSplashAd.showAd(activity);
            return isShow;
        }
        return false;
    }

    @Override
    public void onAdDismissed(RewardAvd ad) {

    }

    @Override
    public void onAdLoadCount(int position) {

    }

    @Override
    public void showAdView(Context context, AvdParallelCallBack listener, ViewGroup adContainer,
                           Map<String, Object> errMap, RewardAvd ad, ParallelAdBean adBean) {
        // The bean is stored on the ad under ad_info_key and the aid is added to errMap before
        // applyReward runs. applyReward receives both errMap and the listener.
        ad.putInfoMap("ad_info_key", adBean);
        errMap.put("aid", PhoneInfoUser.getAid(context));
        ad.applyReward(context, listener, errMap);
    }

    @Override
    public String getAdTypeName() {
        return "<激励视频>";
    }

    @Override
    public boolean isBidding() {
        return false;
    }
}
