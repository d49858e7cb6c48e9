package adfield

import ad.model.AdStatusBean
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.abtest.ABTestManager
import com.bravorio.fsds.ads.banner.InsertAdManager
import java.util.concurrent.ConcurrentHashMap

/**
 * Field values and per-slot state for ad reports: the report names of positions and ad types,
 * the strategy and tag of the last request per source, load start times, per-slot load statistics
 * (AdStatusBean) and status text, the last show time, clicks, price limits and price parsing.
 *
 * Slot keys are "<source>_<position>" (e.g. "splash_1") or "<type key>_<thread index>".
 */
object AdFieldUtil {
    /** Java code reaches the object through this field too. */
    @JvmField
    val instance: AdFieldUtil = this

    private val positionNames = mapOf(
        1 to "主界面",
        2 to "应用开屏",
        3 to "快捷方式",
        4 to "HOME",
        5 to "切换应用"
    )

    private val typeNames = mapOf(
        1 to "信息流广告",
        2 to "插屏广告",
        3 to "Banner广告",
        4 to "开屏广告",
        9 to "激励视频广告"
    )

    private val typeKeys = mapOf(
        1 to "native",
        2 to "insert",
        3 to "banner",
        4 to "splash",
        9 to "reward"
    )

    private val strategyTypes = ConcurrentHashMap<String, String>()
    private val requestTags = ConcurrentHashMap<String, String>()
    private val loadStartTimes = ConcurrentHashMap<String, Long>()
    private val statusBeans = ConcurrentHashMap<String, AdStatusBean>()
    private val statusTexts = ConcurrentHashMap<String, String>()
    private val adFlags = ConcurrentHashMap<String, Boolean>()
    private val lastClicks = ConcurrentHashMap<String, String>()
    private val lastErrorReport = ConcurrentHashMap<Int, Long>()
    private val checkedOwnAds = ConcurrentHashMap.newKeySet<String>()
    private val platNames = ConcurrentHashMap<Int, String>()

    @Volatile
    private var lastShowTime = 0L

    @Volatile
    private var insertManager: InsertAdManager? = null

    @Volatile
    private var refreshCallback: Runnable? = null

    // ---------------- names ----------------

    /** Report name of an ad position, e.g. 5 is "切换应用"; unknown ones are "位置<n>". */
    @JvmStatic
    fun getPositionName(position: Int): String = positionNames[position] ?: "位置$position"

    @JvmStatic
    fun getPosName(position: Int): String = getPositionName(position)

    @JvmStatic
    fun getAdPosition(position: Int): String = getPositionName(position)

    /** Report name of an ad type: 1 native, 2 interstitial, 3 banner, 4 splash, 9 reward video. */
    @JvmStatic
    fun getTypeName(adType: Int): String = typeNames[adType] ?: "广告类型$adType"

    @JvmStatic
    fun getAdTypeName(adType: Int): String = getTypeName(adType)

    @JvmStatic
    fun getAdType(adType: Int): String = getTypeName(adType)

    /** Short key of an ad type for slot keys, e.g. "splash". */
    @JvmStatic
    fun getTypeKey(adType: Int): String = typeKeys[adType] ?: "type$adType"

    @JvmStatic
    fun getSlotKey(context: Context?, adType: Int, threadIndex: Int): String =
        getTypeKey(adType) + "_" + threadIndex

    /** Name of an ad platform (and sub-platform) for reports; the ids when no name is known. */
    @JvmStatic
    fun getPlatName(adPlat: Int, subPlat: Int): String {
        val name = platNames[adPlat] ?: adPlat.toString()
        return if (subPlat > 0) "$name-$subPlat" else name
    }

    @JvmStatic
    fun setPlatNames(names: Map<Int, String>) {
        platNames.putAll(names)
    }

    // ---------------- requests and loads ----------------

    /** Remembers the tag and strategy type of the latest ad request of a source ("splash" ...). */
    @JvmStatic
    fun reportRequest(source: String, adTag: String?, strategyType: String?) {
        if (adTag != null) requestTags[source] = adTag
        if (strategyType != null) strategyTypes[source] = strategyType
    }

