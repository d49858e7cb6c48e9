/*
 * Fetches an encrypted discount and A/B test configuration from the marketing strategy endpoint,
 * caches the raw JSON reply, and derives from it whether a discount is active now.
 * checkDiscountHint and queryDiscountThen both send their request through queryDiscountConfig and
 * postConfigRequest. They then parse the reply into AbTestResult, save it with saveDiscountInfo,
 * and update the stored group and sub-group. Readers such as isDiscountActive,
 * hasDiscountForOrderType and doCheck parse that cached string again on each call. The
 * object-level countdownMillis and countDownTimer are shared state: startCountdown resets them for
 * each reply, and the timer counts countdownMillis down for isDiscountActive to read.
 */
package com.galtenor.kxqp.pay

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.AdConfigUtil
import com.example.bytedancebi.BiManager
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.model.ApiResponse
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.RetrofitUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bravorio.version.VersionManager
import com.bravorio.version.ConfigFormatter
import com.bravorio.fsds.account.GlobalConfigManager
import com.bravorio.fsds.account.HttpClient
import com.bravorio.fsds.common.SpM
import com.bravorio.fsds.uuu.info.DAI
import com.bravorio.fsds.util.enc.AES
import com.bravorio.fsds.util.log.LogUtil
import app.abtest.ABTestManager
import abtest.AbTestResult
import image.PreloadManager
import channel.DiscountResource

/**
 * 折扣活动
 */
object DiscountManager {

    private const val TAG = "PangolinIntelligent-N"

    private const val SP_NAME = "pangolin_intelligent"

    /**
     * Suffixed with the group name and read in doCheck from the user_phone_info store, not from
     * SP_NAME.
     */
    private const val KEY_LAUNCH_APP_SUCCESS = "launch_app_success_"

    private const val KEY_GROUP = "pangolin_intelligent_group"

    /**
     * Suffixed with the group, so the dialog flag is kept per group and a new group starts with
     * the flag unset.
     */
    private const val KEY_DIALOG_SHOW = "discount_dialog_show_"

    /**
     * Holds the whole raw response body, not only its data part, so getDiscountBean parses it back
     * through ApiResponse.
     */
    private const val KEY_DISCOUNT_INFO = "new_discount_info"

    private const val KEY_SUB_GROUP = "pangolin_sub_group"

    /**
     * Remaining countdown in milliseconds: startCountdown sets it, DiscountCountDownTimer lowers
     * it each second, and both onFinish and the no-data reply set it to 0. Any positive value
     * alone passes the time check in isDiscountActive.
     */
    var countdownMillis = 0L

    @JvmStatic
    var countDownTimer: CountDownTimer? = null

