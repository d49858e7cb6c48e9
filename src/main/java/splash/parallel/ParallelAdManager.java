/*
 * Coordinates a pool of worker threads that load ads in parallel for one ad type, with a single
 * manager thread deciding what loads next. Callers run prepareHandler first, which initialises the
 * SDK, creates the worker and manager threads and starts the pool-wide timeout; addAdBeanList then
 * queues beans in waitingAdBeanList and wakes the manager. On the manager thread each MSG_LOAD_AD
 * moves the head waiting bean to loadingAdBeanList and hands it to an IDLE LoadHandler, which is
 * marked BUZY. Each outcome message from a worker removes the bean from the loading list, sets its
 * worker back to IDLE, triggers the next load and calls onAdBeanFinished. Subclasses supply SDK
 * init, showing, destroying, reporting and finish handling, while handleAdAction and
 * handleAdDismissed route display events to the cache callbacks or to callBackForAdAction.
 */
package splash.parallel;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.CallBackForAdAction;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.JsonBuilder2;
import com.bravorio.fsds.util.log.LogUtil;

import ad.model.AdStatusBean;

import adcache.BannerSecondPriceAdCache;
import adcache.HighPriceAdCache;
import adcache.InsertHighPriceAdCache;
import adcache.InsertSecondPriceAdCache;
import adcache.SecondPriceAdCache;

import adsocket.AdPositionUtil;

import device.MemoryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告多级线程池管理
 */
public abstract class ParallelAdManager<T> {

    /**
     * First part of the log tag; logInfo appends the ad type name, posId and extraId.
     */
    public String logPrefix = "AdThreadPoolManager2";

    public String sourceName;
    public String posId;
    public String extraId;
    /**
     * Copied into the reports LoadCallBack makes, as "install_day".
     */
    public int installDay;
    /**
     * Sent with each load in the data map as "win_ratio".
     */
    public int winRatio;
    /**
     * Default index passed to reportAdAction, and part of the manager thread's name.
     */
    public int threadIndex;
    /**
     * Key used to look up the insert-type cache callbacks.
     */
    public ParallelAdBean splashAdInfo;
    public CallBackForAdAction callBackForAdAction;

    /**
     * When true, an empty waiting list does not cancel the pool timeout, so the pool ends through
     * MSG_POOL_TIME_OUT.
     */
    public boolean isBidding = false;

    /**
     * Handler of the manager thread. It is null until initManagerThread runs, and each worker send
     * checks for that.
     */
    public Handler managerHandler;
    public AdStatusBean adStatHelper;

    public List<ParallelAdBean> allAdBeanList = Collections.synchronizedList(new ArrayList<>());
    public List<Integer> adIdIndexList = Collections.synchronizedList(new ArrayList<>());
    public List<ParallelAdBean> successAdBeanList = Collections.synchronizedList(new ArrayList<>());
    public List<ParallelAdBean> failedAdBeanList = Collections.synchronizedList(new ArrayList<>());
    public List<ParallelAdBean> waitingAdBeanList = Collections.synchronizedList(new ArrayList<>());
    public List<ParallelAdBean> loadingAdBeanList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Beans a worker has moved past; LoadCallBack and the worker's timeout ignore results for
     * them. Emptied by releaseAll.
     */
    public List<ParallelAdBean> finishedAdBeanList = Collections.synchronizedList(new ArrayList<>());


    /**
     * Records which worker loaded which bean, so an outcome can set that worker back to IDLE.
     */
    public Map<ParallelAdBean, Handler> adBeanHandlerMap = new ConcurrentHashMap<>();
    /**
     * One entry per worker. Its size is the worker count addAdBeanList uses to wake the manager,
     * and only IDLE workers get new loads.
     */
    public Map<Handler, HandlerStatus> handlerStatusMap = new ConcurrentHashMap<>();
    /**
     * Number of loads started per worker, which becomes each bean's thread load index.
     */
    public Map<Handler, Integer> handlerLoadCountMap = new ConcurrentHashMap<>();
    public Map<Handler, List<String>> handlerAdIdMap = new ConcurrentHashMap<>();
    /**
     * Requested worker count; initThreadHandler caps it to 6 on older SDK levels.
     */
    public int parallelPoolCount = 15;
    /**
     * Pool-wide limit in milliseconds, from prepareHandler until MSG_POOL_TIME_OUT.
     */
    public int poolTimeOut = 10 * 1000;

