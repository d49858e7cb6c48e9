package com.example.bytedancebi

import android.app.Application
import android.util.Log
import bi.BiConfig
import com.bravorio.version.GUB
import com.bytedance.applog.AppLog
import nuser.NUserHelper
import org.json.JSONObject

/**
 * Front of the BI (analytics) SDK: starts it, keeps the ids it reports, the remote A/B config, the
 * header fields ("custom" header, super and common properties), the user profile properties and
 * the preset properties that payment reports carry, and the VIP state that BI reports describe.
 */
object BiManager {
    private const val TAG = "BiManager"

    /** Hooks for the host app; every method is optional. */
    interface Callback

    private var inited = false
    private var application: Application? = null
    private var callback: Callback? = null
    private var onRemoteAbConfigListener: Runnable? = null

    private var did: String = ""
    private var iid: String = ""
    private var ssid: String = ""

    private val abConfigs: MutableMap<String, String> = LinkedHashMap()
    private val presetProperties = JSONObject()

    private var vipRemainTime = 0
    private var vipRemainDays = 0
    private var freeTrial = false

    @JvmStatic
    fun init(app: Application, config: BiConfig?) {
        synchronized(this) {
            if (inited) {
                return
            }
            application = app
            AppLog.init(app, config?.appId ?: "", config?.channel ?: "")
            AppLog.addDataObserver(BiManagerDataObserver())
            did = AppLog.getDid() ?: ""
            iid = AppLog.getIid() ?: ""
            ssid = AppLog.getSsid() ?: ""
            inited = true
        }
        // From here on the consent state is known, which lets BiReport send events.
        BiReport.setAgreePrivcyAndLog(GUB.isUserAgree(app))
        Log.d(TAG, "init: did=$did, ssid=$ssid")
    }

    @JvmStatic
    fun hasInit(): Boolean = inited

    @JvmStatic
    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun setOnRemoteAbConfigListener(listener: Runnable?) {
        onRemoteAbConfigListener = listener
    }

    // ---------------- ids ----------------

    @JvmStatic
    fun updateIds(manager: BiManager, ssid: String?, did: String?, iid: String?) {
        if (!ssid.isNullOrEmpty()) manager.ssid = ssid
        if (!did.isNullOrEmpty()) manager.did = did
        if (!iid.isNullOrEmpty()) manager.iid = iid
    }

    @JvmStatic
    fun getDeviceId(): String = did

    @JvmStatic
    fun getSsid(): String = ssid

    // ---------------- A/B config ----------------

    /** Keeps each A/B key with its value ("val" of an object entry) and tells the listener. */
    @JvmStatic
    fun updateAbConfig(manager: BiManager, abConfig: JSONObject?) {
        if (abConfig != null) {
            synchronized(manager.abConfigs) {
                val keys = abConfig.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = abConfig.opt(key)
                    manager.abConfigs[key] =
                        if (value is JSONObject && value.has("val")) value.optString("val") else value.toString()
                }
            }
        }
        manager.onRemoteAbConfigListener?.run()
    }

    @JvmStatic
    fun getAbConfigs(): MutableMap<String, String>? = synchronized(abConfigs) { LinkedHashMap(abConfigs) }

    @JvmStatic
    fun setAbTestGroup(group: String) {
        putCustomHeader("ab_test_group", group)
    }

    @JvmStatic
    fun setAbTestSubGroup(subGroup: String) {
        putCustomHeader("ab_test_sub_group", subGroup)
    }

    // ---------------- header and properties ----------------

    @JvmStatic
    fun getHeader(): JSONObject? = AppLog.getHeader()

    @JvmStatic
    fun putCustomHeader(key: String, value: Any?) {
        AppLog.setHeaderInfo(key, value)
    }

    @JvmStatic
    fun setCustomHeader(key: String, value: Any?) {
        putCustomHeader(key, value)
    }

    @JvmStatic
    fun putCustomHeaders(values: Map<String, Any?>) {
        for ((key, value) in values) {
            putCustomHeader(key, value)
        }
    }

    /** A super property rides on every event, like a header field. */
    @JvmStatic
    fun setSuperProperty(key: String, value: Any?) {
        putCustomHeader(key, value)
    }

    /** A common property is sent with every event and also kept on the user profile. */
    @JvmStatic
    fun setCommonProperty(key: String, value: Any?) {
        putCustomHeader(key, value)
    }

    @JvmStatic
    fun setUserProperty(key: String, value: Any?) {
        AppLog.profileSet(JSONObject().put(key, value ?: JSONObject.NULL))
    }

    @JvmStatic
    fun setPresetProperty(key: String, value: Any?) {
        synchronized(presetProperties) {
            presetProperties.put(key, value ?: JSONObject.NULL)
        }
    }

    /** A copy of the preset properties. */
    @JvmStatic
    fun getPresetProperties(): JSONObject? = synchronized(presetProperties) { JSONObject(presetProperties.toString()) }

    /** Puts the current nuser id (NUserHelper has already stored it) into the header. */
    @JvmStatic
    fun onNUserIdUpdated() {
        val app = application ?: return
        putCustomHeader("nuser_id", NUserHelper.getNUserId(app))
    }

    @JvmStatic
    fun setNewUser(newUser: Boolean) {
        putCustomHeader("is_new_user", if (newUser) "是" else "否")
    }

    // ---------------- VIP state ----------------

    @JvmStatic
    fun setVipRemainTime(remain: Int) {
        vipRemainTime = remain
        setUserProperty("vip_remain_time", remain)
        setUserProperty("vip_type", getVipType())
    }

    @JvmStatic
    fun setVipRemainDays(days: Int) {
        vipRemainDays = days
        setUserProperty("vip_remain_days", days)
        setUserProperty("vip_type", getVipType())
    }

    @JvmStatic
    fun setFreeTrialState(inTrial: Boolean) {
        freeTrial = inTrial
        setUserProperty("vip_type", getVipType())
    }

    /** "试用" during a free trial, "会员" with VIP time left, else "非会员". */
    @JvmStatic
    fun getVipType(): String = when {
        freeTrial -> "试用"
        vipRemainTime > 0 || vipRemainDays > 0 -> "会员"
        else -> "非会员"
    }
}
