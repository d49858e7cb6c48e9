package adsocket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One bidding session with the ad server for one ad request. connect() sends the request (ad
 * type, position, price floor) and the server answers with the session (id, tag, strategy,
 * timeouts, pool settings), the SDK units to race on the device and the server's own ("api")
 * ads. The listener hears, in order: onConnectServerSuccess, onGetSessionId, onAdSdkDone and
 * onAdApiDone, or onTimeOut when the server sent no api answer within the session timeout, and
 * onDisconnect when the session ends.
 */
public class AdSocketClient {
    private static final String TAG = "AdSocketClient";
    public static final String AD_BID_URL = CommonData.url("/ad_bid");
    public static final String AD_BID_RESULT_URL = CommonData.url("/ad_bid_result");

    public interface SocketListener {
        void onConnectServerSuccess();

        void onGetSessionId();

        void onAdSdkDone(List<ParallelAdBean> parallelAdBeans);

        void onAdApiDone(List<ParallelAdBean> parallelAdBeans);

        void onTimeOut();

        void onDisconnect();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SocketListener listener;

    // request
    private String source;
    private int adType;
    private String positionName;
    private int splashPos = -1;
    private int priceLimit;

    // session, as the server answered
    private String sessionId;
    private int requestType;
    private String adTag = "#";
    public String strategyType = "#";
    private int timeout;
    private int winRatio;
    private int poolCount;
    private int poolTimeOut;
    private int waitLimit;
    public int installDay;
    private String posId;
    private String entryName;
    private int pullType;
    private String priorityConfig;

    private final List<ParallelAdBean> sdkList = Collections.synchronizedList(new ArrayList<>());
    private final List<ParallelAdBean> apiList = Collections.synchronizedList(new ArrayList<>());
    /** API units that took part in the decision and lost, sent back with the result. */
    private final List<ParallelAdBean> pullBidResultList = Collections.synchronizedList(new ArrayList<>());
    private boolean released;

    public void setSource(String source) {
        this.source = source;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setSplashPos(int splashPos) {
        this.splashPos = splashPos;
    }

    public void setPriceLimit(int priceLimit) {
        this.priceLimit = priceLimit;
    }

    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the request and delivers the answer to the listener. Blocking: call it off the main
     * thread. Returns false when the server could not be reached or answered no session.
     */
    public boolean connect(Context context) {
        Context app = context.getApplicationContext();
        String data;
        try {
            JSONObject params = AdServerRequest.commonParams(app);
            params.put("source", source);
            params.put("adType", adType);
            params.put("position", positionName);
            params.put("splashPos", splashPos);
            params.put("priceLimit", priceLimit);
            data = AdServerRequest.postForData(AD_BID_URL, params);
        } catch (Exception e) {
            Log.e(TAG, "connect: " + e.getMessage());
            return false;
        }
        if (TextUtils.isEmpty(data)) {
            Log.e(TAG, "connect: no answer from " + AD_BID_URL);
            return false;
        }
        JSONObject session;
        try {
            session = new JSONObject(data);
        } catch (Exception e) {
            Log.e(TAG, "connect: bad answer, " + e.getMessage());
            return false;
        }
        readSession(session);
        SocketListener l = listener;
        if (l == null || released) {
            return true;
        }
        l.onConnectServerSuccess();
        l.onGetSessionId();
        sdkList.clear();
        sdkList.addAll(parseBeans(session.optJSONArray("sdk"), "sdk"));
        l.onAdSdkDone(new ArrayList<>(sdkList));
        JSONArray api = session.optJSONArray("api");
        if (api != null) {
            apiList.clear();
            apiList.addAll(parseBeans(api, "api"));
            l.onAdApiDone(new ArrayList<>(apiList));
        } else {
            // The server had no api answer for this session: the api side ends with the timeout.
            mainHandler.postDelayed(() -> {
                SocketListener current = listener;
                if (current != null && !released) {
                    current.onTimeOut();
                }
            }, Math.max(timeout, 0));
        }
        return true;
    }

    private void readSession(JSONObject session) {
        sessionId = session.optString("sessionId", null);
        requestType = session.optInt("requestType");
        adTag = session.optString("tag", "#");
        strategyType = session.optString("ty", "#");
        timeout = session.optInt("timeout");
        winRatio = session.optInt("win_ratio");
        poolCount = session.optInt("pool_count");
        poolTimeOut = session.optInt("pool_timeout");
        waitLimit = session.optInt("wait_limit");
        installDay = session.optInt("install_day");
        posId = session.optString("pos_id", adTag);
        entryName = session.optString("entry_name", positionName);
        pullType = session.optInt("pull_type");
        JSONObject priority = session.optJSONObject("priority");
        priorityConfig = priority != null ? priority.toString() : null;
    }

    private List<ParallelAdBean> parseBeans(JSONArray array, String ty) {
        List<ParallelAdBean> beans = new ArrayList<>();
        if (array == null) {
            return beans;
        }
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            try {
                JSONObject adData = item.optJSONObject("adData");
                JSONObject fields = new JSONObject(item.toString());
                fields.remove("adData");
                ParallelAdBean bean = gson.fromJson(fields.toString(), ParallelAdBean.class);
                if (TextUtils.isEmpty(bean.getTy())) {
                    bean.setTy(ty);
                }
                bean.setTag(adTag);
                bean.setInstallDay(installDay);
                bean.setBeanPosition(positionName);
                if (adData != null) {
                    bean.setAdData(adData);
                    bean.setApiLoadSuccessTime(System.currentTimeMillis());
                }
                beans.add(bean);
            } catch (Exception e) {
                Log.e(TAG, "parseBeans: " + e.getMessage() + ", " + item);
            }
        }
        return beans;
    }