    public long startTime;

    public Runnable pendingTask;

    public boolean isPrepared = false;

    /**
     * Ad object for each bean while it is alive; destroyAndRemove destroys the ad and drops the
     * entry.
     */
    public Map<ParallelAdBean, T> adBeanAdMap = new ConcurrentHashMap<>();
    public boolean isDismissed = false;
    public boolean isSplashShown = false;//防止闪屏广告多次回调
    /**
     * Both counters change only on the manager thread. Equal values mean every dispatched load has
     * reported back.
     */
    public int totalLoadCount = 0;//累计拉取
    public int loadedCount = 0;//已拉取完成

    public int waitLimit;

    public ParallelAdManager() {

    }

    public abstract int getAdType();

    public abstract String getAdTypeName();

    /**
     * 更新广告list
     */
    public void addAdBeanList(List<ParallelAdBean> list) {
        String logInfo = "";
        if ("<插屏>".equals(getAdTypeName())) {
            logInfo += ", msg_insert_cache";
        }
        logInfo(logInfo + ", addAdBeanList: list size = " + list.size()
                + ", adHandlerStatusMap size = " + handlerStatusMap.size() + ", " + Thread.currentThread().getName());
        // Workers exist only after prepareHandler. One MSG_LOAD_AD per worker lets that many loads
        // start at once, and the extra wake-ups find the list empty; for example, 15 workers and 4
        // beans give 4 dispatches and 11 no-ops.
        if (handlerStatusMap.size() > 0) {
            //加入等待队列
            this.waitingAdBeanList.addAll(list);
            logInfo("addAdBeanList: list size = " + list.size()
                    + ", wait size = " + waitingAdBeanList.size() + ", all size = " + allAdBeanList.size()
                    + ", adHandlerStatusMap size = " + handlerStatusMap.size());
            logInfo("addAdBeanList: " + "all logicPlat set first level: " + handlerStatusMap.size()
                    + ", wait size = " + waitingAdBeanList.size());
            // Sorted by ParallelAdBean's natural order, because the manager always takes index 0
            // next.
            Collections.sort(waitingAdBeanList);
            for (int i = 0; i < handlerStatusMap.size(); i++) {
                managerHandler.sendEmptyMessage(MSG_LOAD_AD);
            }
        } else {
            logError("addAdBeanList: adHandlerStatusMap is empty");
            //没有拉取线程时，直接按超时结束，以防回调缺失
            if (!list.isEmpty()) {
                // Iterates over a copy, so onAdBeanFinished may change the passed list without
                // breaking the loop.
                List<ParallelAdBean> tempList = new ArrayList<>();
                tempList.addAll(list);
                for (ParallelAdBean bean : tempList) {
                    bean.setStatus(AdStatus.OUTTIME);
                    onAdBeanFinished(bean);
                }
            }
        }
    }

    public final void destroyAllHandler() {
        logInfo("destoryAllHandler: ");
        if (managerHandler != null) {
            // The queue is cleared before quitSafely, so no pending load or timeout runs on the
            // manager thread afterwards.
            managerHandler.removeCallbacksAndMessages(null);
            Looper looper = managerHandler.getLooper();
            looper.quitSafely();
        }
        destroyAllAdHandler();
    }

    /**
     * 销毁广告线程：销毁整个manager，等同于销毁所有的handler和thread
     */
    public void destroy() {
        logInfo("destroy: " + this);
        destroyAllHandler();
    }

    /**
     * 销毁所有的拉取线程，并清除 handler 队列中待处理的消息
     */
    public final void destroyAllAdHandler() {
        logInfo("destroyAllAdHandler: ");
        // Each worker's queue is emptied and its looper quit. Clearing the map afterwards leaves
        // addAdBeanList with no workers.
        for (Handler handler : handlerStatusMap.keySet()) {
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            looper.quitSafely();
        }
        handlerStatusMap.clear();
    }

