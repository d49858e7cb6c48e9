// Stand-in for the ByteDance DataRangers AppLog SDK (com.bytedance.applog): callbacks for device ids and remote A/B config.
package com.bytedance.applog;

import org.json.JSONObject;

public interface IDataObserver {
    /** Ids read from local storage. */
    void onIdLoaded(String did, String iid, String ssid);

    /** Ids (re)assigned by the SDK's registration. */
    void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid,
                       String oldSsid, String newSsid);

    void onRemoteConfigGet(boolean changed, JSONObject config);

    void onRemoteAbConfigGet(boolean changed, JSONObject abConfig);

    void onAbVidsChange(String vids, String extVids);
}
