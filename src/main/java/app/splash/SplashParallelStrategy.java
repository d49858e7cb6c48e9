package app.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.SplashAvd;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.Map;

import ad.parallel.ParallelAdManager;

/**
 * Splash variant of the parallel ad manager: races the SDK splash units of one position. The
 * loader (SplashLoadManager2) then weighs the SDK winner against the server's and the cached ads,
 * hands the final choice back (apiBean, sdkAd) and calls showAd.
 */
public class SplashParallelStrategy extends ParallelAdManager<SplashAvd> {

    /** The bean of the ad chosen for showing, set by the loader. */
    public ParallelAdBean apiBean;
    /** The ad chosen for showing, set by the loader. */
    public SplashAvd sdkAd;
    /** The SDK winner when another ad was chosen; it is shown if the chosen one is missing. */
    public ParallelAdBean sdkBeanFallback;
    public Activity activity;

    public SplashParallelStrategy() {
        super.logPrefix = "SplashParallelStrategy";
    }

    @Override
    public int getAdType() {
        return 4;
    }

    @Override
    public String getAdType2() {
        return "splash";
    }

    @Override
    public String getAdTypeName() {
        return "<开屏>";
    }

    @Override
    public boolean isBidding() {
        return isBidding;
    }

    @Override
    public SplashAvd getBestAd() {
        return bestSplashAd;
    }

    @Override
    public ParallelAdBean getApiBean() {
        return apiBean;
    }

    @Override
    public void setApiBean(ParallelAdBean bean) {
        apiBean = bean;
    }

    @Override
    public SplashAvd getSdkAd() {
        return sdkAd;
    }

    @Override
    public void setSdkAd(SplashAvd ad) {
        sdkAd = ad;
    }

    @Override
    public void setBestBean(ParallelAdBean bean) {
        apiBean = bean;
    }

    @Override
    public void setSdkBeanFallback(ParallelAdBean bean) {
        sdkBeanFallback = bean;
    }

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    /**
     * A unit that lost the final decision (the best server ad or the best SDK ad): it is kept in
     * the splash second-price cache for a later splash.
     */
    public void reportLostBid(ParallelAdBean bean, String msg) {
        logInfo("reportLostBid: " + msg + ", " + bean);
        insertAdBeanToCache(bean, msg);
    }

    @Override
    public void reportAdAction(Context context, int action, Map<String, Object> data, int index, ParallelAdBean adBean) {
        SplashManager.getInstance().handleSplashStatistic(context, action, data, index, adBean);
    }

    @Override
    public void showAdView(Context context, AvdParallelCallBack callback, ViewGroup container,
                           Map<String, Object> data, SplashAvd ad, ParallelAdBean bean) {
        ad.applySplashAd(context, callback, container, data);
    }

    /**
     * Shows the chosen ad (or, when the loader chose none, the SDK winner) in rootView. From now
     * on its events go to the host callback, and the units that lost to it hear their loss.
     */
    @Override
    public boolean showAd(ViewGroup rootView) {
        SplashAvd ad = sdkAd;
        ParallelAdBean bean = apiBean;
        if (ad == null && sdkBeanFallback != null && adBeanAdMap.containsKey(sdkBeanFallback)) {
            ad = adBeanAdMap.get(sdkBeanFallback);
            bean = sdkBeanFallback;
        } else if (ad == null) {
            ad = bestSplashAd;
            bean = splashAdInfo;
        }
        logInfo("showAd: " + ad + ", " + bean + ", " + rootView + ", " + activity);
        if (ad == null || bean == null || rootView == null) {
            return false;
        }
        // The units that lost in the round (and the SDK winner, if another ad was chosen) hear
        // their loss now that the winner is known; each hears it once.
        if (sdkBeanFallback != null && bean != sdkBeanFallback) {
            addToLossList(sdkBeanFallback);
        }
        sendLossNotifications(bean);
        pendingLossBeans.clear();
        bestSplashAd = ad;
        splashAdInfo = bean;
        Context context = activity != null ? activity : rootView.getContext();
        if (activity != null) {
            ad.setActivity(activity);
        }
        ad.setCallBack(createAvdCallBack(context, threadIndex, bean, ad));
        ad.showAd(rootView);
        return true;
    }

    @Override
    public void onAdDismissed(SplashAvd ad) {
        logInfo("onAdDismissed: " + ad);
        destroyAd(ad);
    }

    @Override
    public void onAdLoadCount(int position) {
        logInfo("onAdLoadCount: " + position + ", total = " + totalLoadCount + ", loaded = " + loadedCount);
    }
}
