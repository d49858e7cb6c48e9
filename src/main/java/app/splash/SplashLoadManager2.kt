/*
 * Runs one splash-ad auction per load and hands the winner to the caller. loadSplash resets
 * per-load state and opens an AdSocketClient on a new thread. That client's listener sends SDK
 * bids through a SplashParallelStrategy and live API bids through prepareApiAd. Each path posts to
 * checkAdResult, which waits until the SDK side is finished and the API side has answered or timed
 * out. It then compares the live API bid, the high-price and second-price caches and the SDK bid
 * by price, reports the winner, applies a price floor and passes the result to the LoadCallback.
 * showAd later renders the winner through the same strategy, and destroy() clears the shared
 * flags, caches and clients.
 */
package app.splash

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.android.app.content.avds.AdConfigUtil
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.AvdsFactory
import com.android.app.content.avds.CallBackForAdAction
import com.galtenor.kxqp.avds.InitFactory
import com.android.app.content.avds.SplashAvd
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.util.ThreadUtil
import com.bravorio.fsds.account.AccountUtil
import com.bravorio.fsds.common.SpM
import com.bravorio.fsds.util.log.LogUtil
import adfield.AdFieldUtil
import adcache.AdConfigSwitch
import adcache.HighPriceAdCache
import adcache.SecondPriceAdCache
import strategy.SplashAdStrategy
import adsocket.AdDataManager
import adlog.AdLogReporter
import adsocket.AdPositionUtil
import adsocket.AdSocketClient
import cachemanager.AdCacheManager
import org.json.JSONObject
import app.abtest.ABTestManager
import phoneinfo.PhoneInfoUser
import adpool.PoolAdLoader

/**
 * 本类可以获取并拿到最优广告，可返回给主流程展示开屏
 * */
open class SplashLoadManager2() {
    /**
     * Set by reportAdStart; reportAdEnd subtracts it from the current time to report how long the
     * config pull took.
     */
    private var loadStartTime: Long = 0
    /**
     * Winning ad chosen by checkAdResult and passed to the callback. It may be swapped for a
     * low-price fallback, and it becomes null after destroy().
     */
    var bestAd: SplashAvd? = null
        private set
    /**
     * Bid data of the winner. onSdkStrategyDone fills it with the SDK strategy's bean first, and
     * checkAdResult normally overwrites it. showAd reads its price and fromCache.
     */
    var bestBean: ParallelAdBean? = null
        private set

    /**
     * Created fresh by loadSdkAd for each load that has SDK configs; rest() releases it and sets
     * it to null.
     */
    private var parallelStrategy: SplashAdStrategy<SplashAvd>? = null

    /**
     * Ad produced by the SDK strategy. Inside checkAdResult a local Boolean of the same name
     * shadows it, so the code there reaches this field as this.bestSdkAd.
     */
    var bestSdkAd: SplashAvd? = null
        private set
    /**
     * Set only when the SDK strategy produced an ad, so a non-null value means an SDK bid is
     * available to compete by price.
     */
    private var bestSdkBean: ParallelAdBean? = null

    /**
     * Ad built by the latest prepareApiAd call. checkAdResult uses it whenever the winning bean is
     * not the cache bean.
     */
    private var apiSplashAd: SplashAvd? = null
    /**
     * Passed to AdDataManager.loadAd in checkAdResult. onTimeOut sets it to true, setSkipLoad can
     * set it, and loadSplash and rest() reset it to false.
     */
    private var skipLoad: Boolean = false
    /**
     * Socket client of the current load, created on the worker thread in startSocketLoad. rest()
     * releases it but keeps the reference, and several callbacks dereference it with !!.
     */
    var adRequest: AdSocketClient? = null
        private set
    /**
     * These three flags decide when checkAdResult can pick a winner. They are reset by rest()
     * and at the start of loadSplash.
     */
    private var onAdApiDoneFinish = false//是否获取过api广告接口
    private var loadSdkFinish = false//是否请求sdk结束
    private var onTimeOutFinish = false//是否接口请求超时
    /**
     * Guards checkAdResult so the auction resolves once per load, even though the SDK, empty-list,
     * API and timeout paths all call it.
     */
    private var hasCheckAdResult = false//是否已经执行过checkAdResult
    /**
     * Stored by setCallBack and cleared by rest().
     */
    private var callBack: CallBackForAdAction? = null
    /**
     * onGetSessionId appends the session id, request type, tag and strategy type to this value, so
     * later log lines carry them.
     */
    var logTag: String = "SplashLoadManagerForProbe"
    /**
     * Statistics position derived from splashPosition in loadSplash; positions without a mapping
     * keep the previous value.
     */
    var adPosition: AdStatisticUtil.AD_POSITION =
        AdStatisticUtil.AD_POSITION.OTHER
    /**
     * Replaced by the server value in onGetSessionId and sent as da_tag in the BI reports.
     */
    var adTag = "#"//竞价所请求服务端携带tag
    var strategyType = "#"//策略类型
    /**
     * Set from splashPosition at the start of loadSplash and reset to -1 by rest(). It keys the
     * AdFieldUtil entries as splash_<pos>.
     */
    var splashPos = -1//展示广告位
        private set
    /**
     * Config position sent to the server and used in reports. It equals splashPosition unless the
     * Ka6 and Ka2 switches remap it to 9, which also turns off cache competition and lost-bid
     * reports in checkAdResult.
     */
    private var adConfigFrom = -1

    init {
        Log.d("SplashLoadManagerForProbe", "init: $this");
    }

