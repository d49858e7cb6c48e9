package adreport;

import android.util.Log;

import com.bytedance.applog.AppLog;

import org.json.JSONObject;

/**
 * Sends splash ad actions to the ranger analytics (AppLog). Actions: 0 request, 1 filled,
 * 2 failed, 3 timeout, 4 show, 5 platform exposure, 6 click.
 */
public class AdReportSender {
    private static final String TAG = "AdReportSender";
    private static volatile AdReportSender instance;

    private AdReportSender() {
    }

    public static AdReportSender getInstance() {
        if (instance == null) {
            synchronized (AdReportSender.class) {
                if (instance == null) {
                    instance = new AdReportSender();
                }
            }
        }
        return instance;
    }

    public void reportSplash(String adPlat, String adId, int action, int price) {
        try {
            JSONObject params = new JSONObject();
            params.put("ad_type", "splash");
            params.put("ad_plat", adPlat);
            params.put("ad_id", adId);
            params.put("action", action);
            params.put("price", price);
            AppLog.onEventV3("ad_action", params);
        } catch (Exception e) {
            Log.d(TAG, "reportSplash: " + e.getMessage());
        }
    }
}
