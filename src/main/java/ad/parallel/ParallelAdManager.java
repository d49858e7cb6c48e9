/*
 * Runs one round of a parallel ad auction for a single ad position. init reads session values from
 * the AdSocketClient, turns the config groups into one sorted allAdBeanList and starts a
 * HandlerThread; loadAds resets the round state and starts the requests. Each finished request
 * goes through onAdBeanFinished into the synchronized checkBestAd, which drops beans by price.
 * Cacheable loaded losers move into per-type caches, competing losers go to pendingLossBeans, and
 * once the head of the sorted list has loaded, message 10001 goes to managerHandler2. That handler
 * records the winner, releases resources, posts pendingTask to the main thread and uploads
 * adResult; sendLossNotifications later reports a reason and win price to each pending competing
 * ad.
 */
package ad.parallel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.BaseAvd;
import com.android.app.content.avds.CallBackForAdAction;
import com.galtenor.kxqp.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.SplashAvd;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelArrayBean;
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean;
import startup.TrackerTask;
import com.bravorio.fsds.util.log.LogUtil;

import ad.model.AdPubConfig;
import app.config.GlobalConfig;
import app.splash.SplashManager;
import netrequest.NetRequestUtil;

import adfield.AdFieldUtil;

import adcache.AdConfigSwitch;
import adcache.HighPriceAdCache;
import adcache.InterstitialAdCache;
import adcache.InterstitialPreRenderCache;
import adcache.NativeAdCache;
import adcache.SecondPriceAdCache;

import strategy.SplashAdStrategy;

import adsocket.AdPositionUtil;
import adsocket.AdSocketClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply getAdType2 and the per-type behaviour inherited from the superclass; T is the
 * ad object type kept as the value side of adBeanAdMap.
 */
public abstract class ParallelAdManager<T extends BaseAvd> extends splash.parallel.ParallelAdManager<T> implements SplashAdStrategy<T> {
    
    /**
     * 所有来源的{@link ParallelArrayBean} 集合
     */
    public List<ParallelArrayBean<ParallelAdBean>> arrayBeans = new ArrayList<>();

    /**
     * 待发送损失的广告单元
     */
    public final List<ParallelAdBean> pendingLossBeans = Collections.synchronizedList(new ArrayList<>());

    public int selectedIndex = -1;
    /**
     * 主线程的handler，用于处理主线程的事件
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set at most once per round, when checkBestAd posts a winner message, and reset by loadAds;
     * while true checkBestAd returns at once, so a round sends at most one winner message.
     */
    public boolean hasBestAd = false;
    /**
     * Set by cancelAllLoading and cleared by loadAds; while true, every checkBestAd call first
     * strips each bean that has not reached LOAD_SUCCESS.
     */
    public boolean loadAdHasTimeOut;
    public boolean enabled = false;
    public String sourceName2;

    /**
     * Copied from the AdSocketClient in init and sent as da_entry_name in every BI event this
     * class reports.
     */
    public String entryName;

    /**
     * 策略类型，来自服务端会话（ty）
     */
    public String strategyType;

    /**
     * Only written through setExtraTag.
     */
    public String extraTag = null;