    /**
     * Runs the SDK side of the auction. It turns the server's bean list into SDK configs through
     * adRequest, starts a new SplashParallelStrategy and registers onSdkStrategyDone as its
     * completion callback. If loadSdk does not return true, the load is abandoned through
     * handleLoadError, which destroys state and calls back with null.
     */
    private fun loadSdkAd(
        context: Context,
        splashPosition: Int,
        parallelAdBeans: List<ParallelAdBean>,
        callback: LoadCallback?
    ) {
        // Starts the per-position load timer that AdFieldUtil.getLoadDiffTime later reads for the
        // success and low-price reports.
        AdFieldUtil.startLoad("splash_$splashPosition")
        parallelStrategy = SplashParallelStrategy()
        LogUtil.i(
            logTag,
            "old loadSdkAd: adParallelStrategy = $parallelStrategy, postion = $splashPosition"
        )
        // Requires adRequest, which startSocketLoad assigned before connecting.
        val sdkAdConfigs = adRequest!!.getParallelAdConfigList(parallelAdBeans)
        val loadSdk = parallelStrategy?.loadSdk(
            context,
            splashPosition,
            sdkAdConfigs,
            adRequest
        ) {
            onSdkStrategyDone(context, callback)
        }

        LogUtil.i(logTag, "loadSdkAd: SplashAdParallelStrategy init = $loadSdk, $adTag")
        // loadSdk returns a nullable Boolean, so a null strategy or a null result counts as
        // failure.
        if (loadSdk == true) {
            LogUtil.i(logTag, "loadSdkAd: 老策略开屏拉取userTag=$adTag")
            AdStatisticUtil.setSplashLoadTime(adPosition, adTag)
            AdStatisticUtil.uploadSplashAction(context, adPosition, adTag, 1)
            // Starts the strategy's SDK loads; their completion arrives through the lambda passed
            // to loadSdk above.
            parallelStrategy?.showSplash(context, null)
        } else {
            Log.d(logTag, "loadSdkAd: destroy004")
            handleLoadError(callback)
        }
    }

    /**
     * Entry point for one load. It checks the network, remaps the config position, resets per-load
     * state and starts the socket work on a new thread, so it returns before any result exists.
     * The outcome arrives later through callback. Position 7 with both Ka6 and Ka2 enabled returns
     * at once, without a reset and without calling back.
     */
    fun loadSplash(context2: Context, splashPosition: Int, callback: LoadCallback?) {
        val app = context2.applicationContext
        val networkConnected = PhoneInfoUser.isEnvironmentNormal(app)
        LogUtil.i(
            logTag,
            "loadSplash: splashPosition = $splashPosition, networkConnected = $networkConnected" +
                ",  limitPrice = $limitPrice"
        )
        // Without network and without a callback, the load still goes ahead.
        if (!networkConnected) {
            //无网且有回调时直接返回
            Log.e(logTag, "loadSplash: no network")
            if (callback != null) {
                callback.call(null)
                destroy()
                return
            }
        }
        // Example: with Ka6 and Ka2 enabled, position 3 gives adConfigFrom 9, while position 7
        // stops here.
        adConfigFrom = splashPosition
        if (ABTestManager.isKa6Enabled()) {
            if (AdFieldUtil.isKa2Enabled(app!!)) {
                when (splashPosition) {
                    7 -> {
                        LogUtil.i(
                            logTag,
                            "loadSplash: checkIsKA2, POOL return false"
                        )
                        return
                    }

                    else -> {
                        adConfigFrom = 9
                    }
                }
            }
        }
        Log.d(logTag, "loadSplash: mAdConfigFrom=$adConfigFrom")

        // Resets the shared SplashManager before this instance clears its own fields.
        SplashManager.getInstance().reset()

        hasCheckAdResult = false
        onAdApiDoneFinish = false
        onTimeOutFinish = false
        skipLoad = false
        bestAd = null
        bestSdkAd = null
        bestSdkBean = null
        loadSdkFinish = false
        bestBean = null
        splashPos = splashPosition
        // Only positions 1 to 5 and 7 have a mapping; 6 and 8, for example, keep whatever
        // adPosition already held.
        adPosition = when (splashPosition) {
            1 -> AdStatisticUtil.AD_POSITION.MAIN
            2 -> AdStatisticUtil.AD_POSITION.APP
            3 -> AdStatisticUtil.AD_POSITION.SHORT
            4 -> AdStatisticUtil.AD_POSITION.HOME
            5 -> AdStatisticUtil.AD_POSITION.SWITCH
            7 -> AdStatisticUtil.AD_POSITION.POOL
            else -> adPosition
        }
        // Called after splashPos is assigned, so the start report names the new position and
        // loadStartTime marks this load.
        reportAdStart()
        AdFieldUtil.setAdFlag("splash_$splashPos", false)
        AdFieldUtil.setAdStatus("splash_$splashPos", "无")
        AdFieldUtil.clearAdStatus("splash_$splashPos")
        // The socket connect runs off the calling thread; later steps come back through
        // ThreadUtil.post.
        Thread {
            startSocketLoad(app, callback)
        }.start()
    }

