/*
 * Fetches a server-assigned user id and its channel data once AppLog reports a device id, then
 * publishes the result to the BI layer and to local storage. init registers the object as an
 * AppLog data observer. Both id callbacks feed checkUserId, which launches a coroutine: fetchUser
 * calls the user API, setPublicPresetParam turns the reply into custom headers and saved values,
 * and a delayed job schedules the next check. The did, checking, nuserId and channel cache fields
 * are shared by the callbacks, coroutines and retry helper. Each getter reads memory first, then
 * preferences, then a fallback, so it returns a value before any fetch succeeds.
 */
package nuser

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import com.android.network.RetryOnActiveHelper
import com.android.staticslio.StatisticsManager
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.example.bytedancebi.BiManager
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.util.RetrofitUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.bravorio.version.BaseGameUtil
import com.bravorio.fsds.common.SpM
import com.bravorio.fsds.util.log.LogUtil
import api.NUserApi
import memory.PhoneMemory
import device.DeviceInfo
import extra.ExtraInfo
import phoneinfo.PhoneInfoUser
import com.bravorio.fsds.ads.banner.RomUtil
import utils.TimeUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.random.Random
import org.json.JSONObject

object NUserHelper : IDataObserver {

    private const val TAG = "NUserHelper"

    /**
     * Set by the first init; later init calls return early, so the observer is added at most once.
     */
    private var initialized = false
    /**
     * Null until init; checkUserId's coroutine stops without fetching while this is null.
     */
    private var application: Application? = null
    /**
     * True from the start of a fetch until it fails or until the scheduled recheck clears it;
     * non-forced checkUserId calls are dropped while it is true.
     */
    private var checking = false
    /**
     * The pending delayed recheck job; it is cancelled and replaced after each successful fetch,
     * so at most one stays scheduled from here.
     */
    private var listener: Job? = null
    /**
     * Last non-blank device id given to checkUserId; the retry helper, the recheck job and
     * checkNUserId reuse it.
     */
    private var did: String? = null
    @SuppressLint("StaticFieldLeak")
    private var retryHelper: RetryOnActiveHelper? = null
    private var callback: NUserCallback? = null
    private var nuserIdListener: NUserIdListener? = null
    /**
     * Zero or below means not loaded; the getters query again on each call until a positive id
     * comes back.
     */
    private var mainChannelCache = 0
    private var subChannelCache = 0

    /**
     * Only dedupes writes; the empty start value means the first non-blank date in a process is
     * written.
     */
    private var lastActivationDate = ""

    private var lastChannelCache = 0
    private var lastSubChannelCache = 0

    /**
     * Blank means not loaded yet; getNUserId fills it from preferences on demand.
     */
    private var nuserId = ""
    private var nuserCreateDate = ""
    private var nuserChannelCache = 0
    private var nuserSubChannelCache = 0

    private var firstChannelCache = 0
    private var firstSubChannelCache = 0

    /**
     * Supplied by the host. The four counters are read only while building headers, onSetupDone
     * fires after a successful fetch, and onNUserIdSet fires only when no id was stored before.
     */
    interface NUserCallback {
        fun getOpenAppTimes(context: Context): Int
        fun getOpenAppTimesHistory(context: Context): Int
        fun getOpenAppTimesMm(context: Context): Int
        fun getOpenAppTimesOther(context: Context): Int
        fun onSetupDone()
        fun onNUserIdSet(nuserId: String)
    }

    /**
     * Called from setNUserId only when the previously known id was empty, not on later changes.
     */
    interface NUserIdListener {
        fun onNUserIdChanged(nuserId: String)
    }

    /**
     * Stores the application used by the fetch coroutine and subscribes to AppLog id events; a
     * later call changes neither.
     */
    @JvmStatic
    fun init(app: Application) {
        Log.d(TAG, "init: $initialized, $app")
        if (initialized) {
            return
        }
        application = app
        AppLog.addDataObserver(this)
        initialized = true
    }

    fun getCallback(): NUserCallback? {
        return callback
    }

    fun setCallback(callback: NUserCallback?) {
        this.callback = callback
    }

    fun setNUserIdListener(nuserIdListener: NUserIdListener?) {
        this.nuserIdListener = nuserIdListener
    }

    /**
     * The retry lambda reads did when it runs, not when the helper is built, so a retry uses the
     * latest device id.
     */
    private suspend fun startRetry(app: Application) {
        if (retryHelper == null) {
            retryHelper = RetryOnActiveHelper(app) {
                checkUserId(did)
            }
        }
        retryHelper?.start()
    }

