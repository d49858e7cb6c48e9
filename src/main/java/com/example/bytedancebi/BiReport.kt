/*
 * Builds analytics events as JSON and sends them through AppLog.onEventV3. Each report gathers
 * fields under a lock through putKey. apply copies those fields and hands the copy to applyLambda
 * in the companion. applyLambda drops the event unless consent is true; otherwise it adds ad,
 * launch, time and network fields and then sends. Consent, the push flag, the callbacks, the price
 * list and the cached platform names are shared companion state that every send reads. Each of
 * these must be set before events are applied, or the fields that depend on it are left out.
 */
package com.example.bytedancebi

import adpull.PullStatusConfig
import android.text.TextUtils
import android.util.Log
import callback.AdConfigCallBack
import callback.AdParamsCallBack
import callback.LoginChecker
import com.bytedance.applog.AppLog
import com.bravorio.fsds.util.log.LogUtil
import app.config.GlobalConfig
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import preload.SplashPreloader

class BiReport {
    companion object {
        private val TAG = "BiReport"

        /**
         * Maps an ad platform id to its name. appendAdPlatName fills it from adConfigCallBack the
         * first time a non-empty map comes back. An empty or null answer is not cached, so the
         * callback is asked again on the next event.
         */
        private var sAdPlatNames: Map<Int, String>? = null
        @JvmField var launchFromOther: Boolean = false

        /**
         * Null until set. Null and false both stop every event in applyLambda.
         */
        private var agreePrivcy: Boolean? = null

        /**
         * Null means unknown. Only true adds "push" to launch events.
         */
        private var isFromPush: Boolean? = null

        private var uiCallBack: LoginChecker? = null

        private var adConfigCallBack: AdConfigCallBack? = null

        private var adParamsCallBack: AdParamsCallBack? = null

        /**
         * Holds the da_ad_type_new values that may keep da_ad_price. An empty list keeps the price
         * for every type.
         */
        private var supportPriceList: ArrayList<String> = ArrayList()

        @JvmStatic
        fun newReport() : BiReport {
            return BiReport()
        }

        @JvmStatic
        fun newReportWithJson(json: String?) : BiReport {
            val bi = BiReport()
            bi.json = json
            return bi
        }

        @JvmStatic
        fun setAgreePrivcyAndLog(agree: Boolean) {
            // Only true lets applyLambda send events.
            agreePrivcy = agree
            Log.d("BiReport", "setAgreePrivcy: ${getAgreePrivcy()}")
        }

        @JvmStatic
        external fun setAgreePrivcy(agree: Boolean)

        fun setAgreePrivcy(agree: Boolean?) {
            agreePrivcy = agree
        }

        fun getAgreePrivcy(): Boolean? {
            return agreePrivcy
        }

        @JvmStatic
        fun setFromPushFlag(fromPush: Boolean) {
            isFromPush = fromPush
        }

        @JvmStatic
        external fun setFromPush(fromPush: Boolean)

        fun setFromPush(fromPush: Boolean?) {
            isFromPush = fromPush
        }

        fun getUiCallBack(): LoginChecker? {
            return uiCallBack
        }


        fun setUiCallBack(checker: LoginChecker) {
            Log.d("BiReport", "setUICallBack: ")
            uiCallBack = checker
        }

        fun setAdConfigCallBack(callback: AdConfigCallBack) {
            Log.d("BiReport", "setAdConfigCallBack: ")
            adConfigCallBack = callback
        }

        fun setAdParamsCallBack(callback: AdParamsCallBack) {
            Log.d("BiReport", "setAdConfigCallBack: ")
            adParamsCallBack = callback
        }
        @JvmStatic
        fun builder(): BiReport {
            return BiReport()
        }

        @JvmStatic
        fun builder(json: String?): BiReport {
            return newReportWithJson(json)
        }

        /**
         * Like builder, obtain and get, this returns a fresh empty report, never a shared one.
         */
        @JvmStatic
        fun getInstance(): BiReport {
            return BiReport()
        }

        @JvmStatic
        fun obtain(): BiReport {
            return BiReport()
        }

        @JvmStatic
        fun get(): BiReport {
            return BiReport()
        }

        @JvmStatic
        external fun a(key: String, jsonObject: JSONObject, biReport: BiReport);

        /**
         * Decorates and sends one event; nothing is sent unless agreePrivcy is true.
         */
        private fun applyLambda(key: String, jsonObject: JSONObject, report: BiReport) {
            if (agreePrivcy == true) {
                // 全局价格水平
                if (supportPriceList.isNotEmpty()) {
                    // Example: with the list ["a"] and a type of "b", the price is removed. A
                    // missing type reads as "", so its price is also removed unless "" is in the
                    // list.
                    val adType = jsonObject.optString("da_ad_type_new")
                    if (!supportPriceList.contains(adType)) {
                        jsonObject.remove("da_ad_price")
                    }
                }
                // Only show and click events get pull packages, user type, foreground state,
                // platform name and server parameters.
                if (TextUtils.equals(key, "da_ad_event_show")
                    || TextUtils.equals(key, "da_ad_event_click")) {
                    // 拉取状态命中时附加包列表
                    if (if (jsonObject.has("da_ad_pull_status"))
                            PullStatusConfig.reportStatuses().contains(jsonObject.optString("da_ad_pull_status"))
                        else {
                            // da_ad_pull_status wins when present, even if its status does not
                            // match. da_pull_status is checked only when the first key is absent.
                            if (jsonObject.has("da_pull_status"))
                                PullStatusConfig.reportStatuses().contains(jsonObject.optString("da_pull_status"))
                            else false
                        }) {
                        // da_pkgs is added only for a non-null, non-empty list.
                        val list = SplashPreloader.getPackages(GlobalConfig.getAppContext())
                        if (list != null && list.length() > 0) {
                            jsonObject.put("da_pkgs", list)
                        }
                    }
                    // 按广告类型和位置补充用户类型
                    if (jsonObject.has("da_ad_type_new") && jsonObject.has("da_ad_position_new")) {
                        val adType = jsonObject.optString("da_ad_type_new")
                        val pos = jsonObject.optString("da_ad_position_new")
                        if (uiCallBack != null) {
                            // The lookup key joins type and position with an underscore, so "x"
                            // and "y" give "x_y". A null or empty answer adds nothing.
                            val res = uiCallBack?.getUserTypePos("${adType}_${pos}")
                            if (!TextUtils.isEmpty(res)) {
                                jsonObject.put("da_ad_user_type_pos", res)
                            }
                        }
                        if (TextUtils.equals(adType, "插屏广告") && TextUtils.equals(pos, "切换应用")) {
                            // A foreground value the caller already set is kept.
                            if (!jsonObject.has("da_ad_main_is_foreground")) {
                                if (uiCallBack != null) {
                                    jsonObject.put("da_ad_main_is_foreground", uiCallBack?.isMainForeground())
                                }
                            }
                        }
                    }
                    // Both calls keep any field the caller already set.
                    report.appendAdPlatName(jsonObject)
                    report.appendAdServerParams(jsonObject)
                } else if (TextUtils.equals(key, "da_launch_app")
                    || TextUtils.equals(key, "da_click_app_launch")) {
                    // If isFromPush is false or null, or the caller set da_launch_from, the event
                    // stays as it is.
                    if (isFromPush != null) {
                        if (!jsonObject.has("da_launch_from")) {
                            if (isFromPush == true) {
                                jsonObject.put("da_launch_from", "push")
                            }
                        }
                    }
                }
                // This runs after appendAdServerParams, so a price or platform that came from the
                // server parameters is also checked. Example: da_ad_plat 131 with a price of 5
                // becomes 0. A price of 0 or below is left alone.
                if (jsonObject.has("da_ad_price") && jsonObject.has("da_ad_plat")) {
                    // 指定平台的广告价格置为0
                    val adPlat = jsonObject.optInt("da_ad_plat")
                    val value = jsonObject.optInt("da_ad_price")
                    if (value > 0 && (adPlat == 131 || adPlat == 132)) {
                        jsonObject.put("da_ad_price", 0)
                    }
                }

                // The time fields overwrite any caller values with the same keys. If they fail,
                // only the stack trace is printed and the event is still sent.
                try {
                    val nowTimeSys = System.currentTimeMillis()
                    jsonObject.put("da_local_time_ms", nowTimeSys)
                    val curTime = Date()
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    jsonObject.put("da_local_time_date", dateFormat.format(curTime))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (uiCallBack != null) {
                    // A null answer from the callback counts as false, which gives "否".
                    val isWifiRTrue2 = uiCallBack?.isWlsTrue(GlobalConfig.getAppContext()) ?: false
                    jsonObject.put("da_is_wls_true2", if (isWifiRTrue2) "是" else "否")
                }

                LogUtil.log(TAG, "apply: key: $key : $jsonObject, biHasInit = ${BiManager.hasInit()}")
                if (jsonObject.length() == 0) {
                    Log.d(TAG, "apply: jsonObject is empty")
                    // The key-only overload is used when no fields are present.
                    AppLog.onEventV3(key)
                } else {
                    AppLog.onEventV3(key, jsonObject)
                }
            } else {
                Log.e(TAG, "apply: not agreePrivcy, key = $key, biHasInit = ${BiManager.hasInit()}")
            }
        }

        fun setSupportPriceList(list: ArrayList<String>) {
            // Keeps the caller's list object, so later changes to that list change the filtering.
            supportPriceList = list
        }
    }
    /**
     * Goes straight to AppLog and skips applyLambda, so there is no consent check and no added
     * fields. The same holds for applyWxloseSo.
     */
    fun applyNewUser() {
        LogUtil.log(TAG, "applyNewUser: biHasInit = ${BiManager.hasInit()}")
        AppLog.onEventV3("da_app_new_user")
    }

    fun applyWxloseSo() {
        Log.d(TAG, "applyWxloseSo: ")
        AppLog.onEventV3("da_wx_lose_so")
    }

    /**
     * Guards mJsonOb. putValue, toJsonString and the copy in apply all hold it, so each send sees
     * one consistent set of fields.
     */
    private val lock = Object()
    private var json: String? = null
    /**
     * json is read only here, on first access. newReportWithJson sets it before that can happen.
     */
    private val mJsonOb: JSONObject by lazy {
        if (json == null) JSONObject() else JSONObject(json!!)
    }

    /**
     * Adds the server-side parameters for this ad type and position; fields the caller already
     * set are kept.
     */
    private fun appendAdServerParams(jsonObject: JSONObject) {
        // Returns with no change when there is no callback or the callback returns null.
        val callBack = adParamsCallBack ?: return
        val params = callBack.getAdServerParams(
            jsonObject.optString("da_ad_type_new"),
            jsonObject.optString("da_ad_position_new")
        ) ?: return
        val keys = params.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            // Example: the caller set a=1 and the parameters hold a=2 and b=3. The result keeps
            // a=1 and gains b=3.
            if (!jsonObject.has(k)) {
                jsonObject.put(k, params.opt(k))
            }
        }
    }