    /**
     * 销毁单个广告并清除相关资源
     */
    public final void destroyAndRemove(ParallelAdBean adBean) {
        // A no-op for null or already removed beans, so the worker timeout, the failure path and
        // subclass code can all call it for the same bean.
        if (adBean != null && adBeanAdMap.containsKey(adBean)) {
            T ad = adBeanAdMap.get(adBean);
            logInfo("destroyAndRemove: " + (adBeanAdMap != null ? adBeanAdMap.size() : 0) + ", \n" + adBean + ", \n" + ad);
            destroyAd(ad);
            adBeanAdMap.remove(adBean);
        }
    }

    /**
     * Callback that sends every action through handleAdAction with the given position and every
     * dismissal through handleAdDismissed; the no-argument dismissal passes source 0.
     */
    public AvdParallelCallBack createAvdCallBack(Context context, int position, ParallelAdBean bean, T ad) {
        AvdParallelCallBack callBack = new AvdParallelCallBack() {
            @Override
            public void onAdDismissed() {
                super.onAdDismissed();
                onAdDismissed(0);
            }

            @Override
            public void onAdDismissed(int from) {
                super.onAdDismissed(from);
                handleAdDismissed(from, ad, bean);
            }

            @Override
            public void onAdHandle(int action, Map<String, Object> map) {
                super.onAdHandle(action, map);

                handleAdAction(context, action, map, position, bean);
            }
        };
        return callBack;
    }

    /**
     * Adds price, tag, loop and install fields to the event map, uploads media info for some
     * events, reports the event, then forwards it to the matching cache callback or to
     * callBackForAdAction.
     */
    public void handleAdAction(Context context, int action, Map<String, Object> map, int position, ParallelAdBean bean) {
        logInfo("onAdHandle: " + ", action = " + action + ", " + position + ", adBean = " + bean);
        if (1004 == action && bean.isCompeteAd() && bean.getPrice() != -1) {
            map.put("win_price", bean.getPrice());
        }
        // A shown cached bean is labelled with its position name plus "-cache" for actions 1004,
        // 1005 and 1006.
        if ((1004 == action || 1006 == action || 1005 == action) && bean.getFromCache()) {
            map.put("da_ad_display_source", AdPositionUtil.getPositionName(bean.getBeanPosition()) + "-cache");
        }
        map.put("price_param", bean.getPrice());
        map.put("tag", bean.getTag());
        map.put("da_loop_index", bean.getLoopIndex());
        map.put("install_day", bean.getInstallDay());
        map.put("price_type", bean.isCompeteAd() ? 1 : 0);
        // Platforms above 1000 also upload media info, with act 1 for action 1004 and act 2 for
        // 1005. Action 1005 uploads once per manager, because isSplashShown is set on the first
        // one.
        if (bean.getAdPlat() > 1000 && (1004 == action || 1005 == action)) {
            //1005 只上报一次
            boolean isReport = 1004 == action || !isSplashShown;
            if (isReport) {
                int act = 1004 == action ? 1 : 2;
                if (1005 == action) {
                    isSplashShown = true;
                }
                String info = AdStatisticUtil.scheduleSaveSplashAdMedia(position, map, bean.getAdData());
                // Ad type label: 2 gives insert, 4 splash, 1 banner, and any other value an empty
                // string.
                String adty = getAdType() == 2 ? "insert" : getAdType() == 4 ? "splash" : getAdType() == 1 ? "banner" : "";
                AdStatisticUtil.uploadSplashMediaInfo(JsonBuilder2
                        .create().parse(info).put("action", act).putString("ad_ty", adty).toJsonString());
            }
        }

        if ((1004 == action || 1006 == action || 1005 == action) && bean.getFromCache()) {
            map.put("da_ad_display_source", AdPositionUtil.getPositionName(bean.getBeanPosition()) + "-cache");
        }

        // The report index is the bean's show position when positive, otherwise threadIndex; for
        // example, showPosition 3 reports 3, while 0 reports threadIndex.
        int loadIndex = threadIndex;
        if (bean.getShowPosition() > 0) {
            loadIndex = bean.getShowPosition();
        }
        reportAdAction(context.getApplicationContext(),
                action, map, loadIndex, bean);

        logInfo("onAdHandle: mCallBackForAdAction = " + callBackForAdAction + ", fromCache = " + bean.getFromCache() + ", " + action);
        // Cached beans go to the cache callback for their ad type and cache type: insert has types
        // 2 and 1 keyed by splashAdInfo, splash has 2 and 1, and banner has only 2. Other beans go
        // to callBackForAdAction when it is set.
        if (bean.getFromCache()) {
            //缓存的情况需要额外处理
            if (getAdType() == 2) {
                if (bean.getCacheType() == 2 && InsertSecondPriceAdCache.getCallBack(splashAdInfo) != null) {
                    InsertSecondPriceAdCache.getCallBack(splashAdInfo).onHandle(action, map);
                }
                if (bean.getCacheType() == 1 && InsertHighPriceAdCache.getCallBack(splashAdInfo) != null) {
                    InsertHighPriceAdCache.getCallBack(splashAdInfo).onHandle(action, map);
                }
            } else if (getAdType() == 4) {
                if (bean.getCacheType() == 2) {
                    if (SecondPriceAdCache.getCallBack() != null) {
                        SecondPriceAdCache.getCallBack().onHandle(action, map);
                    }
                } else if (bean.getCacheType() == 1) {
                    if (HighPriceAdCache.getCallBack() != null)
                        HighPriceAdCache.getCallBack().onHandle(action, map);
                }
            } else if (getAdType() == 1) {
                if (bean.getCacheType() == 2) {
                    if (BannerSecondPriceAdCache.getCallBack() != null) {
                        BannerSecondPriceAdCache.getCallBack().onHandle(action, map);
                    }
                }
            }
        } else {
            if (callBackForAdAction != null) {
                callBackForAdAction.onHandle(action, map);
            }
        }
    }