    private suspend fun stopRetry() {
        retryHelper?.stop()
    }

    /**
     * Every value this object writes lives in the "sp_channels" store; the application context is
     * used when present so the same file is opened from any caller.
     */
    private fun getChannelPrefs(context: Context): SharedPreferences {
        return (context.applicationContext ?: context)
            .getSharedPreferences("sp_channels", Context.MODE_PRIVATE)
    }

    // 时区偏移小时数，限制在 -12 到 12 之间
    private fun getTimeZoneOffset(): Int {
        // rawOffset is in milliseconds and ignores daylight saving; integer division truncates
        // toward zero, so +5:30 gives 19,800,000 / 3,600,000 = 5 and -3:30 gives -3, and +14 is
        // clamped to 12.
        return Math.min(12, Math.max(-12, TimeZone.getDefault().rawOffset / 3600000))
    }

    /**
     * The APK value is cached even when it is 0, but the <= 0 test asks again on the next call.
     */
    @JvmStatic
    fun getMainChannelId(context: Context): Int {
        if (mainChannelCache <= 0) {
            // 使用自带的方法获取主渠道id
            val mainChannelId = DualaidApkInfoUser.getMainChId(context)
            mainChannelCache = mainChannelId
        }
        return mainChannelCache
    }

    @JvmStatic
    fun getSubChannelId(context: Context): Int {
        if (subChannelCache <= 0) {
            // 使用自带的方法获取子渠道id
            val subChannelId = DualaidApkInfoUser.getSubChId(context)
            subChannelCache = subChannelId
        }
        return subChannelCache
    }

    /**
     * Lookup order: the saved "first_channel", then the server value kept in "sp_config"; it
     * returns 0 when neither is positive. A negative saved value is also reported as 0.
     */
    @JvmStatic
    fun getFirstChannel(context: Context): Int {
        if (firstChannelCache <= 0) {
            val channelCode = getChannelPrefs(context).getInt("first_channel", 0)
            if (channelCode > 0) {
                firstChannelCache = channelCode
            }
            if (firstChannelCache <= 0) {
                val serverChannelMain = getServerFirstChannel(context)
                if (serverChannelMain > 0) {
                    firstChannelCache = serverChannelMain
                }
            }
        }
        return firstChannelCache.takeIf { it > 0 } ?: 0
    }

    /**
     * Same order as getFirstChannel, using the sub-channel keys.
     */
    @JvmStatic
    fun getFirstSubChannel(context: Context): Int {
        if (firstSubChannelCache <= 0) {
            val subChannelCode = getChannelPrefs(context).getInt("first_sub_channel", 0)
            if (subChannelCode > 0) {
                firstSubChannelCache = subChannelCode
            }
            if (firstSubChannelCache <= 0) {
                val serverChannelSub = getServerFirstSubChannel(context)
                if (serverChannelSub > 0) {
                    firstSubChannelCache = serverChannelSub
                }
            }
        }
        return firstSubChannelCache.takeIf { it > 0 } ?: 0
    }

    /**
     * Zero and unchanged values are skipped, while negative values are stored. apply writes the
     * preferences asynchronously.
     */
    @JvmStatic
    fun setFirstChannel(context: Context, channel: Int) {
        if (firstChannelCache == channel || channel == 0) {
            return
        }
        firstChannelCache = channel
        getChannelPrefs(context).edit().putInt("first_channel", channel).apply()
    }

    @JvmStatic
    fun setFirstSubChannel(context: Context, subChannel: Int) {
        if (firstSubChannelCache == subChannel || subChannel == 0) {
            return
        }
        firstSubChannelCache = subChannel
        getChannelPrefs(context).edit().putInt("first_sub_channel", subChannel).apply()
    }

    /**
     * Reads a value that this object never writes; 0 when the key is absent.
     */
    private fun getServerFirstChannel(context: Context): Int {
        val pref = (context.applicationContext
            ?: context).getSharedPreferences("sp_config", Context.MODE_PRIVATE)
        return pref.getInt("sp_key_from_server_first_main_channel", 0)
    }

    private fun getServerFirstSubChannel(context: Context): Int {
        val pref = (context.applicationContext
            ?: context).getSharedPreferences("sp_config", Context.MODE_PRIVATE)
        return pref.getInt("sp_key_from_server_first_sub_channel", 0)
    }