    /** Adds "da_ad_plat_name" for the "da_ad_plat" id, unless the caller already set one. */
    private fun appendAdPlatName(jsonObject: JSONObject) {
        if (!jsonObject.has("da_ad_plat") || jsonObject.has("da_ad_plat_name")) {
            return
        }
        var names = sAdPlatNames
        // A cached map is used only when it is non-empty; otherwise the callback is asked.
        if (names.isNullOrEmpty()) {
            names = adConfigCallBack?.getAdPlatNames()
            if (!names.isNullOrEmpty()) {
                sAdPlatNames = names
            }
        }
        // optInt gives 0 for a non-numeric id, so the lookup then uses id 0.
        val name = names?.get(jsonObject.optInt("da_ad_plat"))
        if (!TextUtils.isEmpty(name)) {
            jsonObject.put("da_ad_plat_name", name)
        }
    }

    fun toJsonString(): String {
        synchronized(lock) {
            return mJsonOb.toString()
        }
    }

    /** Sends the collected fields as event [key]; the report can be filled and sent again. */
    fun apply(key: String) {
        // Copying through the string form means fields added in applyLambda never go back into
        // mJsonOb.
        val copy = synchronized(lock) { JSONObject(mJsonOb.toString()) }
        applyLambda(key, copy, this)
    }

