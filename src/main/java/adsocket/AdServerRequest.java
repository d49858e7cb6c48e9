package adsocket;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.fsds.account.HttpClient;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.version.VersionManager;

import org.json.JSONObject;

/**
 * Requests of the ad layer to the app's server, in the form the other requests use: the common
 * parameters plus the request's own, encrypted, posted; the reply is {"code":1,"data":...}.
 */
public final class AdServerRequest {
    private static final String TAG = "AdServerRequest";

    private AdServerRequest() {
    }

    public static JSONObject commonParams(Context context) {
        String rid = SpStateNative.getInstance().getRid(context);
        JSONObject json = VersionManager.getInstance().buildCommonParams(context, rid);
        return json != null ? json : new JSONObject();
    }

    /** Blocking post; returns the reply's "data" as text, or null on any failure. */
    public static String postForData(String url, JSONObject params) {
        String reply = HttpClient.postSync(url, AES.encrypt(params.toString()));
        if (TextUtils.isEmpty(reply)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(reply);
            if (json.optInt("code") != 1) {
                Log.d(TAG, "postForData: " + url + ", code = " + json.optInt("code"));
                return null;
            }
            Object data = json.opt("data");
            return data == null || data == JSONObject.NULL ? null : data.toString();
        } catch (Exception e) {
            Log.d(TAG, "postForData: " + url + ", " + e.getMessage());
            return null;
        }
    }
}
