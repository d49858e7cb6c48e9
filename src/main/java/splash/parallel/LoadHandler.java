/*
 * Runs ad loads on one worker thread of the pool, one bean at a time, and reports each outcome
 * back to the manager's handler. A MSG_LOAD_AD from the manager closes the previous bean, gets an
 * ad object from the platform factory, schedules a per-bean MSG_OUTTIME and calls showAdView with
 * a LoadCallBack. That callback later leads to onAdLoadSuccess or onAdLoadFailed, unless the
 * timeout fires first. Each path moves the bean out of STARTED (or WAITING, for failure), clears
 * the pending timeout and sends MSG_LOAD_SUCCESS, MSG_LOAD_FAILED or MSG_OUTTIME to the manager,
 * which then frees this worker. currentLoadAdBean and the manager's finishedAdBeanList together
 * decide which late results are still valid.
 */
package splash.parallel;

import static splash.parallel.ParallelAdManager.MSG_LOAD_AD;
import static splash.parallel.ParallelAdManager.MSG_LOAD_FAILED;
import static splash.parallel.ParallelAdManager.MSG_LOAD_SUCCESS;
import static splash.parallel.ParallelAdManager.MSG_OUTTIME;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.android.app.content.avds.AvdsFactory;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.bravorio.fsds.account.BuildFlags;

import ad.model.AdStatusBean;

import adcache.BannerSecondPriceAdCache;
import adcache.HighPriceAdCache;
import adcache.InsertHighPriceAdCache;
import adcache.InsertSecondPriceAdCache;
import adcache.SecondPriceAdCache;

import java.util.HashMap;
import java.util.Map;

/**
 * 具体广告拉取执行子线程处理
 * 每个子线程处理自己当前拉取的广告
 */
public class LoadHandler<T> extends Handler {

    public final ParallelAdManager<T> manager;
    public final Context context;
    /**
     * Bean this worker is loading; results are acted on only for this exact object. Written on
     * this worker's thread when a load message arrives.
     */
    public ParallelAdBean currentLoadAdBean = null;

