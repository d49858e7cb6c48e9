package com.bravorio.fsds.free;

import android.content.Context;
import android.text.TextUtils;

import com.bravorio.fsds.account.ResultCallback;
import com.bravorio.fsds.account.Ticket;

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
        statusManager = FSU.x(context);
    }

    public static native void a(FTU util, boolean isVip, ResultCallback callback, String flagKey);

    public static native void b(FTU util, Map params, ResultCallback callback);

    public static native void c(FTU util, JSONObject data, String flagKey, ResultCallback callback) throws JSONException;

    public static native Context d(FTU util);

    public static native void e(FTU util, JSONObject data, ResultCallback callback);

    public static native void f(FTU util, JSONObject data, ResultCallback callback);

    public static native void g(FTU util, ResultCallback callback, String reason);

    public static native FTU k(Context context);

    private native void q(boolean isVip, ResultCallback callback, String flagKey);

    private native void r(Map params, ResultCallback callback);

    public native void h(ResultCallback callback);

    public native void i(String flagKey, ResultCallback callback);

    public native void j(String flagKey, ResultCallback callback, boolean showTimeoutToast);

    public final native void l(JSONObject data, String flagKey, ResultCallback callback) throws JSONException;

    public final native void m(JSONObject data, ResultCallback callback);

    public final native void n(JSONObject data, ResultCallback callback);

    public native void o(ResultCallback callback);

    public native void p(ResultCallback callback);

    public native <T> T s(Object value, T defaultValue);

    public final native void t(ResultCallback callback, String reason);

    public native void u(Ticket ticket, ResultCallback callback);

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