    /**
     * Insert caches and non-cached beans forward a dismissal only when ad is the same object as
     * bestSplashAd. Splash and banner caches forward it without that check.
     */
    public final void handleAdDismissed(int from, T ad, ParallelAdBean bean) {
        logInfo("onAdDismissed: bestSplash = " + bestSplashAd + ", " + ad + ", cache = " + bean.getFromCache());
        if (bean.getFromCache()) {
            if (getAdType() == 2) {
                if (bean.getCacheType() == 2) {
                    if (InsertSecondPriceAdCache.getCallBack(splashAdInfo) != null && bestSplashAd == ad) {
                        InsertSecondPriceAdCache.getCallBack(splashAdInfo).onAdDismiss(from);
                    }
                } else if (bean.getCacheType() == 1) {
                    if (InsertHighPriceAdCache.getCallBack(splashAdInfo) != null && bestSplashAd == ad) {
                        InsertHighPriceAdCache.getCallBack(splashAdInfo).onAdDismiss(from);
                    }
                }
            } else if (getAdType() == 4) {
                if (bean.getCacheType() == 2) {
                    if (SecondPriceAdCache.getCallBack() != null) {
                        SecondPriceAdCache.getCallBack().onAdDismiss(from);
                    }
                } else if (bean.getCacheType() == 1) {
                    if (HighPriceAdCache.getCallBack() != null)
                        HighPriceAdCache.getCallBack().onAdDismiss(from);

                }
            } else if (getAdType() == 1) {
                if (bean.getCacheType() == 2) {
                    if (BannerSecondPriceAdCache.getCallBack() != null) {
                        BannerSecondPriceAdCache.getCallBack().onAdDismiss(from);
                    }
                }
            }
        } else {
            if (bestSplashAd != null && bestSplashAd == ad) {
                if (callBackForAdAction != null) {
                    callBackForAdAction.onAdDismiss(from);
                }
            }
        }
    }