    public LoadHandler(ParallelAdManager<T> manager, Looper looper, Context context) {
        super(looper);
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        String looperName = getLooper().getThread().getName();
        manager.logInfo(looperName + " handleMessage: " + msg.what);
        switch (msg.what) {
            case MSG_LOAD_AD:
                //当前线程需要拉取新的广告, 先把上一个拉取的广告记为已结束，再接受新的广告拉取指令
                if (currentLoadAdBean != null && !manager.finishedAdBeanList.contains(currentLoadAdBean)) {
                    if (currentLoadAdBean.getStatus() == AdStatus.STARTED) {
                        manager.logError(looperName + ", 已结束:" + currentLoadAdBean.getStatus() + ", " + currentLoadAdBean);
                    } else {
                        manager.logInfo(looperName + ", 已结束:" + currentLoadAdBean.getStatus() + ", " + currentLoadAdBean);
                    }
                    manager.finishedAdBeanList.add(currentLoadAdBean);
                }
                ParallelAdBean adBean = (ParallelAdBean) msg.obj;
                manager.logInfo(looperName + ", handleMessage: " + "MSG_LOAD_AD" + " this = " + adBean);
                if (adBean != null) {
                    currentLoadAdBean = adBean;
                    // Drops the previous bean's pending timeout so it cannot fire against the new
                    // current bean.
                    removeMessages(MSG_OUTTIME);

                    // Lets the manager thread find this worker and set it back to IDLE when the
                    // bean's outcome arrives.
                    manager.adBeanHandlerMap.put(adBean, this);

                    // Per-worker count of loads started, stored as the bean's thread load index;
                    // for example, the third load on this worker gets index 3.
                    if (manager.handlerLoadCountMap.containsKey(this)) {
                        int loadCount = manager.handlerLoadCountMap.get(this);
                        manager.handlerLoadCountMap.put(this, loadCount + 1);
                        loadCount = manager.handlerLoadCountMap.get(this);
                        adBean.setThreadLoadIndex(loadCount);
                    } else {
                        manager.handlerLoadCountMap.put(this, 1);
                        adBean.setThreadLoadIndex(1);
                    }

                    manager.logInfo(looperName + " 开始拉取 = " + adBean);
                    Object adResult = null;
                    int adPlatType = adBean.getAdPlat();
                    AvdsFactory avdFactorys = InitFactory.initAdFactory(context, adPlatType);
                    manager.logInfo("handleMessage: adPlat = " + adPlatType + ", adFactory = " + avdFactorys);
                    // Extra diagnostic report with action 1007, where factory is 1 if a factory
                    // exists and 0 if not.
                    if (BuildFlags.isEnabled()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("adPlat", adPlatType);
                        map.put("adId", adBean.getAdId());
                        map.put("tag", adBean.getTag());
                        map.put("factory", avdFactorys == null ? 0 : 1);
                        manager.reportAdAction(context.getApplicationContext(), 1007, map, manager.threadIndex, adBean);
                    }

                    if (avdFactorys != null) {
                        avdFactorys.setAd_source(adBean.getAdPlat());

                        adResult = avdFactorys.getAD(manager.getAdType());

                        if (adResult != null) {
                            manager.logInfo("mParallelAdBeanMap put = " + adBean);
                        }

                        manager.logInfo(looperName + " handleMessage: splashAvd = " + adResult + ", " + adBean);
                    } else {
                        // This method has not yet set STARTED, so the failure takes effect only if
                        // the bean arrived as STARTED or WAITING.
                        onAdLoadFailed(looperName, adBean, null);
                        return;
                    }


                    if (adResult == null) {
                        onAdLoadFailed(looperName, adBean, null);
                    } else {
                        // The timeout and the adBeanAdMap entry are set before showAdView, so a
                        // timeout or failure during that call can find and destroy the ad.
                        Message msgOut = obtainMessage(MSG_OUTTIME);
                        msgOut.obj = adBean;
                        manager.adBeanAdMap.put(adBean, (T) adResult);
                        // The delay is the bean's out_time, which sendMessageDelayed takes as
                        // milliseconds.
                        sendMessageDelayed(msgOut, adBean.getOut_time());

                        Map<String, Object> data = new HashMap<>();
                        String adId = adBean.getAdId();
                        manager.logInfo("adPlat = " + adPlatType + ", adId = " + adId);
                        data.put("adId", adId);
                        data.put("adPlat", adPlatType);
                        data.put("oaid", DualaidApkInfoUser.getOAID(context));
                        data.put("win_ratio", manager.winRatio);
                        AdStatusBean statusBean = manager.adStatHelper;
                        // The stats helper may be null; the pull count and ad id are recorded only
                        // when it is set.
                        if (statusBean != null) {
                            statusBean.incrementPullAdCount();
                            statusBean.addAdId(adBean.getAdId());
                        }
                        // Set before showAdView because both the 1001 success path and
                        // onAdLoadSuccess require STARTED.
                        adBean.setStatus(AdStatus.STARTED);
                        //开始拉取
                        try {
                            LoadCallBack adCallback = new LoadCallBack(this, adResult, adBean, adResult);
                            manager.showAdView(context, adCallback, null, data, (T) adResult, adBean);
                        } catch (Exception exception) {
                            // An exception from showAdView is only printed. The bean stays STARTED
                            // and is ended by its MSG_OUTTIME.
                            exception.printStackTrace();
                        }
                    }
                } else {
                    manager.logError("handleMessage: no adbean, msg.obj is null");
                    // A load message without a bean ends the worker thread with an exception.
                    throw new RuntimeException("no adbean, msg.obj is null");
                }
                break;
            case MSG_OUTTIME:
                ParallelAdBean outTimeAdBean = (ParallelAdBean) msg.obj;
                boolean contains = manager.finishedAdBeanList.contains(outTimeAdBean);
                manager.logInfo(looperName + ", 拉取超时 adBean = " + outTimeAdBean
                        + "\ncurrentLoadAdBean = " + currentLoadAdBean + "\ncontains = " + contains);
                // Stale timeouts, for an earlier bean or one already finished, are ignored.
                if (outTimeAdBean != null && outTimeAdBean == currentLoadAdBean && !contains) {
                    ParallelAdBean parallelAdBean = outTimeAdBean;
                    T outTimeAdAvd = null;
                    if (manager.adBeanAdMap.containsKey(parallelAdBean)) {
                        outTimeAdAvd = manager.adBeanAdMap.get(parallelAdBean);
                    }
                    AdStatus adStatus = parallelAdBean.getStatus();
                    manager.logInfo(looperName + ", " + "outTimeAdAvd = " + outTimeAdAvd + ", adStatus = " + adStatus);
                    // Only a STARTED load can time out; a bean that already succeeded or failed is
                    // left as it is.
                    if (adStatus == AdStatus.STARTED) {
                        AdStatusBean statHelper = manager.adStatHelper;
                        if (statHelper != null) {
                            statHelper.incrementOutTimeCount();
                            statHelper.addOutTimeAdId(parallelAdBean.getAdId());
                        }
                        parallelAdBean.setStatus(AdStatus.OUTTIME);
                        boolean isKuaishou = parallelAdBean.getAdPlat() == 50;
                        //超时后销毁广告
                        if (outTimeAdAvd != null && (isKuaishou || !parallelAdBean.isCompeteAd())) {
                            manager.destroyAndRemove(parallelAdBean);
                        }

                        Handler adManagerHandler = manager.managerHandler;
                        // The manager notification and the 1003 report both happen only when the
                        // manager handler exists.
                        if (adManagerHandler != null) {
                            Message delaytMsg = adManagerHandler.obtainMessage(MSG_OUTTIME);
                            delaytMsg.obj = parallelAdBean;
                            adManagerHandler.sendMessage(delaytMsg);
                            Map<String, Object> data = new HashMap<>();
                            data.put("adId", parallelAdBean.getAdId());
                            data.put("adPlat", parallelAdBean.getAdPlat());
                            data.put("order", parallelAdBean.getRequestOrder());
                            data.put("tag", parallelAdBean.getTag());
                            manager.reportAdAction(context.getApplicationContext(), 1003, data, manager.threadIndex, parallelAdBean);
                        }
                    }
                }
                break;
            // Outcome messages are handled by the manager's handler; this worker ignores them.
            case MSG_LOAD_SUCCESS:
            case MSG_LOAD_FAILED:

                break;
        }
    }

