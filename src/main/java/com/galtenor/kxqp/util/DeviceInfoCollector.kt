package com.galtenor.kxqp.util

import android.content.Context
import android.os.Build
import app.config.GlobalConfig
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.bravorio.fsds.uuu.info.DAI
import device.DeviceInfo
import org.json.JSONException
import org.json.JSONObject
import phoneinfo.PhoneInfoUser

object DeviceInfoCollector {

    private fun collectDeviceInfo(context: Context): MutableMap<String, Any?> {
        return mutableMapOf<String, Any?>(
            "aid" to PhoneInfoUser.getAid(context),
            "pkgName" to context.packageName,
            "manufacturer" to DeviceInfo.getManufacturer(),
            "brand" to DeviceInfo.getBrand(),
            "model" to DeviceInfo.getModel(),
            "device" to PhoneInfoUser.getDevice(),
            "screen" to DeviceInfo.getScreenSize(context),
            "compVer" to DualaidApkInfoUser.getCurrentUseCompVersion(context),
            "mainVer" to DAI.getMainVersion(context),
            "otaVer" to DAI.getOTAVersion(context),
            "chid" to DAI.getApkMainCh(context),
            "subchid" to DAI.getApkSubCh(context),
            "apiLevel" to Build.VERSION.SDK_INT,
            "targetSdkVer" to DualaidApkInfoUser.getTargetSdkVersion(context),
            "vercode" to DualaidApkInfoUser.getApkVersion(context),
            "vername" to DualaidApkInfoUser.getApkVersionName(context),
            "abTestType" to GlobalConfig.getDefKeyForStyle(context),
            "uid" to context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", null)
        )
    }

    @JvmStatic
    fun buildBaseInfoJson(context: Context): JSONObject {
        val map = collectDeviceInfo(context)
        return toJson(map)
    }

    @JvmStatic
    fun buildDeviceInfoMap(context: Context): Map<String, Any?> {
        val map = collectDeviceInfo(context)
        map.put("countryCode", DeviceInfo.getCountryCode(context))
        map.put("localeCountryCode", DeviceInfo.getLocaleCountryCode())
        return map
    }

    @JvmStatic
    fun buildDeviceInfoJson(context: Context): JSONObject {
        return toJson(buildDeviceInfoMap(context))
    }

    fun toJson(map: Map<String, Any?>): JSONObject {
        val json = JSONObject()
        for (key in map.keys) {
            try {
                json.put(key, map[key])
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return json
    }
}
