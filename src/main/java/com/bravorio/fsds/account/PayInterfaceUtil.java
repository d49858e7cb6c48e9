/*
 * Runs the app's payment flow as one shared object. showPaySelectDialog opens a PaySelectDialog,
 * and the pay type the user picks goes one of three ways: to pay(), which hands the order to a
 * BasePay channel or to JdPayHelper; to a background fetch of an encrypted server config that then
 * opens PayWebActivity; or, for an order string the server has already prepared, to payWithSdk.
 * Each server request starts from buildCommonParams, adds order and A/B-test fields, and is
 * encrypted with PayHandleUtil. A reply is used only when its ApiResponse code is 1, and its data
 * field is then decrypted. Most channel outcomes pass through notifyPayResult into
 * reportPayResult, which, when a PayEventListener is set, clears isPaying and hands the listener a
 * map keyed by type and result. Shared state lives in instance fields such as isPaying and
 * currentPay and in static flags such as payAvailable, miniProgramConfig and the WeChat no-login
 * fields.
 */
package com.bravorio.fsds.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.ApiResponse;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.DiscountManager;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.TouTiaoApiUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;
import com.bravorio.fsds.account.pay.JdPayHelper;
import com.bravorio.fsds.ads.banner.JdPayListener;
import com.bravorio.fsds.ads.banner.JdPayResult;
import com.bravorio.fsds.ads.banner.PayBean;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.log.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paystate.PayStateHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import page.PageNameProvider;

import netrequest.AdApiService;
import netrequest.NetRequestUtil;

import paymodel.AlipayParam;
import paymodel.PayTypeItem;

import abtest.AbTestResult;

import app.config.GlobalConfig;

import device.DeviceInfo;

import nuser.NUserHelper;

/**
 * 支持支付宝和微信的支付框架工具类
 */
public class PayInterfaceUtil {
    /**
     * The one shared instance, built on the first getInstance call and kept for the life of the
     * process.
     */
    public static PayInterfaceUtil instance;
    /**
     * The channel whose activity result is still awaited. startJdPay and payWithSdk set it, and
     * onActivityResult forwards exactly one result to it and then clears it.
     */
    public BasePay currentPay;
    /**
     * Receives the start, finish and state events. reportPayResult does nothing at all unless this
     * is set, so with no listener isPaying is not cleared on that path either.
     */
    public PayEventListener payListener;
    /**
     * Only pay() sets this to true, and only for types 1 and 3; a second call of those types while
     * it is true returns at once. Failure paths, reportPayResult (when a listener is set),
     * startJdPay, setPaying and updatePaying clear it.
     */
    public boolean isPaying;// 标记是否在支付中
    /**
     * Set to true once a mini-program or app-to-H5 config has been fetched and PayWebActivity is
     * being opened; nothing in this class sets it back to false.
     */
    public static boolean miniProgramPaying;
    /**
     * Written by several paths. It becomes true when the dialog returns type 21 and a callback is
     * given, when a channel object exists, or when a web config was fetched. It becomes false when
     * WeChat is missing or no channel exists. buildPayType offers the WeChat label for other types
     * while it is true.
     */
    public static boolean payAvailable;
    /**
     * Counts the status queries for one order. It is reset to 1 before the first query and raised
     * by each retry. An unpaid answer is retried only while it is below 3, so one order gets at
     * most three queries: counts 1, 2 and 3.
     */
    public static int queryRetryCount = 0;
    /**
     * Config of the current web payment. It is set to null before each fetch and then replaced by
     * that fetch's result, so it holds null while a fetch runs or after one fails.
     * startMiniProgramActivity reads its click URL.
     */
    public static AlipayParam miniProgramConfig;
    public static boolean payLocked;
    /** A WeChat payment was started; the pay page checks its result when it comes back. */
    public static boolean sIsWxPay;
    /** That WeChat payment was made without a signed-in account. */
    public static boolean sWxNoLoginPay;
    /** A status query of the no-login WeChat payment is running. */
    public static boolean sQueryPaying;
    /** The order of the last WeChat payment. */
    public static OrderInfo sWxPayOrder;

    /**
     * The order from the most recent showPaySelectDialog call. rememberWxPay reuses it when its id
     * matches the flag that was paid.
     */
    public OrderInfo orderInfo;
    public Handler resultHandler;

    private PayInterfaceUtil() {

    }

    /**
     * Pay type of the web payment launched most recently. It stays -1 until startMiniProgramPay or
     * startAppToH5Pay launches one, and this class never resets it.
     */
    public static int pendingPayType = -1;



