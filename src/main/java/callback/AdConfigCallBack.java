package callback;

import java.util.Map;

/** Supplies ad configuration to BI reports: the display name of each ad platform id. */
public interface AdConfigCallBack {
    /** Ad platform id to platform name; null while the ad config is not loaded. */
    Map<Integer, String> getAdPlatNames();
}
