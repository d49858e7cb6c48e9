/*
 * Receives AppLog data callbacks and logs each one. Only the two id callbacks and the A/B config
 * callback pass anything on to BiManager. Vid changes and general remote config are only logged.
 * The class keeps no state of its own.
 */
package com.example.bytedancebi

import com.bytedance.applog.IDataObserver
import com.bravorio.fsds.util.log.LogUtil
import org.json.JSONObject

class BiManagerDataObserver: IDataObserver {

    override fun onAbVidsChange(vids: String, extVids: String) {
        LogUtil.log("BiManager-bi", "addDataObserveronAbVidsChange: vids=$vids, extVids=$extVids")
    }

    override fun onIdLoaded(localDid: String, localIid: String, localSsid: String) {
        LogUtil.log("BiManager-bi", "addDataObserver onIdLoaded: did=$localDid, iid=$localIid, ssid=$localSsid")
        // The ids go in ssid, did, iid order, which is not the order this callback receives them.
        BiManager.updateIds(BiManager, localSsid, localDid, localIid)
    }

    override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {
        LogUtil.log("BiManager-bi", "onRemoteAbConfigGet: changed = $changed")
        // The config is forwarded whatever the changed flag says.
        BiManager.updateAbConfig(BiManager, abConfig)
    }

    override fun onRemoteConfigGet(changed: Boolean, config: JSONObject?) {
        LogUtil.log("BiManager-bi", "addDataObserver onRemoteConfigGet: changed=$changed, config=$config")
    }

    override fun onRemoteIdGet(
        changed: Boolean,
        oldDid: String?,
        newDid: String,
        oldIid: String,
        newIid: String,
        oldSsid: String,
        newSsid: String
    ) {
        LogUtil.log(
            "BiManager-bi",
            "addDataObserver onRemoteIdGet: changed=$changed, oldDid=$oldDid, newDid=$newDid, oldIid=$oldIid, newIid=$newIid, oldSsid=$oldSsid, newSsid=$newSsid"
        )
        // Only the new ids are forwarded, even when changed is false. The old ids and the flag are
        // only logged.
        BiManager.updateIds(BiManager, newSsid, newDid, newIid)
    }
}
