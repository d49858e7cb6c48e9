package com.bravorio.fsds.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.bravorio.fsds.account.HttpClient;
import com.bravorio.fsds.account.OrderInfo;
import com.bravorio.fsds.account.PayInterfaceUtil;
import com.bravorio.fsds.account.PayPathUtil;
import com.bravorio.fsds.ads.banner.PayBean;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;
import com.galtenor.kxqp.util.ThreadUtil;

import netrequest.NetRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

import paymodel.PayTypeItem;

/**
 * Asks the server whether an account that already holds ad-free VIP may buy a VIP package (the
 * ad-free upgrade, scene 5) before the pay page starts the payment. While such an upgrade is being
 * paid outside the app (pay state 4) the page waits for its result; on return the VIP state is
 * pulled from the server again. payPrice, payType and orderInfo describe the upgrade payment, which
 * pays the price difference through PayInterfaceUtil's pay-type picker.
 */
public class PayPermissionHelper {

    private static final String TAG = "PayPermissionHelper";

    private static volatile PayPermissionHelper instance;

    public String payPrice;
    public PayTypeItem payType;
    public OrderInfo orderInfo;

    private boolean waitPayResult;
    private boolean permissionShown;
    private PayInterfaceUtil.PayEventListener payListener;

    private PayPermissionHelper() {
    }

    public static PayPermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PayPermissionHelper.class) {
                if (instance == null) {
                    instance = new PayPermissionHelper();
                }
            }
        }
        return instance;
    }

    /** Result of the permission request. */
    public interface VipCheckListener {
        void onAllow();

        void onDeny();
    }

    /**
     * Asks the server (VersionManager.queryNoAdVipUpgrade, trigger type = scene) whether the
     * payment of the given scene may go ahead. When it offers the upgrade of the ad-free VIP
     * ("upgrade": the order, its price difference "price" and "adUpgId"), the difference is paid
     * through the pay-type picker (PayInterfaceUtil) and payListener receives that payment's
     * results; else listener.onAllow when it answers flag 1, onDeny otherwise (with a toast when
     * the request failed).
     */
    public void requestPayPermission(Context context, int scene, final VipCheckListener listener,
                                     PayInterfaceUtil.PayEventListener payListener) {
        this.payListener = payListener;
        final Context app = context.getApplicationContext();
        VersionManager.getInstance().queryNoAdVipUpgrade(app, scene, new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) {
                JSONObject answer = null;
                if (!TextUtils.isEmpty(response)) {
                    try {
                        answer = new JSONObject(response);
                    } catch (JSONException e) {
                        Log.d(TAG, "requestPayPermission: bad answer " + response);
                    }
                }
                final boolean allow = answer != null && answer.optInt("flag") == 1;
                final JSONObject upgrade = allow ? answer.optJSONObject("upgrade") : null;
                ThreadUtil.runOnUiThread(() -> {
                    if (upgrade != null && context instanceof FragmentActivity) {
                        payUpgrade((FragmentActivity) context, upgrade);
                    } else {
                        notifyResult(listener, allow);
                    }
                });
            }

            @Override
            public void onFailed(String info) {
                Log.d(TAG, "requestPayPermission onFailed: " + info);
                ThreadUtil.runOnUiThread(() -> {
                    ToastUtil.showRes(app, R.string.network_error);
                    notifyResult(listener, false);
                });
            }
        });
    }

    /** Pays the upgrade's price difference: the picker offers the pay types, payListener hears the result. */
    private void payUpgrade(FragmentActivity activity, JSONObject upgrade) {
        orderInfo = OrderInfo.fromJson(upgrade);
        payPrice = upgrade.optString("price");
        PayBean payBean = new PayBean(orderInfo.getOrderId(), payPrice, orderInfo.getCurrentPrice(), orderInfo.getName());
        payBean.setOrderType(orderInfo.getType());
        payBean.setAdUpgId(upgrade.optString("adUpgId"));
        PayInterfaceUtil util = PayInterfaceUtil.getInstance();
        util.setPayEventListener(payListener);
        util.startPayWithCallback(activity, orderInfo, null,
                String.valueOf(PayPathUtil.getInstance().getPathId(activity)), payBean, type -> {
                    payType = util.buildPayType(activity, type);
                    if (payType != null) {
                        payType.setId(type);
                    }
                });
    }

    private static void notifyResult(VipCheckListener listener, boolean allow) {
        if (listener == null) {
            return;
        }
        if (allow) {
            listener.onAllow();
        } else {
            listener.onDeny();
        }
    }

    /** The pay page came back: a pending upgrade payment is checked with the server once. */
    public void onResume(Context context) {
        if (!waitPayResult) {
            return;
        }
        waitPayResult = false;
        NetRequestUtil.INSTANCE.refreshUserInfo(context);
    }

    public void setWaitPayResult(boolean waitPayResult) {
        this.waitPayResult = waitPayResult;
    }

    public boolean isWaitPayResult() {
        return waitPayResult;
    }

    public void setPermissionShown(boolean permissionShown) {
        this.permissionShown = permissionShown;
    }

    public boolean isPermissionShown() {
        return permissionShown;
    }

    public PayInterfaceUtil.PayEventListener getPayListener() {
        return payListener;
    }
}