    /**
     * Double-checked lazy creation. The second null check inside the lock stops a thread that was
     * waiting on the lock from building a second instance after the first thread has built one.
     */
    public static PayInterfaceUtil getInstance() {
        if (instance == null) {
            synchronized (PayInterfaceUtil.class) {
                if (instance == null) {
                    instance = new PayInterfaceUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Told which pay type was picked in the dialog before any payment begins. For the combined
     * type 21 it receives the dialog's original type instead of 21.
     */
    public interface PayResultCallback {
        void onResult(int payType);
    }

    public interface PayEventListener {
        /**
         * Called just before a channel is asked to pay: the WeChat and Alipay branches of pay(),
         * startJdPay and payWithSdk.
         */
        void onPayStart();

        /**
         * Gets the map passed to reportPayResult. Every caller puts "type"; "result", "object" and
         * "sceneId" depend on the path. A map with only type 1 comes from reportPayFailed.
         */
        void onPayFinish(Map<String, Object> result);

        /**
         * State of the pay flow: when the pay-type picker closes, the pay type chosen (-1 for
         * none).
         */
        void onPayState(int state);
    }


    /**
     * Adds sdkVer and integer rid and uid values to VersionManager's common params. An exception
     * is printed and the object is returned with whatever was written before it. For example, an
     * empty rid fails Integer.parseInt after sdkVer has been put, so rid and uid are left out. The
     * result is null only if VersionManager returned null.
     */
    @Nullable
    public static JSONObject buildCommonParams(Context context) {
        JSONObject jsonObject = VersionManager.getInstance().buildCommonParams(context,
            SpStateNative.getInstance().getRid(context));
        try {
            jsonObject.put("sdkVer", Build.VERSION.SDK_INT);
            // rid and uid are written as ints, replacing any value already stored under the same
            // key by VersionManager.
            jsonObject.put("rid", Integer.parseInt(SpStateNative.getInstance().getRid(context)));
            VersionManager manager = VersionManager.getInstance();
            manager.setContext(context);
            jsonObject.put("uid", Integer.parseInt(manager.getUserId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Makes a blocking network call with Call.execute, so it has to run off the main thread;
     * startMiniProgramPayDeferred calls it from a background thread. It returns the decrypted
     * AlipayParam only when the HTTP call succeeds, the code is 1 and data decrypts to text that
     * is not empty. Every other case, including any exception, returns null.
     */
    public static AlipayParam queryMiniProgramConfig(Context context, String goodsId,
        int payType, PayBean payBean) {

        JSONObject jsonObject = buildCommonParams(context);
        if (jsonObject != null && payBean != null) {
            try {
                jsonObject.put("payType", payType);
                jsonObject.put("entranceId",
                    PayPathUtil.getInstance().getPathId(context));
                jsonObject.put("goodsId", goodsId);
                // getBatchOrder must hold the text of a JSON array. Other text throws a
                // JSONException here, the catch below takes it, and the whole query returns null.
                jsonObject.put("productList", new JSONArray(payBean.getBatchOrder()));
                // Collects the retrieve and renew-VIP group ids and skips any that are empty. With
                // neither one set, the request still carries an empty array under group_server_ab.
                JSONArray abtestIds = new JSONArray();
                if (!TextUtils.isEmpty(payBean.getRetrieveGroup())) {
                    abtestIds.put(payBean.getRetrieveGroup());
                }
                if (!TextUtils.isEmpty(payBean.getRenewVipGroup())) {
                    abtestIds.put(payBean.getRenewVipGroup());
                }
                AbTestResult group = DiscountManager.getDiscountBean(context);
                if (group != null) {
                    jsonObject.put("abtest_layer", group.getLayer());
                }
                jsonObject.put("group_server_ab", abtestIds);
                jsonObject.put("offlineSVIP", 1);
                String adUpgId = payBean.getAdUpgId();
                // Sent as an int. A value such as "12a" throws NumberFormatException, which the
                // catch takes, so no request is sent and the method returns null.
                if (adUpgId != null && !TextUtils.isEmpty(adUpgId)) {
                    jsonObject.put("adUpgId", Integer.parseInt(adUpgId));
                }

                String jsonInfo = jsonObject.toString();
                String encrypt = PayHandleUtil.encrypt(jsonInfo);
                String domainUrl = CommonData.API_SERVICE_DOMAIN_URL;
                LogUtil.debug("PayInterfaceUtil", "queryMiniProgramConfig: " +
                    "jsonInfo=" + jsonObject + "\n" + encrypt + ", " + domainUrl);
                NetRequestUtil util = NetRequestUtil.instance;
                AdApiService service = util.buildRetrofit(context,
                    domainUrl).create(AdApiService.class);
                Call<ResponseBody> call = service.queryMiniProgramConfig(encrypt);
                // A null call from the service ends the query with null before anything is sent.
                if (call == null) {
                    return null;
                }

                // Blocks this thread until the response arrives. An IOException from the network
                // reaches the catch and becomes a null result.
                Response<ResponseBody> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    String result = response.body().string();
                    LogUtil.debug("PayInterfaceUtil", "onSuccess: response=" + result);
                    Gson gson = new Gson();
                    ApiResponse<String> ret = gson.fromJson(result,
                        new TypeToken<ApiResponse<String>>() {
                        }.getType());
                    // Only code 1 with data present counts. The data field is itself encrypted
                    // text, which PayHandleUtil.decrypt turns back into the JSON of an
                    // AlipayParam.
                    if (ret != null && ret.code == 1 && ret.data != null) {
                        String decrypt = PayHandleUtil.decrypt(ret.data, "utf-8");
                        LogUtil.debug("PayInterfaceUtil", "onSuccess: queryMiniProgramConfig="
                            + decrypt);
                        if (!TextUtils.isEmpty(decrypt)) {
                            AlipayParam param = gson.fromJson(decrypt,
                                new TypeToken<AlipayParam>() {
                                }.getType());
                            return param;
                        } else {
                            // Decrypted text that is empty shows a server-error toast and falls
                            // through to return null. A code other than 1 returns null with no
                            // toast.
                            ToastUtil.showToast(context, R.string.server_exception);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Handles the request and reply the same way as queryMiniProgramConfig, and blocks in the same
     * way. It also sends orderType, goodsType 1 and a ticketType above zero, and isPost chooses
     * the POST or GET endpoint. NUserHelper.checkNUserId runs inside the try, so an exception from
     * it also gives null.
     */
    public static AlipayParam fetchAppToH5Config(Context context, String goodsId, int payType,
        PayBean payBean, boolean isPost) {

        JSONObject jsonObject = buildCommonParams(context);
        try {
            NUserHelper.checkNUserId();
            if (jsonObject != null && payBean != null) {
                jsonObject.put("payType", payType);
                jsonObject.put("orderType", payBean.getOrderType());
                jsonObject.put("entranceId",
                    PayPathUtil.getInstance().getPathId(context));
                jsonObject.put("goodsId", goodsId);
                jsonObject.put("productList", new JSONArray(payBean.getBatchOrder()));
                JSONArray abtestIds = new JSONArray();
                if (!TextUtils.isEmpty(payBean.getRetrieveGroup())) {
                    abtestIds.put(payBean.getRetrieveGroup());
                }
                if (!TextUtils.isEmpty(payBean.getRenewVipGroup())) {
                    abtestIds.put(payBean.getRenewVipGroup());
                }
                AbTestResult group = DiscountManager.getDiscountBean(context);
                if (group != null) {
                    jsonObject.put("abtest_layer", group.getLayer());
                }
                jsonObject.put("group_server_ab", abtestIds);
                jsonObject.put("offlineSVIP", 1);
                jsonObject.put("goodsType", 1);
                // ticketType is sent only when it is above zero; a value of 0 or below leaves the
                // key out.
                if (payBean.getTicketType() > 0) {
                    jsonObject.put("ticketType", payBean.getTicketType());
                }
                String adUpgId = payBean.getAdUpgId();
                if (adUpgId != null && !TextUtils.isEmpty(adUpgId)) {
                    jsonObject.put("adUpgId", Integer.parseInt(adUpgId));
                }

                String jsonInfo = jsonObject.toString();
                String encrypt = PayHandleUtil.encrypt(jsonInfo);
                String domainUrl = CommonData.API_SERVICE_DOMAIN_URL;
                LogUtil.debug("PayInterfaceUtil", "appToH5ConfigCall: " +
                    "jsonInfo=" + jsonObject + "\n" + encrypt + ", " + domainUrl);
                NetRequestUtil util = NetRequestUtil.instance;
                AdApiService service = util.buildRetrofit(context, domainUrl)
                    .create(AdApiService.class);
                // isPost picks appToH5ConfigPost or appToH5ConfigGet; both take the same encrypted
                // string.
                Call<ResponseBody> call = isPost ? service.appToH5ConfigPost(encrypt)
                    : service.appToH5ConfigGet(encrypt);
                if (call == null) {
                    return null;
                }

                Response<ResponseBody> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    String result = response.body().string();
                    LogUtil.debug("PayInterfaceUtil", "appToH5ConfigCall onSuccess: response=" + result);
                    Gson gson = new Gson();
                    ApiResponse<String> ret = gson.fromJson(result,
                        new TypeToken<ApiResponse<String>>() {
                        }.getType());
                    if (ret != null && ret.code == 1 && ret.data != null) {
                        String decrypt = PayHandleUtil.decrypt(ret.data, "utf-8");
                        LogUtil.debug("PayInterfaceUtil", "onSuccess: appToH5ConfigCall=" + decrypt);
                        if (!TextUtils.isEmpty(decrypt)) {
                            AlipayParam param = gson.fromJson(decrypt,
                                new TypeToken<AlipayParam>() {
                                }.getType());
                            return param;
                        } else {
                            ToastUtil.showToast(context, R.string.server_exception);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * POST form, called by startAppToH5Pay.
     */
    public static AlipayParam fetchAppToH5ConfigPost(Context context, String goodsId, int payType,
        PayBean payBean) {

        return fetchAppToH5Config(context, goodsId, payType, payBean, true);
    }

    /**
     * GET form, called by the non-isElveTix Alipay branch of payWithAlipay.
     */
    public static AlipayParam fetchAppToH5ConfigGet(Context context, String goodsId, int payType,
        PayBean payBean) {

        return fetchAppToH5Config(context, goodsId, payType, payBean, false);
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the WeChat package is not installed.
     * The catch turns that, and any other exception, into false.
     */
    public static boolean isWeChatInstalled(Context context) {
        try {
            if (context.getPackageManager().getApplicationInfo("com.tencent.mm", 0) != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Shows the pay-type dialog with no result callback.
     */
    public void startPay(FragmentActivity context, final OrderInfo orderInfo, Handler handler,
        String pathId, final PayBean payBean) {

        startPayWithCallback(context, orderInfo, handler, pathId, payBean, null);
    }

    /**
     * Passes isShow as true to showPaySelectDialog.
     */
    public void startPayWithCallback(final FragmentActivity activity, final OrderInfo orderInfo,
        Handler handler, String pathId, PayBean payBean, PayResultCallback callback) {

        showPaySelectDialog(activity, orderInfo, handler, pathId, payBean, callback, true);
    }

    /**
     * Stores the order and handler, then shows the dialog; the payment itself starts later from
     * the dialog's onSelect. An order whose id is null returns before any dialog is built,
     * although orderInfo and resultHandler have already been replaced.
     */
    public void showPaySelectDialog(final FragmentActivity activity, final OrderInfo orderInfo,
        Handler handler, String pathId, PayBean payBean, PayResultCallback callback,
        boolean isShow) {

        // Replaced on every call, so rememberWxPay always compares against the order of the latest
        // dialog.
        this.orderInfo = orderInfo;
        this.resultHandler = handler;
        final PayBean needPayMoney = payBean;
        Log.d("PayInterfaceUtil", "needPayMoney = " + needPayMoney);
        final String orderId = orderInfo.getOrderId();
        if (orderId == null) {
            return;
        }
        // 动态展示需要的支付方式
        final PaySelectDialog dialog = new PaySelectDialog();
        dialog.setPayBean(needPayMoney);
        dialog.setPathId(pathId);
        dialog.setShow(isShow);
        dialog.setOnPayListener(new PaySelectDialog.OnPayListener() {
            @Override
            public void onSelect(final int payType) {
                Log.d("PayInterfaceUtil", "onSelect: " + payType);
                // For type 21 this original type is what both the callback and payWithLoading
                // receive.
                int originalPayType = dialog.getOriginalPayType();
                if (callback != null) {
                    // payAvailable is set here only when a callback is given and the type is 21.
                    if (payType == 21) {
                        payAvailable = true;
                    }
                    // For example, onSelect(21) with original type 2 reports 2 to the callback,
                    // while onSelect(5) reports 5.
                    int resultPayType = payType == 21 ?
                        originalPayType : payType;
                    callback.onResult(resultPayType);
                }
                // Builds a one-item list {"id": orderId, "num": 1}. It replaces any batch order
                // already in payBean, and every later request takes its productList from it.
                final JSONArray batchOrders = new JSONArray();
                JSONObject order = new JSONObject();
                try {
                    order.put("id", orderInfo.getOrderId());
                    order.put("num", 1);
                    batchOrders.put(order);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // orders is null only if the put above failed. Otherwise it is the one-item array
                // as text.
                String orders = batchOrders.length() == 0 ? null :
                    batchOrders.toString();
                payBean.setBatchOrder(orders);
                Log.d("PayInterfaceUtil", "onSelect: payBean=" + payBean);
                // Mini-program types go to the background config fetch. The return keeps them out
                // of pay().
                if (PayType.isMiniProgramPay(payType)) {
                    startMiniProgramPayDeferred(activity, orderId, payType, payBean);
                    return;
                }

                // Type 21 is paid through the app-to-H5 web flow, using the dialog's original type
                // and showing a loading dialog.
                if (payType == 21) {
                    payWithLoading(activity, orderId, originalPayType, payBean);
                    return;
                }

                // All other types go straight to pay() on this UI thread.
                pay(activity, payType, payBean, handler);
            }

            @Override
            public void onDismiss(int payType) {
                if (payListener != null) {
                    payListener.onPayState(payType);
                }
            }

        });
        // Shown under the tag pay_select through the activity's support fragment manager.
        dialog.show(activity.getSupportFragmentManager(),
            "pay_select");
    }

    /**
     * Wraps the order in a PayBean through createOrder, with the current price as both the amount
     * to pay and the original amount, then opens the dialog through startPay.
     */
    public void startPayWithOrder(FragmentActivity context, final OrderInfo orderInfo,
        Handler handler, boolean isShow, String pathId) {

        PayBean needPayMoney = createOrder(orderInfo);

        startPay(context, orderInfo, handler, pathId, needPayMoney);
    }

    /**
     * Acts only when a listener is set. It then calls TouTiaoApiUtil.pushPayAsync with the pay
     * amount argument "1" for every map, failures included, clears isPaying and passes the map to
     * onPayFinish. The async report holds the application context, not the caller's context.
     */
    public final void reportPayResult(Context context, Map<String, Object> map) {
        final Context applicationContext = context.getApplicationContext();
        if (payListener != null) {
            // 上报今日头条付费
            TouTiaoApiUtil.pushPayAsync(applicationContext,
                TouTiaoApiUtil.buildParamsWithPayAmount(applicationContext, "1"),
                new TouTiaoApiUtil.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.debug("PayInterfaceUtil", "pushPayAction onSuccess: " + response);
                    }
                });
            // Cleared before the listener runs, so a payment started from inside onPayFinish is
            // not stopped by the guard in pay().
            isPaying = false;
            payListener.onPayFinish(map);
        }
    }

    /**
     * Handles the value a channel's pay() returns at once. Only -1 is acted on: types 1 and 6
     * report BI event 9 and types 2 and 5 report event 13, both at location 132, while other types
     * report nothing. A pay-error toast then shows if its string is not empty.
     */
    public final void handlePayResult(Context context, int type, int result) {
        Log.d("PayInterfaceUtil", "payResult = " + result);
        // Any value other than -1 is ignored here; the final outcome arrives later through the
        // PayCallBack.
        if (result == -1) {
            if (type == 1 || type == 6) {
                BiEventBuilder.getInstance()
                        .newEvent()
                        .setLocation(132)
                        .setEventName(9)
                        .build()
                        .report(context);
            } else if (type == 2 || type == 5) {
                BiEventBuilder.getInstance()
                        .newEvent()
                        .setLocation(132)
                        .setEventName(13)
                        .build()
                        .report(context);
            }
            String msg = ResourceUtil2.getString(context, R.string.pay_over_exception1);
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToastText(context, msg);
            }
        }
    }

    /**
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     * @see BasePay
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result once and drops the reference, so a second result with no new payment
        // started is ignored.
        if (currentPay != null) {
            currentPay.onActivityResult(requestCode, resultCode, data);
            currentPay = null;
        }
    }

    /**
     * 支付，传递结果给Activity 请调用onActivityResult()
     */
    public void pay(Activity context, int type, PayBean payBean) {
        pay(context, type, payBean, null);
    }

    /**
     * Main dispatcher, entered on the main thread. It checks the uid, adjusts the type and hands
     * the order to a channel. Only types 1 and 3 take the isPaying guard, so a repeated tap on
     * those is dropped while one is in progress, while other types can start again.
     */
    public void pay(final Activity activity, int type, final PayBean payBean, Handler handler) {
        Log.d("PayInterfaceUtil", "type = " + type + ", isPaying=" + isPaying);
        // A guarded type that is already paying returns here with nothing reported.
        if (type == 1 || type == 3) {
            if (isPaying) {
                return;
            } else {
                isPaying = true;
            }
        }
        // Type 6 without the Alipay app falls back to type 1. For example, type 6 on a device
        // without Alipay takes the case 1 branch instead.
        boolean notInstallAliPay = !GameUtil.isPackageInstalled(activity, "com.eg.android.AlipayGphone")
            && type == 6;
        int payType = type;
        if (notInstallAliPay) {
            payType = 1;
        }
        // The uid comes from the userInfo preferences. When it is empty, this attempt fails: the
        // listener gets a failure, the empty key is reported, and ensureUidAndPay retries in the
        // background once it has a uid, so a second attempt may follow.
        String uid = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).
            getString("uid", null);
        Log.d("PayInterfaceUtil", "payTypeSwitch: uid=" + uid);
        if (TextUtils.isEmpty(uid)) {
            isPaying = false;
            reportPayFailed(activity);
            BiReport.builder().putKey("da_empty_key", "uid")
                .apply("da_order_exception");
            int finalPayType = payType;
            ThreadUtil.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    ensureUidAndPay(activity, finalPayType, payBean);
                }
            });
            return;
        }

        // A logged-in user with an empty rid or a rid of "0" is only reported; the payment still
        // goes ahead.
        String rid = SpStateNative.getInstance().getRid(activity);
        if (SpStateNative.getInstance().isLoggedIn(activity)) {
            if (TextUtils.isEmpty(rid) || TextUtils.equals(rid, "0")) {
                BiReport.builder().putKey("da_empty_key", "rid")
                    .apply("da_order_exception");
            }
        }

        // An empty flag is reported but not rejected here. startJdPay checks only for null.
        final String flag = payBean.getFlag();
        final String money = payBean.getNeedPayMoney();
        try {
            if (TextUtils.isEmpty(flag)) {
                BiReport.builder().putKey("da_empty_key", "flag")
                    .apply("da_order_exception");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Marks a payment as in progress through PayStateHelper before the channel is chosen.
        PayStateHelper.setPayState(activity, true);

        switch (payType) {
            // Types 2 and 5 need the WeChat app. When it is present, they fall through into the
            // case 6 block, which serves all three types.
            case 2:
            case 5:
                if (!isWeChatInstalled(activity)) {
                    ToastUtil.showToast(activity, R.string.not_install_wechat);
                    payAvailable = false;
                    return;
                }
            case 6: {
                // Maps each type that can reach this block onto itself: 2 → 2, 5 → 5, 6 → 6.
                int payByType = 6;
                if (payType == 2) {
                    payByType = 2;
                } else if (payType == 5 || payType != 6) {
                    payByType = 5;
                }
                // payAvailable shows whether a channel object exists for the type. Without one,
                // isPaying is cleared and nothing is reported to the listener.
                final BasePay basePay = PayType.getPayByType(activity, payByType);
                Log.d("PayInterfaceUtil", "payTypeSwitch: " + basePay);
                payAvailable = basePay != null;
                if (basePay != null) {
                    Log.d("PayInterfaceUtil", "basePay flag = " + flag);
                    if (payListener != null) {
                        payListener.onPayStart();
                    }
                    // WeChat types record the order through rememberWxPay, so a payment made
                    // without an account can be checked later with queryWxNoLoginPay.
                    if (PayType.isWxPay(payType)) {
                        rememberWxPay(activity, flag);
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("flag", flag);
                    map.put("payId", "12345");
                    // wx_params holds VersionManager's params for the rid plus the batch order as
                    // productList. A batch order that is not a JSON array is printed and left out.
                    JSONObject jsonObject = VersionManager.getInstance().buildParams(
                        SpStateNative.getInstance().getRid(activity));
                    if (!TextUtils.isEmpty(payBean.getBatchOrder())) {
                        try {
                            JSONArray orders = new JSONArray(payBean.getBatchOrder());
                            jsonObject.put("productList", orders);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("PayInterfaceUtil", "payTypeSwitch: "
                        + jsonObject.toString());

                    map.put("wx_params", jsonObject.toString());
                    final int finalPayType = payType;
                    // The value the channel returns at once goes to onPayResult on the UI thread.
                    // The final outcome arrives later through this callback as {type, result}.
                    int payResult = basePay.pay(activity, map, new PayCallBack() {

                        @Override
                        public void onPayFinish(int type, int result, String payId) {
                            Log.d("PayInterfaceUtil", "type = " + type + ", " +
                                "result = " + result + ", payId = " + payId);
                            Map<String, Object> map = new HashMap<>();
                            map.put("type", type);
                            map.put("result", result);
                            notifyPayResult(PayInterfaceUtil.this, activity, map);
                        }
                    });

                    // Posted to the UI thread because handlePayResult can show a toast.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPayResult(activity, finalPayType, payResult);
                        }
                    });
                } else {
                    isPaying = false;
                }
                break;
            }
            // Alipay branch. It checks the amount, adds A/B fields to the pass-back JSON and
            // builds the channel map, then runs payWithAlipay on a background thread, because that
            // method makes blocking network calls.
            case 1: {
                final BasePay aliPay = PayType.getPayByType(activity, 1);
                if (aliPay != null) {
                    if (payListener != null) {
                        payListener.onPayStart();
                    }
                    try {
                        // The amount is checked except for order types 110 and 111. For example,
                        // money "0" or "" on type 100 shows an error, reports a failure and clears
                        // isPaying. Money that does not parse as a number is printed and the
                        // payment continues.
                        boolean checkMoney = !(TextUtils.equals(payBean.getOrderType(), "111")
                            || TextUtils.equals(payBean.getOrderType(), "110"));
                        if (checkMoney &&
                            (TextUtils.isEmpty(money) || Double.parseDouble(money) <= 0)) {
                            ToastUtil.showToast(activity, R.string.pay_over_exception1);
                            reportPayFailed(activity);
                            isPaying = false;
                            return;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        // When the pass-back JSON is empty, PayPathUtil rebuilds it.
                        // group_server_ab, abtest_layer and adUpgId are then added, and the result
                        // is stored back through PayHandleUtil.
                        String passJson = PayHandleUtil.getPassBackParamJson();
                        if (TextUtils.isEmpty(passJson)) {
                            PayPathUtil.buildPassBackParams(activity);
                            passJson = PayHandleUtil.getPassBackParamJson();
                        }
                        JSONObject jsonObject = new JSONObject(passJson);
                        JSONArray abtestIds = new JSONArray();
                        if (!TextUtils.isEmpty(payBean.getRetrieveGroup())) {
                            abtestIds.put(payBean.getRetrieveGroup());
                        }
                        if (!TextUtils.isEmpty(payBean.getRenewVipGroup())) {
                            abtestIds.put(payBean.getRenewVipGroup());
                        }
                        jsonObject.put("group_server_ab", abtestIds);
                        AbTestResult group = DiscountManager.getDiscountBean(activity);
                        if (group != null) {
                            jsonObject.put("abtest_layer", group.getLayer());
                        }
                        if (!TextUtils.isEmpty(payBean.getAdUpgId())) {
                            jsonObject.put("adUpgId", payBean.getAdUpgId());
                        }
                        PayHandleUtil.setPassBackParamJson(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Map handed to the Alipay channel. It carries the flag, a fixed payId, both
                    // amounts, the title from orderContent, the order type and the ali_params
                    // JSON.
                    final Map<String, Object> map = new HashMap<>();
                    map.put("flag", flag);
                    String payId = "12345";

                    map.put("payId", payId);
                    map.put("money", money);
                    map.put("originPayMoney", payBean.getOriginMoney());
                    final String orderContent = payBean.getOrderContent();
                    Log.d("PayInterfaceUtil", "title orderContent = " + orderContent);
                    map.put("title", orderContent);
                    final String orderType = payBean.getOrderType();
                    map.put("order_type", orderType);
                    final JSONObject jsonObject = buildAlipayParams(activity, payBean);
                    map.put("ali_params", jsonObject.toString());
                    // out_trade_no is taken from PayHandleUtil for this flag. batchOrder is added
                    // only when it is set.
                    final String outTradeNo = PayHandleUtil.getOutTradeNo(activity, flag);
                    map.put("out_trade_no", outTradeNo);
                    if (!TextUtils.isEmpty(payBean.getBatchOrder())) {
                        map.put("batchOrder", payBean.getBatchOrder());
                    }

                    final int finalPayType = payType;
                    ThreadUtil.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            payWithAlipay(orderType, jsonObject, map, payBean, finalPayType,
                                activity, flag, aliPay);
                        }
                    });

                } else {
                    reportPayFailed(activity);
                    isPaying = false;
                    Log.d("PayInterfaceUtil", "aliPay is null");
                }
                break;
            }
            // Type 3 goes to JdPayHelper with sub type 0, and without an installment dialog.
            case 3:
                startJdPay(activity, payBean, 3, 0);
                break;
            // Type 4 offers the installment dialog only when money is above
            // PaySelectDialog.floorPrice and floorPrice is not -1. For example, money "300" with a
            // floor of 200 shows it and pays with the chosen sub type, while money "150", or a
            // floor of -1, pays at once with sub type 0.
            case 4: {
                double floorPrice = PaySelectDialog.floorPrice;
                Log.d("PayInterfaceUtil", "onSelect: floorPrice=" + floorPrice);
                // A null result from the installment dialog starts no payment.
                if (activity instanceof FragmentActivity && money != null &&
                    Double.parseDouble(money) > floorPrice && floorPrice != -1) {
                    JdPayHelper.showInstallmentDialog((FragmentActivity) activity, money,
                        new JdPayListener.OnResultListener() {
                            @Override
                            public void onResult(JdPayResult result) {
                                if (result != null) {
                                    startJdPayFor(PayInterfaceUtil.this, activity, payBean,
                                        4, result.getSubPayType());
                                }
                            }
                        });
                } else {
                    startJdPay(activity, payBean, 4, 0);
                }
                break;
            }
        }
    }

    /**
     * wechatType carries the pay type from pay(), 3 or 4, through to JdPayHelper. The listener is
     * told the payment has started before the flag is checked.
     */
    public final void startJdPay(Activity activity, PayBean payBean, int wechatType, int subPayType) {
        final String flag = payBean.getFlag();
        payBean.getNeedPayMoney();
        if (payListener != null) {
            payListener.onPayStart();
        }
        LogUtil.debug("PayInterfaceUtil", "onSelect: PAY_TYPE_JDPAY=" +
            currentPay + ", " + CommonData.JD_URL_CFG);

        // A null flag skips the payment and only clears isPaying.
        if (flag != null) {
            NUserHelper.checkNUserId();
            // currentPay keeps the channel so that onActivityResult can forward its result. A null
            // return clears isPaying at once.
            currentPay = JdPayHelper.startPay(activity, payBean,
                wechatType, subPayType,
                new PayCallBackImpl() {
                    @Override
                    public void onPayFinish(int type, int result, String payId) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("payStatus", result);
                            onPayFinish(type, jsonObject.toString(), null, payId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPayFinish(int type, String result, Object command, String payId) {
                        LogUtil.debug("PayInterfaceUtil", "onPayFinish: result=" + result);
                        // isPaying is cleared for every result, but only a result of type 3
                        // reaches the listener.
                        isPaying = false;
                        if (type == 3) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("type", 3);
                            map.put("result", result);
                            notifyPayResult(PayInterfaceUtil.this, activity, map);
                        }
                    }
                });
            if (currentPay == null) {
                isPaying = false;
            }
        } else {
            isPaying = false;
        }

        Log.d("PayInterfaceUtil", "toJdPay: flag=" + flag);
    }

    /**
     * Writes orderId (the bean's flag), the base channel, the style key, the group ids and the A/B
     * layer into jsonObject in place. Used both for the Alipay params and for the BI preset
     * properties in reportPayStart.
     */
    public final void addPayExtras(Context context, PayBean payBean, JSONObject jsonObject) {
        String orderId = payBean.getFlag();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("ab_branch", ChannelUtil.getBaseChannel(context));
            jsonObject.put("ab_branch_name", GlobalConfig.getDefKeyForStyle(context));
            JSONArray abTestIds = new JSONArray();
            if (!TextUtils.isEmpty(payBean.getRetrieveGroup())) {
                abTestIds.put(payBean.getRetrieveGroup());
            }
            if (!TextUtils.isEmpty(payBean.getRenewVipGroup())) {
                abTestIds.put(payBean.getRenewVipGroup());
            }
            jsonObject.put("group_server_ab", abTestIds);
            AbTestResult group = DiscountManager.getDiscountBean(context);
            if (group != null) {
                jsonObject.put("abtest_layer", group.getLayer());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A map holding only type 1 marks a failure, whatever channel failed. It goes through
     * reportPayResult, so it reaches no one when no listener is set.
     */
    public final void reportPayFailed(Context context) {
        final Map<String, Object> map = new HashMap<>();
        map.put("type", 1);
        reportPayResult(context, map);
    }

    /**
     * Common params for the stored rid plus addPayExtras. pay() sends the result as ali_params,
     * and for isElveTix orders payWithAlipay encrypts it as the request body.
     */
    public final JSONObject buildAlipayParams(Activity context, PayBean payBean) {
        VersionManager vm = VersionManager.getInstance();
        SpStateNative st = SpStateNative.getInstance();
        JSONObject jsonObject = vm.buildCommonParams(context, st.getRid(context));
        addPayExtras(context, payBean, jsonObject);
        return jsonObject;
    }

    /**
     * This runs on a background thread. It blocks for the user id and stores it only if
     * SharedPreferences still lacks one. It retries pay, on the main thread that pay's views need,
     * only when an id was found; otherwise the order stays dropped.
     */
    private void ensureUidAndPay(Activity activity, int payType, PayBean payBean) {
        VersionManager manager = VersionManager.getInstance();
        manager.setContext(activity);
        String uid = manager.getUserIdSynchronized();
        SharedPreferences sp = activity.getSharedPreferences(
            "userInfo", 0);
        String uid2 = sp.getString("uid", null);
        if (!TextUtils.isEmpty(uid)) {
            if (TextUtils.isEmpty(uid2)) {
                sp.edit().putString("uid", uid).apply();
            }
            // pay() reads the uid from preferences again, so the write above has to come first;
            // apply updates the in-memory preferences at once. The retry runs on the UI thread.
            activity.runOnUiThread(() -> pay(activity, payType, payBean));
        }

    }

    /**
     * Joins the bean's BI JSON with the server's out_trade_no, the pay type and the order type,
     * and sends the result through reportPayStart. A BI string that is not valid JSON is printed
     * and nothing is sent.
     */
    private void reportAlipayOrder(PayBean payBean, AlipayParam aliParam, int payType,
        String orderType, Activity activity) {

        try {
            String payBi = payBean.getPayBiJson();
            JSONObject jsonObject;
            if (payBi == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(payBi);
            }
            jsonObject.put("out_trade_no", aliParam.getOutTradeNo());
            jsonObject.put("pay_type", payType);
            jsonObject.put("order_type", orderType);
            reportPayStart(activity, payBean, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onElveTixResult(Activity activity, int payType, int payResult) {
        handlePayResult(activity, payType, payResult);
    }

    /**
     * Runs on a background thread. isElveTix orders post their encrypted params synchronously to
     * URL_FOR_CYCLE_PAY and take the order string from data.param; order types 110 and 111 then
     * launch the Alipay app directly and stop. Other orders fetch a fresh pay string with the GET
     * config call. Apart from the early returns, the method ends by calling basePay.pay with the
     * map.
     */
    private void payWithAlipay(String orderType, JSONObject jsonObject,
        Map<String, Object> map, PayBean payBean, int payType, Activity activity, String flag,
        BasePay basePay) {

        if (BasePay.isElveTix(orderType)) {
            String param = jsonObject.toString();
            String aliParam = PayHandleUtil.encrypt(param);
            // On the AB branch the shared CommonData URL is replaced by the AB one, and it stays
            // replaced for every later call.
            if (BuildFlags.isAbBranch()) {
                CommonData.URL_FOR_CYCLE_PAY = CommonData.URL_FOR_CYCLE_PAY_AB;
            }
            String response = HttpClient.postSync(CommonData.URL_FOR_CYCLE_PAY, aliParam);
            LogUtil.debug("PayInterfaceUtil", "payTypeSwitch: aliParam=" + param + ", \n" + aliParam);
            // An empty reply fails the payment: a toast, a failure report and isPaying cleared.
            if (TextUtils.isEmpty(response)) {
                ToastUtil.showToast(activity, R.string.pay_over_exception1);
                reportPayFailed(activity);
                isPaying = false;
                return;
            }

            String ret = PayHandleUtil.decrypt(response, "utf-8");
            LogUtil.debug("PayInterfaceUtil", "onResponse: decrypt = " + ret);
            // A reply that does not decrypt, a code other than 1 or missing data leaves
            // orderInfoParam unset, but control still falls through to basePay.pay below.
            if (!TextUtils.isEmpty(ret)) {
                try {
                    JSONObject jRet = new JSONObject(ret);
                    int code = jRet.optInt("code");
                    if (code == 1) {
                        JSONObject data = jRet.optJSONObject("data");
                        if (data != null) {
                            // param is the order string handed to the channel as orderInfoParam.
                            // out_trade_no and external_agreement_no go only into the BI report.
                            String pramOrder = data.optString("param");
                            map.put("orderInfoParam", pramOrder);
                            String outTradeNo = data.optString("out_trade_no");
                            String external_agreement_no = data.optString("external_agreement_no");
                            String payBi = payBean.getPayBiJson();
                            JSONObject biJsonObject;
                            if (payBi == null) {
                                biJsonObject = new JSONObject();
                            } else {
                                biJsonObject = new JSONObject(payBi);
                            }
                            try {
                                biJsonObject.put("out_trade_no", outTradeNo);
                                biJsonObject.put("external_agreement_no", external_agreement_no);
                                biJsonObject.put("pay_type", payType);
                                biJsonObject.put("order_type", orderType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            reportPayStart(activity, payBean, biJsonObject.toString());
                            // Types 110 and 111 launch Alipay from the UI thread with the raw
                            // param and return before basePay.pay, so their outcome never reaches
                            // the callback below.
                            if (TextUtils.equals(orderType, "111")
                                || TextUtils.equals(orderType, "110")) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkAlipayInstalled(activity, pramOrder);
                                    }
                                });
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 获取新参数pramOrder
            AlipayParam aliParam = fetchAppToH5ConfigGet(activity, flag, 1, payBean);
            // A null config or an empty pay param fails the payment. Otherwise the string is
            // passed as ali_pay_new, and the order start is reported from the UI thread.
            if (aliParam == null || TextUtils.isEmpty(aliParam.getPayParam())) {
                reportPayFailed(activity);
                ToastUtil.showToast(activity, R.string.pay_over_exception1);
                isPaying = false;
                return;
            }
            Log.d("PayInterfaceUtil", "payTypeSwitch: getAlipayParam=" + aliParam);
            map.put("ali_pay_new", aliParam.getPayParam());
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reportAlipayOrder(payBean, aliParam, payType, orderType, activity);
                }
            });

        }

        final int finalPayType = payType;
        // basePay.pay runs on this background thread. Only type-1 results of the string overload
        // reach the listener, carrying the status text and the SDK's object; the int overload does
        // nothing.
        int result = basePay.pay(activity, map, new PayCallBackImpl() {
            @Override
            public void onPayFinish(int type, int result, String payId) {
            }

            @Override
            public void onPayFinish(int type, String result, Object command, String payId) {
                Log.d("PayInterfaceUtil", "type = " + type + ", result = " + result);
                if (type == 1) {
                    final Map<String, Object> map = new HashMap<>();
                    map.put("type", 1);
                    map.put("result", result);
                    map.put("object", command);
                    notifyPayResult(PayInterfaceUtil.this, activity, map);
                }
            }
        });
        // The value returned at once goes to handlePayResult on the UI thread, which acts only on
        // -1.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onElveTixResult(activity, finalPayType, result);
            }
        });
    }

    /**
     * When GameUtil.launchAlipay fails and the Alipay app is not installed, a toast shows and the
     * payment is failed. A failed launch with the app present reports nothing.
     */
    private void checkAlipayInstalled(Activity activity, String aliPrams) {
        if (!GameUtil.launchAlipay(activity, aliPrams)) {
            if (!GameUtil.isAppInstalled(activity, "com.eg.android.AlipayGphone", true)) {
                ToastUtil.showToast(activity, R.string.aliapy_not_install);
                reportPayFailed(activity);
                isPaying = false;
            }
        }
    }

    /**
     * Returns null for a null order. Otherwise the current price serves as both the amount to pay
     * and the original amount.
     */
    public PayBean createOrder(OrderInfo orderInfo) {
        if (orderInfo == null) {
            return null;
        }
        final String orderCurrentPrice = orderInfo.getCurrentPrice();
        Log.d("PayInterfaceUtil", "orderCurrentPrice = " + orderCurrentPrice);
        return new PayBean(orderInfo.getOrderId(), orderCurrentPrice,
            orderCurrentPrice, orderInfo.getTitle());
    }

    /**
     * Maps a pay type to its dialog label. Types 1 and 6 share the Alipay label, and 3 and 4 get
     * their own. Any other type gets the WeChat label when PayType.isWxPay accepts it or
     * payAvailable is true, and null otherwise; for example, an unknown type while payAvailable is
     * false gives null.
     */
    public PayTypeItem buildPayType(Context context, int type) {
        switch (type) {
            case 1:
            case 6: {
                return new PayTypeItem(context.getString(R.string.pay_type_alipay_1001), type);
            }
            case 3: {
                return new PayTypeItem(context.getString(R.string.jd), type);
            }
            case 4: {
                return new PayTypeItem(context.getString(R.string.pay_select_jd_baitiao), type);
            }
            default: {
                if (PayType.isWxPay(type) || payAvailable) {
                    return new PayTypeItem(context.getString(R.string.wx), type);
                }
            }
        }
        return null;
    }

    public void setPayEventListener(PayEventListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Lets callers set or clear the guard that pay() uses for types 1 and 3.
     */
    public void setPaying(boolean paying) {
        isPaying = paying;
    }

    /**
     * Opens PayWebActivity with the click URL of miniProgramConfig, so that field has to be set
     * first. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
     */
    public static void startMiniProgramActivity(Context context) {
        Intent intent = new Intent(context, PayWebActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("from", "mini_program_pay");
        intent.putExtra("click_url", miniProgramConfig.getClickUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Static way into reportPayResult, used by the anonymous pay callbacks.
     */
    public static void notifyPayResult(PayInterfaceUtil util, Context context,
        Map<String, Object> map) {

        util.reportPayResult(context, map);
    }

    public static PayEventListener getPayListener(PayInterfaceUtil util) {
        return util.payListener;
    }

    /**
     * Static wrapper for startJdPay, used by the installment dialog's listener.
     */
    public static void startJdPayFor(PayInterfaceUtil util, Activity activity, PayBean payBean,
        int payType, int subPayType) {

        util.startJdPay(activity, payBean, payType, subPayType);
    }

    /**
     * Sets the guard and returns the value it was given.
     */
    public static boolean updatePaying(PayInterfaceUtil util, boolean isPaying) {
        util.isPaying = isPaying;
        return isPaying;
    }


    /**
     * Runs on a background thread started by payWithLoading. It makes sure a user id exists and
     * fetches the config by POST. On success it sets the web-pay flags, opens PayWebActivity from
     * the UI thread and reports the order start; on failure the listener gets {type, sceneId 6,
     * result 2} and a toast shows.
     */
    private void startAppToH5Pay(Context context, String goodsId, int payType, PayBean payBean,
        LoadingDialog dialog) {

        // An empty user id is fetched synchronously first, so that buildCommonParams can fill in
        // uid.
        if (TextUtils.isEmpty(VersionManager.getInstance().getUserId())) {
            VersionManager.getInstance().setContext(context);
            VersionManager.getInstance().getUserIdSynchronized();
        }
        miniProgramConfig = fetchAppToH5ConfigPost(context,
            goodsId, payType, payBean);
        LogUtil.debug("PayInterfaceUtil", "queryAppToH5Config: " + miniProgramConfig);
        if (miniProgramConfig != null) {
            PayStateHelper.setPayState(context, true);
            miniProgramPaying = true;
            payAvailable = true;
            pendingPayType = payType;
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startMiniProgramActivity(context);
                }
            });

            try {
                String payBi = payBean.getPayBiJson();
                JSONObject jsonObject;
                if (payBi == null) {
                    jsonObject = new JSONObject();
                } else {
                    jsonObject = new JSONObject(payBi);
                }
                jsonObject.put("out_trade_no", miniProgramConfig.getOutTradeNo());
                jsonObject.put("pay_type", payType);
                jsonObject.put("order_type", payBean.getOrderType());
                reportPayStart(context, payBean, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Failure map. For example, payType 2 gives {type: 2, sceneId: 6, result: 2}.
            Map<String, Object> map = new HashMap<>();
            map.put("type", payType);
            map.put("sceneId", 6);
            map.put("result", 2);
            reportPayResult(context, map);
            ToastUtil.showToast(context, R.string.pay_over_exception1);
        }

        // Dismissed whether the fetch succeeded or failed, after the order-start report has been
        // queued.
        dialog.dismiss();
    }

    private void onPayResult(Activity activity, int payType, int payResult) {
        handlePayResult(activity, payType, payResult);
    }

    /**
     * Target of the delayed post in scheduleQueryPayStatus.
     */
    private void delayQueryPayStatus(Context context, int payType, String orderId) {
        queryPayStatus(context, payType, orderId);
    }

    /**
     * Background counterpart of startAppToH5Pay for mini-program types. It sets the same flags,
     * opens PayWebActivity and reports the order start. A null config does nothing: no toast and
     * no call to the listener.
     */
    private void startMiniProgramPay(Context context, String goodsId, int payType,
        PayBean payBean) {

        miniProgramConfig = queryMiniProgramConfig(context, goodsId, payType, payBean);

        if (miniProgramConfig != null) {
            PayStateHelper.setPayState(context, true);
            miniProgramPaying = true;
            payAvailable = true;
            pendingPayType = payType;
            // Started straight from this thread with NEW_TASK, and with the mini-program info URL
            // rather than the click URL that startMiniProgramActivity uses.
            Intent intent = new Intent(context, PayWebActivity.class);
            intent.setPackage(context.getPackageName());
            intent.putExtra("from", "mini_program_pay");
            intent.putExtra("click_url", miniProgramConfig.getMiniProgramInfo().getUrl());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            try {
                String payBi = payBean.getPayBiJson();
                JSONObject jsonObject;
                if (payBi == null) {
                    jsonObject = new JSONObject();
                } else {
                    jsonObject = new JSONObject(payBi);
                }
                jsonObject.put("out_trade_no", miniProgramConfig.getOutTradeNo());
                jsonObject.put("pay_type", payType);
                jsonObject.put("order_type", payBean.getOrderType());
                reportPayStart(context, payBean, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the previous config first, so miniProgramConfig is null until the new fetch finishes.
     */
    public void startMiniProgramPayDeferred(Context context, String goodsId, int payType,
        PayBean payBean) {

        miniProgramConfig = null;
        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                startMiniProgramPay(context, goodsId, payType, payBean);
            }
        });
    }

    /**
     * Shows the shared LoadingDialog on the calling thread, then fetches in the background;
     * startAppToH5Pay dismisses the dialog.
     */
    public void payWithLoading(Context context, String goodsId, int payType, PayBean payBean) {
        miniProgramConfig = null;
        final LoadingDialog dialog = LoadingDialog.getInstance();
        dialog.init(context);
        dialog.show(R.string.loading);

        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                startAppToH5Pay(context, goodsId, payType, payBean, dialog);
            }
        });
    }

    /**
     * Resets the retry count to 1 and runs one status query after 1000 ms.
     */
    public void scheduleQueryPayStatus(Context context, int payType, String orderId) {
        queryRetryCount = 1;
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayQueryPayStatus(context, payType, orderId);
            }
        }, 1000);
    }

    /**
     * Sends the encrypted payType and outOrderNo query without blocking. isPay 1 reports result 0.
     * isPay 0 retries after 1500 ms until three queries have run, then reports 2. isPay -1 reports
     * 1, and any other value reports -1. Each report reaches the listener with sceneId 6.
     */
    public void queryPayStatus(Context context, int payType, String orderId) {
        JSONObject jsonObject = buildCommonParams(context);
        if (jsonObject != null) {
            try {
                jsonObject.put("payType", payType);
                jsonObject.put("outOrderNo", orderId);

                String jsonInfo = jsonObject.toString();
                String encrypt = PayHandleUtil.encrypt(jsonInfo);
                LogUtil.debug("PayInterfaceUtil", "queryMiniPayStatus: " +
                    "jsonInfo=" + jsonObject + "\n" + encrypt);
                NetRequestUtil util = NetRequestUtil.instance;
                String domainUrl = CommonData.API_SERVICE_DOMAIN_URL;
                AdApiService service = util.buildRetrofit(context, domainUrl)
                    .create(AdApiService.class);
                Call<ResponseBody> call = service.queryMiniPayStatus(encrypt);
                HttpClient.ResultCallback callback = new HttpClient.ResultCallback() {
                    @Override
                    public void onFailed(String info) {
                        Log.d("PayInterfaceUtil", "onFailed: info=" + info);
                        // A failed request clears sQueryPaying and tells the listener nothing.
                        sQueryPaying = false;
                    }

                    private void retryQueryPayStatus(Context context, int payType, String orderId) {
                        // Each retry raises the shared count before querying again.
                        queryRetryCount++;
                        queryPayStatus(context, payType, orderId);
                    }

                    @Override
                    public void onSuccess(String result) {

                        LogUtil.debug("PayInterfaceUtil", "queryMiniPayStatus onSuccess: "
                            + queryRetryCount);
                        // Stays false unless a retry is posted. The finally block therefore keeps
                        // sQueryPaying set across retries and clears it on every other exit, parse
                        // errors included.
                        boolean retrying = false;
                        try {
                            Gson gson = new Gson();
                            ApiResponse<String> ret = gson.fromJson(result,
                                new TypeToken<ApiResponse<String>>() {
                                }.getType());
                            if (ret != null && ret.code == 1 && ret.data != null) {
                                String decrypt = PayHandleUtil.decrypt(ret.data, "utf-8");
                                LogUtil.debug("PayInterfaceUtil", "onSuccess: queryMiniPayStatus="
                                    + decrypt + ", \n" + result);
                                if (!TextUtils.isEmpty(decrypt)) {
                                    try {
                                        JSONObject jResp = new JSONObject(decrypt);
                                        // optInt gives 0 when isPay is missing, so a reply without
                                        // it counts as unpaid and is retried.
                                        int isPay = jResp.optInt("isPay");
                                        int status = 1;
                                        // isPay -1 skips the switch and keeps status 1. For
                                        // example: isPay 1 → 0; isPay 0 on the third query → 2;
                                        // isPay 5 → -1.
                                        if (isPay != -1) {
                                            switch (isPay) {
                                                case 0:
                                                    status = 2;

                                                    // The return below still runs the finally block,
                                                    // where retrying keeps sQueryPaying set.
                                                    if (queryRetryCount < 3) {
                                                        ThreadUtil.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                retryQueryPayStatus(context,
                                                                    payType, orderId);
                                                            }
                                                        }, 1500);
                                                        retrying = true;
                                                        return;
                                                    }
                                                    break;
                                                case 1:
                                                    status = 0;
                                                    break;
                                                default:
                                                    status = -1;
                                                    break;
                                            }
                                        }

                                        // sQueryPaying is cleared before the listener receives
                                        // {type, sceneId 6, result status}.
                                        sQueryPaying = false;
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("type", payType);
                                        map.put("sceneId", 6);
                                        map.put("result", status);
                                        notifyPayResult(PayInterfaceUtil.this, context, map);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (!retrying) {
                                sQueryPaying = false;
                            }
                        }
                    }
                };
                // Queued through RetrofitUtil, so the method returns before any answer arrives.
                RetrofitUtil.INSTANCE.enqueueRetrofitCall(call, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Remembers a started WeChat payment of order flag, and whether it was made without an
     * account ("alipay"/"pay_aciton_with_no_login"), so the pay page can check it on return.
     */
    private void rememberWxPay(Context context, String flag) {
        sIsWxPay = true;
        sWxNoLoginPay = !SpStateNative.getInstance().isLoggedIn(context);
        // The dialog's order is reused when its id matches. Otherwise a minimal order holding only
        // the id is built, and a JSON failure leaves sWxPayOrder null.
        if (orderInfo != null && TextUtils.equals(orderInfo.getOrderId(), flag)) {
            sWxPayOrder = orderInfo;
        } else {
            try {
                sWxPayOrder = OrderInfo.fromJson(new JSONObject().put("id", flag));
            } catch (JSONException e) {
                sWxPayOrder = null;
            }
        }
        // Stored in preferences as well as in the static field; queryWxNoLoginPay sets the stored
        // value back to false.
        SpM.putBoolean(context, "alipay", "pay_aciton_with_no_login", sWxNoLoginPay);
    }

    /**
     * Asks the server at once whether the WeChat payment of orderId made without an account was
     * paid; the answer reaches the pay listener like every status query (see queryPayStatus).
     */
    public void queryWxNoLoginPay(Context context, int payType, String orderId) {
        // sQueryPaying stops a second query from starting while one is running. queryPayStatus
        // clears it when a query ends without a retry.
        if (sQueryPaying) {
            return;
        }
        sQueryPaying = true;
        queryRetryCount = 1;
        // The stored no-login flag is cleared before the query starts, whatever the query's
        // outcome.
        SpM.putBoolean(context, "alipay", "pay_aciton_with_no_login", false);
        queryPayStatus(context, payType, orderId);
    }

    /**
     * Pays through the SDK of the channel of payType with the order string the server prepared
     * (payInfo); without one the order goes through the normal pay flow. The channel's result
     * reaches the pay listener.
     */
    public void payWithSdk(Context context, String payInfo, int payType, final PayBean payBean) {
        // A context that is not an activity is ignored, with no report.
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        // Without a prepared order string the order goes through pay(), with all its checks.
        if (TextUtils.isEmpty(payInfo)) {
            pay(activity, payType, payBean, null);
            return;
        }
        // A missing channel sets payAvailable to false, reports a failure and shows a toast.
        BasePay basePay = PayType.getPayByType(activity, payType);
        payAvailable = basePay != null;
        if (basePay == null) {
            reportPayFailed(activity);
            ToastUtil.showToast(activity, R.string.pay_over_exception1);
            return;
        }
        if (payListener != null) {
            payListener.onPayStart();
        }
        PayStateHelper.setPayState(activity, true);
        Map<String, Object> map = new HashMap<>();
        map.put("flag", payBean.getFlag());
        // The flag is used as both flag and payId here, whereas pay() sends a fixed payId.
        map.put("payId", payBean.getFlag());
        map.put("money", payBean.getNeedPayMoney());
        map.put("orderInfoParam", payInfo);
        // Kept so that onActivityResult can forward the channel's activity result.
        currentPay = basePay;
        int payResult = basePay.pay(activity, map, new PayCallBackImpl() {
            @Override
            public void onPayFinish(int type, int result, String payId) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("type", type);
                resultMap.put("result", result);
                notifyPayResult(PayInterfaceUtil.this, activity, resultMap);
            }

            @Override
            public void onPayFinish(int type, String result, Object command, String payId) {
                // Alipay-type channels report their status text and the SDK's result map.
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("type", type);
                resultMap.put("result", result);
                resultMap.put("object", command);
                notifyPayResult(PayInterfaceUtil.this, activity, resultMap);
            }
        });
        // The value returned at once gets the same handling as in pay(), but here on the calling
        // thread.
        handlePayResult(activity, payType, payResult);
    }

    /**
     * Sets androidId and, when an amount exists, payment_amount as BI preset properties, and adds
     * the pay extras to the preset object BiManager returns. It then posts purchase_vip with the
     * device id, ssid, page info, presets and the relation JSON through uploadPayStart. The
     * outcome of the upload is recorded under da_pay_result through BiReport.
     */
    public void reportPayStart(Context context, PayBean payBean, String relation) {
        BiManager.setPresetProperty("androidId", DeviceInfo.getAndroidId(context));
        String payAmount = payBean.getNeedPayMoney();
        if (payAmount != null) {
            BiManager.setPresetProperty("payment_amount", payAmount);
        }
        JSONObject presetProperties = BiManager.getPresetProperties();
        if (presetProperties == null) {
            presetProperties = new JSONObject();
        }
        addPayExtras(context, payBean, presetProperties);
        JSONObject jsonObject = new JSONObject();
        try {
            // 会员页面
            String location = "会员界面";
            if (context instanceof PageNameProvider) {
                location = ((PageNameProvider) context).getPageName();
            }
            jsonObject.put("current_page", location);
            jsonObject.put("purchase_entrance", "会员购买页-开通按钮");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // da_is_BI_information is 是 when the preset properties hold any key and 否 when they are
        // empty.
        String isHaveBi = presetProperties.length() > 0 ? "是" : "否";
        BiReport.builder().putKey("da_is_BI_information", isHaveBi)
            .apply("da_pay_result");
        String event = "purchase_vip";
        String deviceId = BiManager.getDeviceId();
        // 获取ssid
        String ssid = BiManager.getSsid();
        LogUtil.debug("PayInterfaceUtil", "uploadPayStart: " + "event=" + event + ", deviceId=" +
            deviceId + ", ssid=" + ssid + ", eventInfo=" + jsonObject + ", preset=" + presetProperties +
            ", relation=" + relation);
        NetRequestUtil util = NetRequestUtil.instance;
        String domainUrl = CommonData.API_SERVICE_DOMAIN_URL;
        AdApiService service = util.buildRetrofit(context, domainUrl).create(AdApiService.class);
        Call<ApiResponse<Object>> call = service.uploadPayStart(event,
            deviceId, ssid, jsonObject.toString(), presetProperties.toString(), relation);

        // A null call skips both the upload and its BI record.
        if (call != null) {
            Callback<ApiResponse<Object>> callb = new Callback<ApiResponse<Object>>() {
                @Override
                public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                    Log.d("PayInterfaceUtil", "onFailure: t=" + t);
                    BiReport.builder(payBean.getPayBiJson())
                        .putKey("da_report_payment_status", "上报服务器失败-客户端上报")
                        .putKey("da_data", t.getMessage())
                        .apply("da_pay_result");
                }

                @Override
                public void onResponse(@NonNull Call<ApiResponse<Object>> call,
                    @NonNull Response<ApiResponse<Object>> response) {

                    LogUtil.debug("PayInterfaceUtil", "uploadPayStart onResponse: response=" +
                        response + ", " + response.body());
                    // An HTTP success and an HTTP error both leave a da_pay_result record with a
                    // status text. On error the body is read once for its message, and an
                    // IOException leaves the code and data out.
                    if (response.isSuccessful()) {
                        BiReport report = BiReport.builder(payBean.getPayBiJson())
                            .putKey("da_report_payment_status", "上报服务器成功-客户端上报");

                        if (response.body() != null) {
                            report.putKey("da_code", response.code())
                                .putKey("da_data", response.body().toString());
                        }
                        report.apply("da_pay_result");
                    } else {
                        ResponseBody body = response.errorBody();
                        BiReport report = BiReport.builder(payBean.getPayBiJson())
                            .putKey("da_report_payment_status", "上报服务器失败-客户端上报");
                        if (body != null) {
                            try {
                                String msg = body.string();
                                report.putKey("da_code", response.code())
                                    .putKey("da_data", msg);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        report.apply("da_pay_result");
                    }

                }
            };
            call.enqueue(callb);
        }
    }
}