    /**
     * Runs on the manager thread, posted there from LoadCallBack. It acts only on a STARTED bean,
     * so a bean that already timed out or failed keeps its status.
     */
    public final void onAdLoadSuccess(Map<String, Object> data, String looperName, ParallelAdBean parallelAdBean) {
        AdStatus adStatus = parallelAdBean.getStatus();
        manager.logInfo(looperName + ", onAdLoadSuccess 有填充 adStatus = " + adStatus + ", + adBean = " + parallelAdBean);
        if (adStatus == AdStatus.STARTED) {
            parallelAdBean.setStatus(AdStatus.LOAD_SUCCESS);
            removeMessages(MSG_OUTTIME);
            // 记录竞价结果
            if (parallelAdBean.getPrice() == -1 && data != null) {
                Object priceObject = data.get("price");
                manager.logInfo("onAdLoadSuccess: priceObject = " + priceObject);
                if (priceObject != null) {
                    int price = (int) priceObject;
                    manager.logInfo("onAdLoadSuccess: 竞价类 ad 返回，重置价格：" + price);
                    parallelAdBean.setPrice(price);
                } else {
                    parallelAdBean.setPrice(1);
                    manager.logError("onAdLoadSuccess: 竞价类 ad 返回，无价格，默认给1， " + parallelAdBean);
                }
            }
            // For platform 50 a remember hook is called. Cached beans use the cache callback
            // chosen by ad type (2, 4 or 1) and cache type; other beans use callBackForAdAction.
            if (parallelAdBean.getAdPlat() == 50) {
                manager.logInfo("onAdLoadSuccess remember xiaomi ad time, cache = " + parallelAdBean.getFromCache());

                if (parallelAdBean.getFromCache()) {
                    if (manager.getAdType() == 2) {
                        if (parallelAdBean.getCacheType() == 2) {
                            if (InsertSecondPriceAdCache.getCallBack(manager.splashAdInfo) != null) {
                                InsertSecondPriceAdCache.getCallBack(manager.splashAdInfo).onRemember();
                            }
                        } else if (parallelAdBean.getCacheType() == 1) {
                            if (InsertHighPriceAdCache.getCallBack(manager.splashAdInfo) != null) {
                                InsertHighPriceAdCache.getCallBack(manager.splashAdInfo).onRemember();
                            }
                        }
                    } else if (manager.getAdType() == 4) {
                        if (parallelAdBean.getCacheType() == 2) {
                            if (SecondPriceAdCache.getCallBack() != null) {
                                SecondPriceAdCache.getCallBack().onRemember();
                            }
                        } else if (parallelAdBean.getCacheType() == 1) {
                            if (HighPriceAdCache.getCallBack() != null)
                                HighPriceAdCache.getCallBack().onRemember();
                        }
                    } else if (manager.getAdType() == 1) {
                        if (parallelAdBean.getCacheType() == 2) {
                            if (BannerSecondPriceAdCache.getCallBack() != null) {
                                BannerSecondPriceAdCache.getCallBack().onRemember();
                            }
                        }
                    }
                } else {
                    if (manager.callBackForAdAction != null) {
                        manager.callBackForAdAction.onRemember();
                    }
                }
            }

            // Queued after the status and price change, so the manager frees the worker and prunes
            // waiting beans against the final price.
            Handler adManagerHandler = manager.managerHandler;
            if (adManagerHandler != null) {
                Message msg = adManagerHandler.obtainMessage(MSG_LOAD_SUCCESS);
                msg.obj = parallelAdBean;
                adManagerHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Accepts WAITING as well as STARTED, so a bean that fails before being started still ends. It
     * destroys any stored ad and tells the manager; any other status is ignored, so a bean ends
     * only once here.
     */
    public final void onAdLoadFailed(String looperName, ParallelAdBean parallelAdBean, Object parallelAdBeanAvd) {
        AdStatus adStatus = parallelAdBean.getStatus();
        manager.logInfo(looperName + ", onAdLoadFailed: 无填充 adStatus = " + adStatus + ", adBean = " + parallelAdBean);
        if (adStatus == AdStatus.STARTED || adStatus == AdStatus.WAITING) {
            parallelAdBean.setStatus(AdStatus.NO_AD);
            removeMessages(MSG_OUTTIME);
            manager.destroyAndRemove(parallelAdBean);
            Handler adManagerHandler = manager.managerHandler;
            if (adManagerHandler != null) {
                Message msg = adManagerHandler.obtainMessage(MSG_LOAD_FAILED);
                msg.obj = parallelAdBean;
                adManagerHandler.sendMessage(msg);
            }
        }
    }
}