    /**
     * 销毁广告，异常只打印不抛出
     */
    private void dispatchResultSafely(Object ad) {
        // Runs inside a Runnable posted to the main looper, so the catch keeps an exception from
        // destroyAdInternal from propagating out of that Runnable.
        try {
            destroyAdInternal((T) ad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When called off the main thread, only the current winner (same reference as bestSplashAd) is
     * destroyed on the main thread. Every other ad is destroyed on the calling thread. Errors are
     * printed in both paths, never rethrown.
     */
    @Override
    public void destroyAd(T ad) {
        if ((Looper.getMainLooper() != Looper.myLooper()) && isBestAd(ad)) {
            mainHandler.post(() -> {
                dispatchResultSafely(ad);
            });
        } else {
            try {
                destroyAdInternal(ad);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 并行池参数初始化
     */
    @Override
    public void initAdSdk(Context context) {
        // Server values from init override the defaults only when positive, so 0 or a negative
        // value keeps what is already set. The pool count is then capped at the bean count: a
        // config of 5 with 3 beans gives 3. The cap reads allAdBeanList, so this must run after
        // init has filled it; with an empty list the count becomes 0.
        if (poolCountConfig > 0) {
            parallelPoolCount = poolCountConfig;
        }
        if (poolTimeOutConfig > 0) {
            poolTimeOut = poolTimeOutConfig;
        }
        int size = allAdBeanList.size();
        if (parallelPoolCount > size) {
            parallelPoolCount = size;
        }
        logInfo("initAdPoolParams: " + parallelPoolCount + ", " + poolTimeOut);
    }

    /**
     * Does nothing until a winner exists and at least one bean is pending. The loop walks a copy,
     * so beans that addToLossList adds from other threads during the loop cannot cause a
     * ConcurrentModificationException.
     */
    @Override
    public void sendLossNotifications(ParallelAdBean bestAdBean) {
        if (pendingLossBeans.isEmpty()) {
            return;
        }
        if (bestAdBean == null) {
            return;
        }
        List<ParallelAdBean> parallelAdBeanList = new ArrayList<>(pendingLossBeans);
        for (ParallelAdBean adBean : parallelAdBeanList) {
            logInfo("sendLossNotification:  002=" + adBean);
            if (adBean == null) {
                continue;
            }
            BaseAvd ad = adBeanAdMap.get(adBean);
            logInfo("sendLossNotification:  003 = " + ad);
            if (ad == null) {
                continue;
            }
            // The reason code is picked by platform family and result. For isJrttPlat platforms:
            // priced bean gives 102, unpriced NO_AD gives 100, unpriced OUTTIME keeps 2, and any
            // other unpriced status gives 1. For other platforms: priced gives 1, unpriced NO_AD
            // keeps 2, and unpriced OUTTIME or platform 52 gives 3; anything else gives 10001.
            // Only the non-isJrttPlat branch fills u through getU, so u stays null for isJrttPlat.
            int reason = 2;
            final int adPlat = adBean.getAdPlat();
            String u = null;
            if (AvdsFactory.isJrttPlat(adPlat)) {
                if (adBean.getPrice() != -1) {
                    reason = 102;
                } else if (adBean.getStatus() == AdStatus.NO_AD) {
                    reason = 100;
                } else if (adBean.getStatus() != AdStatus.OUTTIME) {
                    reason = 1;
                }
            } else {
                if (adBean.getPrice() != -1) {
                    reason = 1;
                } else if (adBean.getStatus() != AdStatus.NO_AD) {
                    if (adPlat != 52 && adBean.getStatus() != AdStatus.OUTTIME) {
                        reason = 10001;
                    } else {
                        reason = 3;
                    }
                }
                u = getU(bestAdBean, adPlat, "");
            }
            logInfo("checkNeedSendLossNotification: sendLossNotification lossReason = " + reason + ", " + u + ", " + winRatio);
            // The price passed on is derived from the winner's price, not the loser's, through
            // calculateWinPrice.
            int winPrice = calculateWinPrice(adPlat, bestAdBean.getPrice());
            logInfo("sendLossNotification: winPrice=" + winPrice);
            ad.sendLossNotification(winPrice, reason, u);
        }
    }

    /**
     * Returns the u value for a loser on adPlat. An isKSPlat loser gets the winner's platform
     * number as text. An isGdtPlat loser gets "4" or "1" when the winner is in the same family
     * (competing or not), "3" when the winner's platform number exceeds 1000, and "2" otherwise.
     * Other platforms get the passed-in default; the isGdtPlat check runs last, so it takes
     * precedence.
     */
    private static String getU(ParallelAdBean bestAdBean, int adPlat, String u) {
        if (AvdsFactory.isKSPlat(adPlat)) {
            u = String.valueOf(bestAdBean.getAdPlat());
        }
        if (AvdsFactory.isGdtPlat(adPlat)) {
            int bestAdPlat = bestAdBean.getAdPlat();
            if (AvdsFactory.isGdtPlat(bestAdPlat)) {
                if (bestAdBean.isCompeteAd()) {
                    u = "4";
                } else {
                    u = "1";
                }
            } else if (bestAdPlat > 1000) {
                u = "3";
            } else {
                u = "2";
            }
        }
        return u;
    }

    /**
     * A non-zero winRatio is a percentage applied with integer division: price 500 at ratio 80
     * gives 400. With ratio 0 the price is scaled by AdPubConfig's priceRatio, but only for
     * platforms in its uploadPlats list: 500 at 0.9 gives 450, truncated to int. With no config,
     * or an unlisted platform, the result is -1.
     */
    public final int calculateWinPrice(int adPlat, int adBeanPrice) {
        if (winRatio != 0) {
            return adBeanPrice * winRatio / 100;
        } else {
            // 获取系统配置数值
            AdPubConfig adPubConfig = AdConfigUtil.getAdPubConfig(GlobalConfig.getAppContext());
            logInfo("whetherUploadWinPrice = " + adPubConfig);
            if (adPubConfig != null) {
                List<Integer> uploadPlats = adPubConfig.getUploadPlats();
                boolean whetherUploadWinPrice = uploadPlats != null && uploadPlats.contains(adPlat);
                if (whetherUploadWinPrice) {
                    return (int) (adBeanPrice * adPubConfig.getPriceRatio());
                }
            }
            return -1;
        }
    }

    @Override
    public void cancelAllLoading() {
        // Marks the timeout and reruns checkBestAd with the head bean. The unloaded beans are then
        // pruned and a winner can still be chosen even if no further load completes; with an empty
        // list nothing happens.
        logInfo("notifyAdLoadTimeOut: ");
        loadAdHasTimeOut = true;
        if (!allAdBeanList.isEmpty()) {
            checkBestAd(allAdBeanList.get(0));
        }
    }

    /**
     * Every successful load is appended to adResult for the upload. At the pool position, a loaded
     * pre-renderable interstitial (type 2) or splash (type 4) ad moves into its pool cache and out
     * of adBeanAdMap, so destroyAllAds will not destroy it.
     */
    @Override
    public void onAdBeanFinished(ParallelAdBean finishedBean) {
        logInfo("notifyAdStatus2LogicPlat: " + finishedBean);
        if (finishedBean == null) {
            return;
        }
        if (finishedBean.getStatus() == AdStatus.LOAD_SUCCESS) {
            ParellelAdResultBean.AdResult result = new ParellelAdResultBean.AdResult();
            result.setAdPlat(finishedBean.getAdPlat());
            result.setAdId(finishedBean.getAdId());
            result.setPos(sourceName);
            result.setTy(getAdType2());
            result.setPrice(finishedBean.getPrice());
            adResult.getResults().add(result);
            // 处理落地页池位请求剩余广告
            if (isPoolPosition(sourceName) && adBeanAdMap.containsKey(finishedBean)) {
                T ad = adBeanAdMap.get(finishedBean);
                // The cast to InterstitialAvd ties type 2 to interstitial ads; a non-interstitial
                // T here would throw ClassCastException.
                if (getAdType() == 2 && AdConfigSwitch.isPoolInsertCacheEnabled()) {
                    if (ad != null) {
                        InterstitialAvd interstitialAvd = (InterstitialAvd) ad;
                        if (interstitialAvd.supportPreRender) {
                            InterstitialPreRenderCache.add(1, finishedBean);
                            InterstitialPreRenderCache.addAvd(finishedBean, interstitialAvd);
                            adBeanAdMap.remove(finishedBean);
                        }
                    }
                    int interstitialCacheSize = InterstitialPreRenderCache.size();
                    int maxCacheCount = AdConfigSwitch.maxCacheCount;
                    // Trimmed right after adding, so the cache exceeds maxCacheCount by at most
                    // the entry just added.
                    if (interstitialCacheSize > maxCacheCount) {
                        InterstitialPreRenderCache.trim(maxCacheCount, true);
                    }
                } else if (getAdType() == 4 && AdConfigSwitch.isPoolSplashCacheEnabled()) {
                    if (ad != null) {
                        // Type 4 is cast to SplashAvd, mirroring the interstitial branch above.
                        SplashAvd splashAvd = (SplashAvd) ad;
                        if (splashAvd.supportPreRender) {
                            HighPriceAdCache.add(1, finishedBean);
                            HighPriceAdCache.addAvd(finishedBean, splashAvd);
                            adBeanAdMap.remove(finishedBean);
                        }

                    }
                    int splashCacheSize = HighPriceAdCache.size();
                    int maxCacheCount = AdConfigSwitch.maxCacheCount;
                    if (splashCacheSize > maxCacheCount) {
                        HighPriceAdCache.trim(maxCacheCount, true);
                    }
                }
            }
        }
        // At the pool position with either pool cache switch on, the auction is skipped entirely
        // and loads only feed the caches; everywhere else each finished bean goes through
        // checkBestAd.
        if (!isPoolPosition(sourceName) || (!AdConfigSwitch.isPoolInsertCacheEnabled() && !AdConfigSwitch.isPoolSplashCacheEnabled())) {
            checkBestAd(finishedBean);
        }
    }

    @Override
    public ParallelAdBean getBestAdBean() {
        // splashAdInfo is only set by managerHandler2 on message 10001, so this is null until a
        // winner has been handled.
        return splashAdInfo;
    }

    /**
     * 销毁所有并行广告，最优广告单元销毁后重新放回映射中
     */
    @Override
    public void destroyAllAds(ParallelAdBean bestAd) {
        logInfo("destroyAllParallelAd: " + bestAd + ", " + splashAdInfo + ", adBeanTMap.size = " + (adBeanAdMap != null ? adBeanAdMap.size() : 0));
        Object remove = null;
        try {
            // A best bean that is not in the map is treated as null, so the later reinsert can
            // only put back a pair that really existed.
            bestAd = (bestAd != null && adBeanAdMap.containsKey(bestAd)) ? bestAd : null;
            if (bestAd != null) {
                // remove 最优先
                remove = adBeanAdMap.get(bestAd);
                adBeanAdMap.remove(bestAd);
            }
            for (ParallelAdBean adBean : adBeanAdMap.keySet()) {
                if (adBeanAdMap.containsKey(adBean)) {
                    T ad = adBeanAdMap.get(adBean);
                    logInfo("destroyAllParallelAd: " + adBean);
                    destroyAd(ad);
                }
            }
            logInfo("destroyAllParallelAd: adBeanTMap clear");
            // Clears every entry, including ones whose destroyAd call failed and was only printed.
            adBeanAdMap.clear();
            // The winner's ad is destroyed as well and then put back, so after the call the map
            // holds only the winner's pair; destroySelf passes null, which leaves the map empty.
            if (bestAd != null && remove != null) {
                destroyAd((T) remove);
                Log.d(logPrefix, "destroyAllParallelAd: add => " + bestAd);
                adBeanAdMap.put(bestAd, (T) remove);
            }
            logInfo("destroyAllParallelAd: end, " + adBeanAdMap.size());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 当前广告位是否可以用于激励插全屏携带
     */
    @Override
    public boolean canShowOnActivity(Activity activity) {
        // No ad from this manager is offered for that kind of showing.
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 先获取到广告位配置信息
     */
    @Override
    public boolean init(Context context, int posName, List<List<ParallelAdBean>> configs, AdSocketClient adClient, Runnable runnable) {
        logInfo("init: ");
        // Runs once the round ends through the winner handler, or right away on the empty-config
        // path; it is always posted to the main thread.
        this.pendingTask = runnable;
        this.threadIndex = posName;
        // Start time of this init, kept separately from lastWinTime.
        startTime2 = System.currentTimeMillis();
        posId = adClient.getPosId();
        strategyType = adClient.strategyType;
        installDay = adClient.installDay;
        poolCountConfig = adClient.getPoolCount();
        poolTimeOutConfig = adClient.getPoolTimeOut();
        sourceName = adClient.getSourceName();
        entryName = adClient.getEntryName();
        waitLimit = adClient.getWaitLimit();
        winRatio = adClient.getWinRatio();
        hasPrintedStatus = false;
        // Every value above comes from the socket session and must be set before parseAdConfig,
        // which stamps posId onto each bean as its tag.
        logInfo("init: tag = " + posId + ", ty = " + strategyType + ", " + poolCountConfig + ", " + poolTimeOutConfig + ", " + sourceName);
        // 1. 解析配置数据
        arrayBeans = parseAdConfig(configs);
        // With no usable config, the empty-config event is reported and pendingTask is still
        // posted, so the caller continues. false is returned before any handler thread is created.
        if (allAdBeanList.isEmpty()) {
            logInfo("init: list is empty, " + posName + ", " + getAdType());
            // 数据上报 展示数据汇总查询
            BiReport.builder()
                    .putKey("da_ad_position_new", AdFieldUtil.instance.getPositionName(posName))
                    .putKey("da_ad_type_new", AdFieldUtil.instance.getTypeName(getAdType()))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_pull_status", "广告配置不存在")
                    .putKey("da_tag", posId)
                    .putKey("da_ad_from", AdFieldUtil.instance.getPositionName(AdPositionUtil.getAdFrom(sourceName)))
                    .putKey("da_strategy_type", strategyType)
                    .apply("da_ad_event_show");
            if (this.pendingTask != null) {
                mainHandler.post(this.pendingTask);
            }
            return false;
        }
        // Key is the type key plus "_" plus threadIndex, the same scheme getCacheDuration uses.
        adStatHelper = AdFieldUtil.instance.getStatHelper(AdFieldUtil.instance.getTypeKey(getAdType()) + "_" + threadIndex);
        // 数据上报 展示数据汇总查询
        BiReport.builder()
                .putKey("da_ad_position_new", AdFieldUtil.instance.getPositionName(posName))
                .putKey("da_ad_type_new", AdFieldUtil.instance.getTypeName(getAdType()))
                .putKey("da_entry_name", entryName)
                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_pull_status", "广告配置存在")
                .putKey("da_tag", posId)
                .putKey("da_ad_from", AdFieldUtil.instance.getPositionName(AdPositionUtil.getAdFrom(sourceName)))
                .putKey("da_strategy_type", strategyType)
                .apply("da_ad_event_show");
        logInfo("start init: factory , allAdBeanList size = " + allAdBeanList.size() + ", array size = " + arrayBeans.size() + ", all plat size = " + adIdIndexList.size());
        // adIdIndexList holds each platform once (parseAdConfig deduplicates it), so each SDK
        // factory is initialised once per init.
        for (Integer adPlat : adIdIndexList) {
            InitFactory.initAdFactory(context, adPlat);
        }
        logInfo("end init: factory");
        // A new HandlerThread per successful init; destroyManagerHandler quits it, and its name
        // carries the source and type.
        HandlerThread looperThread = new HandlerThread("managerThread_" + sourceName + "_" + getAdType());
        looperThread.start();

        // Only message 10001 is handled; all others are ignored.
        managerHandler2 = new Handler(looperThread.getLooper()) {
            @Override
            public void handleMessage(Message msgInfo) {
                super.handleMessage(msgInfo);
                String threadName = getLooper().getThread().getName();
                switch (msgInfo.what) {
                    // Posted by checkBestAd; obj is the winning bean, or null when every bean has
                    // dropped out.
                    case 10001:
                        Object adO = msgInfo.obj;
                        if (adO != null) {
                            ParallelAdBean adBean = (ParallelAdBean) adO;
                            // The winner is taken only while its bean is still mapped. If it was
                            // moved to a cache in the meantime, bestSplashAd and splashAdInfo are
                            // left as they were.
                            if (adBeanAdMap.containsKey(adBean)) {
                                bestSplashAd = adBeanAdMap.get(adBean);
                                splashAdInfo = adBean;
                                if (adResult != null) {
                                    adResult.setWinId(adBean.getAdId());
                                }
                            }
                            logInfo(threadName + " managerHandler  结果 有SDK最优广告单元 " + adBean + ", bestSplash = " + bestSplashAd);
                            // Read by getTimeSinceLastWin; only updated when a winner bean
                            // arrives.
                            lastWinTime = System.currentTimeMillis();
                        } else {
                            logError("结果 无SDK最优广告");
                        }
                        logInfo(threadName + " managerHandler  mRunnable = " + pendingTask);
                        // Runs releaseAll on the superclass's managerHandler, a different handler
                        // from managerHandler2.
                        managerHandler.post(() -> releaseAndPrint());
                        if (pendingTask != null) {
                            mainHandler.post(pendingTask);
                        }
                        try {
                            // The upload runs on the manager thread, after pendingTask has been
                            // queued on the main thread; failures are logged so the looper keeps
                            // running.
                            NetRequestUtil.postParallelAdResultForOld(context, adResult);
                        } catch (Exception e) {
                            Log.e(logPrefix, "handleMessage: has exception = " + e.getMessage());
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            private void releaseAndPrint() {
                releaseAll(null);
                printHandlerLoadStatus(Looper.myLooper().getThread().getName());
            }
        };
        return true;
    }

    /**
     * checkBestAd matches this against "insert", "splash" and "banner" to choose a cache switch,
     * and onAdBeanFinished stores it as each result's ty.
     */
    public abstract String getAdType2();

    @Override
    public String getSourceName() {
        return sourceName2;
    }

    /**
     * Set by destroySelf and cleared by loadAds; once set, checkBestAd stops before choosing or
     * announcing a winner.
     */
    public boolean destroyed;

    public final boolean isDestroyed() {
        return destroyed;
    }

    public final boolean isBestAd(T ad) {
        // Reference comparison: only the exact object chosen as winner counts, not an equal one.
        boolean result = ad == bestSplashAd;
        logInfo("checkIsBestAd: result = " + result + ", " + ad + ", " + bestSplashAd);
        return result;
    }

    /**
     * 结束竞价的判定 当前处于 竞价未提前结束的状态
     */
    public final synchronized void checkBestAd(ParallelAdBean currentProcessAdBean) {
        // Synchronized, so concurrent load callbacks and the timeout path prune and pick one at a
        // time; the list and the hasBestAd check stay consistent.
        ParallelAdBean adBean = currentProcessAdBean;
        logInfo(Thread.currentThread().getName() + " start 执行广告查询 checkIsTheBestAd: " + allAdBeanList.size() + ", hasBestAd = " + hasBestAd + ", " + adBean);
        if (hasBestAd) {
            logInfo("checkIsTheBestAd: 已经产生最优广告，后续的逻辑无需执行");
            return;
        }
        // A bean already pruned by an earlier call has no further effect.
        if (!allAdBeanList.contains(adBean)) {
            return;
        }
        // Caching applies only outside the pool position, and only when the switch for this
        // manager's type string is on.
        boolean cache = !TextUtils.equals(sourceName, "pool")
                && (AdConfigSwitch.isInsertCacheEnabled() && "insert".equals(getAdType2())
                || AdConfigSwitch.isSplashTypeCacheEnabled() && "splash".equals(getAdType2())
                || AdConfigSwitch.isBannerCacheEnabled() && "banner".equals(getAdType2()));
        // After a timeout every bean not yet loaded leaves the list with no loss report, so only
        // loaded beans can still win.
        if (loadAdHasTimeOut) {
            logInfo("checkIsTheBestAd: loadAdHasTimeOut = true, start list size = " + allAdBeanList.size());
            // 超时后移除未加载成功的广告单元
            Iterator<ParallelAdBean> adBeanIterator = allAdBeanList.iterator();
            while (adBeanIterator.hasNext()) {
                ParallelAdBean adBean1 = adBeanIterator.next();
                if (adBean1.getStatus() != AdStatus.LOAD_SUCCESS) {
                    adBeanIterator.remove();
                }
            }
            logInfo("checkIsTheBestAd: loadAdHasTimeOut = true, end list size = " + allAdBeanList.size());
        }
        boolean removeSelf = false;
        if (adBean.getStatus() == AdStatus.LOAD_SUCCESS) {
            // 获取所有加载成功的选手，判定价格是否比我高
            logInfo("checkIsTheBestAd: LOAD_SUCCESS, adBean = " + adBean);
            // Each loaded bean is checked against every other bean in the list. A bean with the
            // same arrayIndex but a different object is dropped silently; parseAdConfig gives each
            // bean a unique index.
            Iterator<ParallelAdBean> iterator = allAdBeanList.iterator();
            while (iterator.hasNext()) {
                ParallelAdBean beTestAdBean = iterator.next();
                if (beTestAdBean.getArrayIndex() == adBean.getArrayIndex()) {
                    if (beTestAdBean != adBean) {
                        iterator.remove();
                    }
                    continue;
                }
                boolean isPriceBeSmall = false;
                // Unpriced rivals (price -1) are never compared here and stay in the list.
                if (beTestAdBean.getPrice() != -1) {
                    boolean hasLoaded = beTestAdBean.getStatus() == AdStatus.LOAD_SUCCESS;
                    // A priced rival at or below the current price is removed whether or not it
                    // has loaded. Current 300 vs rival 300 removes the rival; if loaded, cacheable
                    // and caching applies, it goes to the cache, otherwise to the loss list.
                    if (beTestAdBean.getPrice() <= adBean.getPrice()) {
                        iterator.remove();
                        logInfo("checkIsTheBestAd:  001 isCompeteAd = " + (beTestAdBean.isCompeteAd() ? beTestAdBean : false));
                        if (cache && hasLoaded) {
                            if (AvdsFactory.isCacheableAdPlat(beTestAdBean.getAdPlat())) {
                                insertAdBeanToCache(beTestAdBean, "转移已填充小于当前填充价格的广告单元-sdk");
                                continue;
                            }
                        }
                        addToLossList(beTestAdBean);
                    } else if (hasLoaded && (adBean.getPrice() < beTestAdBean.getPrice())) {
                        isPriceBeSmall = true;
                    }
                }
                if (isPriceBeSmall) {
                    removeSelf = true;
                }
            }
            if (removeSelf) {
                allAdBeanList.remove(adBean);
                logInfo("checkIsTheBestAd:  001 removeSelf isCompeteAd = " + (adBean.isCompeteAd() ? adBean : false));
                if (cache && AvdsFactory.isCacheableAdPlat(adBean.getAdPlat())) {
                    insertAdBeanToCache(adBean, "当前填充价格低于已有填充-sdk");
                } else {
                    addToLossList(adBean);
                }
            }
        } else if (adBean.getStatus() == AdStatus.NO_AD || adBean.getStatus() == AdStatus.OUTTIME) {
            allAdBeanList.remove(adBean);
            logInfo("checkIsTheBestAd:  004 remove no_ad or outtime : " + adBean);
            addToLossList(adBean);
        }
        // Once a winner's ad has been taken by the handler, later calls only prune and never pick
        // again.
        boolean bestAdLoaded = isBestAdLoaded();
        if (bestAdLoaded) {
            return;
        }
        // A loaded competing bean is moved to its price slot. If its price is still -1 the insert
        // throws and the bean stays out of the list.
        if (allAdBeanList.contains(adBean) && adBean.isCompeteAd() && adBean.getStatus() == AdStatus.LOAD_SUCCESS) {
            allAdBeanList.remove(adBean);
            try {
                insertIntoSortList(adBean, allAdBeanList);
            } catch (Exception e) {
                Log.e(logPrefix, "checkIsTheBestAd: has exception " + e.getMessage());
                e.printStackTrace();
            }
        }
        if (isDestroyed()) {
            return;
        }
        logInfo("checkIsTheBestAd: size = " + allAdBeanList.size() + ", hasBestAd = " + hasBestAd);
        // Sorted by ParallelAdBean's natural order, and the head is the candidate.
        if (allAdBeanList.size() >= 1) {
            Collections.sort(allAdBeanList);
            ParallelAdBean topAdBean = this.allAdBeanList.get(0);
            // A winner is declared only when the head itself has loaded; otherwise the round waits
            // for more results or a timeout.
            if (topAdBean.getStatus() == AdStatus.LOAD_SUCCESS) {
                if (allAdBeanList.size() > 1) {
                    // Every bean behind the winner that still holds an ad is cached when eligible
                    // and loaded, otherwise offered to the loss list.
                    for (int index = 1; index < allAdBeanList.size(); index++) {
                        ParallelAdBean bean = allAdBeanList.get(index);
                        boolean contains = adBeanAdMap.containsKey(bean);
                        logInfo("checkIsTheBestAd: bean = " + bean + ", " + contains + ", " + adBeanAdMap);
                        if (contains) {
                            if (cache && AvdsFactory.isCacheableAdPlat(bean.getAdPlat()) && bean.getStatus() == AdStatus.LOAD_SUCCESS) {
                                insertAdBeanToCache(bean, "一价以外填充");
                            } else {
                                addToLossList(bean);
                            }
                        }
                    }
                }
                // 产生了最优广告
                hasBestAd = true;
                // The winner's arrayIndex is logged into winIndexList, which is never cleared in
                // this class.
                winIndexList.add(topAdBean.getArrayIndex());
                Message message = managerHandler2.obtainMessage(10001);
                message.obj = topAdBean;
                logInfo("checkIsTheBestAd: 发消息通知 有 最优广告 = " + topAdBean);
                managerHandler2.sendMessage(message);
            }
        } else {
            // Empty list: the handler gets a null winner, reports no ad, and still runs
            // pendingTask and the upload.
            Message message = managerHandler2.obtainMessage(10001);
            message.obj = null;
            logInfo("checkIsTheBestAd: 发消息通知 无 最优广告");
            managerHandler2.sendMessage(message);
        }
        logInfo(Thread.currentThread().getName() + " end 执行广告查询 checkIsTheBestAd: " + allAdBeanList.size() + ", " + adBean);
    }

    /**
     * One arrayIndex per chosen winner, across all rounds of this manager.
     */
    public List<Integer> winIndexList = Collections.synchronizedList(new ArrayList<>());

    /**
     * 按价格从高到低插入列表，价格为-1的单元不参与比较
     */
    public static void insertIntoSortList(ParallelAdBean bestAd, List<ParallelAdBean> parallelAdBeans) throws Exception {
        int price = bestAd.getPrice();
        // An unpriced bean has no slot in a price order, so it is rejected with an exception.
        if (price == -1) {
            throw new Exception("It is a bad bean with price is -1");
        }
        int index = -1;
        // Finds the first priced item whose price is not above the new price, skipping unpriced
        // items. Prices [-1, 800, 500, 300] with a new 500 give index 2, so the new bean goes
        // ahead of the existing 500.
        for (int i = 0; i < parallelAdBeans.size(); i++) {
            ParallelAdBean item = parallelAdBeans.get(i);
            if (item.getPrice() == -1 || item.getPrice() > price) {
                continue;
            } else {
                index = i;
                break;
            }
        }
        LogUtil.log("InsertParallelStrategyPlus2", "insertIntoSortList: index = " + index);
        // With no such item, for example all higher or all unpriced, the bean is appended.
        if (index != -1) {
            parallelAdBeans.add(index, bestAd);
        } else {
            parallelAdBeans.add(bestAd);
        }
    }

    /**
     * 管理线程的handler，处理最优广告的结果消息
     */
    public Handler managerHandler2;

    /**
     * Drops any queued 10001 message, then quits the looper started by init, which ends that
     * thread; it does nothing if init never created the handler.
     */
    public final void destroyManagerHandler() {
        logInfo("destroyManagerHandler: " + managerHandler2);
        if (managerHandler2 != null) {
            managerHandler2.removeCallbacksAndMessages(null);
            managerHandler2.getLooper().quitSafely();
        }
    }

    /**
     * destroyed is set before the ads are destroyed, so a checkBestAd that runs afterwards stops
     * before announcing a winner. The last step removes every Runnable this manager posted on
     * mainHandler, including pendingTask and deferred destroyAd calls.
     */
    @Override
    public void destroySelf() {
        logInfo("destroySelf: " + this);
        super.destroy();
        destroyed = true;
        destroyAllAds(null);
        destroyManagerHandler();
        mainHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void addToLossList(ParallelAdBean bean) {
        // Only competing beans that still hold an ad in adBeanAdMap are queued; beans moved to a
        // cache are no longer mapped and are skipped.
        if (bean.isCompeteAd() && adBeanAdMap.containsKey(bean)) {
            // 竞争广告
            logInfo("checkNeedSendLossNotification " + bean);
            pendingLossBeans.add(bean);
        }
    }

    public long getCacheDuration() {
        // Uses the same type key plus "_" plus threadIndex key as the stat helper from init.
        String slotKey = AdFieldUtil.instance.getTypeKey(getAdType()) + "_" + threadIndex;
        return AdFieldUtil.instance.getCacheTime(slotKey);
    }

    public long getTimeSinceLastWin() {
        // abs keeps the value positive if the clock moves back. Before any winner lastWinTime is
        // 0, so the result is the full current time in milliseconds.
        return Math.abs(System.currentTimeMillis() - lastWinTime);
    }

    @Override
    public void setCallback(CallBackForAdAction callback) {
        setCallBackForAdAction(callback);
        logInfo("setCallBackForAdActionI: " + callback);
    }

    /**
     * 初始化的时间
     */
    public long startTime2;

    /**
     * Milliseconds timestamp of the last winner handled on managerHandler2.
     */
    public long lastWinTime;

    @Override
    public void loadAds(Context ctx, ViewGroup rootView) {
        logInfo("loadMultiSplash: " + ctx + ", " + rootView + ", " + hasBestAd);
        // The winner state, timeout flag and result are reset on each load, so one manager can
        // run several rounds.
        destroyed = false;
        // Reset before any request starts, so results from the new round never see the previous
        // winner or timeout.
        this.loadAdHasTimeOut = false;
        this.bestSplashAd = null;
        this.hasBestAd = false;
        // A fresh result object per round; onAdBeanFinished appends to the synchronized results
        // list, and the winner handler sets the win id and uploads it.
        adResult = new ParellelAdResultBean();
        adResult.setTag(posId);
        adResult.setLaunchStatus(SplashManager.isColdStart() ? 1 : 2);
        adResult.setResults(Collections.synchronizedList(new ArrayList<>()));
        // The superclass is prepared before the start event is reported and before addAdBeanList
        // launches the requests.
        prepareHandler(ctx);
        // 数据上报
        BiReport.builder()
                .putKey("da_ad_position_new", AdFieldUtil.instance.getPositionName(threadIndex))
                .putKey("da_ad_type_new", AdFieldUtil.instance.getTypeName(getAdType()))
                .putKey("da_entry_name", entryName)
                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_pull_status", "广告开始拉取")
                .putKey("da_ad_app_is_foreground", TrackerTask.isAppForeground())
                .putKey("da_tag", posId)
                .putKey("da_install_day", installDay)
                .putKey("da_ad_from", AdFieldUtil.instance.getPositionName(AdPositionUtil.getAdFrom(sourceName)))
                .putKey("da_strategy_type", strategyType)
                .apply("da_ad_event_show");
        /*开启并行请求广告*/
        addAdBeanList(allAdBeanList);
    }

    /**
     * 解析配置，每个adBean单独生成一个 ParallelArrayBean，并加入 allAdBeanList
     */
    public List<ParallelArrayBean<ParallelAdBean>> parseAdConfig(List<List<ParallelAdBean>> configs) {
        try {
            // Returns before clearing, so on null or empty input allAdBeanList and
            // pendingLossBeans keep their previous contents.
            if (configs == null || configs.size() == 0) {
                return new ArrayList<ParallelArrayBean<ParallelAdBean>>();
            }
            List<ParallelArrayBean<ParallelAdBean>> arrayBeans = new ArrayList<>();
            allAdBeanList.clear();
            pendingLossBeans.clear();
            for (int i = 0; i < configs.size(); i++) {
                List<ParallelAdBean> bean = configs.get(i);
                // Sorts the caller's group list in place before numbering.
                Collections.sort(bean);
                for (int i1 = 0; i1 < bean.size(); i1++) {
                    ParallelArrayBean<ParallelAdBean> parallelArrayBean = new ParallelArrayBean<>();
                    ParallelAdBean item = bean.get(i1);
                    item.setRequestOrder(1);
                    // arrayIndex is the bean's 1-based position in load order across all groups:
                    // configs [[a, b], [c]] give a=1, b=2, c=3.
                    item.setArrayIndex(allAdBeanList.size() + 1);
                    item.setStatus(AdStatus.WAITING);
                    // An unpriced bean (-1) becomes a competing ad, the kind addToLossList queues
                    // for loss notifications.
                    item.setCompeteAd(item.getPrice() == -1);
                    item.setTag(posId);
                    item.setLevel(1);
                    // Keeps one entry per platform, which limits SDK factory setup in init to one
                    // call per platform.
                    if (!adIdIndexList.contains(item.getAdPlat())) {
                        adIdIndexList.add(item.getAdPlat());
                    }
                    allAdBeanList.add(item);

                    List<ParallelAdBean> singleton = new ArrayList<>();
                    singleton.add(item);
                    parallelArrayBean.setBeanList(singleton);
                    // Set after the add, so it matches the arrayIndex just given to the item.
                    parallelArrayBean.setArrayIndex(allAdBeanList.size());
                    arrayBeans.add(parallelArrayBean);
                    logInfo("parseAdConfig: size = " + arrayBeans.size() + ", " + parallelArrayBean);
                }
            }
            // A final sort across all groups, since the per-group sorts do not order beans between
            // groups.
            Collections.sort(allAdBeanList);
            return arrayBeans;
        } catch (Exception e) {
            // On any error an empty list is returned, but allAdBeanList may already hold the beans
            // added before the failure.
            e.printStackTrace();
            return new ArrayList<ParallelArrayBean<ParallelAdBean>>();
        }
    }

    @Override
    public void setExtraTag(String keyName) {
        extraTag = keyName;
    }

    public void insertAdBeanToCache(ParallelAdBean finishedAdBean, String msg) {
        // Beans of type "sdk" carry a live ad object. A pre-renderable one is put in the type's
        // cache with 1 and removed from adBeanAdMap, so destroyAllAds will not destroy it. Other
        // beans are cached with 2 and no ad object, and non-cacheable platforms are ignored.
        logInfo("insertAdBeanToCache msg=" + msg + ", " + getAdType() + ", insertAdBeanToCache: " + finishedAdBean);
        if (finishedAdBean == null) {
            return;
        }
        logInfo("insertAdBeanToCache ty=" + finishedAdBean.getTy());
        if (AvdsFactory.isCacheableAdPlat(finishedAdBean.getAdPlat())) {
            try {
                logInfo("insertAdBeanToCache " + finishedAdBean);
                if ("sdk".equals(finishedAdBean.getTy())) {
                    if (adBeanAdMap.containsKey(finishedAdBean)) {
                        T avd = adBeanAdMap.get(finishedAdBean);
                        if (getAdType() == 2) {
                            if (avd != null && ((InterstitialAvd) avd).supportPreRender) {
                                InterstitialAdCache.add(1, finishedAdBean);
                                InterstitialAdCache.addAvd(finishedAdBean, (InterstitialAvd) avd);
                                adBeanAdMap.remove(finishedAdBean);
                            }
                        } else if (getAdType() == 4) {
                            if (avd != null && ((SplashAvd) avd).supportPreRender) {
                                SecondPriceAdCache.add(1, finishedAdBean);
                                SecondPriceAdCache.addAvd(finishedAdBean, (SplashAvd) avd);
                                adBeanAdMap.remove(finishedAdBean);
                            }
                        } else if (getAdType() == 1) {
                            if (avd != null && ((NativeAvd) avd).supportPreRender) {
                                NativeAdCache.add(1, finishedAdBean);
                                NativeAdCache.addAvd(finishedAdBean, (NativeAvd) avd);
                                adBeanAdMap.remove(finishedAdBean);
                            }
                        }
                    }
                } else {
                    if (getAdType() == 2) {
                        InterstitialAdCache.add(2, finishedAdBean);
                    } else if (getAdType() == 4) {
                        SecondPriceAdCache.add(2, finishedAdBean);
                    } else if (getAdType() == 1) {
                        NativeAdCache.add(2, finishedAdBean);
                    }
                }
                // When the cache grows past maxCacheCount, one entry for this slot key is taken
                // out. If that entry is an "sdk" one, the bean passed in is offered to the loss
                // list.
                if (getAdType() == 2) {
                    if (InterstitialAdCache.size() > AdConfigSwitch.maxCacheCount) {
                        String slotKey = AdFieldUtil.instance.getSlotKey(GlobalConfig.getApplication(), 2, threadIndex);
                        String key = InterstitialAdCache.toKey(slotKey);
                        ParallelAdBean lossBean = InterstitialAdCache.take(key, true);
                        if (lossBean != null && "sdk".equals(lossBean.getTy())) {
                            addToLossList(finishedAdBean);
                        }
                    }
                } else if (getAdType() == 4) {
                    if (SecondPriceAdCache.size() > AdConfigSwitch.maxCacheCount) {
                        String slotKey = AdFieldUtil.instance.getSlotKey(GlobalConfig.getApplication(), 4, threadIndex);
                        String key = SecondPriceAdCache.toKey(slotKey);
                        ParallelAdBean lossBean = SecondPriceAdCache.take(key, true);
                        if (lossBean != null && "sdk".equals(lossBean.getTy())) {
                            addToLossList(finishedAdBean);
                        }
                    }
                } else if (getAdType() == 1) {
                    if (NativeAdCache.size() > AdConfigSwitch.maxCacheCount) {
                        String slotKey = AdFieldUtil.instance.getSlotKey(GlobalConfig.getApplication(), 1, threadIndex);
                        String key = NativeAdCache.toKey(slotKey);
                        ParallelAdBean lossBean = NativeAdCache.take(key, true);
                        if (lossBean != null && "sdk".equals(lossBean.getTy())) {
                            addToLossList(finishedAdBean);
                        }
                    }
                }
            } catch (Exception e) {
                // Also catches ClassCastException from the type casts, so a wrong ad class only
                // logs.
                logInfo("insertAdBeanToCache, e: " + e.getMessage() + ", bean: " + finishedAdBean);
            }
        }
    }

    public boolean isBestAdLoaded() {
        // true once the winner handler has taken an ad; checkBestAd stops after this point.
        return bestSplashAd != null;
    }

    public boolean isPoolPosition(String sourceName) {
        // Exact match on "pool", which switches on the pool caching in onAdBeanFinished and turns
        // off caching in checkBestAd.
        return TextUtils.equals(sourceName, "pool");
    }

    /**
     * Pool size from the AdSocketClient; initAdSdk applies it only when positive.
     */
    public int poolCountConfig;

    /**
     * Pool timeout from the AdSocketClient; initAdSdk applies it only when positive.
     */
    public int poolTimeOutConfig;

    @Override
    public boolean showAd(ViewGroup rootView) {
        // This class shows nothing itself and always reports false.
        return false;
    }

    /**
     * Recreated on each loadAds, filled by onAdBeanFinished, given its win id on message 10001,
     * then uploaded from the manager thread.
     */
    public ParellelAdResultBean adResult;
}
