package com.bravorio.fsds.free;

import android.content.Context;
import android.text.TextUtils;

import com.bravorio.fsds.account.HttpClient;
import com.bravorio.fsds.account.ResultCallback;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.account.Ticket;
import com.bravorio.fsds.account.TrialStateCallback;
import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.version.VersionManager;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

// 具体实现位于本地库
public class FTU {
    public static FTU instance;

    // 试用时长（秒）
    public static final long FREE_TRIAL_DURATION_SECONDS = TimeUnit.DAYS.toSeconds(3L);
    //模拟请求，测试用
    public static boolean mockEnabled = false;
    public final Context appContext;
    public FSU statusManager;

    public FTU(Context context) {
        appContext = context.getApplicationContext();
        // Passes the original context, not appContext, to FSU.x.
        statusManager = FSU.getInstance(context);
    }

    // Server actions of the trial endpoint: 1 claim the trial named by "flag", 2 check every
    // trial, 3 claim the trial a coupon ("ticketId") grants. The answer carries
    // data.trial.<type> = {flag, endTime} for each type it reports (see FSU).
    public static final int ACTION_CLAIM = 1;
    public static final int ACTION_CHECK = 2;
    public static final int ACTION_COUPON = 3;

    public static void a(FTU util, boolean isVip, ResultCallback callback, String flagKey) {
        util.q(isVip, callback, flagKey);
    }

    public static void b(FTU util, Map params, ResultCallback callback) {
        util.r(params, callback);
    }

    public static void c(FTU util, JSONObject data, String flagKey, ResultCallback callback) throws JSONException {
        util.l(data, flagKey, callback);
    }

    public static Context d(FTU util) {
        return util.appContext;
    }

    public static void e(FTU util, JSONObject data, ResultCallback callback) {
        util.m(data, callback);
    }

    public static void f(FTU util, JSONObject data, ResultCallback callback) {
        util.n(data, callback);
    }

    public static void g(FTU util, ResultCallback callback, String reason) {
        util.t(callback, reason);
    }

    /** The shared instance, made on first use. */
    public static FTU k(Context context) {
        if (instance == null) {
            synchronized (FTU.class) {
                if (instance == null) {
                    instance = new FTU(context);
                }
            }
        }
        return instance;
    }

    /** Asks the server to grant the trial flagKey; isVip tells whether the account holds VIP. */
    private void q(boolean isVip, ResultCallback callback, String flagKey) {
        Map<String, Object> params = new TrialParamsBuilder()
                .put("action", ACTION_CLAIM)
                .put("flag", flagKey)
                .put("isVip", isVip ? 1 : 0)
                .build();
        r(params, callback);
    }

    /**
     * Sends one request of the trial endpoint (params carry "action" and, for a claim, "flag")
     * with the common device parameters; the answer goes through TrialRequestCallback.
     */
    private void r(Map params, ResultCallback callback) {
        Map<String, Object> body = new TrialParamsBuilder()
                .putAll(VersionManager.buildStatParams(appContext))
                .put("rid", SpStateNative.getInstance().getRid(appContext))
                .putAll(params)
                .build();
        int action = s(body.get("action"), 0);
        String flagKey = s(body.get("flag"), "");
        String json = new JSONObject(body).toString();
        LogUtil.log("FreeTrialUtil", "request: " + json);
        HttpClient.getInstance().post(CommonData.url("/free_trial"), AES.encrypt(json),
                new TrialRequestCallback(this, action, flagKey, callback));
    }

    /** Asks the server for the state of every trial. */
    public void h(ResultCallback callback) {
        r(new TrialParamsBuilder().put("action", ACTION_CHECK).build(), callback);
    }

    /** Asks the server to grant the trial flagKey to this account. */
    public void i(String flagKey, ResultCallback callback) {
        q(VipUtil.isVip(appContext, true), callback, flagKey);
    }

    public native void j(String flagKey, ResultCallback callback, boolean showTimeoutToast);