    /**
     * Sends the per-position pull summary to BI, but only when at least one pull was counted. A
     * second, timeout summary follows only when outTimeCount is above zero. checkAdResult calls it
     * once per resolved load.
     */
    private fun reportAdLoadStatus() {
        val adLoadStatusBean = AdFieldUtil.getAdStatus("splash_$splashPos")
        LogUtil.i(logTag, "reportAdLoadStatus2BI: adLoadStatusBean = $adLoadStatusBean")
        adLoadStatusBean?.let {
            if (it.pullAdCount > 0) {
                BiReport.newReport()
                    .putKey("da_ad_position_new", AdFieldUtil.getPositionName(splashPos))
                    .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(4))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告请求汇总")
                    .putKey("da_ad_request_time", it.pullAdCount)
                    .putKey("da_tag", adTag)
                    .putKey("da_ad_from", AdFieldUtil.getPositionName(adConfigFrom))
                    .putKey("da_strategy_type", strategyType)
                    .apply("da_ad_event_show")
                if (it.outTimeCount > 0) {
                    BiReport.newReport()
                        .putKey("da_ad_position_new", AdFieldUtil.getPositionName(splashPos))
                        .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(4))
                        .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                        .putKey("da_ad_pull_status", "广告请求超时汇总")
                        .putKey("da_ad_request_time", it.outTimeCount)
                        .putKey("da_tag", adTag)
                        .putKey("da_ad_from", AdFieldUtil.getPositionName(adConfigFrom))
                        .putKey("da_strategy_type", strategyType)
                        .apply("da_ad_event_show")
                }
            }
        }
    }

    /**
     * Builds the AdSocketClient for this load with source, ad type, the position name from
     * adConfigFrom, the splash position and limitPrice. It attaches the listener that drives the
     * rest of the load, then connects. A failed connect posts handleLoadError, so the error path
     * also runs through ThreadUtil.
     */
    private fun startSocketLoad(context: Context, callback: LoadCallback?) {
        adRequest = AdSocketClient()
        adRequest?.let {
            it.setSource("splash")
            it.setAdType(4)
            it.setPositionName(AdPositionUtil.toPositionName(adConfigFrom))
            it.setSplashPos(splashPos)
            it.setPriceLimit(limitPrice)
            it.setListener(SocketClientListener(context, callback))
            val connected = it.connect(context)
            LogUtil.i(logTag, "loadSplash: connect = $connected")
            if (!connected) {
                ThreadUtil.post {
                    handleLoadError(callback)
                }
            }
        }
    }

    /**
     * Completion of the SDK strategy. It copies the strategy's best ad and bean, marks the SDK
     * side finished and posts checkAdResult, which cannot pick a winner until loadSdkFinish is
     * true.
     */
    private fun onSdkStrategyDone(context: Context, callback: LoadCallback?) {
        bestSdkAd = parallelStrategy?.bestSdkAd
        // bestBean takes the strategy's bean here even when no SDK ad exists, while bestSdkBean
        // below is set only when there is an ad.
        bestBean = parallelStrategy?.bestSdkBean
        if (bestSdkAd == null) {
            Log.d(logTag, "loadSdkAd: destroy003")
        } else {
            bestSdkBean = parallelStrategy?.bestSdkBean
        }
        Log.d(
            logTag, "old loadSdkAd:结束 bestSDKSplashAd = $bestSdkAd" +
                ", bestSDKParallelAdBean = $bestSdkBean"
        )
        loadSdkFinish = true
        ThreadUtil.post {
            checkAdResult(context, callback)
        }
    }

    /**
     * Starts a pool load through PoolAdLoader; only the activity's application context is used.
     */
    private fun showPoolSplash(context: Activity) {
        Log.d(logTag, "showAd: load pool splash")
        PoolAdLoader.loadPoolAd(context.applicationContext, 0, null)
    }

    /**
     * 展示最优开屏广告
     */
    fun showAd(context: Activity, viewGroup: ViewGroup): Boolean {

        // Shows the winner chosen by checkAdResult. It publishes the bid price to SplashManager,
        // gives the strategy the winning bean and ad, attaches it to the activity and renders into
        // viewGroup. On position 8 it may also schedule a cache refill.
        LogUtil.i(
            logTag,
            "showAd: ad展示开屏 adTag: $adTag, showApiAd: $showApiAd, adPostion: $splashPos" +
                ", context: $context, viewGroup: $viewGroup, bestParallelAdBean: $bestBean"
        )
        // A null bestBean only logs here. The strategy is still asked to show, and
        // SplashManager.bestPrice keeps its old value.
        if (bestBean == null) {
            Log.e(logTag, "showAd: bestParallelAdBean is null, please check code!!!")
        } else {
            SplashManager.bestPrice = bestBean!!.price
            LogUtil.i(logTag, "showAd: bestPrice = ${SplashManager.bestPrice}")
        }
        LogUtil.i(logTag, "showAd: adParallelStrategy = $parallelStrategy")

        AdFieldUtil.setAdFlag("splash_$splashPos", true)
        // The strategy receives both the winning bean and the winning ad before attach and showAd,
        // so it can render API or cache winners that it did not load itself.
        parallelStrategy?.apiBean = bestBean
        parallelStrategy?.sdkAd = bestAd
        parallelStrategy?.attach(context)
        val showAd = parallelStrategy?.showAd(viewGroup)
        LogUtil.i(logTag, "showAd: adParallelStrategy = $parallelStrategy, showAd = $showAd")
        // Only position 8 with the high-price switch on schedules a refill. A cache winner takes
        // the first branch and any other winner one of the next two, and each of these yields
        // true.
        if (showAd == true && AdConfigSwitch.isHighPriceEnabled() && splashPos == 8) {
            val supportSecond = if (bestBean!!.fromCache) {
                LogUtil.i(
                    logTag,
                    "showAd: 使用了开屏高价缓存，触发补充拉取。" + splashPos
                )
                true
            } else if (!bestBean!!.fromCache
                && HighPriceAdCache.size() == 0
            ) {
                LogUtil.i(
                    logTag,
                    "showAd: 发现开屏高价缓存池中没有广告，触发拉取。"
                )
                true
            } else if (!bestBean!!.fromCache) {
                LogUtil.i(
                    logTag,
                    "showAd: 开屏高价缓存池竞败，触发补充拉取。" + splashPos
                )
                true
            } else {
                false
            }
            if (supportSecond) {
                // Runs showPoolSplash one second later through ThreadUtil, after showAd has
                // already returned.
                ThreadUtil.postDelayed({
                    showPoolSplash(
                        context
                    )
                }, 1000)
            }
        }
        // A null strategy or a failed show both return false.
        return showAd == true
    }

    /**
     * Reports the end of the config pull with the time elapsed since reportAdStart. It is called
     * only when the server returned a non-empty SDK list.
     */
    private fun reportAdEnd() {
        BiReport.newReport()
            .putKey("da_ad_position_new", AdFieldUtil.getPositionName(splashPos))
            .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(4))
            .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
            .putKey("da_ad_diff_load_time", System.currentTimeMillis() - loadStartTime)
            .putKey("da_ad_pull_status", "广告配置拉取结束")
            .apply("da_ad_event_show")
    }

    /**
     * Resets loadStartTime, so reportAdEnd measures from the most recent call. loadSplash calls it
     * after splashPos is set.
     */
    fun reportAdStart() {
        loadStartTime = System.currentTimeMillis()
        BiReport.newReport()
            .putKey("da_ad_position_new", AdFieldUtil.getPositionName(splashPos))
            .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(4))
            .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
            .putKey("da_ad_pull_status", "广告配置开始拉取")
            .apply("da_ad_event_show")
    }

    private fun onAdLoadStart(context: Context, position: Int) {
    }

    /**
     * loadSplash resets this flag to false, so a value set before loadSplash is lost. Only a call
     * made after loadSplash and before checkAdResult reaches AdDataManager.loadAd.
     */
    fun setSkipLoad(skip: Boolean) {
        skipLoad = skip
    }

    /**
     * Keeps the action callback and forwards it only to a strategy that already exists. A strategy
     * created later by loadSdkAd does not receive it from here.
     */
    fun setCallBack(callBackForAdAction: CallBackForAdAction) {
        Log.d(logTag, "setCallBackForAdAction: $callBackForAdAction")
        this.callBack = callBackForAdAction
        parallelStrategy?.setCallBack(callBackForAdAction)
    }

    private var timeout = 0
    /**
     * onGetSessionId overwrites this value with the server's timeout.
     */
    fun setTimeout(timeout: Int) {
        this.timeout = timeout
    }

    private var limitPrice: Int = 0
    /**
     * Read when startSocketLoad configures the client, so it must be set before loadSplash for it
     * to apply to that load.
     */
    fun setLimitPrice(price: Int) {
        this.limitPrice = price
    }

    /**
     * Turns an API bid bean into a SplashAvd. It picks the ad factory for the bean's platform,
     * asks it for ad type 4 and feeds the ad the bean's data plus a parameter map. The result
     * replaces apiSplashAd, which checkAdResult reads, and a null factory leaves apiSplashAd null.
     * adData, its adId and adRequest must be non-null, or the !! throws.
     */
    private fun prepareApiAd(context: Context, adData: ParallelAdBean?) {
        val startTime = System.currentTimeMillis()
        LogUtil.i(logTag, "apiAdWillShow: start")

        LogUtil.i(logTag, "apiAdWillShow: $adData")
        val adPlat = adData!!.adPlat
        val adId = adData.adId
        val adFactory = InitFactory.initAdFactory(context, adPlat)
        // LinkedHashMap keeps the insertion order of adId, adPlat, oaid and win_ratio; the shake
        // entries are added after them.
        val params: MutableMap<String, Any> = LinkedHashMap()
        LogUtil.i(logTag, "apiAdWillShow: adFactory = $adFactory")
        if (adFactory != null) {
            adFactory.setAd_source(adPlat)
        }
        apiSplashAd = adFactory?.getAD(4) as SplashAvd?
        params["adId"] = adId!!
        params["adPlat"] = adPlat
        params["oaid"] = DualaidApkInfoUser.getOAID(context)
        params["win_ratio"] = adRequest!!.winRatio
        val shakeMap = AdConfigUtil.getShakeBeanMap(context)
        LogUtil.i(logTag, "apiAdWillShow: adPlat = $adPlat , shakeBeanMap = $shakeMap")
        // Adds the shake settings for this bean and config position into params before the ad
        // receives them.
        AdConfigUtil.scheduleSplashAdMapWithShakeBean(adData, adConfigFrom, shakeMap, params)
        apiSplashAd?.onApiLoadSuccess(context, adData.adData, null, null, params)
        LogUtil.i(logTag, "apiAdWillShow: end = ${(System.currentTimeMillis() - startTime)}")
    }

    @Synchronized
    private fun checkAdResult(context: Context, callback: LoadCallback?) {
        if (hasCheckAdResult) {
            Log.e(logTag, "checkAdResult: hasCheckAdResult")
            return
        }
        // With the high-price switch on, a position 7 load only fills the cache. No winner is
        // chosen and the callback is not called.
        if (AdConfigSwitch.isHighPriceEnabled() && splashPos == 7) {
            LogUtil.i(logTag, "checkAdResult: 开屏高价缓存池拉取, 不需要计算最优广告.")
            return
        }
        LogUtil.i(
            logTag,
            "checkAdResult: loadSdkFinish: $loadSdkFinish, onAdApiDoneFinish: $onAdApiDoneFinish" +
                ", onTimeOutFinish: $onTimeOutFinish, hasCheckAdResult: $hasCheckAdResult"
        )
        // When InitFactory has no factory for 1030, the readiness test below stops waiting for the
        // API or timeout path.
        val zmAdFactory = InitFactory.initAdFactory(context, 1030)
        LogUtil.i(logTag, "checkAdResult: zmAdFactory = $zmAdFactory")
        // Example: the SDK is done, the API has not answered, there is no timeout and the factory
        // exists. The test fails and hasCheckAdResult stays false, so the later onAdApiDone call
        // can still resolve the auction.
        if (loadSdkFinish && (zmAdFactory == null || onAdApiDoneFinish || onTimeOutFinish)) {
            hasCheckAdResult = true
            LogUtil.i(logTag, "checkAdResult: bestSplash = $bestSdkAd")
            // Local flag that becomes true when the SDK bid wins. It shadows the field of the same
            // name, which is therefore read as this.bestSdkAd.
            var bestSdkAd = false
            if (adRequest != null) {
                //api广告
                val apiParallelAdBean = adRequest!!.pickBestAd(context)
                //缓存广告
                var cacheAdBean: ParallelAdBean? = null
                var lowAdBean: ParallelAdBean? = null
                var cacheAvdsAd: SplashAvd? = null
                // Position 7 never takes cache bids.
                if (splashPos != 7) {
                    // Both cache pools are skipped when adConfigFrom was remapped to 9.
                    val supportMiddle = adConfigFrom != 9
                        && AdConfigSwitch.isSecondPriceEnabled()
                    val supportHigh = adConfigFrom != 9
                        && AdConfigSwitch.isHighPriceEnabled()

                    if (supportHigh) {
                        cacheUsed = true

                        val cacheSize = HighPriceAdCache.size()
                        // First usable high-price entry for this position. It becomes the cache
                        // candidate, with its stored ad if that ad is a SplashAvd and with a null
                        // ad otherwise.
                        cacheAdBean = HighPriceAdCache.getFirstAvailable(splashPos)
                        LogUtil.i(
                            logTag,
                            "checkAdResult: getFirstAvailableInsertAdCache-> 高价 " +
                                "cacheAdBean = $cacheAdBean, $cacheSize, , msg_insert_cache"
                        )

                        lowAdBean = cacheAdBean
                        if (lowAdBean != null) {
                            val avdsAd = HighPriceAdCache.getAd(lowAdBean)
                            cacheAvdsAd = if (avdsAd is SplashAvd) {
                                avdsAd
                            } else {
                                null
                            }
                        }
                    }

                    if (supportMiddle) {
                        val size = SecondPriceAdCache.size()
                        val secondLowPriceAdCache = SecondPriceAdCache.getFirstAvailable(splashPos)
                        LogUtil.i(
                            logTag,
                            "checkAdResult: getFirstAvailableInsertAdCache-> " +
                                "size = $size, ${SecondPriceAdCache.getPoolStatus()} 二价 " + "cacheAdBean = $secondLowPriceAdCache"
                        )
                        // The second-price entry replaces the high-price one only when it is
                        // strictly dearer. Example: high 500 and second 600 gives the second-price
                        // entry; both at 500 keeps the high-price one.
                        if (secondLowPriceAdCache != null) {
                            val avdsAd = SecondPriceAdCache.getAd(secondLowPriceAdCache)
                            val isSplashAd = if (avdsAd is SplashAvd) {
                                avdsAd
                            } else {
                                null
                            }
                            if (lowAdBean != null) {
                                if (secondLowPriceAdCache.price > lowAdBean!!.price) {
                                    Log.d(
                                        logTag,
                                        "checkAdResult: getFirstAvailableInsertAdCache 二价比高价的缓存价格更好"
                                    )
                                    lowAdBean = secondLowPriceAdCache
                                    cacheAdBean = secondLowPriceAdCache
                                    cacheAvdsAd = isSplashAd
                                }
                            } else {
                                lowAdBean = secondLowPriceAdCache
                                cacheAdBean = secondLowPriceAdCache
                                cacheAvdsAd = isSplashAd
                            }
                        }
                    }

                    val msg =
                        ("checkAdResult: , supportMiddle = " + supportMiddle + ", supportHigh = " + supportHigh +
                            ", 实时api广告最优价格: " + apiParallelAdBean?.price + ", " +
                            apiParallelAdBean?.logicPlat + ", " + apiParallelAdBean?.adId +
                            ", 实时sdk广告最优价格: " +
                            (if (bestSdkBean == null) null else bestSdkBean!!.price.toString() + ", " +
                                bestSdkBean!!.logicPlat + ", " + bestSdkBean!!.adId) +
                            ", 缓存广告最优价格: " +
                            (if (lowAdBean == null) null else lowAdBean!!.price.toString() + ", " +
                                lowAdBean!!.logicPlat + ", " + lowAdBean!!.adId))
                    LogUtil.i(
                        logTag,
                        msg
                    )
                }
                // With no API bid and no cache bid, the SDK result wins as is, even when it is
                // null.
                if (apiParallelAdBean == null && lowAdBean == null) {
                    bestBean = bestSdkBean
                    bestAd = this.bestSdkAd
                    bestSdkAd = true
                } else {
                    //1.如果api比cacheAd优秀则使用api广告
                    //2.此处需要sdk是否service存在，否则使用api广告
                    //3.如果sdk比API优秀则使用sdk
                    var highestPriceABean: ParallelAdBean? = apiParallelAdBean
                    // The cache beats the live API bid only when strictly dearer; at equal prices
                    // the API bean is kept.
                    if (lowAdBean != null && (apiParallelAdBean == null || lowAdBean!!.price > apiParallelAdBean.price)) {
                        highestPriceABean = lowAdBean
                    }
                    // When the live API bean wins, its ad is the one prepareApiAd built in
                    // onAdApiDone or onTimeOut.
                    if (highestPriceABean != lowAdBean) {
                        cacheAvdsAd = apiSplashAd
                    }

                    //最优广告是api且不是服务端原始返回的广告时，需要重新初始化请求
                    val fromAPI = "api" == highestPriceABean!!.ty && highestPriceABean != apiParallelAdBean
                    // fromAPI is true for an API-type bean that came from a cache, and such a
                    // winner gets a fresh ad from prepareApiAd. The SDK wins ties: SDK at 800
                    // against a best other bid of 800 keeps the SDK ad, while SDK at 700 against
                    // 800 takes the other.
                    if (bestSdkBean != null) {
                        if (bestSdkBean!!.price >= highestPriceABean.price) {
                            bestBean = bestSdkBean
                            bestAd = this.bestSdkAd
                            bestSdkAd = true
                        } else {
                            if (fromAPI) {
                                prepareApiAd(context, highestPriceABean)
                                cacheAvdsAd = apiSplashAd
                            }
                            bestBean = highestPriceABean
                            bestAd = cacheAvdsAd
                            showApiAd = true
                            apiAdTime = System.currentTimeMillis()

                            // The live API winner inherits the SDK bean's threadLoadIndex, which
                            // the success report sends.
                            if (highestPriceABean == apiParallelAdBean) {
                                apiParallelAdBean.threadLoadIndex = bestSdkBean!!.threadLoadIndex
                            }
                        }
                    } else {
                        if (fromAPI) {
                            prepareApiAd(context, highestPriceABean)
                            cacheAvdsAd = apiSplashAd
                        }

                        bestBean = highestPriceABean
                        bestAd = cacheAvdsAd
                        showApiAd = true
                        apiAdTime = System.currentTimeMillis()
                    }

                    // When the SDK wins, the losing live API bean is added to the client's
                    // pullBidResultList.
                    if (bestSdkAd) {
                        if (apiParallelAdBean != null) {
                            adRequest?.pullBidResultList?.add(apiParallelAdBean)
                        }
                    }

                }

                // Lost-bid reports are sent only when the config position was not remapped, the
                // second-price switch is on and the position is not 5, 6 or 7. Each best API or
                // SDK bean that did not win is reported through the strategy.
                if (adConfigFrom != 9) {
                    if (AdConfigSwitch.isSecondPriceEnabled()) {
                        if (splashPos != 6 && splashPos != 5 && splashPos != 7) {
                            if (apiParallelAdBean != null) {
                                if (bestBean != apiParallelAdBean) {
                                    val strategy = parallelStrategy
                                    if (strategy is SplashParallelStrategy) {
                                        strategy.reportLostBid(apiParallelAdBean, "竞价失败的最佳API")
                                    }
                                }
                            }
                            if (bestSdkBean != null) {
                                if (bestBean != bestSdkBean) {
                                    val strategy = parallelStrategy
                                    if (strategy is SplashParallelStrategy) {
                                        strategy.reportLostBid(bestSdkBean!!, "竞价失败的最佳SDK")
                                    }
                                }
                            }
                        }
                    }
                }
                LogUtil.i(logTag, "checkAdResult: bestParallelAdBean: $bestBean")
                LogUtil.i(logTag, "checkAdResult: cacheAdBean: $cacheAdBean")
                //缓存广告胜出
                if (cacheAdBean != null && bestBean == cacheAdBean) {
                    // A cache winner is marked used in its own pool according to cacheType and
                    // flagged fromCache, which showAd reads when deciding on a refill.
                    if (cacheAdBean.cacheType == 2) {
                        SecondPriceAdCache.markUsed(cacheAdBean, false)
                        bestBean!!.fromCache = true
                        LogUtil.i(logTag, "checkAdResult: 二价缓存竞胜. $bestBean")
                    } else if (cacheAdBean.cacheType == 1) {
                        HighPriceAdCache.markUsed(cacheAdBean, false)
                        bestBean!!.fromCache = true
                        LogUtil.i(logTag, "checkAdResult: 高价缓存竞胜. $bestBean")
                    }
                }
                if (bestSdkAd && apiParallelAdBean != null) {
                    adRequest?.pullBidResultList?.add(apiParallelAdBean)
                }
            }
            // When a non-SDK ad wins and an SDK bid exists, the SDK bean is handed to the strategy
            // as a fallback.
            if (bestAd != null) {
                if (!bestSdkAd && bestSdkBean != null) {
                    parallelStrategy?.setSdkBeanFallback(bestSdkBean!!)
                }
                parallelStrategy?.bestBean = bestBean
            }
            reportAdLoadStatus()
            LogUtil.i(logTag, "checkAdResult: bestSplashAd = $bestAd")
            LogUtil.i(logTag, "checkAdResult: bestParallelAdBean = $bestBean")
            // No winner: a failure is reported and state is destroyed, and the callback at the end
            // then receives null.
            if (bestAd == null) {
                LogUtil.w(
                    logTag,
                    "checkAdResult:结果 无最优广告"
                )
                BiReport.newReport()
                    .putKey("da_ad_position_new", AdFieldUtil.getPositionName(splashPos))
                    .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(4))
                    .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                    .putKey("da_ad_pull_status", "广告拉取失败")
                    .putKey("da_tag", adTag)
                    .putKey("da_ad_from", AdFieldUtil.getPositionName(adConfigFrom))
                    .putKey("da_strategy_type", strategyType)
                    .apply("da_ad_event_show")
                destroy()
            } else {
                // Records the position the winner will show at before it is reported to the
                // server.
                bestBean!!.showPosition = splashPos
                var firstBidReturn = false
                adRequest?.reportAdResult(context, bestBean)
                if (bestBean != null) {
                    // Defaults to true unless an upgrade APK is found. Once it reads true, false
                    // is stored, so later reads report no first bid return.
                    firstBidReturn = SpM.getBoolean(
                        context, "adConfig", "first_bid_return_4",
                        !DualaidApkInfoUser.checkHasUpgradeApk(context)
                    )!!
                    if (firstBidReturn) {
                        SpM.putBoolean(context, "adConfig", "first_bid_return_4", false)
                    }
                    BiReport.newReport()
                        .putKey("da_ad_position_new", AdFieldUtil.getPositionName(splashPos))
                        .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(4))
                        .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                        .putKey("da_ad_pull_status", "广告拉取成功")
                        .putKey("da_ad_app_is_foreground", AccountUtil.isForeground())
                        .putKey("da_ad_plat", bestBean!!.adPlat)
                        .putKey("da_ad_plat_sub", bestBean!!.adPlatSub)
                        .putKey("da_ad_plat_name_sub", AdFieldUtil.getPlatName(
                            bestBean!!.adPlat, bestBean!!.adPlatSub))
                        .putKey("da_ad_id", bestBean!!.adId)
                        .putKey("da_install_day", bestBean!!.installDay)
                        .putKey("da_ad_thread_load_index", bestBean!!.threadLoadIndex)
                        .putKey("da_ad_is_complete", if (bestBean!!.isCompeteAd) 1 else 0)
                        .putKey("da_ad_v4_x_val", bestBean!!.v4_x_val)
                        .putKey("da_ad_v4_x_diff", bestBean!!.v4_x_diff)
                        .putKey("da_ad_price", bestBean!!.price)
                        .putKey("da_tag", adTag)
                        .putKey("da_is_first_bidreturn", if(firstBidReturn) "是" else "否")
                        .putKey("da_ad_from", AdFieldUtil.getPositionName(adConfigFrom))
                        .putKey("da_strategy_type", strategyType)
                        .putKey("da_ad_diff_load_time",
                            AdFieldUtil.getLoadDiffTime("splash_$splashPos"))
                        .putKey("da_ad_only_id", bestBean!!.onlyId)
                        .apply("da_ad_event_show")
                    val logJson = JSONObject()
                    logJson.put("adPlat", bestBean!!.adPlat)
                        .put("adId", bestBean!!.adId)
                        .put("price", bestBean!!.price)
                        .put("time", System.currentTimeMillis() / 1000)
                        .put("adTag", adTag)
                        .put("ty", strategyType)
                    // Also logs the winner through AdLogReporter under the splash source and this
                    // position's name.
                    AdLogReporter(context).report(
                        "splash",
                        AdPositionUtil.toPositionName(splashPos),
                        logJson
                    )
                }

                LogUtil.i(logTag, "checkAdResult: 产生最优广告: $bestBean")
            }
            // Runs for every resolved load, with or without a winner, and passes skipLoad, which
            // onTimeOut sets. adRequest must be non-null here.
            AdDataManager.getInstance().loadAd(
                context, adRequest?.position, bestBean, adRequest?.sdkList,
                adRequest!!.priorityConfig,
                skipLoad
            )
            if (bestAd != null && bestBean != null) {
                val adPriceLimit =
                    AdFieldUtil.getPriceLimit(context, 4, splashPos)
                LogUtil.i(
                    logTag,
                    "checkAdResult: adPriceLimit=$adPriceLimit"
                )
                // Price floor. Example: floor 300 and winner 250 enters this branch, while floor 0
                // or winner 300 does not. The winner is then replaced by a fallback, or, if none
                // is found, the load is destroyed.
                if (adPriceLimit > 0 && bestBean!!.price < adPriceLimit) {
                    //最优广告价格较低，尝试去使用二价缓存
                    var cacheLowPriceAdBean: ParallelAdBean? = null
                    var cacheLowPriceAdAdv: SplashAvd? = null
                    // With KvLevel2 on, no fallback is looked for, so a winner below the floor is
                    // dropped.
                    if (!ABTestManager.isKvLevel2Enabled()) {
                        // For platforms that isJDOrManufacturer accepts, the winner itself is kept
                        // as the fallback and flagged lowPriceAd.
                        if (AvdsFactory.isJDOrManufacturer(bestBean!!.adPlat)) {
                            cacheLowPriceAdBean = bestBean
                            cacheLowPriceAdAdv = bestAd

                        } else {
                            // For other platforms, the second-price pool supplies a low-price
                            // entry. An API-type entry gets a fresh ad from prepareApiAd and any
                            // other uses its cached ad. The entry is marked used and the previous
                            // winner's ad is destroyed.
                            cacheLowPriceAdBean = SecondPriceAdCache.getLowPriceAd(splashPos, true)
                            if (cacheLowPriceAdBean != null) {
                                cacheLowPriceAdAdv = if (TextUtils.equals(
                                        "api",
                                        cacheLowPriceAdBean.ty
                                    )
                                ) {
                                    prepareApiAd(context, cacheLowPriceAdBean)
                                    apiSplashAd
                                } else {
                                    SecondPriceAdCache.getAd(cacheLowPriceAdBean)
                                }
                                SecondPriceAdCache.markUsed(cacheLowPriceAdBean, false)
                                cacheLowPriceAdBean.fromCache = true
                                bestAd?.destory()
                            }
                        }
                    }

                    LogUtil.i(
                        logTag,
                        "checkAdResult: specialAdCache=$cacheLowPriceAdBean, ad= $cacheLowPriceAdAdv"
                    )
                    // Both a bean and an ad are needed to show a bid below the floor.
                    if (cacheLowPriceAdBean != null && cacheLowPriceAdAdv != null) {
                        bestAd = cacheLowPriceAdAdv
                        bestBean = cacheLowPriceAdBean
                        bestBean!!.lowPriceAd = true
                        BiReport.newReport()
                            .putKey("da_ad_position_new", AdFieldUtil.getPositionName(splashPos))
                            .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(4))
                            .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                            .putKey("da_ad_pull_status", "未满足价格即将展示")
                            .putKey("da_ad_app_is_foreground", AccountUtil.isForeground())
                            .putKey("da_ad_plat", bestBean!!.adPlat)
                            .putKey("da_ad_plat_sub", bestBean!!.adPlatSub)
                            .putKey("da_ad_plat_name_sub", AdFieldUtil.getPlatName(
                                bestBean!!.adPlat, bestBean!!.adPlatSub))
                            .putKey("da_ad_id", bestBean!!.adId)
                            .putKey("da_install_day", bestBean!!.installDay)
                            .putKey("da_ad_thread_load_index", bestBean!!.threadLoadIndex)
                            .putKey("da_ad_is_complete", if (bestBean!!.isCompeteAd) 1 else 0)
                            .putKey("da_ad_v4_x_val", bestBean!!.v4_x_val)
                            .putKey("da_ad_v4_x_diff", bestBean!!.v4_x_diff)
                            .putKey("da_ad_price", bestBean!!.price)
                            .putKey("da_tag", adTag)
                            .putKey("da_ad_from", AdFieldUtil.getPositionName(adConfigFrom))
                            .putKey("da_strategy_type", strategyType)
                            .putKey("da_ad_diff_load_time",
                                AdFieldUtil.getLoadDiffTime("splash_$splashPos"))
                            .putKey("da_ad_only_id", bestBean!!.onlyId)
                            .apply("da_ad_event_show")
                    } else {
                        BiReport.newReport()
                            .putKey("da_ad_position_new", AdFieldUtil.getPositionName(splashPos))
                            .putKey("da_ad_type_new", AdFieldUtil.getAdTypeName(4))
                            .putKey("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                            .putKey("da_ad_pull_status", "广告不展示")
                            .putKey("da_ad_app_is_foreground", AccountUtil.isForeground())
                            .putKey("da_ad_plat", bestBean!!.adPlat)
                            .putKey("da_ad_plat_sub", bestBean!!.adPlatSub)
                            .putKey("da_ad_plat_name_sub", AdFieldUtil.getPlatName(
                                bestBean!!.adPlat, bestBean!!.adPlatSub))
                            .putKey("da_ad_id", bestBean!!.adId)
                            .putKey("da_install_day", bestBean!!.installDay)
                            .putKey("da_ad_thread_load_index", bestBean!!.threadLoadIndex)
                            .putKey("da_ad_is_complete", if (bestBean!!.isCompeteAd) 1 else 0)
                            .putKey("da_ad_v4_x_val", bestBean!!.v4_x_val)
                            .putKey("da_ad_v4_x_diff", bestBean!!.v4_x_diff)
                            .putKey("da_ad_price", bestBean!!.price)
                            .putKey("da_tag", adTag)
                            .putKey("da_ad_from", AdFieldUtil.getPositionName(adConfigFrom))
                            .putKey("da_strategy_type", strategyType)
                            .putKey("da_ad_diff_load_time",
                                AdFieldUtil.getLoadDiffTime("splash_$splashPos"))
                            .putKey("da_ad_only_id", bestBean!!.onlyId)
                            .apply("da_ad_event_show")
                        // destroy() clears bestAd through rest(), so the callback below receives
                        // null.
                        destroy()
                    }
                }
            }
            // The callback runs within the same call that made the decision, and it receives the
            // winner or null.
            callback?.call(bestAd)
        }
    }

    /**
     * Can be overridden; the base version logs and delegates all teardown to rest().
     */
    open fun destroy() {
        Log.d(logTag, "destory: $this")
        rest()
    }

    /**
     * Clears the shared AdCacheManager, releases the strategy and the socket client, and resets
     * the flags and results. adRequest keeps its reference after release.
     */
    private fun rest() {
        val adCacheManager = AdCacheManager.getInstance()!!
        adCacheManager.clear()
        splashPos = -1

        parallelStrategy?.release()
        parallelStrategy = null
        bestBean = null

        bestSdkAd = null
        bestSdkBean = null

        adRequest?.release()
        hasCheckAdResult = false
        loadSdkFinish = false
        onAdApiDoneFinish = false
        onTimeOutFinish = false
        skipLoad = false
        bestAd = null
        callBack = null
    }

    /**
     * Destroys first so the callback sees a cleared manager, then reports null.
     */
    private fun handleLoadError(callback: LoadCallback?) {
        Log.d(logTag, "errorOut: $callback")
        destroy()
        callback?.call(null)
    }

    /**
     * Receives the winner, or null when the load failed or no ad passed the checks.
     */
    interface LoadCallback {
        fun call(ad: SplashAvd?)
    }

    private var apiAdTime: Long = 0
    /**
     * Set when a non-SDK bid wins; showAd only logs it.
     */
    private var showApiAd = false
    //是否启用了高价缓存
    private var cacheUsed = false

    //socket client 回调监听
    private inner class SocketClientListener(
        private val context: Context,
        private val callback: LoadCallback?,
    ) : AdSocketClient.SocketListener {
        /**
         * Inner socket listener whose callbacks schedule their work through ThreadUtil. A
         * non-empty SDK list starts the strategy through loadSdkAd. An empty list marks the SDK
         * side finished at once, so checkAdResult can rule on the API and cache bids alone.
         */
        override fun onAdSdkDone(parallelAdBeans: List<ParallelAdBean>) {
            LogUtil.i(logTag, "OnSocketClientListener onAdSdkDone: " + parallelAdBeans.size)
            LogUtil.i(
                logTag,
                "loadSdkAd: pull_type = " + adRequest?.pullType
            )
            onAdLoadStart(context, splashPos)
            if (parallelAdBeans.isEmpty()) {
                //如果为空则重新刷新一次时间
                AdStatisticUtil.setSplashLoadTime(adPosition, adTag)
                ThreadUtil.post {
                    loadSdkFinish = true
                    checkAdResult(context, callback)
                }
            } else {
                reportAdEnd()
                ThreadUtil.post {
                    loadSdkAd(context, splashPos, parallelAdBeans, callback)
                }
            }
        }

        override fun onConnectServerSuccess() {
            LogUtil.i(logTag, "OnSocketClientListener onConnectServerSuccess: ")
        }

        override fun onAdApiDone(parallelAdBeans: List<ParallelAdBean>) {
            LogUtil.i(
                logTag,
                "OnSocketClientListener onAdApiDone: " + parallelAdBeans.size + ", onTimeOutFinish = " +
                    "" + onTimeOutFinish + " "
            )
            // After a timeout the API result is ignored, because onTimeOut has already posted its
            // own check.
            if (onTimeOutFinish) {
                return
            }
            // Picks the best API bean before posting, then builds its ad and runs the check inside
            // the post.
            val apiAd = adRequest?.pickBestAd(context)
            ThreadUtil.post {
                // Marks the API side as done, which satisfies the readiness test in checkAdResult.
                this@SplashLoadManager2.onAdApiDoneFinish = true
                LogUtil.i(
                    logTag,
                    "OnSocketClientListener onAdApiDone: loadSdkFinish = $loadSdkFinish"
                )
                if (apiAd != null) {
                    prepareApiAd(context, apiAd)
                }
                checkAdResult(context, callback)
            }
        }

        override fun onTimeOut() {
            LogUtil.i(
                logTag,
                "OnSocketClientListener onTimeOut: onAdApiDoneFinish=" +
                    "$onAdApiDoneFinish, loadSdkFinish=$loadSdkFinish"
            )
            if (onAdApiDoneFinish) {
                //已经返回过可使用广告了，不接受超时结果
                return
            }
            // Marks the timeout so onAdApiDone drops later results, and sets skipLoad for the
            // AdDataManager call in checkAdResult.
            onTimeOutFinish = true
            skipLoad = true
            // Uses whatever API bid arrived before the timeout, if any.
            val apiAd = adRequest?.pickBestAd(context)
            ThreadUtil.post {
                LogUtil.i(
                    logTag,
                    "OnSocketClientListener onTimeOut: loadSdkFinish = " + loadSdkFinish
                )
                if (apiAd != null) {
                    prepareApiAd(context, apiAd)
                }
                checkAdResult(context, callback)
            }
        }

        override fun onGetSessionId() {
            LogUtil.i(logTag, "OnSocketClientListener onGetSessionId: " + adRequest)
            // Copies the session's tag, strategy type and timeout from the client; the tag and
            // type fill the later BI reports and the log tag.
            adTag = adRequest!!.adTag
            strategyType = adRequest!!.type
            timeout = adRequest!!.timeout
            AdFieldUtil.reportRequest("splash", adTag, strategyType)
            logTag += "-" + adRequest!!.sessionId + "-" + adRequest!!.requestType +
                    "-" + adTag + "-" + strategyType
            LogUtil.i(
                logTag,
                "onGetSessionId: " + adRequest!!.sessionId + ", " + adRequest!!.requestType
            )
        }

        /**
         * Only logs; a disconnect does not end the load.
         */
        override fun onDisconnect() {
            LogUtil.i(logTag, "OnSocketClientListener onDisconnect: ")
        }
    }
}