    external fun applyActive()

    // A click is event "da_click" with the page ("da_activity") and the view ("da_view"); an
    // exposure is "da_view_exposure", a dialog exposure "da_dialog_exposure" with "da_dialog".

    fun clickView(sentence: String?, viewName: String?, position: String?) {
        // These helpers write into this report, so fields from earlier putKey or helper calls stay
        // and are sent with this event too.
        putKey("da_activity", sentence).putKey("da_view", viewName).putKey("da_position", position)
            .apply("da_click")
    }

    fun exposureView(sentence: String?, viewName: String?, position: String?) {
        putKey("da_activity", sentence).putKey("da_view", viewName).putKey("da_position", position)
            .apply("da_view_exposure")
    }

    fun clickView(sentence: String?, viewName: String?) {
        putKey("da_activity", sentence).putKey("da_view", viewName).apply("da_click")
    }

    fun exposureView(sentence: String?, viewName: String?) {
        putKey("da_activity", sentence).putKey("da_view", viewName).apply("da_view_exposure")
    }

    fun exposureDialog(sentence: String?, dialogName: String?) {
        putKey("da_activity", sentence).putKey("da_dialog", dialogName).apply("da_dialog_exposure")
    }

    fun clickDialogBtn(sentence: String?, dialogName: String?, viewName: String?) {
        putKey("da_activity", sentence).putKey("da_dialog", dialogName).putKey("da_view", viewName)
            .apply("da_click")
    }

    fun clickView(sentence: String?, viewName: String?, position: String?, uid: String?) {
        putKey("da_activity", sentence).putKey("da_view", viewName).putKey("da_position", position)
            .putKey("da_uid", uid).apply("da_click")
    }

    fun exposureView(sentence: String?, viewName: String?, adTitle: String?, position: String?) {
        putKey("da_activity", sentence).putKey("da_view", viewName).putKey("da_ad_title", adTitle)
            .putKey("da_position", position).apply("da_view_exposure")
    }

    /**
     * Returns this so that calls can be chained.
     */
    private fun putValue(key: String, eventVal: Any?): BiReport {
        synchronized(lock) {
            // A null value removes the key, as JSONObject.put does.
            mJsonOb.put(key, eventVal)
        }
        return this
    }

    fun putKey(key: String, eventVal: String?) : BiReport = putValue(key, eventVal)
    fun putKey(key: String, eventVal: Int) : BiReport = putValue(key, eventVal)
    fun putKey(key: String, eventVal: Long) : BiReport = putValue(key, eventVal)
    fun putKey(key: String, eventVal: Boolean) : BiReport = putValue(key, eventVal)
    fun putKey(key: String, eventVal: JSONArray) : BiReport = putValue(key, eventVal)
    fun putKey(key: String, eventVal: Float) : BiReport = putValue(key, eventVal)

}