    /**
     * Answer of a claim: stores the reported trials and tells the callback whether the trial
     * flagKey was held before (freeB) and is held now (freeA).
     */
    public final void l(JSONObject data, String flagKey, ResultCallback callback) throws JSONException {
        boolean before = statusManager.getFlag(flagKey) == FSU.FLAG_RUNNING;
        storeTrials(data);
        boolean now = statusManager.getFlag(flagKey) == FSU.FLAG_RUNNING;
        notifyState(callback, before, now);
    }

    /** Answer of a check: stores every reported trial; the caller compares the states. */
    public final void m(JSONObject data, ResultCallback callback) {
        storeTrials(data);
        ThreadUtil.runOnUiThread(() -> {
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    /** Answer of a coupon claim: like a claim of the trial the coupon grants ("coupon" or "free"). */
    public final void n(JSONObject data, ResultCallback callback) {
        JSONObject trial = data.optJSONObject("trial");
        String type = trial != null && trial.has("coupon") ? "coupon" : "free";
        boolean before = statusManager.getFlag(type) == FSU.FLAG_RUNNING;
        storeTrials(data);
        boolean now = statusManager.getFlag(type) == FSU.FLAG_RUNNING;
        notifyState(callback, before, now);
    }

    private void storeTrials(JSONObject data) {
        JSONObject trial = data.optJSONObject("trial");
        if (trial == null) {
            return;
        }
        java.util.Iterator<String> keys = trial.keys();
        while (keys.hasNext()) {
            String type = keys.next();
            JSONObject entry = trial.optJSONObject(type);
            if (entry != null) {
                statusManager.save(type, entry.optInt("flag"), entry.optLong("endTime"));
            }
        }
    }

    private static void notifyState(ResultCallback callback, boolean before, boolean now) {
        ThreadUtil.runOnUiThread(() -> {
            if (callback instanceof TrialStateCallback) {
                ((TrialStateCallback) callback).onSuccessWithState(before, now);
            } else if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public native void o(ResultCallback callback);

    public native void p(ResultCallback callback);

    /** value as the type of defaultValue, or defaultValue when it is null or of another type. */
    @SuppressWarnings("unchecked")
    public <T> T s(Object value, T defaultValue) {
        if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
            return defaultValue;
        }
        return (T) value;
    }

    /** A request failed (transport, server code or answer): the callback gets onError. */
    public final void t(ResultCallback callback, String reason) {
        LogUtil.log("FreeTrialUtil", "failed: " + reason);
        ThreadUtil.runOnUiThread(() -> {
            if (callback != null) {
                callback.onError();
            }
        });
    }

    /** Asks the server to grant the trial that the coupon ticket gives. */
    public void u(Ticket ticket, ResultCallback callback) {
        Map<String, Object> params = new TrialParamsBuilder()
                .put("action", ACTION_COUPON)
                .put("ticketId", ticket.getTicketId())
                .build();
        r(params, callback);
    }

    public native void v(ResultCallback callback);

    public final native void w(Map<String, Object> params, ResultCallback callback);

    public final native void x(Map<String, Object> params, ResultCallback callback);

    public native void y(ResultCallback callback);

    public native void z(ResultCallback callback);

    /**
     * 请求参数生成器
     */
    public class TrialParamsBuilder {
        /**
         * LinkedHashMap keeps the order in which parameters were added.
         */
        public Map<String, Object> params = new LinkedHashMap<>();

        /**
         * 添加
         *
         * @param key   参数名
         * @param value 参数值
         */
        public TrialParamsBuilder put(String key, Object value) {
            // Skips empty keys; a null value becomes the string "null", which is not empty, so it
            // is still added.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(String.valueOf(value))) {
                params.put(key, value);
            }
            return this;
        }

        /**
         * 添加
         *
         * @param extras 额外参数
         */
        public TrialParamsBuilder putAll(Map<String, Object> extras) {
            // Unlike put, this copies every entry with no filtering, so empty or null values pass
            // through; a null extras map throws.
            for (String key : extras.keySet()) {
                params.put(key, extras.get(key));
            }
            return this;
        }

        /**
         * 构建
         *
         * @return map
         */
        public Map<String, Object> build() {
            // Returns the live map, not a copy, so later puts on the builder show up in it.
            return params;
        }
    }
}
