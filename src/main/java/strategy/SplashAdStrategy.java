package strategy;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.BaseAvd;
import com.android.app.content.avds.CallBackForAdAction;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

import adsocket.AdSocketClient;

/**
 * A load strategy for one ad position: init takes the session and the unit configs, loadAds races
 * the units, the winner is kept as best ad and bean, and showAd / canShowOnActivity show it. The
 * splash flow also hands the strategy a winner picked outside it (an api or cached ad) before
 * showing; strategies that can show such a winner override those setters.
 */
public interface SplashAdStrategy<T> {

    boolean init(Context context, int position, List<List<ParallelAdBean>> configs, AdSocketClient adClient, Runnable onDone);

    void loadAds(Context context, ViewGroup rootView);

    boolean showAd(ViewGroup rootView);

    boolean canShowOnActivity(Activity activity);

    void onActivityDestroyed(Activity activity);

    T getBestAd();

    ParallelAdBean getBestAdBean();

    void onAdDismissed(T ad);

    void onAdLoadCount(int position);

    boolean isBidding();

    void setEnabled(boolean enabled);

    void setExtraTag(String keyName);

    String getSourceName();

    void setCallback(CallBackForAdAction callback);

    void addToLossList(ParallelAdBean bean);

    void sendLossNotifications(ParallelAdBean bestAdBean);

    void destroyAllAds(ParallelAdBean bestAd);

    void destroySelf();

    /** Releases one ad object of the strategy. */
    default void destroyAdInternal(T ad) {
        if (ad instanceof BaseAvd) {
            ((BaseAvd) ad).destory();
        }
    }

    /** Starts a round: init with the session, then onDone runs when a winner is known. */
    default boolean loadSdk(Context context, int position, List<List<ParallelAdBean>> configs, AdSocketClient adClient, Runnable onDone) {
        return init(context, position, configs, adClient, onDone);
    }

    default void showSplash(Context context, ViewGroup rootView) {
        loadAds(context, rootView);
    }

    default T getBestSdkAd() {
        return getBestAd();
    }

    default ParallelAdBean getBestSdkBean() {
        return getBestAdBean();
    }

    default void setCallBack(CallBackForAdAction callback) {
        setCallback(callback);
    }

    default void release() {
        destroySelf();
    }

    /** The activity winners are shown on. */
    default void attach(Activity activity) {
    }

    /** The bean that won the whole decision, which may come from outside the strategy. */
    default ParallelAdBean getBestBean() {
        return getBestAdBean();
    }

    default void setBestBean(ParallelAdBean bean) {
    }

    /** A winning server ("api") or cached bean to show instead of the strategy's own winner. */
    default ParallelAdBean getApiBean() {
        return null;
    }

    default void setApiBean(ParallelAdBean bean) {
    }

    /** The ad object that goes with the api bean. */
    default T getSdkAd() {
        return null;
    }

    default void setSdkAd(T ad) {
    }

    /** The strategy's own best bean, kept for reports when an outside winner is shown. */
    default void setSdkBeanFallback(ParallelAdBean bean) {
    }
}