    @JvmStatic
    fun checkDiscountHint(context: Context, callback: HttpClient.Callback? = null) {
        queryDiscount(context, object : HttpClient.Callback {
            override fun onSuccess(response: String) {
                LogUtil.log(TAG, "checkDiscountHint onSuccess: $response")
                // Only non-empty replies are handled; an empty success body does nothing and never
                // reaches the caller's callback.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        val responseBase: ApiResponse<AbTestResult>? = Gson().fromJson(response, DiscountResponseTypeToken().type)
                        LogUtil.log(TAG, "onSuccess: responseData = $responseBase")
                        if (responseBase?.data != null) {
                            val bean = responseBase.data!!
                            // The raw reply is saved before the group check, so isDiscountActive
                            // further down already reads the new data through getDiscountBean.
                            saveDiscountInfo(context, response)
                            // Group, sub-group and BI labels are updated, and dialogShown is set,
                            // only when the server group differs from the stored one; with an
                            // unchanged group the earlier sub-group is kept.
                            if (!TextUtils.equals(PangolinIntelligentHelper2.getGroup(context), bean.getGroup())) {
                                PangolinIntelligentHelper2.dialogShown = true
                                SpM.putString(context, SP_NAME, KEY_GROUP, bean.getGroup())
                                BiManager.setAbTestGroup(bean.getGroup() ?: "")
                                if (bean.getSubGroup() != null) {
                                    val json = Gson().toJson(bean.getSubGroup())
                                    SpM.putString(context, SP_NAME, KEY_SUB_GROUP, json)
                                    BiManager.setAbTestSubGroup(bean.getSubGroup()?.getName() ?: "")
                                } else {
                                    // The sub-group JSON stored earlier is left in place here;
                                    // only the BI sub-group label is set to empty.
                                    BiManager.setAbTestSubGroup("")
                                }
                            }
                            // Runs on every reply that has data, so the countdown follows the
                            // newest countdownSeconds even when the group is unchanged.
                            startCountdown(bean)
                            PreloadManager.with(context.applicationContext).asFile()
                                .load(DiscountResource.getBackgroundUrl()).submit()
                            callback?.onSuccess(response)
                            // The hint is shown only after a successful app launch and only when
                            // it is not already showing; isDiscountActive sees the bean and
                            // countdown just stored.
                            if (DualaidApkInfoUser.isLaunchAppSuccess(context)) {
                                if (!PangolinIntelligentHelper2.manager.isShowing()) {
                                    PangolinIntelligentHelper2.manager.showBottomHint(context, isDiscountActive(context))
                                }
                            }
                        } else {
                            // A reply without data resets the countdown state, saves null in place
                            // of the cached reply, and calls showBottomHint with false.
                            countdownMillis = 0L
                            countDownTimer = null
                            saveDiscountInfo(context, null)
                            PangolinIntelligentHelper2.manager.showBottomHint(context, false)
                        }
                    } catch (e: Exception) {
                        // Parse and storage errors are printed and swallowed, and the caller's
                        // callback is not called.
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailed(info: String) {
                Log.d(TAG, "onFailed: $info")
                callback?.onFailed(info)
            }
        })
    }

    @JvmStatic
    fun isDiscountActive(context: Context?): Boolean {
        val bean = getDiscountBean(context)
        var result = false
        if (bean != null) {
            // expireTime is multiplied by 1000 before it is compared with the current epoch
            // milliseconds. A running countdown (countdownMillis > 0) keeps the discount active
            // even after that time.
            val isActive = countdownMillis > 0 || bean.getExpireTime() * 1000L > System.currentTimeMillis()
            val jsonObject = bean.getOrderDiscounts()
            val keys = jsonObject?.keySet()
            LogUtil.log(TAG, "checkDiscountState: $countdownMillis, ${!keys.isNullOrEmpty()}")
            // All three conditions must hold: state 0, time still left, and at least one
            // orderDiscounts key. A null or empty orderDiscounts gives false.
            result = (bean.getState() == 0 && isActive && !keys.isNullOrEmpty())
        }
        return result
    }

    /**
     * 检查指定订单类型是否有折扣配置
     * @param context 上下文
     * @param orderType 订单类型
     * @return 是否有折扣配置
     */
    @JvmStatic
    fun hasDiscountForOrderType(context: Context, orderType: String): Boolean {
        val discountBean = getDiscountBean(context)
        val discountConfigs = discountBean?.getOrderDiscounts()
        // orderType must match a key of orderDiscounts exactly; with no cached bean or no
        // discounts the result is false.
        return discountConfigs?.keySet()?.contains(orderType) ?: false
    }

    @JvmStatic
    fun doCheck(context: Context) {
        val group = PangolinIntelligentHelper2.getGroup(context)
        // Without a stored group nothing is checked, so neither the hint nor the dialog appears
        // before a group has been saved.
        if (TextUtils.isEmpty(group)) {
            Log.d(TAG, "doCheck: group isEmpty")
            return
        }
        val isSuccess = DualaidApkInfoUser.isLaunchAppSuccess(context)
        // This flag from user_phone_info, not isSuccess, gates the dialog further down.
        val isFirst: Boolean? = SpM.getBoolean(context, "user_phone_info", KEY_LAUNCH_APP_SUCCESS + group, false)
        Log.d(
            TAG,
            "doCheck: ${PangolinIntelligentHelper2.manager}, $isFirst, $isSuccess"
        )
        if (isSuccess) {
            // The flag passed is true when GlobalConfigManager.isKk3Group returns true or when a
            // discount is active.
            PangolinIntelligentHelper2.manager.showBottomHint(
                context,
                GlobalConfigManager.isKk3Group(context) || isDiscountActive(context),
            )
        }
        val showDialogKey = KEY_DIALOG_SHOW + group
        val isDialogShow = SpM.getBoolean(context, SP_NAME, showDialogKey, false)
        // The dialog needs this flag, no earlier showing for this group, a state other than -1 and
        // an active discount; it is then posted to the UI thread.
        if (isFirst!! && !isDialogShow) {
            getDiscountBean(context)?.let { bean ->
                if (bean.getState() != -1 && isDiscountActive(context)) {
                    ThreadUtil.postUITask {
                        showDiscountDialog(context, bean, group)
                    }
                }
            }
        }
    }

    fun showDiscountDialog(context: Context, bean: AbTestResult, group: String) {
        PangolinIntelligentHelper2.manager.showDiscountDialog(context, bean)
        // The per-group flag is written after the dialog call, so doCheck will not show the dialog
        // again for this group.
        SpM.putBoolean(context, SP_NAME, KEY_DIALOG_SHOW + group, true)
    }

    /** Shows the discount dialog of the saved discount, if there is one, under the current group. */
    @JvmStatic
    fun showDefaultDialog(context: Context) {
        val bean = getDiscountBean(context) ?: return
        showDiscountDialog(context, bean, PangolinIntelligentHelper2.getGroup(context))
    }

    @JvmStatic
    fun getDiscountBean(context: Context?): AbTestResult? {
        // Parses the cached reply on every call; null, empty or malformed text and a reply without
        // data all give null.
        val infoString = SpM.getString(context, SP_NAME, KEY_DISCOUNT_INFO, null)
        LogUtil.log(TAG, "getDiscountBean: $infoString")
        if (!TextUtils.isEmpty(infoString)) {
            try {
                val responseBase: ApiResponse<AbTestResult>? = Gson().fromJson(
                    infoString,
                    object : TypeToken<ApiResponse<AbTestResult>>() {}.type,
                )
                if (responseBase?.data != null) {
                    return responseBase.data
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    @JvmStatic
    fun queryDiscount(context: Context?, callback: HttpClient.Callback) {
        // Sends no path parameter; only the stored group is added.
        queryDiscountConfig(context, null, callback)
    }

    fun queryDiscountConfig(context: Context?, integer: Int?, callback: HttpClient.Callback) {
        // Insertion order is kept: path is added only when given, and abtestLayer only when a
        // group is stored.
        val hashMap = linkedMapOf<String, Any>()
        if (integer != null) {
            hashMap["path"] = integer
        }
        val group = PangolinIntelligentHelper2.getGroup(context)
        if (!TextUtils.isEmpty(group)) {
            hashMap["abtestLayer"] = group
        }
        postConfigRequest(context, hashMap, callback)
    }

    fun queryDiscountThen(context: Context?, integer: Int?, runnable: Runnable) {
        // SubGroupCallback runs the runnable on both success and failure, so the continuation does
        // not depend on the network result.
        queryDiscountConfig(context, integer, SubGroupCallback(context, runnable))
    }

    /**
     * 折扣接口请求
     */
    fun postConfigRequest(context: Context?, params: MutableMap<String, Any>, callback: HttpClient.Callback) {
        // With a null context no request is sent and the callback is never called.
        val ctx = context ?: return
        val requestParams = VersionManager.buildStatParams(ctx)
        // spcParam is set to 2 here and replaces any value the caller put in params.
        params["spcParam"] = 2
        val adStrategy = AdConfigUtil.getAdToNoAdBean(ctx)
        if (adStrategy != null) {
            params["adDelBtn"] = adStrategy.getAdDelBtn()
        }
        val channel = DAI.getApkSubCh(ctx)
        // The branch depends on the abtestLayer that queryDiscountConfig added. The LE-NEW layer
        // forces adDelBtn to LE. Otherwise, for channel 24 with an active discount, three feature
        // overrides are set to false when the first and current APK versions differ. In every
        // other case the feature cache is cleared, and adDelBtn becomes LE only if LE is enabled
        // and a layer was sent.
        val previousAbTestLayer = params["abtestLayer"]
        if (previousAbTestLayer != null && TextUtils.equals(previousAbTestLayer as CharSequence, "LE-NEW")) {
            params["adDelBtn"] = "LE"
        } else if (channel == 24 && isDiscountActive(ctx)) {
            if (DualaidApkInfoUser.getFirstApkVersion(ctx) != DualaidApkInfoUser.getCurrentApkVersion(ctx)) {
                ABTestManager.setFeatureOverride("LE-1", false)
                ABTestManager.setFeatureOverride("LE-2", false)
                ABTestManager.setFeatureOverride("LE-3", false)
            }
        } else {
            ABTestManager.clearFeatureCache()
            if (ABTestManager.isLeEnabled() && previousAbTestLayer != null) {
                params["adDelBtn"] = "LE"
            }
        }
        // The caller's parameters are copied last, so they replace any stat parameters with the
        // same names.
        requestParams.putAll(params)
        val url = CommonData.MARKETING_STRATEGY_URL
        val json = ConfigFormatter.toJsonObject(requestParams)
        // The whole JSON body is AES-encrypted as one string and posted; the reply goes to the
        // callback through RetrofitUtil.
        val encryptedRequest = AES.encrypt(json.toString())
        LogUtil.log(TAG, "queryZmSeverConfig: $json")
        LogUtil.log(TAG, "queryZmSeverConfig: $encryptedRequest, dialogUrl=$url")
        val service = RetrofitUtil.create()
        RetrofitUtil.enqueueRetrofitCall(service.postUrl(url!!, encryptedRequest), callback)
    }

    @JvmStatic
    fun saveDiscountInfo(context: Context?, value: String?) {
        // Stores the raw reply string under KEY_DISCOUNT_INFO; the no-data branch of
        // checkDiscountHint passes null here.
        SpM.putString(context, SP_NAME, KEY_DISCOUNT_INFO, value)
    }

    fun getSubGroup(context: Context?): AbTestResult.DiscountConfig? {
        // Reads the sub-group JSON written by either reply handler; missing or unreadable text
        // gives null.
        val infoString = SpM.getString(context, SP_NAME, KEY_SUB_GROUP, null)
        LogUtil.log(TAG, "getSubGroup: $infoString")
        if (!TextUtils.isEmpty(infoString)) {
            try {
                return Gson().fromJson(infoString, SubGroupTypeToken().type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun startCountdown(bean: AbTestResult) {
        // Any earlier timer is cancelled first, so an old timer stops writing countdownMillis.
        countDownTimer?.cancel()
        val timeoutMillis = bean.getCountdownSeconds() * 1000L
        countdownMillis = timeoutMillis
        // For example, countdownSeconds 90 sets countdownMillis to 90000 and starts a timer that
        // lowers it every second. Zero or a negative value clears the timer but still stores that
        // value.
        if (bean.getCountdownSeconds() > 0) {
            countDownTimer = DiscountCountDownTimer(bean.getCountdownSeconds() * 1000).also { it.start() }
        } else {
            countDownTimer = null
        }
    }

    /**
     * Unlike the callback in checkDiscountHint, it saves the reply and the sub-group without
     * comparing groups. It then reports a sub-group name to BI before running the runnable; the
     * name is empty when the sub-group is missing or parsing fails.
     */
    private class SubGroupCallback(
        private val context: Context?,
        private val runnable: Runnable,
    ) : HttpClient.Callback {
        override fun onFailed(info: String) {
            Log.d(TAG, "queryPangolinSubGroup onFailed: $info")
            runnable.run()
        }

        override fun onSuccess(response: String) {
            Log.d(TAG, "queryPangolinSubGroup onSuccess: response = $response")
            var subGroupName = ""
            if (!TextUtils.isEmpty(response)) {
                try {
                    val responseBase: ApiResponse<AbTestResult>? = Gson().fromJson(
                        response,
                        ResponseTypeToken().type
                    )
                    LogUtil.log(TAG, "onSuccess: responseData = $responseBase")
                    if (responseBase?.data != null) {
                        val bean = responseBase.data!!
                        saveDiscountInfo(context, response)
                        if (bean.getSubGroup() != null) {
                            val json = Gson().toJson(bean.getSubGroup())
                            SpM.putString(context, SP_NAME, KEY_SUB_GROUP, json)
                            subGroupName = bean.getSubGroup()?.getName() ?: ""
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            BiManager.setAbTestSubGroup(subGroupName)
            runnable.run()
        }
    }

    /**
     * Ticks every 1000 ms and only writes the shared countdownMillis; it keeps no reference to the
     * bean.
     */
    private class DiscountCountDownTimer(millis: Long) : CountDownTimer(millis, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            countdownMillis = millisUntilFinished
        }

        override fun onFinish() {
            Log.d(TAG, "onFinish: ")
            countdownMillis = 0L
        }
    }

    /**
     * Each TypeToken subclass captures a generic type for Gson; the two response tokens below
     * describe the same type.
     */
    private class SubGroupTypeToken : TypeToken<AbTestResult.DiscountConfig>()

    private class DiscountResponseTypeToken : TypeToken<ApiResponse<AbTestResult>>()

    private class ResponseTypeToken : TypeToken<ApiResponse<AbTestResult>>()
}