    @JvmStatic
    fun getStrategyType(source: String): String = strategyTypes[source] ?: ""

    @JvmStatic
    fun startLoad(slotKey: String) {
        loadStartTimes[slotKey] = System.currentTimeMillis()
    }

    /** Milliseconds since the slot's load started, 0 when none was started. */
    @JvmStatic
    fun getLoadDiffTime(slotKey: String): Long {
        val start = loadStartTimes[slotKey] ?: return 0L
        return System.currentTimeMillis() - start
    }

    @JvmStatic
    fun getDiffLoadTime(slotKey: String): Long = getLoadDiffTime(slotKey)

    /** Age of the ad loaded for a slot (time since its load started). */
    @JvmStatic
    fun getCacheTime(slotKey: String): Long = getLoadDiffTime(slotKey)

    /** Load statistics of a slot, created on first use. */
    @JvmStatic
    fun getStatHelper(slotKey: String): AdStatusBean = statusBeans.getOrPut(slotKey) { AdStatusBean() }

    @JvmStatic
    fun getAdStatus(slotKey: String): AdStatusBean? = statusBeans[slotKey]

    /** Starts the slot's statistics and status text over. */
    @JvmStatic
    fun clearAdStatus(slotKey: String) {
        statusBeans[slotKey] = AdStatusBean()
    }

    @JvmStatic
    fun setAdStatus(slotKey: String, status: String) {
        statusTexts[slotKey] = status
    }

    @JvmStatic
    fun setAdFlag(slotKey: String, loading: Boolean) {
        adFlags[slotKey] = loading
    }

    // ---------------- shows and clicks ----------------

    /** An ad was shown now; see [getLastShowTime]. */
    @JvmStatic
    fun markLoadShown() {
        lastShowTime = System.currentTimeMillis()
    }

    @JvmStatic
    fun getLastShowTime(): Long = lastShowTime

    @JvmStatic
    fun recordClick(slotKey: String, what: String) {
        lastClicks[slotKey] = what
    }

    /** True the first time an own-platform ad id is checked in this process. */
    @JvmStatic
    fun checkOwnAdAction(context: Context?, adId: String?): Boolean {
        if (adId.isNullOrEmpty()) return false
        return checkedOwnAds.add(adId)
    }

    /** Load errors of one platform are reported at most once a minute. */
    @JvmStatic
    fun shouldReportLoadError(context: Context?, adPlat: Int): Boolean {
        val now = System.currentTimeMillis()
        val last = lastErrorReport[adPlat]
        if (last != null && now - last < 60_000L) return false
        lastErrorReport[adPlat] = now
        return true
    }

    // ---------------- prices ----------------

    /** Price floor for an ad type at a position from the ad config; 0 or less means none. */
    @JvmStatic
    fun getPriceLimit(context: Context, adType: Int, position: Int): Int =
        context.getSharedPreferences("ad_config", Context.MODE_PRIVATE)
            .getInt("price_limit_${adType}_$position", 0)

    /** A price as a whole number (decimals cut off), -1 when missing or unreadable. */
    @JvmStatic
    fun parsePrice(price: Any?): Int {
        if (price == null) return -1
        if (price is Number) return price.toInt()
        return price.toString().trim().toDoubleOrNull()?.toInt() ?: -1
    }

    // ---------------- switches and hand-over ----------------

    @JvmStatic
    fun isKa2Enabled(context: Context): Boolean = ABTestManager.isFeatureEnabled4("KA-2")

    fun getInsertManager(): InsertAdManager? = insertManager

    fun setInsertManager(manager: InsertAdManager?) {
        insertManager = manager
    }

    fun setRefreshCallback(callback: Runnable?) {
        refreshCallback = callback
    }

    /** Reloads the ads through the registered refresh callback, on the main thread. */
    fun preloadSplash(context: Context) {
        val callback = refreshCallback ?: return
        Handler(Looper.getMainLooper()).post(callback)
    }
}
