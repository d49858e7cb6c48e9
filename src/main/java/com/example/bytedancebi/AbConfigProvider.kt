/*
 * Implements ABTestManager.ABConfig with three sources: flag checks come from BuildFlags through a
 * fixed key switch, expose keys come from AppLog's A/B config, and the full map comes from
 * BiManager.getAbConfigs. It holds no state, so the calls can come in any order.
 */
package com.example.bytedancebi

import app.abtest.ABTestManager
import com.bytedance.applog.AppLog
import com.bravorio.fsds.account.BuildFlags
import com.bravorio.fsds.util.log.LogUtil

class AbConfigProvider: ABTestManager.ABConfig {
    override fun hasConfigFlag(key: Int): Boolean {
        return isFeatureEnabled2(key)
    }

    override fun getExposeKey(key: String): String {
        // AppLog.getAbConfig gets an empty default, and the string template turns whatever comes
        // back into text, so this never returns null.
        val exCode = "${AppLog.getAbConfig(key, "")}"
        LogUtil.log("BiManager-bi", "getABConfig: $exCode, $key")
        return exCode
    }

    override fun getAllConfigs(): MutableMap<String, String>? {
        return BiManager.getAbConfigs()
    }

    fun isFeatureEnabled2(key: Int): Boolean {
        var bEnable = false
        // A key not listed here, such as 11, matches no branch and gives false.
        when (key) {
            10 -> bEnable = BuildFlags.isFlag10()
            16 -> bEnable = BuildFlags.isFlag16()
            17 -> bEnable = BuildFlags.isFlag17()
            18 -> bEnable = BuildFlags.isFlag18()
            20 -> bEnable = BuildFlags.isFlag20()
            22 -> bEnable = BuildFlags.isFlag22()
            25 -> bEnable = BuildFlags.isFlag25()
            31 -> bEnable = BuildFlags.isFlag31()
            32 -> bEnable = BuildFlags.isFlag32()
        }
        return bEnable
    }
}