    /**
     * Codes shared by the manager handler and LoadHandler; workers act only on MSG_LOAD_AD and
     * MSG_OUTTIME.
     */
    protected static final int MSG_LOAD_AD = 1000;
    protected static final int MSG_OUTTIME = 1001;
    protected static final int MSG_LOAD_SUCCESS = 1002;
    protected static final int MSG_LOAD_FAILED = 1003;
    protected static final int MSG_POOL_TIME_OUT = 1004;

    /**
     * Compared by reference in handleAdDismissed; while it is null, dismissals of non-cached beans
     * are not forwarded.
     */
    public T bestSplashAd;

    /**
     * 拉取等待队列逻辑
     */
    public final void handleWaittingAdBeanList(ParallelAdBean adBean) {
        logInfo("handleWaittingAdBeanList: adBean = " + adBean);
        // Called on the manager thread after a success. Waiting beans whose known price is below
        // the winner's are dropped, so they are never loaded.
        if (waitingAdBeanList != null && !waitingAdBeanList.isEmpty()) {
            logInfo("handleWaittingAdBeanList: waittingAdBeanList size = " + waitingAdBeanList.size());
            Iterator<ParallelAdBean> iterator = waitingAdBeanList.iterator();
            List<ParallelAdBean> removedList = new ArrayList<>();
            while (iterator.hasNext()) {
                ParallelAdBean parallelAdBean = iterator.next();
                // A price of -1 (unknown) is kept; for example, a winner at 500 with waiting
                // prices 300, -1, 500 and 800 removes only 300.
                if (parallelAdBean.getPrice() != -1 && parallelAdBean.getPrice() < adBean.getPrice()) {
                    //剔除等待队列中价格低于当前广告的广告
                    logError("handleWaittingAdBeanList: remove parallelAdBean = " + parallelAdBean
                            + ", adBean price = " + adBean.getPrice());
                    parallelAdBean.setStatus(AdStatus.OUTTIME);
                    iterator.remove();
                    removedList.add(parallelAdBean);
                }
            }
            // Finish callbacks run after the iteration, so subclass code cannot change the list
            // while it is being walked.
            for (ParallelAdBean removedBean : removedList) {
                onAdBeanFinished(removedBean);
            }
            logInfo("handleWaittingAdBeanList: waittingAdBeanList size = " + waitingAdBeanList.size());
        }
    }

    public void initThreadHandler(Context context, int num) {
        int sdkVersion = Build.VERSION.SDK_INT;
        logInfo("initThreadHandler: " + num + ", " + sdkVersion);
        // The manager thread is created first, so managerHandler exists before any worker can send
        // to it.
        initManagerThread();
        // On SDK 27 and lower, a request for 10 or more threads is cut to 6; for example, the
        // default 15 on SDK 26 gives 6, while 8 stays 8.
        if (num >= 10 && sdkVersion <= 27) {
            num = 6;
            logInfo("initThreadHandler: num = " + num);
        }
        for (int i = 0; i < num; i++) {
            HandlerThread adLoadThread = new HandlerThread("adThread" + i);
            try {
                // A failed start is rethrown with available and total memory and the thread count.
                adLoadThread.start();
            } catch (Throwable thr) {
                throw new RuntimeException("initThreadHandler: " + thr.getMessage() + ", i=" + i + ", num=" + num + ", memory="
                        + MemoryUtil.getAvailMemory(context) + ", memroyall=" + MemoryUtil.getTotalMemory(context) + ", threadCounts=" + DualaidApkInfoUser.getThreadCount());

            }
            LoadHandler<T> adLoadHandler = new LoadHandler<>(this, adLoadThread.getLooper(), context);
            Handler adHandler = adLoadHandler;
            // Each worker starts IDLE.
            handlerStatusMap.put(adHandler, HandlerStatus.IDLE);
        }
    }

    /**
     * Worker availability: a worker is BUZY from dispatch until its bean's outcome message is
     * handled.
     */
    public enum HandlerStatus {
        IDLE,
        BUZY
    }