    /**
     * Read only as the second fallback of getLastChannel; 0 when the key is absent.
     */
    private fun getLocalChannel(context: Context): Int {
        val pref = (context.applicationContext
            ?: context).getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE)
        return pref.getInt("mainChannalId", 0)
    }

    private fun getLocalSubChannel(context: Context): Int {
        val pref = (context.applicationContext
            ?: context).getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE)
        return pref.getInt("subChannalId", 0)
    }

    @JvmStatic
    fun setLastActivationDate(context: Context, lastActivationDate: String) {
        // Blank input is ignored, so a missing server field cannot clear the stored date.
        if (this.lastActivationDate == lastActivationDate || lastActivationDate.isBlank()) {
            return
        }
        this.lastActivationDate = lastActivationDate
        getChannelPrefs(context).edit().putString("last_activation_time", lastActivationDate)
            .apply()
    }

    /**
     * Order: saved "last_channel", then "mainChannalId" in "kxqpChannal", then the APK main
     * channel. For example, with nothing saved and an APK main channel of 1005 it returns 1005 and
     * leaves lastChannelCache at 0.
     */
    @JvmStatic
    fun getLastChannel(context: Context): Int {
        if (lastChannelCache <= 0) {
            val channelCode = getChannelPrefs(context).getInt("last_channel", 0)
            if (channelCode > 0) {
                lastChannelCache = channelCode
            }
            if (lastChannelCache <= 0) {
                val lastChannelCode = getLocalChannel(context)
                if (lastChannelCode > 0) {
                    lastChannelCache = lastChannelCode
                }
            }
        }
        return lastChannelCache.takeIf { it > 0 } ?: getMainChannelId(context)
    }

    @JvmStatic
    fun setLastChannel(context: Context, channel: Int) {
        // Zero is rejected here, so a server value of "0" never replaces a stored last channel.
        if (lastChannelCache == channel || channel == 0) {
            return
        }
        lastChannelCache = channel
        getChannelPrefs(context).edit().putInt("last_channel", channel).apply()
    }

    /**
     * Same three-step fallback as getLastChannel, ending in the APK sub channel id.
     */
    @JvmStatic
    fun getLastSubChannel(context: Context): Int {
        if (lastSubChannelCache <= 0) {
            val subChannelCode = getChannelPrefs(context).getInt("last_sub_channel", 0)
            if (subChannelCode > 0) {
                lastSubChannelCache = subChannelCode
            }
            if (lastSubChannelCache <= 0) {
                val lastChannelCode = getLocalSubChannel(context)
                if (lastChannelCode > 0) {
                    lastSubChannelCache = lastChannelCode
                }
            }
        }
        return lastSubChannelCache.takeIf { it > 0 } ?: getSubChannelId(context)
    }

    @JvmStatic
    fun setLastSubChannel(context: Context, channel: Int) {
        if (lastSubChannelCache == channel || channel == 0) {
            return
        }
        lastSubChannelCache = channel
        getChannelPrefs(context).edit().putInt("last_sub_channel", channel).apply()
    }

    /**
     * Returns "" when no id has ever been stored; a blank stored value is not loaded.
     */
    @JvmStatic
    fun getNUserId(context: Context): String {
        if (nuserId.isBlank()) {
            val id = getChannelPrefs(context).getString("nuser_id", null)
            if (!id.isNullOrBlank()) {
                nuserId = id
            }
        }
        return nuserId
    }

    @JvmStatic
    fun setNUserId(context: Context, nuserId: String) {
        if (this.nuserId == nuserId) {
            return
        }
        // Checked before the field is overwritten, and through getNUserId, so an id already saved
        // by an earlier run does not count as a first set after restart.
        val firstTimeSetNUserId = TextUtils.isEmpty(getNUserId(context))
        this.nuserId = nuserId
        // BI is notified on every change, while the two callbacks below run only on the first set.
        BiManager.onNUserIdUpdated()
        getChannelPrefs(context).edit().apply {
            putString("nuser_id", nuserId)
            apply()
        }
        LogUtil.d(TAG, "setNUserId: firstGetNuserId=$firstTimeSetNUserId")
        if (firstTimeSetNUserId) {
            callback?.onNUserIdSet(nuserId)
            nuserIdListener?.onNUserIdChanged(nuserId)
        }
    }

    /**
     * Unlike the first and last channel getters, this reads only "sp_channels" before falling back
     * to the APK main channel.
     */
    @JvmStatic
    fun getNUserIdChannel(context: Context): Int {
        if (nuserChannelCache <= 0) {
            val channelCode = getChannelPrefs(context).getInt("nuserid_channel", 0)
            if (channelCode > 0) {
                nuserChannelCache = channelCode
            }
        }
        return nuserChannelCache.takeIf { it > 0 } ?: getMainChannelId(context)
    }

    @JvmStatic
    fun setNUserIdChannel(context: Context, channel: Int) {
        // Zero is accepted here; storing 0 makes getNUserIdChannel fall back to the APK main
        // channel.
        if (nuserChannelCache == channel) {
            return
        }
        nuserChannelCache = channel
        getChannelPrefs(context).edit().putInt("nuserid_channel", channel).apply()
    }

    @JvmStatic
    fun getNUserIdSubChannel(context: Context): Int {
        if (nuserSubChannelCache <= 0) {
            val subChannelCode = getChannelPrefs(context).getInt("nuserid_sub_channel", 0)
            if (subChannelCode > 0) {
                nuserSubChannelCache = subChannelCode
            }
        }
        return nuserSubChannelCache.takeIf { it > 0 } ?: getSubChannelId(context)
    }

    @JvmStatic
    fun setNUserCreateDate(context: Context, nuserLastCreateDate: String) {
        // No blank check, so an empty date from the server overwrites the stored one.
        if (nuserCreateDate == nuserLastCreateDate) {
            return
        }
        nuserCreateDate = nuserLastCreateDate
        getChannelPrefs(context).edit().putString("nuserid_activation_date", nuserLastCreateDate)
            .apply()
    }

    @JvmStatic
    fun setNUserIdSubChannel(context: Context, subChannel: Int) {
        if (nuserSubChannelCache == subChannel) {
            return
        }
        nuserSubChannelCache = subChannel
        getChannelPrefs(context).edit().putInt("nuserid_sub_channel", subChannel).apply()
    }

    /**
     * Order: saved "nuserid_is_new", then that field inside AppLog's "custom" header, then the
     * built-in default label. A missing "custom" entry becomes the text "null", which JSONObject
     * rejects, so the catch falls through to the default.
     */
    fun getUserType(context: Context): String {
        val spUserType = getChannelPrefs(context).getString("nuserid_is_new", "")
        if (!TextUtils.isEmpty(spUserType)) {
            return spUserType.toString()
        }
        val appLogDefaultHeader = AppLog.getHeader()
        if (appLogDefaultHeader != null) {
            try {
                val customHeaderObj = JSONObject(appLogDefaultHeader["custom"].toString())
                val newUser = customHeaderObj.optString("nuserid_is_new")
                if (!TextUtils.isEmpty(newUser)) {
                    return newUser
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return "新用户"
    }

    /**
     * Both branches end in checkUserId; an empty OAID only defers the call by 50 ms through
     * ThreadUtil, and the OAID is not checked again.
     */
    override fun onIdLoaded(did: String, iid: String, ssid: String) {
        val oaId = DualaidApkInfoUser.getOAID(application)
        LogUtil.d(TAG, "onIdLoaded: $did, $iid, $ssid, $oaId")
        if (TextUtils.isEmpty(oaId)) {
            ThreadUtil.postDelayed({ checkDid(did) }, 50)
        } else {
            checkUserId(did)
        }
    }

    override fun onRemoteIdGet(
        changed: Boolean,
        oldDid: String?,
        newDid: String,
        oldIid: String,
        newIid: String,
        oldSsid: String,
        newSsid: String,
    ) {
        val oaId = DualaidApkInfoUser.getOAID(application)
        LogUtil.d(
            TAG,
            "onRemoteIdGet: $changed, $oldDid, $newDid, $oldIid, $newIid, $oldSsid, $newSsid, $oaId}"
        )
        // Runs whether or not changed is set, using the new device id.
        if (TextUtils.isEmpty(oaId)) {
            ThreadUtil.postDelayed({ checkNewDid(newDid) }, 50)
        } else {
            checkUserId(newDid)
        }
    }

    /**
     * The remaining observer callbacks are required by IDataObserver and do nothing here.
     */
    override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {}

    override fun onAbVidsChange(vids: String, extVids: String) {}

    override fun onRemoteConfigGet(changed: Boolean, config: JSONObject?) {}

    private fun checkDid(did: String) {
        checkUserId(did)
    }

    private fun checkNewDid(newDid: String) {
        checkUserId(newDid)
    }

    /**
     * @param did 设备id
     */
    private fun checkUserId(did: String?, force: Boolean = false) {
        LogUtil.d(
            TAG,
            "check: ${Thread.currentThread()} - $did, oaid = ${DualaidApkInfoUser.getOAID(application)}, diff=${
                System.currentTimeMillis() - DualaidApkInfoUser.getFirstAgreePrivcyTime(application)
            }"
        )
        // Null or blank ids are dropped before did is replaced, so did keeps the last usable id.
        if (did.isNullOrBlank()) {
            return
        }
        // The flag is set only inside the coroutine, so two callers can both pass here; the same
        // test is repeated after launch.
        if (!force && checking) {
            return
        }
        // Saved before launching so the retry helper and the recheck job see this id.
        this.did = did
        GlobalScope.launch(Dispatchers.Default) {
            Log.d(
                TAG,
                "check: launch ${Thread.currentThread().name}, force=$force, checking=${isChecking()}"
            )
            if (!force && checking) {
                return@launch
            }
            // Before init there is no context, so nothing is fetched and checking stays false.
            val context = application ?: return@launch
            // Stays true after success until the recheck job clears it, which blocks non-forced
            // checks during that window.
            setChecking(true)
            val info = fetchUser(context)
            LogUtil.d(TAG, "check result: $info")
            // A null reply and a reply without an id both count as failure.
            if (info == null || info.nuserId.isNullOrBlank()) {
                startRetry(context)
                setChecking(false)
                // KEY_FIRST_LAUNCH is only set to false after a successful fetch, so false here
                // means an earlier run got an id and cached values exist.
                val firstTime = getChannelPrefs(context).getBoolean(KEY_FIRST_LAUNCH, true)
                val bi = BiReport.obtain()
                if (!firstTime) {
                    // The old-user label goes into the BI header and into the same preference key
                    // that getUserType reads first.
                    if (DualaidApkInfoUser.checkIsOldMan(context)) {
                        BiManager.putCustomHeader("nuserid_is_new", "老用户")
                        bi.putKey("da_client_set", true)
                        getChannelPrefs(context).edit().putString("nuserid_is_new", "老用户").apply()
                    }
                    // On a first launch that fails, AppLog is not started here; it starts later on
                    // success or from another caller.
                    ThreadUtil.runOnMain { startAppLogOnLaunch() }
                }
                // Sends the first label when no earlier fetch succeeded and the second otherwise.
                bi.putKey("da_use_cache", if (firstTime) "否" else "是").apply(USE_NUSER_CACHE)
                return@launch
            }
            stopRetry()
            // Headers and saved values are written before AppLog is started on the main thread
            // below.
            setPublicPresetParam(info)
            // A missing sub channel only sends an error event; setup continues.
            if (info.nuserSubChannel.isNullOrBlank()) {
                BiReport.obtain().apply(KEY_REPORT_ERROR_NUSER)
            }
            ThreadUtil.runOnMain { startAppLogOnRecheck() }
            val firstTimeSpHelper = getChannelPrefs(context).edit()
            firstTimeSpHelper.putBoolean(KEY_FIRST_LAUNCH, false).apply()
            if (!info.sysDeviceId.isNullOrBlank()) {
                firstTimeSpHelper.putString(KEY_SYS_DEVICE_ID, info.sysDeviceId).apply()
            }

            // Sends the upgrade event once per APK version: a stored 3 and a current 5 report and
            // store 5, and a later run with 5 sends nothing.
            if (DualaidApkInfoUser.checkHasUpgradeApk(context)) {
                val apkVersion = DualaidApkInfoUser.getApkVersion(context)
                val oldVersion = SpM.getInt(context, "app_info", "app_upgrade_version", 0)
                if (apkVersion > oldVersion) {
                    BiReport.obtain().apply("da_upgrade_app")
                    SpM.putInt(context, "app_info", "app_upgrade_version", apkVersion)
                }
            }

            callback?.onSetupDone()
            // Sets memory only; setNUserId inside setPublicPresetParam has already saved the id.
            setNUserIdCached(info.nuserId.toString())
            // Drops any earlier recheck so a new success does not leave two pending.
            listener?.cancel()
            val l = GlobalScope.launch(Dispatchers.IO) {
                // A missing server time becomes 0, which generateDelayTime turns into three hours.
                delay(generateDelayTime(info.serverTime ?: 0))
                // Rechecks only if no failure cleared the flag and both ids are known; the flag is
                // cleared first so the non-forced checkUserId call is not dropped.
                if (checking) {
                    val newId = getNUserIdCached()
                    if (!newId.isNullOrBlank()) {
                        val newDid = getDid()
                        if (!newDid.isNullOrBlank()) {
                            setChecking(false)
                            checkUserId(getDid())
                        }
                    }
                }
            }
            listener = l
        }
    }

    private fun getDid(): String? {
        return did
    }

    private fun isChecking(): Boolean {
        return checking
    }

    private fun getNUserIdCached(): String {
        return nuserId
    }

    /**
     * force skips the checking guard, but nothing happens while no device id has arrived yet.
     */
    @JvmStatic
    fun checkNUserId() {
        Log.d(TAG, "checkNUserId: $did")
        checkUserId(did, true)
    }

    private fun setChecking(checking: Boolean) {
        this.checking = checking
    }

    private fun setNUserIdCached(nuserId: String) {
        this.nuserId = nuserId
    }

    /**
     * Runs on the IO dispatcher and blocks there while SyncCallHelper executes the call. It
     * returns the reply's data, or null when the helper has no result.
     */
    private suspend fun fetchUser(context: Context): NUserInfo? {
        return withContext(Dispatchers.IO) {
            // Sent as 1 until a successful fetch sets the flag to false, and 0 after that.
            val isFirstLaunch = getChannelPrefs(context).getBoolean(KEY_FIRST_LAUNCH, true)
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val installTime = packageInfo.firstInstallTime
            val oaId = DualaidApkInfoUser.getOAID(context)
            val ua = PhoneInfoUser.getUserAgent(context)
            Log.d(
                TAG,
                "fetchUser: isFirstLaunch=$isFirstLaunch , installTime=$installTime , did=${getDid()} , threadName=${Thread.currentThread().name}" +
                        ", oaid=$oaId, ua=$ua"
            )
            val syncCall = SyncCallHelper(context)
            Log.d(
                TAG,
                "fetchUser: apply context = $context, threadName = ${Thread.currentThread().name}"
            )
            val call = RetrofitUtil.create(NUserApi::class.java).requestNUser(
                getDid(),
                if (isFirstLaunch) 1 else 0,
                installTime,
                System.currentTimeMillis(),
                oaId,
                ua,
                "",
                BaseGameUtil.getUqID(context),
                BaseGameUtil.getUqIDCreateTime(context),
                getTimeZoneOffset(),
                1,
                ExtraInfo.getExtra(context)
            )
            syncCall.execute(call)
            syncCall.result()?.data
        }
    }

    /**
     * Builds one header map from the reply, sends a device report, saves ids and channels, then
     * returns the same info. With no application it only returns info.
     */
    private suspend fun setPublicPresetParam(info: NUserInfo): NUserInfo = withContext(Dispatchers.IO) {
        LogUtil.d(TAG, "setPublicPresetParam: app = $application, id=${info.nuserId}, it = $info")
        application?.let { app ->
            getChannelPrefs(app).edit().apply {
                // Uses the key getUserType reads; a null userType removes that key, since
                // putString with null removes the entry.
                putString(KEY_IS_NEW_USER, info.userType)
                apply()
            }
            val presetParam = HashMap<String, Any?>()
            presetParam["nuser_id"] = info.nuserId
            presetParam["nuserid_is_new"] = info.userType
            presetParam["nuserid_activation_date"] = info.createDate
            // Keeps the first ten characters, a yyyy-MM-dd day, removes the dashes and parses the
            // eight digits as an integer; missing or non-numeric text gives 0.
            val date = info.createDate?.take(10)?.replace("-", "")?.toIntOrNull() ?: 0
            LogUtil.d(TAG, "setPublicPresetParam: createDate = $date")
            presetParam["da_nuserid_create_date_l"] = date
            reportInstallTime(presetParam, app)
            presetParam["regVer_ad"] = info.regVer
            presetParam["nuserid_channel"] = info.nuserChannel
            presetParam["nuserid_sub_channel"] = info.nuserSubChannel
            presetParam["nuserid_ad_sub_channel"] = info.adSubChannel
            presetParam["last_channel"] = info.lastChannel
            presetParam["last_sub_channel"] = info.lastSubChannel
            presetParam["last_activation_time"] = info.lastActivationTime
            // Defaults to 1 when no active-day count has been saved.
            val activeDays = SpM.getInt(
                app,
                "app_use_time_file",
                "app_active_date_count",
                1
            )
            presetParam["da_active_days"] = activeDays

            // Sent as a separate event; only the ROM fields are guarded, so a ROM lookup failure
            // still sends the brand and OAID fields.
            val report = BiReport.obtain()
                .putKey("da_app_oaid_value", DualaidApkInfoUser.getOAID(app))
                .putKey("da_app_oaid_msa", DualaidApkInfoUser.getMsaOaid(app))
                .putKey("da_app_oaid_umeng", DualaidApkInfoUser.getUmengOAID(app))
                .putKey("da_app_oaid_byte", DualaidApkInfoUser.getByteOAID(app))
                .putKey("da_brand", DeviceInfo.getBrand())
                .putKey("da_manufacturer", DeviceInfo.getManufacturer())
            try {
                report.putKey("da_rom_type", RomUtil.get().type.toString())
                    .putKey("da_rom_ver", RomUtil.get().version)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            report.apply("da_nuser_get")
            // The open counters are added only when a callback is set.
            callback?.let {
                presetParam["da_open_app_times"] = it.getOpenAppTimes(app)
                presetParam["da_open_app_times_history"] = it.getOpenAppTimesHistory(app)
                presetParam["da_open_app_times_mm"] = it.getOpenAppTimesMm(app)
                presetParam["da_open_app_times_other"] = it.getOpenAppTimesOther(app)
            }
            LogUtil.d(
                TAG,
                "setPublicPresetParam: adInfo = ${info.adInfo}, diffTime=${
                    Math.abs(
                        System.currentTimeMillis() - DualaidApkInfoUser.getFirstAgreePrivcyTime(app)
                    )
                }"
            )
            val adInfo = info.adInfo
            // The platform header is set to empty only when the server sent no ad info, no
            // platform is saved locally and no upgrade APK exists. If ad info is null but a
            // platform is saved, no ad keys are added.
            if ((adInfo.isNullOrEmpty()
                        && TextUtils.isEmpty(DualaidApkInfoUser.getTouFangPlatFrom(app))) &&
                !DualaidApkInfoUser.checkHasUpgradeApk(app)
            ) {
                presetParam["da_ad_platform"] = ""
            } else if (adInfo != null) {
                for ((key, value) in adInfo) {
                    LogUtil.d(TAG, "setPublicPresetParam: $key ==> $value")
                    if (value != null) {
                        presetParam[key] = value
                        // The first time a platform arrives, the time since privacy consent is
                        // recorded and the platform is saved, so later replies skip this branch.
                        if (TextUtils.equals(key, "da_ad_platform") && TextUtils.isEmpty(
                                DualaidApkInfoUser.getTouFangPlatFrom(app)
                            )
                        ) {
                            presetParam["da_nuser_first_diff_time"] = Math.abs(
                                System.currentTimeMillis() - DualaidApkInfoUser.getFirstAgreePrivcyTime(
                                    app
                                )
                            )
                            DualaidApkInfoUser.setTouFangPlatForm(app, value.toString())
                        }
                        // The ad id is saved only once, the same way as the platform.
                        if (TextUtils.equals(key, "da_ad_aid") && TextUtils.isEmpty(
                                DualaidApkInfoUser.getTouFangPlat(app)
                            )
                        ) {
                            DualaidApkInfoUser.setTouFangPlat(app, value.toString())
                        }
                    }
                }
            }
            // These repeat the last_* values under the activation header names.
            presetParam["da_activation_channel"] = info.lastChannel
            presetParam["da_activation_sub_channel"] = info.lastSubChannel
            presetParam["da_last_activation_date"] = info.lastActivationTime

            // A memory probe failure drops only these two entries.
            try {
                presetParam["da_phone_ram"] = PhoneMemory.getRam(app)
                presetParam["da_phone_rom"] = PhoneMemory.getRom(app)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (LogUtil.isDebug) {
                Log.d(TAG, "setPublicPresetParam: $presetParam")
            }
            BiManager.putCustomHeaders(presetParam)
            // setNUserId may fire the first-set callbacks; each statistics update is queued on a
            // worker thread and then moved to the main thread by its post helper.
            info.nuserId?.let {
                setNUserId(app, it)
                ThreadUtil.runOnWorker { postNUserIdStat(app, it) }
            }
            // Non-numeric channel strings are skipped instead of stored.
            info.nuserChannel?.toIntOrNull()?.let {
                setNUserIdChannel(app, it)
                ThreadUtil.runOnWorker { postChannelStat(app, it) }
            }
            info.nuserSubChannel?.toIntOrNull()?.let {
                setNUserIdSubChannel(app, it)
                ThreadUtil.runOnWorker { postSubChannelStat(app, it) }
            }

            info.createDate?.let { setNUserCreateDate(app, it) } // 设置userId创建时间
            // The last and first channel setters ignore 0, while the nuser channel setters above
            // accept it.
            info.lastChannel?.toIntOrNull()?.let { setLastChannel(app, it) } // 缓存激活渠道
            info.lastSubChannel?.toIntOrNull()?.let { setLastSubChannel(app, it) } // 缓存激活子渠道
            info.lastActivationTime?.let { setLastActivationDate(app, it) } // 缓存最近一次激活时间

            info.firstChannel?.toIntOrNull()?.let { setFirstChannel(app, it) } // 缓存首次激活渠道
            info.firstSubChannel?.toIntOrNull()?.let { setFirstSubChannel(app, it) } // 缓存首次激活子渠道
        }
        info
    }

    private fun reportInstallTime(presetParam: HashMap<String, Any?>, app: Context) {
        val firstInstallTime = PhoneInfoUser.getOwnFirstInstallTime(app)
        // Both times are formatted in the device default time zone and locale.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val firstDate = dateFormat.format(Date(firstInstallTime))
        val lastUpdateTime = PhoneInfoUser.getOwnLastUpdateTime(app)
        val updateDate = dateFormat.format(Date(lastUpdateTime))
        LogUtil.d(TAG, "reportInstallTime: firstDate: $firstDate, updateDate: $updateDate")
        presetParam["da_first_install_date"] = firstDate
        presetParam["da_last_update_date"] = updateDate
    }

    /**
     * second is the server time in seconds. The result is milliseconds until the end of that day,
     * capped at three hours (10,800,000 ms), plus up to 30 s of random jitter. Zero input, parse
     * errors and non-positive gaps give exactly three hours with no jitter.
     */
    private fun generateDelayTime(second: Int): Long {
        Log.d(TAG, "generateDelayTime: second = $second")
        if (second == 0) {
            return 180 * 60 * 1000
        }
        // Long multiplication keeps second values above about 2.1 million from overflowing Int.
        val millis = second * 1000L
        try {
            val format = TimeUtil.format(millis)
            // SimpleDateFormat is lenient by default, so hour 24 parses as midnight of the next
            // day in the default time zone. For a server time two hours before that midnight,
            // delay is 7,200,000 ms and the result is that value plus the jitter.
            val endTime = "$format 24:00:00"
            val endDate =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(endTime)
            // A null parse result becomes 0, which makes delay negative and selects the three-hour
            // fallback.
            val endTimeMillis: Long = endDate?.time ?: 0
            val delay: Long = endTimeMillis - millis
            Log.d(TAG, "generateDelayTime: delay = $delay")
            if (delay > 0) {
                val minNum = minOf(delay, 180 * 60 * 1000L) + Random.nextLong(30000)
                return minNum
            } else {
                return 180 * 60 * 1000
            }
        } catch (e: Exception) {
            return 180 * 60 * 1000
        }
    }

    /**
     * Guarded by hasStarted, so the failure and success paths can both call it without starting
     * AppLog twice.
     */
    private fun startAppLogOnLaunch() {
        if (!AppLog.hasStarted()) {
            AppLog.start()
        }
    }

    private fun startAppLogOnRecheck() {
        if (!AppLog.hasStarted()) {
            AppLog.start()
        }
    }

    /**
     * Called on a worker thread; the StatisticsManager update runs on the main thread and is
     * skipped when getInstance returns null.
     */
    private fun postNUserIdStat(application: Application, nuserId: String) {
        ThreadUtil.runOnMain { putNUserIdExtra(application, nuserId) }
    }

    private fun putNUserIdExtra(application: Application, nuserId: String) {
        StatisticsManager.getInstance(application)?.putExtra_common_info("nuser_id", nuserId)
    }

    private fun postChannelStat(application: Application, channel: Int) {
        ThreadUtil.runOnMain { putChannelExtra(application, channel) }
    }

    private fun postSubChannelStat(application: Application, channel: Int) {
        ThreadUtil.runOnMain { putSubChannelExtra(application, channel) }
    }

    private fun putSubChannelExtra(application: Application, channel: Int) {
        StatisticsManager.getInstance(application)
            ?.putExtra_common_info("nuserid_sub_channel", channel)
    }

    private fun putChannelExtra(application: Application, channel: Int) {
        StatisticsManager.getInstance(application)?.putExtra_common_info("nuserid_channel", channel)
    }

    /**
     * Same string as the literal used by getUserType and the old-user path, so all three share one
     * preference entry.
     */
    private const val KEY_IS_NEW_USER = "nuserid_is_new"
    private const val KEY_SYS_DEVICE_ID = "key_sys_device_id"
    /**
     * Written only after a successful fetch; read by checkUserId and fetchUser to tell a first
     * launch from a later one.
     */
    private const val KEY_FIRST_LAUNCH = "key_first_launch"
    private const val KEY_REPORT_ERROR_NUSER = "error_nuser"
    private const val USE_NUSER_CACHE = "use_nuser_cache"
}
