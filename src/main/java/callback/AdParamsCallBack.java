package callback;

import org.json.JSONObject;

/** Supplies the server-side ad parameters that ad show/click reports carry. */
public interface AdParamsCallBack {
    /**
     * Extra report fields for an ad of this type at this position (names as in
     * "da_ad_type_new"/"da_ad_position_new"); null or empty when there are none.
     */
    JSONObject getAdServerParams(String adType, String position);
}
