/*
 * Receives the SDK callbacks for one ad that a worker LoadHandler started loading, and turns them
 * into state changes on that handler and its ParallelAdManager. Actions 1001 and 1002 are the load
 * outcome. They are acted on only while the bean is still the worker's current load, is not in the
 * manager's finished list and is not yet OUTTIME. Success is then posted to the manager thread,
 * and failure is handled on the calling thread. Every other action is only enriched with price,
 * tag and install-day fields and reported, whatever the bean's state, and dismissals go straight
 * to the manager.
 */
package splash.parallel;

import static splash.parallel.ParallelAdManager.MSG_OUTTIME;

import android.os.Handler;

import com.android.app.content.avds.AvdParallelCallBack;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.Map;

/**
 * 拉取线程中单个广告的回调
 */
public class LoadCallBack extends AvdParallelCallBack {
    /**
     * Worker that started this load; its currentLoadAdBean and its manager decide whether a result
     * still counts.
     */
    public final LoadHandler handler;
    /**
     * Ad object that handleAdDismissed compares by reference with the manager's bestSplashAd.
     */
    public final Object splashAd;
    public final ParallelAdBean adBean;
    public final Object ad;

    public LoadCallBack(LoadHandler loadHandler, Object splashAd, ParallelAdBean parallelAdBean, Object ad) {
        this.handler = loadHandler;
        this.splashAd = splashAd;
        this.adBean = parallelAdBean;
        this.ad = ad;
    }

    @Override
    public void onAdDismissed() {
        super.onAdDismissed();
        // Sends the no-argument form into the overload with source 0, so both forms end in
        // handleAdDismissed.
        onAdDismissed(0);
    }

    @Override
    public void onAdDismissed(int from) {
        super.onAdDismissed(from);
        handler.manager.handleAdDismissed(from, splashAd, adBean);
    }

    @Override
    public void onAdHandle(int action, Map<String, Object> data) {
        super.onAdHandle(action, data);
        String looperName = handler.getLooper().getThread().getName();
        ParallelAdManager adManager = handler.manager;
        adManager.logInfo("onAdHandle: " + looperName + ", action = " + action + ", adBean = " + adBean);
        switch (action) {
            case 1001:
            case 1002:
                //拉取结果回调，只处理当前线程正在拉取且未结束的广告
                boolean interupted = adManager.finishedAdBeanList.contains(adBean);
                adManager.logInfo("onAdHandle: " + looperName + ", action = " + action
                        + " logicPlat = " + adBean.getLogicPlat() + ", adId = " + adBean.getAdId() + ", adBean = " + adBean
                        + "\n, currentLoadAdBean = " + handler.currentLoadAdBean
                        + "\n, contains = " + interupted
                        + "\n, splashAvd = " + splashAd);
                ParallelAdBean currentLoadAdBean = handler.currentLoadAdBean;
                // Identity checks, not equals. A late callback from an earlier load on the same
                // thread, or for a bean the worker has moved past, fails here and is only logged.
                if (adBean != null && adBean == currentLoadAdBean && !interupted) {
                    AdStatus statusBefore = adBean.getStatus();
                    adManager.logInfo("onAdHandle: splash status = "
                            + statusBefore + ", " + adBean);
                    // The worker's timeout or the pool-wide releaseAll sets OUTTIME. A result that
                    // arrives after that is dropped, so the manager does not count the bean twice.
                    if (statusBefore != AdStatus.OUTTIME) {
                        Object sourceAdPlat = data.get("fusionAdPlat");
                        // The sub-platform comes from the "fusionAdPlat" entry when the SDK
                        // supplies one, otherwise from the bean's own platform.
                        int sourceAdPlat2 = sourceAdPlat == null ? adBean.getAdPlat() : (Integer) sourceAdPlat;
                        adBean.setAdPlatSub(sourceAdPlat2);

                        data.put("price_param", adBean.getPrice());
                        data.put("tag", adBean.getTag());
                        data.put("install_day", adManager.installDay);
                        data.put("price_type", adBean.isCompeteAd() ? 1 : 0);
                        adManager.reportAdAction(handler.context.getApplicationContext(),
                                action, data, adManager.threadIndex, adBean);

                        if (action == 1001) {
                            // Only a STARTED bean is treated as loaded, which matches the check
                            // onAdLoadSuccess makes again on the manager thread.
                            if (adBean.getStatus() == AdStatus.STARTED) {
                                String onlyId = adBean.getAdId() + "_" + System.currentTimeMillis();
                                adBean.setOnlyId(onlyId);
                                // Cancelled on the worker's queue before the hop to the manager
                                // thread, so the timeout cannot fire while the success is still
                                // queued.
                                handler.removeMessages(MSG_OUTTIME);
                                Handler managerHandler = adManager.managerHandler;
                                if (managerHandler != null) {
                                    // onAdLoadSuccess runs on the manager thread and is ordered
                                    // with the manager's other messages.
                                    managerHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dispatchLoadSuccess(data, looperName, adBean);
                                        }
                                    });
                                }

                            }

                        } else if (action == 1002) {
                            // Handled on the calling thread; onAdLoadFailed itself ignores beans
                            // that are no longer STARTED or WAITING.
                            handler.onAdLoadFailed(looperName, adBean, ad);
                        }
                    } else {
                        adManager.logInfo(looperName + " 已超时，不做处理 " + adBean);
                    }

                } else {
                    adManager.logError("onAdHandle: " + looperName + ", error adBean or adBean has stopped;"
                            + "\n" + adBean + "\ncurrentLoadAdBean = " + handler.currentLoadAdBean + "\n");
                }
                break;
            // Events after the load are reported without the current-bean and status checks, so
            // display and click events still count after the bean has ended.
            default:
                // The winning price is attached only for a bid ad whose price is known; -1 means
                // unknown.
                if (1004 == action && adBean.isCompeteAd() && adBean.getPrice() != -1) {
                    data.put("win_price", adBean.getPrice());
                }
                data.put("price_param", adBean.getPrice());
                data.put("price_type", adBean.isCompeteAd() ? 1 : 0);
                data.put("tag", adBean.getTag());
                data.put("install_day", adManager.installDay);
                adManager.reportAdAction(handler.context.getApplicationContext(),
                        action, data, adManager.threadIndex, adBean);
                break;
        }

    }

    private void dispatchLoadSuccess(Map<String, Object> data, String looperName, ParallelAdBean adBean) {
        handler.onAdLoadSuccess(data, looperName, adBean);
    }
}