    /**
     * Groups the SDK units into the config groups the parallel managers take: one group per
     * level, lowest level first.
     */
    public List<List<ParallelAdBean>> getParallelAdConfigList(List<ParallelAdBean> beans) {
        TreeMap<Integer, List<ParallelAdBean>> levels = new TreeMap<>();
        if (beans != null) {
            for (ParallelAdBean bean : beans) {
                List<ParallelAdBean> group = levels.get(bean.getLevel());
                if (group == null) {
                    group = new ArrayList<>();
                    levels.put(bean.getLevel(), group);
                }
                group.add(bean);
            }
        }
        List<List<ParallelAdBean>> configs = new ArrayList<>();
        for (Map.Entry<Integer, List<ParallelAdBean>> entry : levels.entrySet()) {
            configs.add(entry.getValue());
        }
        return configs;
    }

    /** The highest-priced api ad of the session that can still be shown, or null. */
    public ParallelAdBean pickBestAd(Context context) {
        ParallelAdBean best = null;
        synchronized (apiList) {
            for (ParallelAdBean bean : apiList) {
                if (!bean.isApiAdCacheCanUse()) {
                    continue;
                }
                if (best == null || bean.getPrice() > best.getPrice()) {
                    best = bean;
                }
            }
        }
        return best;
    }

    /** Tells the server which unit won the session, with the api units that lost. */
    public void reportAdResult(Context context, ParallelAdBean bestBean) {
        if (bestBean == null || TextUtils.isEmpty(sessionId)) {
            return;
        }
        Context app = context.getApplicationContext();
        List<ParallelAdBean> losers = new ArrayList<>(pullBidResultList);
        ThreadUtil.runOnSubThread(() -> {
            try {
                JSONObject params = AdServerRequest.commonParams(app);
                params.put("sessionId", sessionId);
                params.put("winner", beanJson(bestBean));
                JSONArray lost = new JSONArray();
                for (ParallelAdBean bean : losers) {
                    if (bean != bestBean) {
                        lost.put(beanJson(bean));
                    }
                }
                params.put("lost", lost);
                AdServerRequest.postForData(AD_BID_RESULT_URL, params);
            } catch (Exception e) {
                Log.d(TAG, "reportAdResult: " + e.getMessage());
            }
        });
    }

    private static JSONObject beanJson(ParallelAdBean bean) throws Exception {
        JSONObject json = new JSONObject();
        json.put("adPlat", bean.getAdPlat());
        json.put("adId", bean.getAdId());
        json.put("price", bean.getPrice());
        json.put("ty", bean.getTy());
        return json;
    }

    /** Ends the session: no further callbacks. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
        SocketListener l = listener;
        listener = null;
        if (l != null) {
            l.onDisconnect();
        }
        sdkList.clear();
        apiList.clear();
        pullBidResultList.clear();
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getAdTag() {
        return adTag;
    }

    /** The strategy type of the session (also in strategyType). */
    public String getType() {
        return strategyType;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getWinRatio() {
        return winRatio;
    }

    public int getPoolCount() {
        return poolCount;
    }

    public int getPoolTimeOut() {
        return poolTimeOut;
    }

    public int getWaitLimit() {
        return waitLimit;
    }

    public String getPosId() {
        return posId;
    }

    public String getSourceName() {
        return source;
    }

    public String getEntryName() {
        return entryName;
    }

    public int getPullType() {
        return pullType;
    }

    public String getPosition() {
        return positionName;
    }

    public List<ParallelAdBean> getSdkList() {
        return sdkList;
    }

    public String getPriorityConfig() {
        return priorityConfig;
    }

    public List<ParallelAdBean> getPullBidResultList() {
        return pullBidResultList;
    }
}
