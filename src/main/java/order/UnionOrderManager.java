package order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.fsds.account.ApiClient;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.util.enc.AES;
import com.galtenor.kxqp.util.CommonData;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders the user bought at partner shops (union membership) and their binding to this account.
 * The list is loaded from the server and kept until the next load; binding an order posts its
 * number and reloads nothing by itself (the caller reloads).
 */
public class UnionOrderManager {
    private static final String TAG = "UnionOrderManager";
    public static final String UNION_ORDER_LIST_URL = CommonData.url("/union_order_list");
    public static final String UNION_ORDER_BIND_URL = CommonData.url("/union_order_bind");

    private static volatile UnionOrderPage sOrderPage;
    private static volatile boolean sLoading;

    /** The page of the last load, or null before a load succeeded. */
    public static UnionOrderPage getOrderPage() {
        return sOrderPage;
    }

    /**
     * Loads the order page. Without {@code force} a page already loaded is kept. {@code onDone}
     * runs on the main thread when the load ends, whether it succeeded or not.
     */
    public static void loadOrders(Context context, boolean force, Runnable onDone) {
        if ((!force && sOrderPage != null) || sLoading) {
            finish(onDone);
            return;
        }
        sLoading = true;
        String body = AES.encrypt(baseParams(context).toString());
        ApiClient.getInstance().postAsync(UNION_ORDER_LIST_URL, body, new ApiClient.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(AES.decrypt(response, CommonData.AESKey));
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("code") == 1 && data != null) {
                        sOrderPage = new Gson().fromJson(data.toString(), UnionOrderPage.class);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "loadOrders: " + e.getMessage());
                }
                sLoading = false;
                finish(onDone);
            }

            @Override
            public void onFailed(String msg) {
                Log.d(TAG, "loadOrders onFailed: " + msg);
                sLoading = false;
                finish(onDone);
            }
        });
    }

    /** Binds {@code order} of {@code page} to the signed-in account. */
    public static void bindOrder(Context context, UnionOrderPage page, UnionOrder order, ApiClient.ApiCallback callback) {
        JSONObject params = baseParams(context);
        try {
            params.put("order_no", order.getOrderNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().postAsync(UNION_ORDER_BIND_URL, AES.encrypt(params.toString()), new ApiClient.Callback() {
            @Override
            public void onSuccess(String response) {
                String plain = TextUtils.isEmpty(response) ? null : AES.decrypt(response, CommonData.AESKey);
                try {
                    if (plain != null && new JSONObject(plain).optInt("code") == 1) {
                        callback.onSuccess(plain);
                        return;
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "bindOrder: " + e.getMessage());
                }
                callback.onFailed(plain);
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    private static JSONObject baseParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("rid", SpStateNative.getInstance().getRid(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private static void finish(Runnable onDone) {
        if (onDone != null) {
            new Handler(Looper.getMainLooper()).post(onDone);
        }
    }
}
