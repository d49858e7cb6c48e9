package adlog;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;

import org.json.JSONObject;

import adsocket.AdServerRequest;

/**
 * Sends the ad log to the server: which unit won a position ("report") and which ad was shown
 * ("reportShow"). Sending runs off the calling thread; failures are only logged.
 */
public class AdLogReporter {
    private static final String TAG = "AdLogReporter";
    public static final String AD_LOG_URL = CommonData.url("/ad_log");

    private final Context context;

    public AdLogReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One log entry: the ad type ("splash", "insert", ...), the position name and the details. */
    public void report(String adType, String positionName, JSONObject log) {
        send(context, "win", adType, positionName, log);
    }

    public static void reportShow(Context context, String adPlat, String adId) {
        JSONObject log = new JSONObject();
        try {
            log.put("adPlat", adPlat);
            log.put("adId", adId);
            log.put("time", System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            Log.d(TAG, "reportShow: " + e.getMessage());
        }
        send(context.getApplicationContext(), "show", null, null, log);
    }

    private static void send(Context app, String event, String adType, String positionName, JSONObject log) {
        ThreadUtil.runOnSubThread(() -> {
            try {
                JSONObject params = AdServerRequest.commonParams(app);
                params.put("event", event);
                if (adType != null) {
                    params.put("adType", adType);
                }
                if (positionName != null) {
                    params.put("position", positionName);
                }
                params.put("log", log);
                AdServerRequest.postForData(AD_LOG_URL, params);
            } catch (Exception e) {
                Log.d(TAG, "send: " + e.getMessage());
            }
        });
    }
}