    /**
     * 创建管理线程
     */
    public final void initManagerThread() {
        HandlerThread managerThread = new HandlerThread("managerThread_" + threadIndex);
        managerThread.start();
        managerHandler = new Handler(managerThread.getLooper()) {

            // Finds the worker through adBeanHandlerMap; a bean with no entry leaves every worker
            // unchanged.
            public final void changeAdHandlerStatus(ParallelAdBean adBean) {
                boolean containsKey = adBeanHandlerMap.containsKey(adBean);
                logInfo("changeAdHandlerStatus: containsKey = " + containsKey + ", adBean = " + adBean);
                if (containsKey) {
                    Handler adHandler = adBeanHandlerMap.get(adBean);
                    if (adHandler != null) {
                        handlerStatusMap.put(adHandler, HandlerStatus.IDLE);
                        logInfo("changeAdHandlerStatus: handler = " + adHandler.getLooper().getThread().getName() + " will be idle");
                    }
                }
            }

            public final ParallelAdBean getBeanFromMessage(@NonNull Message msg) {
                ParallelAdBean adBean = null;
                if (msg.obj != null) {
                    adBean = (ParallelAdBean) msg.obj;
                }
                return adBean;
            }

            // Returns the first IDLE worker in the map's iteration order and marks it BUZY at
            // once, or null when all workers are busy.
            public final Handler getIdleHandler() {
                Handler idleHandler = null;
                Iterator iterator = handlerStatusMap.keySet().iterator();
                while (iterator.hasNext()) {
                    Handler handler1 = (Handler) iterator.next();
                    HandlerStatus handlerStatus1 = handlerStatusMap.get(handler1);
                    if (handlerStatus1 != null && handlerStatus1.equals(HandlerStatus.IDLE)) {
                        idleHandler = handler1;
                        handlerStatusMap.put(idleHandler, HandlerStatus.BUZY);
                        logInfo("getIdleHandler: handler = " + idleHandler.getLooper().getThread().getName() + " will be buzy");
                        break;
                    }
                }
                logInfo("getIdleHandler: idleHandler = " + idleHandler);
                return idleHandler;
            }

            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                Looper looper = managerThread.getLooper();
                String looperName = looper.getThread().getName();
                switch (msg.what) {
                    case MSG_LOAD_AD:
                        logInfo(looperName + ", handleMessage: waittingAdBeanList size = " + waitingAdBeanList.size());
                        if (!waitingAdBeanList.isEmpty()) {
                            //还有广告要拉取，交给空闲的 handler 去加载
                            Handler idleHandler = getIdleHandler();
                            if (idleHandler != null) {
                                // Head of the sorted waiting list; it moves to the loading list
                                // right after the send.
                                ParallelAdBean waittingAdBean = waitingAdBeanList.get(0);
                                Message loadMessage = idleHandler.obtainMessage(MSG_LOAD_AD);
                                loadMessage.obj = waittingAdBean;
                                //该拉取线程即将被占用
                                totalLoadCount++;
                                logInfo(looperName + ", handleMessage: 累计拉取: " + totalLoadCount
                                        + ", handler = " + idleHandler.getLooper().getThread().getName() + ", 即将开始拉取, adBean = " + waittingAdBean);
                                idleHandler.sendMessage(loadMessage);
                                //加入正式拉取队列
                                loadingAdBeanList.add(waittingAdBean);
                                //从等待队列中清除
                                waitingAdBeanList.remove(waittingAdBean);
                            } else {
                                logInfo(looperName + ", handleMessage: idleHandler is null" + ", waittingAdBeanList size = " + waitingAdBeanList.size());
                                // All workers are busy, so the manager polls again after 100 ms
                                // until a worker is freed or the list empties.
                                sendEmptyMessageDelayed(MSG_LOAD_AD, 100);
                            }
                        } else {
                            // Drops extra queued wake-ups once nothing is waiting.
                            removeMessages(MSG_LOAD_AD);
                            logInfo(looperName + ", handleMessage: 所有的" + (isBidding ? "bidding" : "") + "广告都已经load结束"
                                    + ", 共计拉取: " + totalLoadCount + ", 已拉取完成: " + loadedCount);
                            // Equal counts mean every dispatched load has reported; for example, 5
                            // dispatched with 5 results cancels the pool timeout, while 5 with 4
                            // leaves it running.
                            if (!isBidding && totalLoadCount == loadedCount) {
                                //待拉取队列为空且拉取线程也为空表示当前线程池中所有广告拉取完毕
                                //清除超时回调
                                removeMessages(MSG_POOL_TIME_OUT);
                                printHandlerLoadStatus(looperName);
                            }
                        }
                        break;
                    case MSG_OUTTIME:
                        //某个广告拉取超时
                        ParallelAdBean outTimeAdBean = getBeanFromMessage(msg);
                        // The loading-list check makes each bean count once. A second outcome for
                        // the same bean, or one arriving after releaseAll emptied the list, is
                        // only logged.
                        if (loadingAdBeanList.contains(outTimeAdBean)) {
                            loadedCount++;
                            logInfo(looperName + ", MSG_OUTTIME: 拉取结果: 超时" + " adBean = " + outTimeAdBean);
                            loadingAdBeanList.remove(outTimeAdBean);
                            // The worker is set IDLE before the new MSG_LOAD_AD, so the next
                            // dispatch can use it.
                            changeAdHandlerStatus(outTimeAdBean);
                            sendEmptyMessage(MSG_LOAD_AD);
                            onAdBeanFinished(outTimeAdBean);
                        } else {
                            logInfo(looperName + ", MSG_OUTTIME: adBeanList not contains adBean = " + outTimeAdBean);
                        }
                        break;
                    case MSG_LOAD_SUCCESS:
                        //广告拉取成功
                        ParallelAdBean successAdBean = getBeanFromMessage(msg);
                        if (loadingAdBeanList.contains(successAdBean)) {
                            loadedCount++;
                            logInfo(looperName + ", MSG_LOAD_SUCCESS: 拉取结果: 有填充 adBean = " + successAdBean);
                            loadingAdBeanList.remove(successAdBean);
                            //释放被占用了的广告拉取线程
                            changeAdHandlerStatus(successAdBean);
                            // Pruning comes before the next load, so cheaper waiting beans are not
                            // dispatched.
                            handleWaittingAdBeanList(successAdBean);
                            //启动新的广告拉取
                            sendEmptyMessage(MSG_LOAD_AD);
                            onAdBeanFinished(successAdBean);
                        } else {
                            logInfo(looperName + ", MSG_LOAD_SUCCESS: adBeanList not contains adBean = " + successAdBean);
                        }
                        break;
                    case MSG_LOAD_FAILED:
                        //广告拉取失败
                        ParallelAdBean failedAdBean = getBeanFromMessage(msg);
                        if (loadingAdBeanList.contains(failedAdBean)) {
                            loadedCount++;
                            logInfo(looperName + ", MSG_LOAD_FAILED: 拉取结果: 无填充 adBean = " + failedAdBean);
                            //从拉取队列中清除
                            loadingAdBeanList.remove(failedAdBean);
                            //释放被占用了的广告拉取线程
                            changeAdHandlerStatus(failedAdBean);
                            //启动新的广告拉取
                            sendEmptyMessage(MSG_LOAD_AD);
                            onAdBeanFinished(failedAdBean);
                        } else {
                            logInfo(looperName + ", MSG_LOAD_FAILED: adBeanList not contains adBean = " + failedAdBean);
                        }
                        break;
                    case MSG_POOL_TIME_OUT:
                        logError(looperName + ", MSG_POOL_TIME_OUT: 整体并行拉取超时时间到了: "
                                + Math.abs(System.currentTimeMillis() - startTime)
                                + ", loading size = " + loadingAdBeanList.size() + ", waitting size = " + waitingAdBeanList.size());
                        // Ends every loading and waiting bean as OUTTIME, then lets the subclass
                        // stop the SDK loads.
                        releaseAll(looperName);
                        cancelAllLoading();
                        printHandlerLoadStatus(looperName);
                        break;
                }
            }
        };
    }


    /**
     * 初始化广告SDK数据
     */
    public abstract void initAdSdk(Context context);

    /**
     * 准备线程池和超时处理
     */
    public void prepareHandler(Context context) {
        logInfo("prepareHandler start");
        // Order matters: SDK init, then threads, then the timeout clock. addAdBeanList relies on
        // the workers this call creates.
        initAdSdk(context);

        //初始化处理线程
        logInfo("prepareHandler: PARALLEL_POOL_COUNT = " + parallelPoolCount
                + ", POOL_TIME_OUT = " + poolTimeOut);
        initThreadHandler(context, parallelPoolCount);

        //设置这个线程池的超时时间
        startTime = System.currentTimeMillis();
        logInfo(managerHandler.getLooper().getThread().getName() + ", prepareHandler: " + "start load ad 开始计时");
        // Pool-wide deadline. It is cancelled early by releaseAll, or when all loads have reported
        // and the pool is not bidding.
        managerHandler.sendEmptyMessageDelayed(MSG_POOL_TIME_OUT, poolTimeOut);
    }

    public boolean hasPrintedStatus = false;

    public void printHandlerLoadStatus(String looperName) {
        logInfo("printHandlerLoadStatus: looperName = " + looperName + ", hasPrinted = " + hasPrintedStatus);
        // The summary prints at most once per manager, on completion or on pool timeout, whichever
        // comes first.
        if (hasPrintedStatus) return;
        hasPrintedStatus = true;
        logInfo("printHandlerLoadStatus: " + "共计拉取: " + totalLoadCount + ", 已拉取完成: " + loadedCount
                + ", 总耗时: " + Math.abs(System.currentTimeMillis() - startTime));
    }

    //超时释放资源
    public void releaseAll(String looperName) {
        logInfo("releaseAll: looperName = " + looperName);
        if (null != managerHandler) {
            managerHandler.removeMessages(MSG_POOL_TIME_OUT);
        }
        // Marking OUTTIME makes late 1001 and 1002 callbacks and worker timeouts ignore these
        // beans.
        for (ParallelAdBean adBean : loadingAdBeanList) {
            if (adBean != null) {
                adBean.setStatus(AdStatus.OUTTIME);
                onAdBeanFinished(adBean);
            }
        }
        loadingAdBeanList.clear();
        for (ParallelAdBean adBean : waitingAdBeanList) {
            if (adBean != null) {
                adBean.setStatus(AdStatus.OUTTIME);
                onAdBeanFinished(adBean);
            }
        }
        waitingAdBeanList.clear();
        finishedAdBeanList.clear();
    }

    public abstract void cancelAllLoading();

    /**
     * Called when a bean ends on any path shown here: manager outcome messages, price pruning,
     * releaseAll, and addAdBeanList without workers.
     */
    public abstract void onAdBeanFinished(ParallelAdBean parallelAdBean);

    public abstract void destroyAd(T splashAd);

    public abstract void reportAdAction(Context context, int action, Map<String, Object> data, int index, ParallelAdBean adBean);

    public abstract void showAdView(Context context, AvdParallelCallBack callback, ViewGroup container, Map<String, Object> data, T avd, ParallelAdBean bean);

    public void logInfo(String info) {
        // Debug lines are written only when LogUtil.logEnabled is set. Errors below are always
        // written, and their tag leaves out extraId.
        if (LogUtil.logEnabled) {
            LogUtil.debug(logPrefix + "-" + getAdTypeName() + "-" + posId + "-" + extraId, info);
        }
    }

    public void logError(String info) {
        LogUtil.error(logPrefix + "-" + getAdTypeName() + "-" + posId, info);
    }

    public void setCallBackForAdAction(CallBackForAdAction callBack) {
        // Receives actions and dismissals for beans that do not come from a cache.
        callBackForAdAction = callBack;
        logInfo("setCallBackForAdAction: " + callBackForAdAction);
    }
}
