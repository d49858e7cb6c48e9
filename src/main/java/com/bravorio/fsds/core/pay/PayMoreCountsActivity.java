/*
 * Runs the VIP purchase page. It loads orders from a two-minute cache or a background request and
 * splits them between the main list and, on TouTiao channels, a second ad-order list. It keeps one
 * single-buy order, or some multi-buy counts, selected. Every selection change passes through
 * onOrderItemSelected and updatePayPrice, which settle the ticket, Pangolin discount and
 * cycle-rule views and rebuild the price through buildPayBean. goPay hands a PayBean to
 * PayInterfaceUtil, whose results return as mHandler messages 1 and 10, or 3 after a delayed
 * server query, and end in afterPaySuccess and finishPay. Tickets are shared with MyTicketActivity
 * through its static sResponse.
 */
package com.bravorio.fsds.core.pay;

import com.bravorio.fsds.account.banner.CommonAdapter;

import com.bravorio.fsds.ads.banner.AlreadyPayInfo;

import com.bravorio.fsds.ads.banner.CommonViewHolder;

import com.bravorio.fsds.ads.banner.PayBean;

import com.bravorio.fsds.ads.banner.StatusCodes;
import com.bravorio.fsds.ads.banner.ImagePicker;

import com.bravorio.fsds.ads.banner.VipRightsDialogUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.pay.ElveTixManagerActivity;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.DiscountCountdown;
import com.galtenor.kxqp.pay.DiscountManager;
import com.galtenor.kxqp.pay.PangolinIntelligentHelper2;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.ali.OrderConfig;
import com.galtenor.kxqp.ui.ScreenChangeHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.JsonBuilder2;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.RewardAdUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.TouTiaoApiUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.version.ShareAwardsActivity;
import com.bravorio.version.VersionManager;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.account.ActivityTicketBean;
import com.bravorio.fsds.ads.banner.ShareUtil;
import com.bravorio.fsds.account.ApiClient;
import com.bravorio.fsds.account.BaseActivity;
import com.bravorio.fsds.core.ClickCounter;
import com.bravorio.fsds.account.DialogUtil;
import com.bravorio.fsds.account.DisplayUtil;
import com.bravorio.fsds.account.FeedbackActivity;
import com.bravorio.fsds.core.FreeTrialCallback;
import com.bravorio.fsds.core.FreeTrialManager;
import com.bravorio.fsds.account.GlobalConfigManager;
import com.bravorio.fsds.account.HelpData;
import com.bravorio.fsds.account.LoginActivity;
import com.bravorio.fsds.account.MyTicketActivity;
import com.bravorio.fsds.account.OrderAdapter;
import com.bravorio.fsds.account.OrderInfo;
import com.bravorio.fsds.core.PageTracker;
import com.bravorio.fsds.account.PayInterfaceUtil;
import com.bravorio.fsds.account.PayPathUtil;
import com.bravorio.fsds.core.PayPermissionHelper;
import com.bravorio.fsds.account.PermissionDialogUtil;
import com.bravorio.fsds.core.ProtocolWebActivity;
import com.bravorio.fsds.core.PullRefreshHelper;
import com.bravorio.fsds.account.RequestParamsBuilder;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.core.StatisticsManager;
import com.bravorio.fsds.account.TicketListResponse;
import com.bravorio.fsds.account.TimeFormatter;
import com.bravorio.fsds.account.ToastUtil2;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.account.UserInfoActivity;
import com.bravorio.fsds.core.VipStatusUtil;
import com.bravorio.fsds.free.FSU;
import com.bravorio.fsds.free.FTI;
import com.bravorio.fsds.ppp.ali.PU;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;

import abtest.AbTestResult;

import com.bravorio.fsds.account.ChannelUtil;
import channel.DiscountResource;

import phoneinfo.PhoneInfoUser;

import app.abtest.ABTestManager;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import netrequest.NetRequestUtil;

import content.ContentType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paystate.PayStateHelper;

import paymodel.PayTypeItem;

import app.rights.RightsCompareAdapter;

import com.galtenor.kxqp.util.ButtonStyler;

import app.elvetix.ElveTixManagerFragment;
import app.elvetix.VipTimeHelper;

/**
 * Also the click listener for every view wired in initViews; onClick dispatches on the view id.
 * Fields are public and mutable, and several methods depend on being called in a set order, which
 * is noted where it matters.
 */
public class PayMoreCountsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PayMoreCountsActivity";
    /**
     * Time of the last successful order request in requestOrderInfo. It is static, so it outlives
     * a page instance, and loadOrderInfo reuses the cached price list only while fewer than 120000
     * ms (two minutes) have passed since then.
     */
    public static long sOrderInfoTime;

    public Context mContext;
    public String mPackageName;

    public ImageView mBackView;
    public TextView mTitleText;
    public ImageView mFeedbackView;
    public ImageView mGiftView;
    public RelativeLayout mMemberLayout;
    public ImageView mAvatarView;
    public TextView mUserNameText;
    public TextView mPayAdvText;
    public TextView mNoAdTimeText;
    /**
     * 免费试用
     */
    public TextView mFreeTrialText;
    public View mFreeTrialNotification;
    public ImageView mProgressImage;
    public RelativeLayout mProgressLayout;
    public ImageView mSexView;
    /**
     * The alipay preferences: share_sign is read from them per uid, and trade numbers and the
     * timestamp are written to them after a successful message-1 payment.
     */
    public SharedPreferences mAlipayPrefs;
    /**
     * The USERINFO preferences, holding the nickname, phone number, sex and the per-uid
     * HASEXPIRATION counter; they are also the input to RequestParamsBuilder for server requests.
     */
    public SharedPreferences mUserPrefs;
    /**
     * 用来标记是否登录
     */
    public boolean mIsLogin = false;
    /**
     * Set when the user info page is opened from ll_member, so the next onResume refreshes the
     * header and order views even if the login state did not change.
     */
    public boolean mNeedRefresh = false;
    /**
     * Cleared after the first window focus, so the scroll to the top in onWindowFocusChanged
     * happens only once per page instance.
     */
    public boolean mFirstFocus = true;
    /**
     * Its finishRefresh is called when a ticket fetch ends or is skipped offline.
     */
    public PullRefreshHelper mRefreshHelper;
    public ScrollView mScrollView;
    /**
     * mPayType, mPayOrder and mPayPrice are snapshots taken when a payment starts, in goPay or in
     * the permission path's onPayFinish. The handler's result reports read them, so they describe
     * the order actually paid even if the selection changes meanwhile.
     */
    public PayTypeItem mPayType;
    public OrderInfo mPayOrder;
    public String mPayPrice;
    /**
     * Orders shown by mOrderAdapter, refilled in initOrderInfoData. mAdOrderList holds the ad
     * orders that isAdOrderInMainList routes to the TouTiao ad-order list instead.
     */
    public ArrayList<OrderInfo> mOrderList = new ArrayList<>();
    public ArrayList<OrderInfo> mAdOrderList = new ArrayList<>();
    /**
     * Main-looper handler for payment and free-trial results. what 1 carries a result map in obj;
     * 3 carries the delayed server check in arg1; 9 carries the free-trial outcome in arg1; 10
     * carries a status code in arg1 (0 success, 1 cancel, 2 failure); 14 opens the main activity
     * and closes this page.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int flag = msg.what;
            //支付宝支付结果回调
            if (flag == 1) {
                showProgress(false);

                // Wraps the result map so status, sign, content, both trade numbers and the
                // timestamp can be read by name.
                AlreadyPayInfo payResult = new AlreadyPayInfo((Map) msg.obj);
                String resultInfo = payResult.getResultStatus();
                String sign = payResult.getSign();
                String content = payResult.getContent();
                String timestamp = payResult.getTimestamp();
                String aliTrade = payResult.getAliTrade();
                String ourTrade = payResult.getOurTrade();
                payResult.getMemo();
                // The global paying flag is cleared before any branch, so every outcome below,
                // including failures, leaves it false.
                PayStateHelper.setPaying(mContext.getApplicationContext(), false);
                // The report is wrapped in try/catch because it parses the mPayOrder price and
                // mPayPrice with Float.parseFloat. A null snapshot or an unparsable price loses
                // only this report, not the result handling below.
                try {
                    String discountStrategyGroupName = PangolinIntelligentHelper2.getStrategyGroupName(mContext);
                    BiReport.builder()
                            .putKey("da_activity", getPageName())
                            .putKey("da_order_name", mPayOrder.getName())
                            .putKey("da_order_id", mPayOrder.getId())
                            .putKey("da_vip_type", PU.getVipTypeName(mPayOrder.getType()))
                            .putKey("da_order_price", Float.parseFloat(mPayOrder.getCurrentPrice()))
                            .putKey("da_order_pay_price", Float.parseFloat(mPayPrice))
                            .putKey("da_pay_type_id", mPayType.getId())
                            .putKey("da_pay_type_name", mPayType.getName())
                            .putKey("da_is_success", TextUtils.equals(resultInfo, "9000") ? "da_success" : "da_fail")
                            .putKey("da_result_status_value", resultInfo)
                            .putKey("da_ticket_is_use", mCheckedTicket != null ? "是" : "否")
                            .putKey("da_ticket_id", mCheckedTicket != null ? mCheckedTicket.getTicketId() : "")
                            .putKey("da_use_discount_strategy", mUseDiscountStrategy ? "是" : "否")
                            .putKey("da_discount_strategy_group", discountStrategyGroupName)
                            .apply("da_pay_result");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultInfo, "9000")) {
                    // Success path. It counts click 19, records the pay path and runs
                    // afterPaySuccess, which clears the ticket and starts the ticket, user-info
                    // and Pangolin refreshes, before the two statistics events are sent.
                    ClickCounter.count(mContext, 19);
                    PayPathUtil.getInstance().onPaySuccess(mContext);

                    afterPaySuccess();

                    StatisticsManager.getInstance().newEvent().setEventId(121000).setSubId(4).countType().send(mContext);
                    // The status extra is 2 when VipStatusUtil.getVipType already reports a type
                    // above 0, otherwise 1; it is sent at once rather than batched.
                    StatisticsManager.getInstance().newEvent().setDescription("支付成功-用户状态")
                            .setEventId(99000)
                            .setExtra(JsonBuilder2.create().reset().putString("status", VipStatusUtil.getVipType(mContext, true) > 0 ? "2" : "1").toJsonString())
                            .sendNow(mContext);

                    // The toast, the preference writes and the closing of the page run only when
                    // the result carried both a non-empty sign and non-empty content.
                    if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(content)) {
                        PU.verifySign(content, sign,
                                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB",
                                "UTF-8");
                        ToastUtil.showRes(mContext, R.string.pay_over_success);
                        PU.onPaySuccess(getCheckedOrder(), mContext);
                        // Resets the per-user counter whose key is the uid followed by
                        // HASEXPIRATION; for example, uid 42 gives the key 42HASEXPIRATION.
                        mUserPrefs.edit().putInt(SpStateNative.getInstance().getUid(mContext) + "HASEXPIRATION", 0).commit();
                        // Stores the returned trade numbers and timestamp and sets
                        // first_pop_dialog. Each commit writes synchronously on the main thread.
                        mAlipayPrefs.edit().putString("aliTrade", aliTrade).commit();
                        mAlipayPrefs.edit().putString("ourTrade", ourTrade).commit();
                        mAlipayPrefs.edit().putString("timestamp", timestamp).commit();
                        mAlipayPrefs.edit().putBoolean("first_pop_dialog", true).commit();
                        // Clearing the pending VIP rights offer stops getBatchOrderInfo from
                        // attaching its ticketId as tid. It also stops the offer from forcing
                        // mKeepTicket on the next selection.
                        if (VipRightsDialogUtil.currentVipInfo != null) {
                            VipRightsDialogUtil.currentVipInfo = null;
                        }
                        // A payer who is not logged in has the success recorded in
                        // pay_pre_use_file, and the VIP state is pulled through
                        // pullVipStatusFromServer, which can end in message 14. A logged-in payer
                        // closes with RESULT_OK through finishPay.
                        if (!SpStateNative.getInstance().isLogin(mContext)) {
                            SpM.putBoolean(mContext, "pay_pre_use_file", "user_pay_success", true);
                            SpM.putLong(mContext, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                            pullVipStatusFromServer();
                        } else {
                            finishPay();
                        }
                    }
                } else {
                    // For 8000 and 6004 the outcome is not final. The progress stays shown while
                    // queryServerPayResult waits five seconds, asks the server and replies with
                    // message 3.
                    if (TextUtils.equals(resultInfo, "8000")
                            || TextUtils.equals(resultInfo, "6004")) {
                        //判断是否支付成功了,这时候需要进行轮询查询一次服务器,查询用户的状态信息
                        showProgress(true);
                        queryServerPayResult();
                    } else {
                        // Every other status counts click 20. 6001 shows the cancel toast;
                        // anything else shows the exception toast and sends a failure statistic.
                        ClickCounter.count(mContext, 20);
                        if (TextUtils.equals(resultInfo, "6001")) {
                            ToastUtil.showRes(mContext, R.string.pay_cancel);
                        } else {
                            ToastUtil.showRes(mContext, R.string.pay_over_exception1);
                            StatisticsManager.getInstance().newEvent().setEventId(121000).setSubId(5).countType().send(mContext);
                        }
                    }
                }
            } else if (flag == 3) {
                //支付宝支付完成，查询服务器，有没有更新成功
                PayStateHelper.setPaying(mContext.getApplicationContext(), false);
                // arg1 comes from checkPayResult. It is 3 when the server reports a VIP with a
                // flag from 1 to 3, and 4 for another VIP flag or an exception; any other value
                // shows the third exception toast.
                int serverState = msg.arg1;
                if (serverState == 3) {
                    ClickCounter.count(mContext, 19);
                    PayPathUtil.getInstance().onPaySuccess(mContext);

                    afterPaySuccess();

                    showProgress(false);
                    ToastUtil.showRes(mContext, R.string.pay_over_success);
                    finishPay();
                } else if (serverState == 4) {
                    ToastUtil.showRes(mContext, R.string.pay_over_exception1);
                    showProgress(false);
                } else {
                    ToastUtil.showRes(mContext, R.string.pay_over_exception3);
                    showProgress(false);
                }
            } else if (flag == 9) {//点击领取试用
                // arg1 is 1 when the trial was received, 2 when the call succeeded without a
                // receipt, and 3 on error, as set in receiveFreeTrial. The VIP rights dialog is
                // shown in every case.
                int type = msg.arg1;
                showProgress(false);
                VipRightsDialogUtil.showVipRightsDialog(mContext, 100, null);
                // Only non-error outcomes hide the trial entry for good through ShareUtil, report
                // the success exposure and refresh the header. Only an actual receipt also flags a
                // VIP refresh.
                if (type != 3) {
                    ShareUtil.setFreeTrialHidden(mContext, true);
                    BiReport.builder()
                            .putKey("da_activity", getPageName())
                            .putKey("da_dialog", getPageName() + "-免费试用领取成功")
                            .apply("da_dialog_exposure");
                    mFreeTrialText.setVisibility(View.GONE);
                    mFreeTrialNotification.setVisibility(View.GONE);
                    updateUserInfo();
                    if (type == 1) {
                        SpStateNative.getInstance().setVipRefresh(mContext, true);
                    }
                }
            } else if (flag == 10) {
                // The status comes from a PayInterfaceUtil finish callback. Clearing sIsWxPay here
                // keeps onResume from treating the return to this page as a pending no-login wx
                // payment.
                int statusCode = msg.arg1;
                showProgress(false);
                PayStateHelper.setPaying(mContext.getApplicationContext(), false);
                PayInterfaceUtil.sIsWxPay = false;
                try {
                    String discountStrategyGroupName = PangolinIntelligentHelper2.getStrategyGroupName(mContext);
                    BiReport.builder()
                            .putKey("da_activity", getPageName())
                            .putKey("da_order_name", mPayOrder.getName())
                            .putKey("da_order_id", mPayOrder.getId())
                            .putKey("da_vip_type", PU.getVipTypeName(mPayOrder.getType()))
                            .putKey("da_order_price", Float.parseFloat(mPayOrder.getCurrentPrice()))
                            .putKey("da_order_pay_price", Float.parseFloat(mPayPrice))
                            .putKey("da_pay_type_id", mPayType.getId())
                            .putKey("da_pay_type_name", mPayType.getName())
                            .putKey("da_is_success", statusCode == 0 ? "da_success" : "da_fail")
                            .putKey("da_result_status_value", String.valueOf(statusCode))
                            .putKey("da_ticket_is_use", mCheckedTicket != null ? "是" : "否")
                            .putKey("da_ticket_id", mCheckedTicket != null ? mCheckedTicket.getTicketId() : "")
                            .putKey("da_use_discount_strategy", mUseDiscountStrategy ? "是" : "否")
                            .putKey("da_discount_strategy_group", discountStrategyGroupName)
                            .apply("da_pay_result");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stays empty for status codes other than 0, 1 and 2, so no toast is shown for
                // them.
                String callbackResultDesc = "";
                if (statusCode == 0) {
                    StatisticsManager.getInstance().newEvent().setEventId(121000).setSubId(4).countType().send(mContext);
                    StatisticsManager.getInstance().newEvent().setDescription("支付成功-用户状态")
                            .setEventId(99000)
                            .setExtra(JsonBuilder2.create().reset().putString("status", VipStatusUtil.getVipType(mContext, true) <= 0 ? "1" : "2").toJsonString())
                            .sendNow(mContext);
                    //pay success
                    callbackResultDesc = ResourceUtil2.getString(mContext, R.string.pay_over_success);
                    // Same success handling as message 1, but without the sign condition, and the
                    // HASEXPIRATION reset uses apply instead of commit.
                    PU.onPaySuccess(getCheckedOrder(), mContext);
                    mUserPrefs.edit().putInt(SpStateNative.getInstance().getUid(mContext) + "HASEXPIRATION", 0).apply();
                    if (VipRightsDialogUtil.currentVipInfo != null) {
                        VipRightsDialogUtil.currentVipInfo = null;
                    }
                    afterPaySuccess();
                    if (!SpStateNative.getInstance().isLogin(mContext)) {
                        SpM.putBoolean(mContext, "pay_pre_use_file", "user_pay_success", true);
                        SpM.putLong(mContext, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                        pullVipStatusFromServer();
                    } else {
                        finishPay();
                    }
                } else {
                    //pay fail
                    if (statusCode == 1) {
                        callbackResultDesc = ResourceUtil2.getString(mContext, R.string.pay_cancel);
                    } else if (statusCode == 2) {
                        callbackResultDesc = ResourceUtil2.getString(mContext, R.string.pay_over_exception1);
                        StatisticsManager.getInstance().newEvent().setEventId(121000).setSubId(5).countType().send(mContext);
                    }
                }

                // The toast text was collected in the branches above, so a single call shows
                // success, cancel or failure.
                if (!TextUtils.isEmpty(callbackResultDesc)) {
                    ToastUtil.showText(mContext, callbackResultDesc);
                }
            } else if (flag == 14) {
                // Message 14 is sent by toServer after a no-login purchase is confirmed.
                // payPreToLogin is passed to the main activity, and close then finishes this page.
                Map<String, Object> map = new HashMap<>();
                map.put("payPreToLogin", Boolean.TRUE);
                GameUtil.toMainActivity(PayMoreCountsActivity.this, map);
                close();
            }
        }
    };
    /**
     * The ticket used for the last one-yuan purchase, recorded by createPayBean and reported by
     * afterPaySuccess.
     */
    public ActivityTicketBean mOneYuanTicket;
    /**
     * Ticket applied to the selected order, or null. It is set from the intent, from
     * MyTicketActivity's result, or as the cheapest usable ticket in parseTicketResponse. It is
     * cleared whenever the selected order cannot use it.
     */
    public ActivityTicketBean mCheckedTicket;

    //获取的所有可用的票
    public final ArrayList<ActivityTicketBean> mTicketList = new ArrayList<>();

    /**
     * Index of the checked order. It is used to scroll the main list after loading or after
     * applyCheckedTicket moves the check, and to restore the previous check when a ticket fits no
     * order.
     */
    public int mCheckedPosition;

    public LinearLayout mPayTypeContainer;

    public CheckBox mProtocolCheckBox;
    public TextView mAdCycleRuleText;
    public TextView mProtocolText;
    public TextView mCycleRuleText;
    public TextView mCancelCycleText;
    /**
     * From the check_order and check_order_ty extras; initOrderInfoData uses them to choose the
     * initially checked order by type or sub type.
     */
    public String mCheckOrder;
    public String mCheckOrderType = null;

    public RecyclerView mOrderRecyclerView;
    public OrderAdapter mOrderAdapter;

    /**
     * Adapter of the TouTiao ad-order list. It stays null on other channels, so every use checks
     * for null first.
     */
    public CommonAdapter<OrderInfo> mUnionOrderAdapter;
    /**
     * Ticket id from the intent. While it is set, the Pangolin banner stays hidden and
     * getTicketToServer applies the ticket with this id. afterPaySuccess clears it.
     */
    public String mTicketId;
    /**
     * The inflated wx pay row. It is hidden while an ElveTix order is selected and shown again for
     * normal orders.
     */
    public ViewGroup mWxItemView;
    /**
     * Every pay-type row added by initPayTypes; click handling walks this list so that only the
     * tapped row's box is ticked.
     */
    public ArrayList<View> mPayTypeViews = new ArrayList<>();
    //是否更换ticketBean
    public boolean mKeepTicket;
    /**
     * True while PangolinIntelligentHelper2 reports a discount. It drives the banner in
     * showDiscountCouponView and the Pangolin price and tid in buildPayBean and getBatchOrderInfo.
     */
    public boolean mHasPangolinDiscount;
    /**
     * Set by getBatchOrderInfo when the checked order is sent with the Pangolin AB ticket id; it
     * appears in the click and result reports.
     */
    public boolean mUseDiscountStrategy;
    public View mAliItemView;
    /**
     * The ali PayTypeItem and, next to it, its row; onOrderItemSelected forces this type for
     * ElveTix orders.
     */
    public PayTypeItem mAliPayType;
    /**
     * Makes the free-trial entry's exposure report fire only once per page instance.
     */
    public boolean mFreeTrialExposed = false;

    public ImageView mVipLogo;

    public TextView mPayPriceText;
    public TextView mChosenTicketText;
    /**
     * Sum of count times current price over the multi-buy orders, recomputed by every
     * getBatchOrderInfo call; 0 means a single order is being bought.
     */
    public float mBatchPrice;
    /**
     * At most two decimals with US symbols, so the output always uses a dot and Float.parseFloat
     * can read it back; for example, 29.90 becomes 29.9 and 30.00 becomes 30. initOrderInfoData
     * and updatePayPrice set its rounding to HALF_UP.
     */
    public DecimalFormat mPriceFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Reset by each createPayBean call, and set only when the applied ticket is not type 4 and
     * passes ActivityTicketBean.isOneYuanTicket.
     */
    public boolean mIsOneYuanBuy = false;

    /**
     * The from extra. When it equals MyTicketActivity, getTicketToServer does not apply the
     * fetched tickets automatically.
     */
    public String mFrom;
    public String mOrderCurrentPrice;
    /**
     * Allows the free-trial dialog on a back press. It is cleared after the dialog has been shown
     * once and after a successful payment.
     */
    public boolean mShowFreeTrialDialog = true;

    /**
     * mLastBiOrder is the last order reported. mOrderClickTimes keeps the last report time per
     * order, so reportOrderClick skips a repeat within one second.
     */
    public OrderInfo mLastBiOrder = null;
    public Map<OrderInfo, Long> mOrderClickTimes = new HashMap<>();

    /**
     * Pay type used by goPay. It is set only through reportPayTypeClick, so goPay returns without
     * paying while it is null.
     */
    public PayTypeItem mSelectedPayType = null;

    /**
     * Last report time per pay type, so reportPayTypeClick skips a repeat of the same item within
     * one second.
     */
    public Map<PayTypeItem, Long> mPayClickTimes = new HashMap<>();

    /**
     * onActivityResult sets it to MyTicketActivity for request 1000, so the next onResume does not
     * refetch tickets over the one just chosen; that onResume then resets it.
     */
    public String mResultFrom;

    /**
     * Drives the one-yuan countdown views handed to it in handleIntent, and is cancelled in
     * onDestroy.
     */
    public DiscountCountdown mDiscountCountdown;
    public LinearLayout mOneYuanLayout;
    public ImageView mOneYuanArrow;
    public TextView mTimeStartText;
    public TextView mTimeStampText;
    public TextView mJumpToBuyText;
    public TextView mDiscountGuideText;
    public View mDiscountContentView;
    /**
     * The Pangolin coupon banner. Its visibility, set by showDiscountCouponView, is read as the
     * switch for the Pangolin price in buildPayBean, getBatchOrderInfo and updatePayPrice.
     */
    public RelativeLayout mPangolinLayout;

    /**
     * Copies a Parcelable by writing it into a fresh Parcel, rewinding to position 0 and reading
     * it back with the object's own class loader, which yields a separate instance. The parcel is
     * recycled in finally even when reading throws. The cast to T is unchecked, so a wrong T fails
     * only at the caller.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(Parcelable parcelable) {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(parcelable, 0);
            parcel.setDataPosition(0);
            return (T) parcel.readParcelable(parcelable.getClass().getClassLoader());
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set first, since almost every helper called below reads it.
        mContext = this;
        mPackageName = getPackageName();
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        // Marks the page as visited once in the hello preferences.
        markProNav();
        setContentView(R.layout.activity_pay_more_counts);
        Intent intent = getIntent();
        //通过SharePrefrence 获取支付宝支付
        mAlipayPrefs = getSharedPreferences("alipay", Context.MODE_PRIVATE);
        mUserPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        mIsLogin = SpStateNative.getInstance().isLogin(mContext);
        // initViews must run before handleIntent, which writes to these views. mDiscountCountdown
        // and mRefreshHelper must exist before handleIntent and the ticket request it leads to use
        // them.
        initViews();
        mRefreshHelper = PullRefreshHelper.getInstance();
        mDiscountCountdown = new DiscountCountdown(mContext);
        handleIntent(intent);
        if (mHasPangolinDiscount) {
            PangolinIntelligentHelper2.report(mContext, 7);
        }

        StatisticsManager.getInstance().newEvent().setEventId(121000).setSubId(2).countType().send(mContext);
        PayPathUtil.attach(this);

        // The stored update time defaults to 0 when never written. The customer service info is
        // refreshed on a worker thread on TouTiao channels or for VIPs once now is past that time.
        long updateTime = SpM.getLong(mContext, "customer_service_info", "customer_service_update_time", 0L);
        long l = System.currentTimeMillis();
        Log.d(TAG, "run: updateTime=" + updateTime + ", l=" + l);
        if ((ChannelUtil.isTouTiao(mContext) || VipStatusUtil.isVip(mContext, false)) && l > updateTime) {
            ThreadUtil.runOnSubThread(this::updateCustomerService);
        }
    }


    public final void initViews() {

        // Most targets are told apart by view id in onClick; the feedback and gift views also get
        // integer tags.
        mBackView = findViewById(R.id.pay_nav_back);
        mBackView.setOnClickListener(this);
        mTitleText = findViewById(R.id.pay_nat_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            mTitleText.setText(title);
        }
        mFeedbackView = findViewById(R.id.btn_feedback);
        mFeedbackView.setOnClickListener(this);
        mFeedbackView.setTag(Integer.valueOf(9));
        mGiftView = findViewById(R.id.iv_gift);
        mGiftView.setOnClickListener(this);
        mGiftView.setTag(Integer.valueOf(12));
        Intent intent = getIntent();
        boolean isOpenShare = intent.getBooleanExtra("showShare", false);
        mGiftView.setVisibility(isOpenShare ? View.VISIBLE : View.GONE);
        // share_sign for the current uid. A value of 12, or sharing disabled, picks the
        // share_awards image, which matches onClick opening ShareAwardsActivity instead of
        // GiftActivity in the same case.
        int ii = mAlipayPrefs.getInt("share_sign" + SpStateNative.getInstance().getUid(mContext), -1);
        int imgRes = ii == 12 || !PU.isShareEnabled(mContext) ? R.drawable.share_awards : R.drawable.gift;
        mGiftView.setImageResource(imgRes);
        mMemberLayout = findViewById(R.id.ll_member);
        mMemberLayout.setOnClickListener(this);
        mAvatarView = findViewById(R.id.icon_pay_main);
        mSexView = findViewById(R.id.pay_iv_sex);
        mUserNameText = findViewById(R.id.user_name);
        mVipLogo = findViewById(R.id.vip_logo);
        mPayAdvText = findViewById(R.id.pay_adv);
        mNoAdTimeText = findViewById(R.id.tv_no_ad_time);
        mFreeTrialText = findViewById(R.id.tv_free_trial);
        mFreeTrialNotification = findViewById(R.id.free_trial_notification);
        mFreeTrialText.setOnClickListener(this);
        Drawable drawable = getResources().getDrawable(R.drawable.arrow_white);
        // The arrow needs explicit bounds, here 10 by 20 px, because setCompoundDrawables draws
        // with the bounds that are already set.
        drawable.setBounds(0, 0, 10, 20);
        mFreeTrialText.setCompoundDrawables(null, null, drawable, null);
        mProgressLayout = findViewById(R.id.progress_layout);
        mProgressImage = findViewById(R.id.progerss_img);

        initOrderRecycler();
        mPayPriceText = findViewById(R.id.tv_pay_price);
        findViewById(R.id.tv_sure_for_pay).setOnClickListener(this);
        mChosenTicketText = findViewById(R.id.tv_chosen_ticket);
        mChosenTicketText.setOnClickListener(this);
        mScrollView = findViewById(R.id.scrollView);
        initVipRights();
        mPayTypeContainer = findViewById(R.id.pay_type_container);
        View pay_contact_customer_service = findViewById(R.id.contact_customer_service);
        pay_contact_customer_service.setOnClickListener(this);
        pay_contact_customer_service.setVisibility(View.VISIBLE);

        final View cycle_pay_manager = findViewById(R.id.ll_cycle_pay_manager);
        cycle_pay_manager.setOnClickListener(this);

        mProtocolCheckBox = findViewById(R.id.check_vip_protocol);

        GlobalConfigBean globalConfigBean = GlobalConfigManager.getGlobalConfig(getApplicationContext());

        LogUtil.d(TAG, "initProtocolView: " + false);
        // The protocol box starts unchecked every time; the pay button refuses to go on while the
        // box is visible and unchecked.
        mProtocolCheckBox.setChecked(false);
        mProtocolCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onProtocolCheckedChanged(buttonView, isChecked));
        mProtocolText = findViewById(R.id.vip_user_protocol);
        mProtocolText.setMovementMethod(LinkMovementMethod.getInstance());

        mOneYuanLayout = findViewById(R.id.rl_one_yuan_buy);
        mOneYuanLayout.setVisibility(View.GONE);
        mOneYuanArrow = findViewById(R.id.one_yuan_arrow);
        mOneYuanArrow.setVisibility(View.GONE);
        mTimeStartText = findViewById(R.id.time_start_or_remaining);
        mTimeStampText = findViewById(R.id.time_stamp);
        mJumpToBuyText = findViewById(R.id.tv_jump_to_buy);
        mCycleRuleText = findViewById(R.id.cycle_pay_rule);
        mCancelCycleText = findViewById(R.id.tv_cancel_cycle_pay);
        mCancelCycleText.setOnClickListener(this);
        View tv_cycle_pay_renew_manager = findViewById(R.id.tv_cycle_pay_renew_manager);
        tv_cycle_pay_renew_manager.setOnClickListener(this);
        if (globalConfigBean != null && globalConfigBean.getData() != null) {
            // The renew-manager entry is shown, and its exposure reported, only when the global
            // config's cycleRenewMgr is 1.
            if (globalConfigBean.getData().getCycleRenewMgr() == 1) {
                tv_cycle_pay_renew_manager.setVisibility(View.VISIBLE);
                BiReport.builder()
                        .exposureView(getPageName(), getPageName() + "-续费管理");
            }

        }

        mPangolinLayout = findViewById(R.id.pangolin_intelligent_coupon);

        // TouTiao channels show the top cycle-manager icon according to the AB test and also get
        // the separate ad-order and rights-compare views.
        if (ChannelUtil.isTouTiao(mContext)) {
            cycle_pay_manager.setVisibility(ABTestManager.isShowCycleManager() ? View.VISIBLE : View.GONE);
            initTouViews();
        }

        // When the cycle manager is hidden, the customer service entry is moved to the parent's
        // end edge.
        if (cycle_pay_manager.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    pay_contact_customer_service.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
    }

    /**
     * Builds the four-item rights row; the grid span equals the list size, so all items sit on one
     * row. TouTiao channels hide this row and show initRightsCompare's grid instead.
     */
    public final void initVipRights() {
        RecyclerView rv_vip_right = findViewById(R.id.vip_right_recycler);
        if (ChannelUtil.isTouTiao(mContext)) {
            rv_vip_right.setVisibility(View.GONE);
            return;
        }

        List<RightItem> list = new ArrayList<>();
        list.add(new RightItem(R.drawable.icon_more_multi, mContext.getString(R.string.more_multi)));
        list.add(new RightItem(R.drawable.icon_no_ad, mContext.getString(R.string.no_advertise)));
        list.add(new RightItem(R.drawable.vip_right_logo, mContext.getString(R.string.noble_identity)));
        list.add(new RightItem(R.drawable.vip_rights_customer_service, mContext.getString(R.string.vip_customer_service)));
        CommonAdapter<RightItem> adapter = new CommonAdapter<RightItem>(mContext, R.layout.item_new_vip_rights, list) {

            @Override
            public void onBindViewHolder(CommonViewHolder holder, int position) {
                RightItem rightItem = mDatas.get(position);
                ImageView item_img = (ImageView) holder.getView(R.id.item_img);
                TextView item_describe = (TextView) holder.getView(R.id.item_describe);
                item_img.setImageResource(rightItem.iconRes);
                item_describe.setTextColor(PayMoreCountsActivity.this.mContext.getResources().getColor(R.color.color_333333));
                item_describe.setText(rightItem.title);
            }
        };
        rv_vip_right.setLayoutManager(new GridLayoutManager(mContext, list.size()));
        rv_vip_right.setHasFixedSize(true);
        rv_vip_right.setAdapter(adapter);
    }

    /**
     * Sets up the TouTiao-only views. It swaps the rights titles for the crown, shows the ad-order
     * list with an adapter over mAdOrderList, then builds the rights comparison grid.
     */
    public final void initTouViews() {
        mFreeTrialText.setText(R.string.get_free_trial);
        ImageView iv_vip_crown = findViewById(R.id.iv_vip_crown);
        View tv_order_list_title = findViewById(R.id.order_list_title);
        View ll_ad_order = findViewById(R.id.layout_ad_order);
        View ll_rights_compare = findViewById(R.id.layout_rights_compare);
        View tv_no_vip_right_title = findViewById(R.id.img_vip_crown);
        View tv_vip_right_title = findViewById(R.id.tv_vip_right_title);
        mAdCycleRuleText = findViewById(R.id.ad_cycle_pay_rule);
        tv_no_vip_right_title.setVisibility(View.GONE);
        tv_vip_right_title.setVisibility(View.GONE);
        iv_vip_crown.setVisibility(View.VISIBLE);
        ll_ad_order.setVisibility(View.VISIBLE);
        tv_order_list_title.setVisibility(View.VISIBLE);
        ll_rights_compare.setVisibility(View.VISIBLE);


        RecyclerView ad_order_recycler = findViewById(R.id.ad_order_recycler);
        ad_order_recycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        mUnionOrderAdapter = new CommonAdapter<OrderInfo>(mContext, R.layout.item_order_layout_tou, mAdOrderList) {

            @Override
            public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
                OrderInfo orderItemNewBean = mDatas.get(position);

                // Item width is 100 dp on an open screen; otherwise it is the screen width less 37
                // dp, divided by 3.4. For example, 1080 px at density 3 gives (1080 − 111) / 3.4 ≈
                // 285 px.
                holder.itemView.getLayoutParams().width = ScreenChangeHelper.isOpenScreen ? DisplayUtil.dp2px(mContext, 100f) : (int) ((DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dp2px(mContext, 37f)) / 3.4f);
                Log.d(TAG, "convert: " + holder.itemView.getLayoutParams().width);

                ViewGroup ll_order_root = (ViewGroup) holder.getView(R.id.ll_order_root);
                TextView tv_time = (TextView) holder.getView(R.id.tv_order_time);
                TextView tv_symbol = (TextView) holder.getView(R.id.tv_symbol);
                TextView tv_price = (TextView) holder.getView(R.id.tv_order_price);
                TextView tv_content = (TextView) holder.getView(R.id.tv_order_content);
                TextView tv_discount_per_day = (TextView) holder.getView(R.id.price_per_day);
                TextView tvOrderAmount = (TextView) holder.getView(R.id.order_amount);

                tvOrderAmount.setText(String.valueOf(orderItemNewBean.getCount()));

                if (orderItemNewBean.isChecked()) {
                    ll_order_root.setBackgroundResource(R.drawable.shape_order_bg_checked);
                    tv_price.setTextColor(mContext.getResources().getColor(R.color.color_ff5f5e));
                    tv_symbol.setTextColor(mContext.getResources().getColor(R.color.color_ff5f5e));
                } else {
                    ll_order_root.setBackgroundResource(R.drawable.shape_order_bg_normal);
                    tv_price.setTextColor(mContext.getResources().getColor(R.color.pay_order_money));
                    tv_symbol.setTextColor(mContext.getResources().getColor(R.color.pay_order_money));
                }
                float cprice = Float.parseFloat(orderItemNewBean.getCurrentPrice());
                tv_time.setText(orderItemNewBean.getName());
                String price = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(cprice);
                // In the day or month price tests, the price text is the order's priceDesc with
                // its last two characters at 10 dp (so 1/天 shrinks /天), and the total goes below
                // in a colour that depends on the check. Math.max keeps the span start at 0 for
                // one-character strings.
                if (ABTestManager.isShowDayPrice() || ABTestManager.isShowMonthPrice()) {
                    SpannableString priceString = new SpannableString(orderItemNewBean.getPriceDesc());
                    priceString.setSpan(new AbsoluteSizeSpan(10, true), Math.max(0, priceString.length() - 2), priceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_price.setText(priceString);
                    tv_discount_per_day.setText("合计￥" + price);
                    tv_discount_per_day.setTextColor(Color.parseColor(orderItemNewBean.isChecked() ? "#F6390D" : "#A76D42"));
                } else {
                    tv_discount_per_day.setVisibility(View.GONE);
                    tv_price.setText(price);
                }
                // The content line is hidden when empty and explicitly shown otherwise, because
                // holders are reused.
                String s = orderItemNewBean.getContent();
                if (TextUtils.isEmpty(s)) {
                    tv_content.setVisibility(View.GONE);
                } else {
                    tv_content.setText(s);
                    tv_content.setVisibility(View.VISIBLE);
                }


            }

            @Override
            @NonNull
            public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The listener is attached once per holder and reads the adapter position at click
                // time, so it stays correct after items move.
                CommonViewHolder holder = super.onCreateViewHolder(parent, viewType);
                holder.itemView.setOnClickListener(v -> onOrderClick(holder, v));
                return holder;
            }

            private void onOrderClick(CommonViewHolder holder, View view) {
                // A negative position means the holder is no longer bound, so the click is
                // ignored.
                if (holder.getAdapterPosition() < 0) {
                    return;
                }
                // selectOrder checks the tapped ad order and unchecks every item in both lists. It
                // returns null for type 101 and for multi-buy items, which ends the click.
                OrderInfo orderInfo = selectOrder(mUnionOrderAdapter, mOrderAdapter, holder.getAdapterPosition());
                if (orderInfo == null) {
                    return;
                }

                reportOrderClick(orderInfo);
                onOrderItemSelected(orderInfo, false);
                updatePayPrice();
            }
        };

        ad_order_recycler.setAdapter(mUnionOrderAdapter);

        //rights compare
        initRightsCompare();
    }

    /**
     * Four-column grid with a 1 dp gap on the right and below. The right gap is skipped only for
     * NO_POSITION (-1), and only positions below 20 get the bottom gap.
     */
    public final void initRightsCompare() {
        RecyclerView rights_compare_recycler = findViewById(R.id.rights_compare_recycler);
        rights_compare_recycler.setLayoutManager(new GridLayoutManager(mContext, 4));
        rights_compare_recycler.setAdapter(new RightsCompareAdapter(mContext));
        rights_compare_recycler.setNestedScrollingEnabled(false);
        rights_compare_recycler.setClipToOutline(true);

        rights_compare_recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position + 1 != 0) {
                    outRect.right = DisplayUtil.dp2px(mContext, 1f);
                }
                if (position < 20) {
                    outRect.bottom = DisplayUtil.dp2px(mContext, 1f);
                }
            }
        });
    }

    /**
     * The main list uses the TouTiao item layout on that channel. Single-order taps go through
     * selectOrder, while multi-buy items change their counts through add and reduce.
     */
    public final void initOrderRecycler() {
        mOrderRecyclerView = findViewById(R.id.order_recycle_view);
        mOrderRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        int layoutRes = ChannelUtil.isTouTiao(mContext) ? R.layout.item_order_layout_tou : R.layout.item_order_layout;
        mOrderAdapter = new OrderAdapter(mContext, layoutRes, mOrderList);
        mOrderRecyclerView.setAdapter(mOrderAdapter);
        mOrderAdapter.setOnOrderClickListener(new OrderAdapter.OnOrderClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0) {
                    return;
                }
                OrderInfo orderInfo = selectOrder(mOrderAdapter, mUnionOrderAdapter, position);
                if (orderInfo == null) {
                    return;
                }
                reportOrderClick(orderInfo);
                // Re-reads the Pangolin flag before applying the selection. A discount, or a
                // pending VipRightsDialogUtil offer, sets mKeepTicket so parseTicketResponse does
                // not auto-pick a ticket.
                mHasPangolinDiscount = PangolinIntelligentHelper2.hasDiscount(mContext);
                mKeepTicket = mHasPangolinDiscount || VipRightsDialogUtil.currentVipInfo != null;
                onOrderItemSelected(orderInfo, false);
                updatePayPrice();
            }

            @Override
            public void onAddClick(View view, int position) {
                // Adding a unit first unchecks every item whose count is 0, which drops a checked
                // single order. For example, a checked single order plus a tap on a multi-buy item
                // at count 0 leaves only that item checked, with count 1.
                List<OrderInfo> datas = mOrderAdapter.getDatas();
                for (OrderInfo orderItemNewBean : datas) {
                    if (orderItemNewBean.getCount() == 0) {
                        orderItemNewBean.setChecked(false);
                    }
                }
                OrderInfo orderItemNewBean = datas.get(position);
                orderItemNewBean.setCount(orderItemNewBean.getCount() + 1);
                orderItemNewBean.setChecked(orderItemNewBean.getCount() > 0);
                mOrderAdapter.notifyDataSetChanged();
                updatePayPrice();
            }

            @Override
            public void onReduceClick(View view, int position) {
                List<OrderInfo> datas = mOrderAdapter.getDatas();
                for (OrderInfo orderItemNewBean : datas) {
                    if (orderItemNewBean.getCount() == 0) {
                        orderItemNewBean.setChecked(false);
                    }
                }
                OrderInfo orderItemNewBean = datas.get(position);
                int count = orderItemNewBean.getCount();
                // At count 0 there is nothing to remove, so the item is unchecked and neither a
                // refresh nor a price update follows.
                if (count == 0) {
                    orderItemNewBean.setChecked(false);
                    return;
                }
                orderItemNewBean.setCount(count - 1);
                orderItemNewBean.setChecked(orderItemNewBean.getCount() > 0);
                mOrderAdapter.notifyDataSetChanged();
                updatePayPrice();
            }
        });
    }

    /**
     * Reads the launch extras and decides whether tickets may be auto-picked. It then updates the
     * header and countdown, asks for fresh user info and starts loading orders. It is called from
     * onCreate and from onNewIntent.
     */
    public void handleIntent(Intent intent) {
        mFrom = intent.getStringExtra("from");
        mCheckOrder = intent.getStringExtra("check_order");
        // check_order_ty and ticketId are read from getIntent(); onNewIntent copies the new extras
        // into it first, so both sources agree.
        mCheckOrderType = getIntent().getStringExtra("check_order_ty");
        Log.d(TAG, "from = " + mFrom + ", " + mCheckOrder + ", " + mCheckOrderType);

        mTicketId = getIntent().getStringExtra("ticketId");

        readTicketFromIntent(intent);

        // Only without an explicit ticket id or ticket can a Pangolin discount or a pending VIP
        // rights offer keep parseTicketResponse from replacing the ticket. An explicit ticket
        // always clears mKeepTicket.
        if (TextUtils.isEmpty(mTicketId) && mCheckedTicket == null) {
            mHasPangolinDiscount = PangolinIntelligentHelper2.hasDiscount(mContext);
            mKeepTicket = mHasPangolinDiscount || VipRightsDialogUtil.currentVipInfo != null;
        } else {
            mKeepTicket = false;
        }

        String param = getIntent().getStringExtra("notification");
        int notifyIndex = getIntent().getIntExtra("index", 0);
        Log.d(TAG, "notification = " + param + ", index = " + notifyIndex);
        // A launch from the VIP notification with a positive index is counted under that index and
        // sets pay path 1.
        if (TextUtils.equals(param, ContentType.VIP_NOTIFICATION) && notifyIndex > 0) {
            StatisticsManager.getInstance().newEvent().setCategory(106)
                    .setEventId(1)
                    .setSubId(notifyIndex).countType().send(mContext);
            PayPathUtil.getInstance().setPayPath(mContext, 1);
        }
        updateUserInfo();
        mDiscountCountdown.show(mJumpToBuyText, mTimeStartText, mTimeStampText, mOneYuanLayout, mOneYuanArrow);
        NetRequestUtil.INSTANCE.refreshUserInfo(mContext);

        loadOrderInfo();
    }

    public final void close() {
        finish();
    }


    @Override
    public void onNewIntent(Intent intent) {
        // Re-running handleIntent reloads the orders for the new extras, and the countdown is told
        // to report its statistic again.
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: ");
        mDiscountCountdown.setNeedStatistic(true);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            getIntent().putExtras(bundle);
        }
        handleIntent(intent);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onResume() {
        // setStatusBarDark is called before super.onResume, and the status-bar background after
        // it.
        setStatusBarDark(false);
        super.onResume();
        setStatusBarBackground(this, getDrawable(R.drawable.bg_pay_more_top));
        PageTracker.onPageResume(2);
        PayPermissionHelper.getInstance().onResume(mContext);
        // Refreshes the header and order views when the login state changed since the last check,
        // or after a visit to the user info page.
        if (mIsLogin != SpStateNative.getInstance().isLogin(mContext) || mNeedRefresh) {
            mNeedRefresh = false;
            updateUserInfo();
            refreshOrderViews();
        }
        showFreeTrial();
        Log.d(TAG, "onResume " + mResultFrom);

        // Fetches tickets unless this is a return from MyTicketActivity, a ticket is already held
        // (except when opened from MyTicketActivity), or a ticket id came with the intent. The
        // skip branch resets mResultFrom so that the next resume fetches again.
        if (!TextUtils.equals("MyTicketActivity", mResultFrom) && (mCheckedTicket == null || TextUtils.equals(mFrom, "MyTicketActivity")) && TextUtils.isEmpty(mTicketId)) {
            getTicketToServer();
        } else {
            mResultFrom = "";
        }

        // A wx payment started without login needs both the stored flag and the static
        // PayInterfaceUtil.sIsWxPay. The no-login case queries the order; otherwise the VIP state
        // is pulled. The static flags are cleared afterwards, so this runs once per payment.
        boolean isWXPay = SpM.getBoolean(mContext, "alipay", "pay_aciton_with_no_login", false);
        Log.d(TAG, "onResume: isWXPay=" + PayInterfaceUtil.sIsWxPay);
        if (isWXPay && PayInterfaceUtil.sIsWxPay) {
            //微信支付无登录支付回调
            if (PayInterfaceUtil.sWxNoLoginPay) {
                PayInterfaceUtil.sQueryPaying = false;
                queryWxNoLoginPay();
                PayInterfaceUtil.sWxNoLoginPay = false;
            } else {
                pullVipStatusFromServer();
            }

            PayInterfaceUtil.sIsWxPay = false;
        }

        // Clears PayInterfaceUtil's paying state on every resume.
        PayInterfaceUtil.getInstance().setPaying(false);
    }

    /**
     * Asks the server for the device's VIP state when an unlogged payment succeeded or the
     * no-login pay flag is stored. toServer then uses the no-login url, shows no progress and may
     * send message 14.
     */
    public final void pullVipStatusFromServer() {
        Log.d(TAG, "pullVipStatusFromServer: ");
        boolean hasLoginInfo = SpStateNative.getInstance().isLogin(mContext);
        Boolean isPaySuccess = SpM.getBoolean(mContext, "pay_pre_use_file", "user_pay_success", false);
        boolean isDiffLoginUid = SpM.getBoolean(mContext, "alipay", "pay_aciton_with_no_login", false);
        // isDiffLoginUid and isDiffLoginuid differ only in case: the first is the stored flag, the
        // second the combined condition.
        boolean isDiffLoginuid = (!hasLoginInfo && isPaySuccess) || isDiffLoginUid;
        Log.d(TAG, "pullVipStatusFromServer: " + isPaySuccess + ", " + hasLoginInfo + ", " + isPaySuccess + ", " + isDiffLoginUid);
        if (isDiffLoginuid) {
            toServer(mUserPrefs, false, true);
            PayStateHelper.setPaying(mContext.getApplicationContext(), false);
        }
    }

    /**
     * 微信无登录支付逻辑
     */
    public final void queryWxNoLoginPay() {
        // Needs both the static wx order and the pay type snapshot from the last goPay; otherwise
        // nothing is queried.
        if (PayInterfaceUtil.sWxPayOrder != null && mPayType != null) {
            PayInterfaceUtil.getInstance().queryWxNoLoginPay(mContext, mPayType.getId(), PayInterfaceUtil.sWxPayOrder.getOrderId());
        }
    }

    /**
     * 展示免费试用布局
     */
    public final void showFreeTrial() {

        // is_show_trial equal to 0 means shown. That happens only once js2_show_free_trial has
        // been set (onBackPressed sets it with the trial dialog), and only when the user neither
        // hid the trial nor is a preinstall user.
        boolean isPre = ShareUtil.isFreeTrialHidden(mContext) || VipStatusUtil.isPreinstallUser(mContext);
        boolean isSubChId = SpM.getBoolean(mContext, "alipay", "js2_show_free_trial", false);
        int is_show_trial = isPre ? 1 : (isSubChId ? 0 : 1);
        mFreeTrialText.setVisibility(is_show_trial == 0 ? View.VISIBLE : View.GONE);
        mFreeTrialNotification.setVisibility(is_show_trial == 0 ? View.VISIBLE : View.GONE);

        if (!mFreeTrialExposed && is_show_trial == 0) {
            mFreeTrialExposed = true;
            BiReport.builder()
                    .exposureView(getPageName(), getPageName() + "-免费试用");
        }
    }

    /**
     * Reports a selected order at most once per second per order. Math.abs also blocks a report
     * when the clock moved back by less than a second.
     */
    public final void reportOrderClick(OrderInfo orderItemNewBean) {
        LogUtil.d(TAG, "orderForBI: " + orderItemNewBean);
        if (orderItemNewBean == null) {
            return;
        }

        if (mOrderClickTimes.containsKey(orderItemNewBean)) {
            long lastClickTime = mOrderClickTimes.get(orderItemNewBean);
            if (Math.abs(System.currentTimeMillis() - lastClickTime) < 1000) {
                //1s以内不重复上报
                Log.d(TAG, "orderForBI: too fast in 1000ms");
                return;
            }
        }

        mLastBiOrder = orderItemNewBean;
        mOrderClickTimes.put(orderItemNewBean, System.currentTimeMillis());
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_order_name", orderItemNewBean.getName())
                .putKey("da_order_id", orderItemNewBean.getId())
                .putKey("da_vip_type", PU.getVipTypeName(orderItemNewBean.getType()))
                .putKey("da_order_price", Float.parseFloat(orderItemNewBean.getCurrentPrice()))
                .putKey("da_view", orderItemNewBean.getName())
                .apply("da_click");
    }

    /**
     * Decides the ticket for a newly selected order. With no ticket, or one whose order ids lack
     * this order, ticket selection reruns over the shared response. A listed ticket stays only if
     * showTicketDesc accepts it; otherwise it is cleared and selection reruns.
     */
    public final void checkTicketForOrder(OrderInfo orderItemNewBean) {
        Log.d(TAG, "onItemClick: checkedTicketBean=" + mCheckedTicket);
        if (mCheckedTicket == null) {
            if (mChosenTicketText != null) {
                mChosenTicketText.setVisibility(View.GONE);
            }
            applyTicketResponse(MyTicketActivity.sResponse);

        } else {
            String orderId = orderItemNewBean.getId();
            boolean contain = mCheckedTicket.getOrderIdList().contains(orderId);
            Log.d(TAG, "contains = " + contain);
            if (!contain) {//选中的不包含使用优惠券
                mCheckedTicket = null;
                applyTicketResponse(MyTicketActivity.sResponse);
            } else {
                if (!showTicketDesc(false)) {
                    mCheckedTicket = null;
                    applyTicketResponse(MyTicketActivity.sResponse);
                }
            }
        }
    }

    /**
     * Switches the page between cycle (ElveTix) and normal ordering. fromCreate skips the ticket
     * check, because initOrderInfoData applies tickets itself afterwards.
     */
    public final void onOrderItemSelected(OrderInfo orderItemNewBean, boolean fromCreate) {
        if (orderItemNewBean == null) {
            return;
        }

        String type = orderItemNewBean.getType();
        // initProtocolText reads getCheckedOrder rather than the argument, so the order must
        // already be checked before this call, as selectOrder and initOrderInfoData ensure.
        initProtocolText();
        LogUtil.d(TAG, "orderItemSelected: orderType=" + type);
        boolean isElveTix = BasePay.isElveTix(type);
        if (mProtocolCheckBox != null) {
            mProtocolCheckBox.setVisibility(isElveTix ? View.VISIBLE : View.GONE);
        }
        if (isElveTix) {
            mCycleRuleText.setVisibility(View.VISIBLE);
            mCancelCycleText.setVisibility(View.VISIBLE);
            if (mChosenTicketText != null) {
                mChosenTicketText.setVisibility(View.GONE);
            }
            // ElveTix orders never carry a ticket, and the chosen-ticket label is hidden.
            mCheckedTicket = null;
            String rule = orderItemNewBean.getCycleRule();
            // Type 114 with the ad rule view present shows its rule there. Other cycle orders use
            // the main rule text, taking the help span when PU.isShowCycleHelp is true and the
            // span is not empty.
            if (TextUtils.equals(type, "114") && mAdCycleRuleText != null) {
                mAdCycleRuleText.setText(rule);
                mAdCycleRuleText.setVisibility(View.VISIBLE);
                mCycleRuleText.setVisibility(View.GONE);
            } else {
                //rule
                if (PU.isShowCycleHelp(mContext)) {
                    SpannableString spannableString = HelpData.getInstance().getElveTixRulesSpan(mContext);
                    if (TextUtils.isEmpty(spannableString)) {
                        mCycleRuleText.setText(rule);
                    } else {
                        mCycleRuleText.setText(spannableString);
                        mCycleRuleText.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } else {
                    mCycleRuleText.setText(rule);
                }
            }


            //check alipay and uncheck wx
            Log.d(TAG, "orderItemSelected: aliItemView= " + mAliItemView + ", " + mAliPayType);
            // Cycle orders are paid with the ali type. It is marked checked, only its row's box is
            // ticked and it is reported, which also makes it mSelectedPayType.
            if (mAliPayType != null) {
                mAliPayType.setChecked(true);
                for (View child : mPayTypeViews) {
                    CheckBox cb_pay_type = child.findViewById(R.id.check_pay_type_box);
                    cb_pay_type.setChecked(child == mAliItemView);
                }
                reportPayTypeClick(mAliPayType);
            }

            if (mWxItemView != null) {
                mWxItemView.setVisibility(View.GONE);
            }
        } else {
            // Orders for which PU.isAdOrder is true never use tickets.
            if (!fromCreate) {
                if (!PU.isAdOrder(orderItemNewBean.getType())) {
                    checkTicketForOrder(orderItemNewBean);
                } else {
                    mCheckedTicket = null;
                    mChosenTicketText.setVisibility(View.GONE);
                }
            }

            // Normal orders hide both rule texts and the cancel entry and show the wx row again.
            mCycleRuleText.setVisibility(View.GONE);
            if (mAdCycleRuleText != null) {
                mAdCycleRuleText.setVisibility(View.GONE);
            }

            mCancelCycleText.setVisibility(View.GONE);

            if (mWxItemView != null) {
                mWxItemView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 登陆成功更新用户信息
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refreshOrderViews() {
        if (mUnionOrderAdapter != null) {
            mUnionOrderAdapter.notifyDataSetChanged();
        }

        if (mOrderAdapter != null) {
            mOrderAdapter.notifyDataSetChanged();
        }

        updatePayPrice();
    }

    /**
     * Returns the first checked order, searching the main list before the ad-order list, or null
     * when none is checked. Multi-buy items with a count are checked too, so they can be returned.
     */
    public final OrderInfo getCheckedOrder() {
        if (mOrderAdapter != null) {
            for (int i = 0; i < mOrderAdapter.getDatas().size(); i++) {
                OrderInfo orderItemNewBean = mOrderAdapter.getDatas().get(i);
                if (orderItemNewBean.isChecked()) {
                    return orderItemNewBean;
                }
            }
        }

        if (mUnionOrderAdapter != null) {
            List<OrderInfo> datas = mUnionOrderAdapter.getDatas();
            for (OrderInfo orderItemNewBean : datas) {
                if (orderItemNewBean.isChecked()) {
                    LogUtil.d(TAG, "mUnionOrderAdapter: orderItemNewBean=" + orderItemNewBean);
                    return orderItemNewBean;
                }
            }
        }

        return null;
    }

    /**
     * Post-payment bookkeeping shared by both result paths. It marks pay behaviour, pushes the pay
     * event, clears the ticket and id so the refetch picks afresh, disables the back-press trial
     * dialog, refreshes user info and re-queries the Pangolin discount.
     */
    public final void afterPaySuccess() {
        SpM.putBoolean(mContext, "USERINFO", "has_pay_behavior", true);
        TouTiaoApiUtil.pushPayAsync(mContext, TouTiaoApiUtil.buildParamsWithPayAmount(mContext, "1"), new TouTiaoApiUtil.ResultCallback() {
            @Override
            public void onSuccess(String msg) {
                LogUtil.d(TAG, "pushPayAction onSuccess: " + msg);
            }
        });
        mTicketId = null;
        mCheckedTicket = null;
        mShowFreeTrialDialog = false;
        getTicketToServer();

        NetRequestUtil.INSTANCE.refreshUserInfo(mContext);

        // A one-yuan purchase is reported with the ticket's type and start time, when that ticket
        // is known.
        if (mIsOneYuanBuy) {
            if (mOneYuanTicket != null) {
                StatisticsManager.getInstance().newEvent().setDescription("一元抢购使用优惠券购买会员")
                        .setEventId(57000)
                        .setSubId(10)
                        .setExtraId(mOneYuanTicket.getTicketType())
                        .setExtra("" + mOneYuanTicket.getTicketStartTime())
                        .sendNow(mContext);
            }
        }

        queryPangolinDiscount();
    }

    /**
     * Runs only while a discount is known. A non-empty reply re-reads the flag and recomputes the
     * price, so a discount that is no longer reported disappears from the page.
     */
    public final void queryPangolinDiscount() {
        if (mHasPangolinDiscount) {
            PangolinIntelligentHelper2.queryDiscount(mContext, new ApiClient.Callback() {
                @Override
                public void onFailed(String error) {
                    Log.d(TAG, "onFailed: " + error);
                }

                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, "queryPangolinDiscount onSuccess: " + response);
                    if (!TextUtils.isEmpty(response)) {
                        mHasPangolinDiscount = PangolinIntelligentHelper2.hasDiscount(mContext);
                        updatePayPrice();
                    }
                }
            });
        }
    }

    /**
     * Cycle status from the USERINFO preferences, 0 by default, written by toServer from the
     * server's is_cycle. checkAlreadyElveTix and initOrderInfoData react to the values 1 and 2.
     */
    public final int getCycleStatus() {
        return SpM.getInt(mContext, "USERINFO", "cycle_payment_status", 0);
    }

    public final void saveCycleStatus(int i) {
        SpM.putInt(mContext, "USERINFO", "cycle_payment_status", i);
    }

    /**
     * Clears the ticket first, so an intent without a ticketBean extra, or with a Parcelable of
     * another type, leaves no ticket.
     */
    public final void readTicketFromIntent(Intent intent) {
        mCheckedTicket = null;
        Parcelable ticket = intent.getParcelableExtra("ticketBean");
        if (ticket instanceof ActivityTicketBean) {
            mCheckedTicket = (ActivityTicketBean) ticket;
        }
    }

    /**
     * Sets pronav once in the multi-process hello preferences; an already set value is left as it
     * is.
     */
    public final void markProNav() {
        SharedPreferences preferences = getSharedPreferences("hello", Context.MODE_MULTI_PROCESS);
        boolean isFirst = preferences.getBoolean("pronav", false);
        if (!isFirst) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("pronav", true);
            edit.commit();
        }
    }

    /**
     * Builds the PayBean for the checked order. getBatchOrderInfo must run before mBatchPrice is
     * read, because it recomputes it. An ElveTix order takes PU.getElveTixPrice for both prices. A
     * single order with a ticket is returned as createPayBean priced it, and the Pangolin banner
     * is hidden.
     */
    public final PayBean buildPayBean() {
        OrderInfo orderItemNewBean = getCheckedOrder();
        PayBean payBean = createPayBean();
        if (orderItemNewBean == null || payBean == null) {
            return null;
        }
        boolean isAdPayOrder = PU.isAdOrder(orderItemNewBean.getType());

        payBean.setBatchInfo(getBatchOrderInfo());

        if (BasePay.isElveTix(orderItemNewBean.getType())) {
            String discount = PU.getElveTixPrice(mContext, orderItemNewBean);
            payBean.setPrice(discount);
            payBean.setActualPrice(discount);
            return payBean;
        }

        String price;
        // Multi-buy total formatted as the price; for example, 3 × 6.00 gives 18.
        if (mBatchPrice != 0) {
            price = mPriceFormat.format(mBatchPrice);
            payBean.setPrice(price);
        } else {
            if (mCheckedTicket != null) {
                mPangolinLayout.setVisibility(View.GONE);
                return payBean;
            }
            price = payBean.getPayPrice();
        }
        // isNotVip keeps ad orders that pass PU.isNotVipOrder off the Pangolin price. Other non-ad
        // single orders without a batch take the VIP rights discount instead.
        if (price != null) {
            boolean isNotVip = PU.isAdOrder(orderItemNewBean.getType())
                    && PU.isNotVipOrder(orderItemNewBean);

            float discount = Float.parseFloat(price);
            // Banner visibility is set by showDiscountCouponView, which updatePayPrice calls
            // before this method.
            boolean showPangolin = mPangolinLayout.getVisibility() == View.VISIBLE;
            if (!isNotVip && showPangolin && mHasPangolinDiscount) {
                price = PangolinIntelligentHelper2.getDiscountPrice(mContext, orderItemNewBean);
            } else if (!isAdPayOrder && mBatchPrice == 0) {
                price = VipRightsDialogUtil.getDiscountPrice(discount);
            }
            payBean.setActualPrice(price);
        } else {
            // A null price still yields a PayBean, with actual price 0.
            payBean.setActualPrice("0");
        }
        return payBean;
    }

    /**
     * Shows the Pangolin banner only with no ticket id, no applied ticket and a known discount.
     * The banner is hidden again for a sub type that isDiscountAvailable rejects, for ElveTix
     * orders and, in the ticket test, for sub type 4 of type 102.
     */
    public final void showDiscountCouponView() {
        boolean showPangolin = TextUtils.isEmpty(mTicketId) && mCheckedTicket == null && mHasPangolinDiscount;
        mPangolinLayout.setVisibility(showPangolin ? View.VISIBLE : View.GONE);
        Log.d(TAG, "showDiscountCouponView: showPangolin=" + showPangolin);
        if (showPangolin) {
            GlideUtil.loadAsBackground(mContext, DiscountResource.getBackgroundUrl(), 0, mPangolinLayout);

            TextView discountTitle = findViewById(R.id.discount_title);
            TextView discountContent = findViewById(R.id.discount_content);
            TextView discountCountdownTime = findViewById(R.id.discount_countdown_time);

            AbTestResult abTestResult = PangolinIntelligentHelper2.getAbTestResult(mContext);
            OrderInfo orderItemNewBean = getCheckedOrder();
            if (abTestResult != null && orderItemNewBean != null) {
                String type = orderItemNewBean.getType();
                boolean isElveTix = BasePay.isElveTix(type);

                boolean gdtPayInfo = PangolinIntelligentHelper2.isDiscountAvailable(mContext, Integer.parseInt(orderItemNewBean.getSubType()));
                boolean isTwoSoldier = ABTestManager.isTicketTest() && TextUtils.equals(orderItemNewBean.getSubType(), "4") && TextUtils.equals(orderItemNewBean.getType(), "102");
                if (!gdtPayInfo || isElveTix || isTwoSoldier) {
                    mPangolinLayout.setVisibility(View.GONE);
                } else {
                    discountTitle.setText(abTestResult.getTitle());

                    // Discount type 2 uses the discount unit string; any other type uses the rmb
                    // unit.
                    String unit = getString(abTestResult.getDiscountType() == 2 ? R.string.discount : R.string.my_vip_rmb);
                    JsonObject messageJson = abTestResult.getDiscountMap();
                    float discount;
                    // A per-sub-type discount map wins over the flat discount; a missing key there
                    // gives 0.
                    if (messageJson != null) {
                        JsonElement gdtDiscount = messageJson.get(orderItemNewBean.getSubType());
                        discount = gdtDiscount != null ? gdtDiscount.getAsFloat() : 0;
                    } else {
                        discount = abTestResult.getDiscount();
                    }

                    String discountContentString = mPriceFormat.format(discount);
                    // The number is enlarged to 33 sp. indexOf finds its first occurrence, so a
                    // prefix that contains the same digits would take the span instead.
                    String originalString = abTestResult.getPrefix() + " " + discountContentString + " " + unit;
                    SpannableString discountString = new SpannableString(originalString);
                    int i = originalString.indexOf(discountContentString);
                    if (i != -1) {
                        discountString.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(mContext, 33f)),
                                i, i + discountContentString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    discountContent.setText(discountString);

                    DiscountManager discountManager = DiscountManager.INSTANCE;
                    // Whole days left. For example, 3.5 days gives 3, and the day count is shown;
                    // 2.9 days gives 2, and a one-second countdown text starts instead.
                    long remainingDays = discountManager.getCountdownMillis() / 86400000L;
                    Log.d(TAG, "showDiscountCouponView: remainingTime=" + remainingDays);
                    if (remainingDays > 2) {
                        discountCountdownTime.setText(R.string.valid_time_remaining);
                        discountCountdownTime.append(remainingDays + getString(R.string.days_unit));
                    } else {
                        new CountDownTimer(discountManager.getCountdownMillis(), 1000) {
                            @Override
                            public void onTick(long millis) {
                                discountCountdownTime.setText(mContext.getString(R.string.valid_time_remaining).concat(TimeFormatter.formatCountdown(millis / 1000)));
                            }

                            @Override
                            public void onFinish() {
                            }
                        }.start();
                    }
                }
            }
        }
    }

    /**
     * 字符串拼接的方式实现唯一订单号
     */
    public final String getPayFlag() {
        Log.d(TAG, "getPayFlag");
        // The flag is the order id followed by the ticket id when a ticket is applied; for
        // example, 12 and T5 give 12T5. An empty order id shows an error and returns null.
        OrderInfo orderItemNewBean = getCheckedOrder();
        if (orderItemNewBean == null) {
            return null;
        }
        String orderId = orderItemNewBean.getId();
        Log.d(TAG, "orderId = " + orderId);

        if (TextUtils.isEmpty(orderId)) {
            ToastUtil.showText(mContext, ResourceUtil2.getString(mContext, R.string.pay_over_exception2));
            return null;
        }

        ActivityTicketBean bean = mCheckedTicket;
        if (bean != null) {
            String ticketId = bean.getTicketId();
            Log.d(TAG, "length = " + ticketId.length());
            Log.d(TAG, "ticketId = " + ticketId);
            orderId += ticketId;
        }
        Log.d(TAG, "flag = " + orderId);

        return orderId;
    }

    /**
     * Inflated once and added to bottom_layout, aligned with the pay button's bottom, 35 dp above
     * it and starting at half the screen width. Later calls only make it visible again.
     */
    public final void showOrderDiscountView() {
        Log.d(TAG, "showOrderDiscountView: mDiscountContentView=" + mDiscountContentView);
        if (mDiscountContentView == null) {
            mDiscountContentView = LayoutInflater.from(mContext).inflate(R.layout.text_guide_optimized_layout, null);
            mDiscountGuideText = mDiscountContentView.findViewById(R.id.guide_text);
            mDiscountGuideText.setBackgroundResource(R.drawable.shape_f45944_3dp);
            int padding = DisplayUtil.dp2px(mContext, 10f);
            mDiscountGuideText.setPadding(padding, 0, padding, 0);
            View triangleView = mDiscountContentView.findViewById(R.id.guide_triangle_view);
            int color = mContext.getResources().getColor(R.color.color_ff5f53);
            RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(mContext, 6f),
                    DisplayUtil.dp2px(mContext, 3f));
            triangleParams.addRule(RelativeLayout.BELOW, R.id.guide_text);
            triangleParams.leftMargin = padding;
            triangleView.setLayoutParams(triangleParams);
            // The small triangle under the text is drawn with a TriangleDrawable in the same red.
            ButtonStyler.setBgDrawable(triangleView, new TriangleDrawable(color, 80), "guide_triangle_view");
            ViewGroup bottomLayout = findViewById(R.id.bottom_layout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DisplayUtil.getScreenWidth(mContext) / 2;
            params.bottomMargin = DisplayUtil.dp2px(mContext, 35f);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_sure_for_pay);
            bottomLayout.addView(mDiscountContentView, params);
        } else {
            mDiscountContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when ad orders go into the main list rather than the TouTiao ad list. That needs a
     * non-TouTiao channel, ad orders enabled, a non-VIP, and not a preinstall VIP unless ad-free
     * is enabled.
     */
    public final boolean isAdOrderInMainList() {
        return !ChannelUtil.isTouTiao(mContext) && PU.isAdOrderEnabled()
                && !VipStatusUtil.isVip(mContext, false)
                && (!VipStatusUtil.isPreinstallVip(mContext) || FSU.getInstance(mContext).isAdFreeEnabled());
    }

    /**
     * Both callbacks post message 9, so the outcome is handled on the main looper; the progress
     * shown here is hidden there.
     */
    public final void receiveFreeTrial() {
        BiReport.builder().clickView(getPageName(), getPageName() + "-领取试用");
        showProgress(true);
        FTI.getInstance().receive(mContext, new FreeTrialCallback() {
            @Override
            public void onResult(boolean success, boolean received) {
                Message message = mHandler.obtainMessage(9);
                message.arg1 = received ? 1 : 2;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError() {
                Message message = mHandler.obtainMessage(9);
                message.arg1 = 3;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 领免费试用过程中显示进度条
     */
    public final void showProgress(boolean show) {
        // The progress image's drawable must be an AnimationDrawable, which is started and stopped
        // together with the layout's visibility.
        if (mProgressLayout != null) {
            if (mProgressImage != null) {
                AnimationDrawable anim = (AnimationDrawable) mProgressImage.getDrawable();
                if (show) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                    mProgressLayout.setFocusable(true);
                    anim.start();
                } else {
                    mProgressLayout.setVisibility(View.GONE);
                    mProgressLayout.setFocusable(false);
                    anim.stop();
                }
            }
        }
    }

    /**
     * 处理返回按键的逻辑
     */
    @Override
    public void onBackPressed() {
        // fromOrderList holds VipStatusUtil.isPreinstallUser, and isPreInstalled adds the
        // preinstall-VIP check.
        boolean fromOrderList = VipStatusUtil.isPreinstallUser(this);
        boolean isPreInstalled = fromOrderList || VipStatusUtil.isPreinstallVip(this);
        boolean isLaunchAppSuccess = DualaidApkInfoUser.isLaunchAppSuccess(this);
        boolean new_ali_version = SpM.getBoolean(this, "alipay", "js2_show_free_trial", false);
        // The trial dialog replaces the back press only when free trial is enabled, the user is
        // not preinstall, the app launch succeeded, the dialog was not suppressed and
        // js2_show_free_trial is unset. Showing it sets that flag, so it appears once while the
        // preference lasts, and from then on showFreeTrial shows the trial entry.
        boolean tiggerInner = FSU.getInstance(this).isFreeTrialEnabled() && !isPreInstalled && isLaunchAppSuccess && mShowFreeTrialDialog && !new_ali_version;
        if (!tiggerInner) {
            super.onBackPressed();
        } else {
            mShowFreeTrialDialog = false;
            SpM.putBoolean(this, "alipay", "js2_show_free_trial", true);
            Dialog dialog = DialogUtil.createDialog(this, R.layout.dialog_get_free_trial);
            dialog.findViewById(R.id.close_dialog).setOnClickListener(v -> onFreeTrialDialogClose(dialog, v));
            dialog.findViewById(R.id.tv_btn).setOnClickListener(v -> onFreeTrialDialogReceive(dialog, v));
            RewardAdUtil.showDialog(dialog);
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> onFreeTrialDialogKey(dialogInterface, keyCode, event));
            BiReport.builder()
                    .putKey("da_activity", getPageName())
                    .putKey("da_dialog", getPageName() + "-试用领取弹窗")
                    .apply("da_dialog_exposure");
        }
    }

    /**
     * Closing the dialog re-evaluates the trial entry, which is now shown because the flag was
     * set.
     */
    private void onFreeTrialDialogClose(Dialog dialog, View v) {
        dialog.dismiss();
        showFreeTrial();
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_dialog", getPageName() + "-试用领取弹窗")
                .putKey("da_view", getPageName() + "-试用领取弹窗-叉号")
                .apply("da_click");
    }


    /**
     * 领取函数
     */
    private void onFreeTrialDialogReceive(Dialog d, View v) {
        d.dismiss();
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_dialog", getPageName() + "-试用领取弹窗")
                .putKey("da_view", getPageName() + "-试用领取弹窗-立即领取")
                .apply("da_click");
        // Receipt goes through FreeTrialManager rather than FTI; onFreeTrialResult saves the type.
        FreeTrialManager.getInstance().receive(mContext, type -> onFreeTrialResult(type));
    }

    private void onFreeTrialResult(int type) {
        FreeTrialManager.getInstance().saveResult(type);
        // Type 3 is treated as a network error; otherwise the toast depends on
        // PU.hasFreeTrialReward.
        if (type == 3) {
            ToastUtil.showRes(mContext, R.string.network_error);
        } else {
            if (PU.hasFreeTrialReward(mContext, true)) {
                SpStateNative.getInstance().setVipRefresh(mContext, false);
                ToastUtil.showRes(mContext, R.string.free_trial_reward_toast);
                updateUserInfo();
            } else {
                ToastUtil.showRes(mContext, R.string.free_trial_toast_2);
            }
        }
    }

    /**
     * Returns false so the key is not consumed, whatever the dialog then does with it.
     */
    private boolean onFreeTrialDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showFreeTrial();
            BiReport.builder()
                    .putKey("da_activity", getPageName())
                    .putKey("da_dialog", getPageName() + "-试用领取弹窗")
                    .putKey("da_view", getPageName() + "-试用领取弹窗-BACK")
                    .apply("da_click");
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sure_for_pay) {
            // Ignores a second tap within 1000 ms.
            if (GameUtil.isFastDoubleClick(1000)) {
                return;
            }

            // The protocol must be accepted only while its box is visible, which
            // onOrderItemSelected makes true for ElveTix orders.
            if (mProtocolCheckBox.getVisibility() == View.VISIBLE && !mProtocolCheckBox.isChecked()) {
                PermissionDialogUtil.showProtocolTip(mContext, mProtocolCheckBox);
                return;
            }

            if (!PhoneInfoUser.isNetworkAvailable(this)) {
                ToastUtil.showText(mContext, ResourceUtil2.getString(mContext, R.string.umcsdk_network_error));
                return;
            }
            OrderInfo orderItemNewBean = getCheckedOrder();
            if (checkAlreadyElveTix(orderItemNewBean)) {
                return;
            }

            // Ad-free VIPs buying type 102 or 107 must pass PayPermissionHelper first; onAllow
            // posts sureForPay to the handler.
            boolean requestPayPermission = VipStatusUtil.isAdFreeVip(mContext, false)
                    && (orderItemNewBean != null) && (TextUtils.equals(orderItemNewBean.getType(), "102") || TextUtils.equals(orderItemNewBean.getType(), "107"));

            if (requestPayPermission) {
                PayPermissionHelper.getInstance().requestPayPermission(mContext, 5, new PayPermissionHelper.VipCheckListener() {
                    @Override
                    public void onAllow() {
                        mHandler.post(() -> goSureForPay());
                    }

                    private void goSureForPay() {
                        sureForPay();
                    }

                    @Override
                    public void onDeny() {

                    }
                }, new PayInterfaceUtil.PayEventListener() {
                    @Override
                    public void onPayState(int state) {
                        if (state == 4) {
                            PayPermissionHelper.getInstance().setWaitPayResult(true);
                            PayPermissionHelper.getInstance().setPermissionShown(true);
                        }
                    }

                    @Override
                    public void onPayStart() {
                        showProgress(true);
                    }

                    @Override
                    public void onPayFinish(Map<String, Object> param) {
                        // Snapshots the helper's price, type and order before dispatching, so the
                        // handler's reports describe this payment. A null map ends here, and any
                        // other exception is caught and printed.
                        try {
                            LogUtil.d(TAG, "payFinish: map=" + param);
                            if (param == null) {
                                return;
                            }
                            boolean aliPaySuccess = false;
                            mUseDiscountStrategy = false;
                            mPayPrice = PayPermissionHelper.getInstance().payPrice;
                            mPayType = PayPermissionHelper.getInstance().payType;
                            mPayOrder = PayPermissionHelper.getInstance().orderInfo;
                            int payType = (Integer) param.get("type");
                            Object result = param.get("result");
                            Object object = param.get("object");
                            Object sceneIdObject = param.get("sceneId");
                            LogUtil.d(TAG, "payFinish: type = " + payType + ", result = " + result);
                            // Type 1 goes to message 1 with the result map. wx types, or scene 6,
                            // go to message 10 with the integer status. A success in either also
                            // counts the price-difference statistic.
                            if (payType == 1) {
                                Message msg = mHandler.obtainMessage(1);
                                msg.obj = object;
                                mHandler.sendMessage(msg);
                                aliPaySuccess = TextUtils.equals((String) result, "9000");
                            } else if (PayType.isWxPay(payType) || (sceneIdObject != null && (Integer) sceneIdObject == 6)) {
                                Message msg = mHandler.obtainMessage(10);
                                msg.arg1 = (Integer) result;
                                mHandler.sendMessage(msg);
                                if ((Integer) result == 0) {
                                    aliPaySuccess = true;
                                }
                            }

                            if (aliPaySuccess) {
                                StatisticsManager.getInstance().newEvent()
                                        .setDescription("去广告会员补差价,实际支付成功次数")
                                        .setEventId(89000)
                                        .setSubId(5)
                                        .setExtraId(3)
                                        .countType()
                                        .send(mContext);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                // Every other order goes straight to sureForPay.
                sureForPay();
            }
        } else if (id == R.id.pay_nav_back) {
            hideSoftInput(v);
            onBackPressed();
        } else if (id == R.id.ll_member) {
            if (!PhoneInfoUser.isNetworkAvailable(this)) {
                ToastUtil.showText(mContext, ResourceUtil2.getString(mContext, R.string.umcsdk_network_error));
                return;
            }
            // Logged-in users open their info page and mark a refresh for the next resume; others
            // are sent to login.
            if (SpStateNative.getInstance().isLogin(mContext)) {
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                mContext.startActivity(intent);
                mNeedRefresh = true;
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } else {
                BiReport.builder()
                        .clickView(getPageName(), getPageName() + "-未登录");
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        } else if (id == R.id.btn_feedback) {
            Intent intent = new Intent(mContext, FeedbackActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (id == R.id.tv_free_trial) {
            if (!PhoneInfoUser.isNetworkAvailable(this)) {
                ToastUtil.showText(mContext, ResourceUtil2.getString(mContext, R.string.umcsdk_network_error));
                return;
            }
            ClickCounter.count(mContext, 13);
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("alipay", Context.MODE_PRIVATE);
            int freeTime = sharedPreferences.getInt("free_time", 0);
            if (PU.getFreeTrialState(mContext) == 2) {
                //清除该SP
                sharedPreferences.edit().remove("free_time").remove("free_time_change").apply();
            }
            // A stored free_time above 0 means a trial is already known, and the toast shows 1
            // when PU.isFreeTrialUsed is true, otherwise 2. Without a stored free_time, a new
            // trial is requested.
            if (freeTime > 0) {
                if (PU.isFreeTrialUsed(mContext)) {
                    showFreeTrialToast(1);
                } else {
                    showFreeTrialToast(2);
                }
            } else {
                receiveFreeTrial();
            }
        } else if (id == R.id.iv_gift) {
            int ii = mAlipayPrefs.getInt("share_sign" + SpStateNative.getInstance().getUid(mContext), -1);
            // Mirrors the image choice in initViews: share_sign 12, or sharing disabled, opens
            // ShareAwardsActivity through an explicit component.
            if (ii != 12 && PU.isShareEnabled(mContext)) {
                startActivity(new Intent(mContext, GiftActivity.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

            } else {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setComponent(new ComponentName(getPackageName(), ShareAwardsActivity.class.getName()));
                startActivity(intent);
            }
        } else if (id == R.id.tv_chosen_ticket) {
            // Rebuilds mTicketList over the shared response without touching the price views. It
            // hands the list to MyTicketActivity as JSON through its static setter and waits on
            // request 1000; with no tickets a toast is shown instead.
            parseTicketResponse(MyTicketActivity.sResponse, true);
            if (mTicketList != null && mTicketList.size() > 0) {
                Intent intent = new Intent(mContext, MyTicketActivity.class);
                JSONArray jsonArray = buildTicketJson();
                Log.d(TAG, "jsonArray = " + jsonArray.toString());
                intent.putExtra("from", "PayMoreCountsActivity");
                intent.putExtra("serverCurrentTime", MyTicketActivity.sResponse.getServerCurrentTime());
                MyTicketActivity.setTicketJson(jsonArray.toString());
                startActivityForResult(intent, 1000);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } else {
                ToastUtil.showRes(mContext, R.string.no_other_used_ticket);
            }
        } else if (id == R.id.contact_customer_service) {
            startActivity(new Intent(mContext, CustomerConsultActivity.class));
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (id == R.id.tv_cancel_cycle_pay) {
            PU.cancelElveTix(mContext);
        } else if (id == R.id.ll_cycle_pay_manager) {
            BiReport.builder()
                    .clickView(getPageName(), getPageName() + "-顶部-续费管理icon");

            // The top icon manages the first type 114 order in the ad list. The manager opens only
            // when ElveTixManagerFragment holds an order, which may be one set on an earlier
            // visit.
            if (mUnionOrderAdapter != null) {
                List<OrderInfo> datas = mUnionOrderAdapter.getDatas();
                for (OrderInfo orderItemNewBean : datas) {
                    if (TextUtils.equals(orderItemNewBean.getType(), "114")) {
                        ElveTixManagerFragment.Companion.setOrder(orderItemNewBean);
                        break;
                    }
                }
            }

            if (ElveTixManagerFragment.Companion.getOrder() != null) {
                startActivity(new Intent(mContext, ElveTixManagerActivity.class));
            }
        } else if (id == R.id.tv_cycle_pay_renew_manager) {

            BiReport.builder()
                    .clickView(getPageName(), getPageName() + "-续费管理icon");

            // The renew entry manages the first type 107 order in the main list, with the same
            // open condition.
            if (mOrderAdapter != null) {
                List<OrderInfo> datas = mOrderAdapter.getDatas();
                for (OrderInfo orderItemNewBean : datas) {
                    if (TextUtils.equals(orderItemNewBean.getType(), "107")) {
                        ElveTixManagerFragment.Companion.setOrder(orderItemNewBean);
                        break;
                    }
                }
            }

            if (ElveTixManagerFragment.Companion.getOrder() != null) {
                startActivity(new Intent(mContext, ElveTixManagerActivity.class));
            }
        }

    }

    /**
     * Passes the global config's cycleSecondDiaLog == 1 to goPay as its dialog switch.
     */
    public final void sureForPay() {
        GlobalConfigBean globalConfigBean = GlobalConfigManager.getGlobalConfig(mContext);
        boolean isShowDialog = globalConfigBean != null && globalConfigBean.getData() != null && globalConfigBean.getData().getCycleSecondDiaLog() == 1;
        Log.d(TAG, "sureForPay: " + isShowDialog);
        if (isShowDialog) {
            goPay(isShowDialog);
        } else {
            goPay(isShowDialog);
        }
    }

    /**
     * Records the chosen pay type and reports it. A repeat of the same item within 1000 ms returns
     * before either step.
     */
    public final void reportPayTypeClick(PayTypeItem payTypeBean) {
        LogUtil.d(TAG, "payForBI: " + payTypeBean);
        if (payTypeBean == null) {
            return;
        }

        if (mPayClickTimes.containsKey(payTypeBean)) {
            long lastClickTime = mPayClickTimes.get(payTypeBean);
            if (Math.abs(System.currentTimeMillis() - lastClickTime) < 1000) {
                //1s以内不重复上报
                Log.d(TAG, "payForBI: too fast in 1000ms");
                return;
            }
        }

        mSelectedPayType = payTypeBean;
        mPayClickTimes.put(payTypeBean, System.currentTimeMillis());
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_pay_type_id", payTypeBean.getId())
                .putKey("da_pay_type_name", payTypeBean.getName())
                .putKey("da_view", "开通会员-支付方式选择")
                .apply("da_click");
    }

    /**
     * 获取支付的包数
     */
    public final String getBatchOrderInfo() {
        // Resets mBatchPrice and mUseDiscountStrategy on every call. It returns a JSON array of
        // {id, num, tid} over both lists, or null when nothing is selected. For example, a
        // multi-buy item with id 7 and count 3 at 6 gives [{"id":"7","num":3}] and mBatchPrice 18.
        mBatchPrice = 0;
        mUseDiscountStrategy = false;
        JSONArray batchJson = new JSONArray();
        if (mOrderAdapter != null) {
            List<OrderInfo> orderList = new ArrayList<>(mOrderAdapter.getDatas());
            if (mUnionOrderAdapter != null) {
                orderList.addAll(mUnionOrderAdapter.getDatas());
            }

            for (int i = 0; i < orderList.size(); ++i) {
                OrderInfo orderItemNewBean = orderList.get(i);
                int num = orderItemNewBean.getCount();
                if (orderItemNewBean.isMultiBuy()) {
                    if (num > 0) {
                        String price = orderItemNewBean.getCurrentPrice();
                        mBatchPrice += (num * Float.parseFloat(price));
                        JSONObject json = new JSONObject();
                        try {
                            json.put("id", orderItemNewBean.getId());
                            json.put("num", orderItemNewBean.getCount());
                            batchJson.put(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (orderItemNewBean.isChecked()) {
                    // A checked single order is sent with num 1. Its tid is the Pangolin AB ticket
                    // when that banner is visible and applicable; otherwise, for non-ad orders, it
                    // is the VIP rights offer's ticketId unless that is -1. ElveTix orders get no
                    // tid.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", orderItemNewBean.getId());
                        json.put("num", 1);

                        boolean isAdPayOrder = PU.isAdOrder(orderItemNewBean.getType());
                        boolean isNotVip = isAdPayOrder && PU.isNotVipOrder(orderItemNewBean);
                        if (!BasePay.isElveTix(orderItemNewBean.getType())) {
                            if (!isNotVip && mHasPangolinDiscount && mPangolinLayout.getVisibility() == View.VISIBLE) {
                                AbTestResult abTestResult = PangolinIntelligentHelper2.getAbTestResult(mContext);
                                if (abTestResult != null && PangolinIntelligentHelper2.isDiscountAvailable(mContext, Integer.parseInt(orderItemNewBean.getSubType()))) {
                                    mUseDiscountStrategy = true;
                                    json.put("tid", abTestResult.getTicketId());
                                }
                            } else if (!isAdPayOrder) {
                                if (VipRightsDialogUtil.currentVipInfo != null) {
                                    long ticketId = VipRightsDialogUtil.currentVipInfo.ticketId;
                                    if (ticketId != -1) {
                                        json.put("tid", ticketId);
                                    }

                                }
                            }
                        }
                        batchJson.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        LogUtil.d(TAG, "getBatchOrderInfo: batchJson=" + batchJson);
        if (batchJson.length() == 0) {
            return null;
        }

        return batchJson.toString();
    }

    /**
     * Checks the login and cycle rules, then builds the PayBean and starts the payment. Types 100
     * and 101 are never paid here.
     */
    public final void goPay(boolean isShowDialog) {

        OrderInfo orderItemNewBean = getCheckedOrder();
        if (orderItemNewBean == null || TextUtils.equals(orderItemNewBean.getType(), "100")
                || TextUtils.equals(orderItemNewBean.getType(), "101")
        ) {
            return;
        }

        StatisticsManager.getInstance().newEvent().setEventId(121000).setSubId(3).countType().send(mContext);
        boolean hasSPInfo = SpStateNative.getInstance().isLogin(mContext);
        int subChId = DualaidApkInfoUser.getSubChId(mContext);
        // Sub channels 52 and 152, PhoneInfoUser.needLoginToPay, or an ElveTix order all require
        // login; the login result (request 1001) resumes through sureForPay.
        boolean showDialog = subChId == 52 || subChId == 152;
        boolean isElveTix = BasePay.isElveTix(orderItemNewBean.getType());
        if ((showDialog || PhoneInfoUser.needLoginToPay(mContext) || isElveTix) && !hasSPInfo) {
            //跳转登录界面
            toLogin();
        } else if (!checkAlreadyElveTix(orderItemNewBean)) {
            // Outside the ticket test, a VIP cannot buy an ad order.
            if (!ABTestManager.isTicketTest() && VipStatusUtil.isVip(mContext, false)
                    && PU.isAdOrder(orderItemNewBean.getType())) {
                ToastUtil.showRes(mContext, R.string.already_vip_to_buy_no_ad);
                return;
            }

            //已经勾选了使用优惠券
            boolean goodsAddTicket = isTicketSupported();
            // A user who is not logged in and holds a ticket that fits the main list must log in
            // before the ticket can be used.
            if (!hasSPInfo && mCheckedTicket != null && goodsAddTicket) {
                showLoginForTicketDialog();
                return;
            }

            // ElveTix with the dialog enabled shows the dialog first. Its callback calls
            // goPay(false), so the dialog is skipped on the second pass.
            if (isElveTix && isShowDialog) {
                PU.showElveTixDialog(mContext, orderItemNewBean, new RewardAdUtil.StringCallback() {
                    @Override
                    public void onResult(String msg) {
                        goPay(false);
                    }
                });
            } else {
                PayBean payBean = buildPayBean();
                // Stops when no PayBean can be built or no pay type was chosen through
                // reportPayTypeClick.
                if (payBean == null || mSelectedPayType == null) {
                    return;
                }

                PayInterfaceUtil.sIsWxPay = false;
                LogUtil.d(TAG, "onClick: mOrderCurrentPrice = " + mOrderCurrentPrice + ", \n"
                        + orderItemNewBean + ", \n" + mSelectedPayType);

                // getVipType 0 is reported as a first purchase, anything else as a renewal.
                int value = VipStatusUtil.getVipType(mContext, true);
                LogUtil.d(TAG, "onClick: value = " + value);
                mPayType = mSelectedPayType;
                mPayOrder = orderItemNewBean;
                mOrderCurrentPrice = payBean.getPayPrice();
                mPayPrice = mOrderCurrentPrice;
                // The click report is serialized into the PayBean as its BI json before being
                // sent. A parse failure only loses the report.
                try {
                    String discountStrategyGroupName = PangolinIntelligentHelper2.getStrategyGroupName(mContext);
                    BiReport json = BiReport.builder()
                            .putKey("da_activity", getPageName())
                            .putKey("da_order_name", orderItemNewBean.getName())
                            .putKey("da_order_id", orderItemNewBean.getId())
                            .putKey("da_vip_type", PU.getVipTypeName(orderItemNewBean.getType()))
                            .putKey("da_order_price", Float.parseFloat(orderItemNewBean.getCurrentPrice()))
                            .putKey("da_order_pay_price", Float.parseFloat(mOrderCurrentPrice))
                            .putKey("da_pay_type_id", mSelectedPayType.getId())
                            .putKey("da_pay_type_name", mSelectedPayType.getName())
                            .putKey("da_pay_renew", value == 0 ? "首次" : "续费")
                            .putKey("da_ticket_is_use", mCheckedTicket != null ? "是" : "否")
                            .putKey("da_ticket_id", mCheckedTicket != null ? mCheckedTicket.getTicketId() : "")
                            .putKey("da_use_discount_strategy", !mUseDiscountStrategy ? "否" : "是")
                            .putKey("da_discount_strategy_group", discountStrategyGroupName)
                            .putKey("da_view", getPageName() + "-立即开通");
                    payBean.setBiJson(json.toJsonString());
                    json.apply("da_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The paying flag is raised here and cleared by every handler result path.
                PayStateHelper.setPaying(getApplicationContext(), true);
                payBean.setPayFlag(getPayFlag());
                payBean.setOrderName(orderItemNewBean.getName());
                payBean.setOrderType(orderItemNewBean.getType());
                PayInterfaceUtil payInterface = PayInterfaceUtil.getInstance();
                Log.d(TAG, "goPay: payBean = " + payBean);
                // Pay type 6 goes through payWithSdk; other types go through pay, which is given
                // mHandler.
                if (mSelectedPayType.getType() == 6) {
                    payInterface.payWithSdk(mContext, payBean.getPayInfo(), mSelectedPayType.getId(), payBean);
                } else {
                    payInterface.pay(this, mSelectedPayType.getId(), payBean, mHandler);
                }
                // Set after the pay call. It routes type 1 results to message 1 and wx or scene 6
                // results to message 10, as the permission path does.
                payInterface.setPayEventListener(new PayInterfaceUtil.PayEventListener() {
                    @Override
                    public void onPayStart() {

                    }

                    @Override
                    public void onPayFinish(Map<String, Object> param) {
                        LogUtil.d(TAG, "payFinish: " + param);
                        int payType = (Integer) param.get("type");
                        Object result = param.get("result");
                        Object object = param.get("object");
                        Object sceneIdObject = param.get("sceneId");
                        if (payType == 1) {
                            Message msg = mHandler.obtainMessage(1);
                            msg.obj = object;
                            mHandler.sendMessage(msg);
                        } else if (PayType.isWxPay(payType) || (sceneIdObject != null && (Integer) sceneIdObject == 6)) {
                            Message msg = mHandler.obtainMessage(10);
                            msg.arg1 = (Integer) result;
                            msg.arg2 = payType;
                            mHandler.sendMessage(msg);
                        }
                        LogUtil.d(TAG, "payFinish: type = " + payType + ", result = " + result);
                    }

                    @Override
                    public void onPayState(int which) {

                    }
                });
            }
        }
    }

    /**
     * Stored cycle status 1 blocks every purchase, and 2 blocks only ElveTix orders. When blocked,
     * PU.showAlreadyElveTix is called and true is returned.
     */
    public final boolean checkAlreadyElveTix(OrderInfo orderItemNewBean) {
        int cycleStatus = getCycleStatus();
        boolean isElveTix = orderItemNewBean != null && BasePay.isElveTix(orderItemNewBean.getType());
        LogUtil.d(TAG, "checkAlreadyElveTix: mCycleType=" + cycleStatus);
        boolean alreadyPay = cycleStatus == 1
                || (cycleStatus == 2 && isElveTix);
        if (alreadyPay) {
            PU.showAlreadyElveTix(mContext);
            return true;
        }

        return false;
    }

    public final void hideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d(TAG, "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * These builders set only the name and icon; initPayTypes adds the id, checked state and
     * extra.
     */
    public final PayTypeItem createAliPayType() {
        PayTypeItem aliPayTypeBean = new PayTypeItem();
        aliPayTypeBean.setName(mContext.getString(R.string.pay_type_alipay_1001));
        aliPayTypeBean.setIcon(R.drawable.item_alipay);
        return aliPayTypeBean;
    }

    public final PayTypeItem createWxPayType() {
        PayTypeItem wxPayTypeBean = new PayTypeItem();
        wxPayTypeBean.setName(mContext.getString(R.string.wx));
        wxPayTypeBean.setIcon(R.drawable.item_wechat_pay);
        return wxPayTypeBean;
    }

    /**
     * Two-button dialog whose positive button dismisses it and opens login through toLogin.
     */
    public final void showLoginForTicketDialog() {
        Dialog dialog = new DialogUtil.Builder()
                .setMessage(mContext.getString(R.string.login_for_use_ticket))
                .setNegativeText(mContext.getString(R.string.dialog_cancel))
                .setPositiveText(mContext.getString(R.string.user_login))
                .setListener(new DialogUtil.ButtonListener() {
                    @Override
                    public void onNegative(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onPositive(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        toLogin();
                    }
                }).create(mContext);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Hides the progress, then maps 1, 2 and 3 to their trial toasts; other values show nothing.
     * Errors are caught so a toast failure cannot break the click.
     */
    public final void showFreeTrialToast(int type) {
        int resId = 0;
        try {
            showProgress(false);
            if (type < 0 && type > 3) {
                return;
            }
            if (type == 1) {
                resId = R.string.free_trial_toast_1;
            } else if (type == 2) {
                resId = R.string.free_trial_toast_2;
            } else if (type == 3) {
                resId = R.string.free_trial_toast_3;
            }
            if (resId > 0) {
                ToastUtil2.showToastResId(mContext, resId, ToastUtil2.duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the item at the position in the first adapter's list and clears the check and count
     * of every item in both lists. Type 101 and multi-buy items return null with nothing changed;
     * multi-buy counts are driven by add and reduce instead.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final OrderInfo selectOrder(CommonAdapter<OrderInfo> tUnionOrderAdapter,
                                       CommonAdapter<OrderInfo> tOrderAdapter,
                                       int position) {
        List<OrderInfo> unionAdOrderList = new ArrayList<>();
        if (tUnionOrderAdapter != null) {
            unionAdOrderList.addAll(tUnionOrderAdapter.getDatas());
        }

        List<OrderInfo> orderList = new ArrayList<>();
        if (tOrderAdapter != null) {
            orderList.addAll(tOrderAdapter.getDatas());
        }

        OrderInfo orderItemNewBean = unionAdOrderList.get(position);
        if (TextUtils.equals(orderItemNewBean.getType(), "101")
                || orderItemNewBean.isMultiBuy()) {
            return null;
        }

        for (OrderInfo info : unionAdOrderList) {
            info.setChecked(false);
            info.setCount(0);
        }
        for (OrderInfo info : orderList) {
            info.setChecked(false);
            info.setCount(0);
        }
        orderItemNewBean.setChecked(true);
        if (tUnionOrderAdapter != null) {
            tUnionOrderAdapter.notifyDataSetChanged();
        }
        if (tOrderAdapter != null) {
            tOrderAdapter.notifyDataSetChanged();
        }
        return orderItemNewBean;
    }

    /**
     * Prices the checked order. A ticket is applied only when one is set, the order is not an ad
     * order and isTicketSupported is true. Without one, the formatted price, an empty saving and
     * the raw price are passed. For example, 30 with a type 1 ticket of discount 8 gives 24,
     * saving 6, and 30.
     */
    public final PayBean createPayBean() {
        mIsOneYuanBuy = false;
        OrderInfo orderItemNewBean = getCheckedOrder();
        if (orderItemNewBean == null) {
            return null;
        }
        String e = orderItemNewBean.getCurrentPrice();
        boolean isAdPayOrder = PU.isAdOrder(orderItemNewBean.getType());
        Log.d(TAG, "orderCurrentPrice = " + e);
        boolean checkedOwnedTicket = !isAdPayOrder && isTicketSupported();
        float orderPrice = Float.parseFloat(e);
        if (mCheckedTicket == null || !checkedOwnedTicket) {
            return new PayBean(mPriceFormat.format(orderPrice), "", e);
        }

        float discount = getTicketPayPrice(orderPrice, mCheckedTicket);
        float exactReduceMountF = orderPrice - discount;
        String reduceAmount = "";
        // A zero price or saving stays an empty string rather than 0.
        if (discount != 0) {
            reduceAmount = mPriceFormat.format(discount);
        }

        String formatMount = "";
        if (exactReduceMountF != 0) {
            formatMount = mPriceFormat.format(exactReduceMountF);
        }

        String originAmount = e;
        if (mCheckedTicket != null) {
            ActivityTicketBean bean = mCheckedTicket;
            // Tickets other than type 4 that pass ActivityTicketBean.isOneYuanTicket mark a
            // one-yuan buy for afterPaySuccess.
            if (bean.getTicketType() != 4) {
                boolean uzz = ActivityTicketBean.isOneYuanTicket(mCheckedTicket.getTicketId());
                if (uzz) {
                    mIsOneYuanBuy = true;
                    mOneYuanTicket = mCheckedTicket;
                }
            }
        }
        return new PayBean(reduceAmount, formatMount, originAmount);
    }

    /**
     * 计算使用优惠券后的支付价格
     */
    public final float getTicketPayPrice(float currentPrice, ActivityTicketBean ticketBean) {
        // Returns the price to pay after the ticket, not the amount removed. Type 1 multiplies by
        // discount × 0.1 (discount 8 on 30 gives 24). Type 2 is the fixed price. Type 3 subtracts
        // reducePrice once the price reaches fullPrice. Type 5 subtracts reducePrice, floored at
        // 0. Other types return 0.
        float deductibleAmount = 0;
        int ticketType = ticketBean.getTicketType();
        switch (ticketType) {
            case 1:
                deductibleAmount = (float) (ticketBean.getTicketDiscount() * 0.1 * currentPrice);
                break;
            case 2:
                deductibleAmount = ticketBean.getFixedPrice();
                break;
            case 3:
                float fullPrice = ticketBean.getFullPrice();
                float reducePrice = ticketBean.getReducePrice();
                if (currentPrice >= fullPrice) {
                    deductibleAmount = currentPrice - reducePrice;
                }
                break;
            case 5:
                float vipGoodsPrice = ticketBean.getReducePrice();
                deductibleAmount = Math.max(0, currentPrice - vipGoodsPrice);
                break;
            default:
                break;
        }
        return deductibleAmount;
    }

    /**
     * The same pricing, used to find the cheapest ticket. Below fullPrice a type 3 ticket keeps
     * the price, and type 5 and other types return the price unchanged.
     */
    public final Float getTicketPrice(ActivityTicketBean ticketBean, float price) {
        int ticketType = ticketBean.getTicketType();
        if (ticketType == 1) {
            price *= ticketBean.getTicketDiscount() * 0.1F;
        } else if (ticketType == 2) {
            price = ticketBean.getFixedPrice();
        } else if (ticketType == 3) {
            float fullPrice = ticketBean.getFullPrice();
            float reducePrice = ticketBean.getReducePrice();
            if (price >= fullPrice) {
                price -= reducePrice;
            }
        }
        return price;
    }

    /**
     * Refreshes the login state and the header. When logged in, it also starts toServer with
     * progress through requestVipStatus.
     */
    public final void updateUserInfo() {
        mIsLogin = SpStateNative.getInstance().isLogin(mContext);
        mPayAdvText.setText(String.format(mContext.getString(R.string.pay_adv),
                mContext.getString(R.string.app_name)));
        mNoAdTimeText.setVisibility(View.GONE);
        if (mIsLogin) {
            // The avatar file is usericon plus the uid in the image directory, decoded and scaled
            // to 400 × 400; without it a login icon is shown.
            Bitmap bitmap = ImagePicker.decodeBitmap(ImagePicker.getImageDir(mContext) + "usericon" + SpStateNative.getInstance().getUid(mContext), 400, 400);
            if (bitmap != null) {
                mAvatarView.setImageBitmap(ImagePicker.scaleBitmap(bitmap, 400, 400, 0, 0));
            } else {
                mAvatarView.setImageResource(R.drawable.icon_login);
            }
            String nickname = SpStateNative.getInstance().getString(mUserPrefs, CommonData.USER_NICKNAME);
            if (TextUtils.isEmpty(nickname)) {
                String username = SpStateNative.getInstance().getString(mUserPrefs, CommonData.USER_PHONENUMBER);
                if (TextUtils.isEmpty(username)) {
                    mUserNameText.setText(R.string.has_login);
                } else {
                    // A phone number keeps its first three characters and everything from the
                    // eighth; for example, 12345678901 becomes 123****8901. It needs at least
                    // seven characters.
                    String s1 = username.substring(0, 3);
                    String s2 = "****";
                    String s3 = username.substring(7);
                    username = s1 + s2 + s3;
                    mUserNameText.setText(username);
                }
            } else {
                mUserNameText.setText(nickname);
            }
            // Sex 1 and 2 choose their superscript icons; any other value hides it.
            int sex = SpStateNative.getInstance().getInt(mUserPrefs, CommonData.USER_SEX);
            mSexView.setVisibility(View.VISIBLE);
            if (sex == 1) {
                mSexView.setImageResource(R.drawable.man_superscript);
            } else if (sex == 2) {
                mSexView.setImageResource(R.drawable.woman_superscript);
            } else {
                mSexView.setVisibility(View.GONE);
            }

            requestVipStatus(mUserPrefs);
        } else {
            mAvatarView.setImageResource(R.drawable.icon_unlogin);
            mUserNameText.setText(R.string.no_login);
            mSexView.setVisibility(View.GONE);
        }

        // The VIP logo and trial text are refreshed in both login states.
        changeVipLogoStatus();

        VipTimeHelper a = VipTimeHelper.INSTANCE;
        a.updateTrialStatus(mContext, mPayAdvText);
    }

    /**
     * 登陆成功或没有登录时走的逻辑
     */
    public final void requestVipStatus(SharedPreferences x) {
        // The logged-in check with progress shown. It uses the normal url unless the stored user
        // status is false and a local pay success is recorded.
        toServer(x, true, false);
    }

    /**
     * Toserver
     */
    public void toServer(SharedPreferences x, boolean showProgress, boolean noLogin) {
        // Posts the encrypted request params and applies the VIP state from the reply; empty
        // params show a server error without a request. The no-login url is used when noLogin
        // holds and the stored user status is false, or when that status is false but a local pay
        // success is recorded. That choice becomes finalNoLogin.
        String requestParams = RequestParamsBuilder.getInstance().build(x, mContext);
        if (TextUtils.isEmpty(requestParams)) {
            String info = ResourceUtil2.getString(mContext, R.string.server_exception);
            ToastUtil.showText(mContext, info);
            return;
        }
        Log.d(TAG, "requestParams = " + requestParams);
        String parameters = AES.encrypt(requestParams);
        boolean isDiffLogin = true;
        if (showProgress) {
            showProgress(true);
        }

        String url = CommonData.switchDeviceUrl;
        boolean userStatus = SpStateNative.getInstance().getBoolean(x, CommonData.USER_STATUS);
        Boolean isPayUptaded = SpM.getBoolean(mContext, "pay_pre_use_file", "user_pay_success"
                , false);
        boolean isDiffLoginuid = !userStatus && isPayUptaded;
        if ((noLogin && !userStatus) || isDiffLoginuid) {
            url = CommonData.diffloginUidUrl;
        } else {
            isDiffLogin = false;
        }
        LogUtil.d(TAG, "toServer: url = " + url + ", " + isDiffLogin);
        boolean finalNoLogin = isDiffLogin;
        ApiClient.getInstance().post(url, parameters, new ApiClient.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "toServer success " + response);
                // An empty reply only hides the progress.
                if (TextUtils.isEmpty(response)) {
                    Log.d(TAG, "server return empty");
                    showProgress(false);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    int info_flag = json.optInt("flag");
                    int v_p = json.optInt("vip");

                    Log.d(TAG, "flag = " + info_flag + "v_p = " + v_p);
                    String end_time = json.optString("endtime");
                    String ad_end_time = json.optString("ad_end_time");
                    String b = json.optString("current");

                    int cycle_status = json.optInt("is_cycle");
                    int is_cycle = json.optInt("cycled");

                    int is_ad_cycle = json.optInt("cycled_ad");

                    // Cycle status is saved only when it changed; the two cycle counters are
                    // always stored.
                    int preCycleStatus = getCycleStatus();
                    LogUtil.d(TAG, "onSuccess: cycleStatus=" + preCycleStatus);

                    if (cycle_status != preCycleStatus) {
                        saveCycleStatus(cycle_status);

                    }

                    SpM.putInt(mContext, "USERINFO", "has_cycle_payment", is_cycle);

                    SpM.putInt(mContext, "USERINFO", "has_cycle_payment_ad", is_ad_cycle);

                    // Order views and the price are refreshed so that the cycle-dependent display
                    // follows the new status.
                    if (mOrderAdapter != null) {
                        mOrderAdapter.notifyDataSetChanged();
                        updatePayPrice();
                    }

                    // No-login reply. It shows the times and, for vip above 1, records a pay
                    // success and sets the VIP type; for a noLogin call it also sends message 14
                    // once, removing pending copies first. It returns before the flag check.
                    if (finalNoLogin) {
                        VipTimeHelper a = VipTimeHelper.INSTANCE;
                        a.dealVipTimeShow(PayMoreCountsActivity.this, v_p, end_time, ad_end_time, mPayAdvText, mNoAdTimeText);
                        if (v_p > 1) {
                            SpM.putLong(mContext, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                            SpM.putBoolean(mContext, "pay_pre_use_file", "user_pay_success", true);
                            VipStatusUtil.setVip(mContext, v_p);
                            SpStateNative.getInstance().setVipRefresh(mContext, true);
                            if (noLogin) {
                                mHandler.removeMessages(14);
                                mHandler.sendEmptyMessage(14);
                            }
                            if (VipRightsDialogUtil.currentVipInfo != null) {
                                VipRightsDialogUtil.currentVipInfo = null;
                            }
                        }
                        showProgress(false);
                        return;
                    }

                    // Flag 1 is the branch that stores the VIP value and both end times and
                    // updates the remaining days. Any other flag only hides the progress.
                    if (info_flag == 1) {
                        SpStateNative.getInstance().putInt(mUserPrefs, "USER_V001", v_p);
                        //没有其他设备登录该账号
                        Log.d(TAG, "无其他设备登录该账号");
                        VipStatusUtil.saveVipEndTime(mContext, end_time);
                        VipStatusUtil.saveAdEndTime(mContext, ad_end_time);

                        VipTimeHelper a = VipTimeHelper.INSTANCE;
                        a.dealVipTimeShow(PayMoreCountsActivity.this, v_p, end_time, ad_end_time, mPayAdvText, mNoAdTimeText);

                        // Remaining days use the later of the two end times, in seconds, against
                        // the server's current time; both at 0 give 0.
                        int judgeTime = Math.max(GameUtil.toSeconds(end_time), GameUtil.toSeconds(ad_end_time));
                        if (judgeTime > 0) {
                            BiManager.setVipRemainDays(TimeFormatter.diffDays(judgeTime * 1000L, GameUtil.toSeconds(b) * 1000L));
                        } else {
                            BiManager.setVipRemainDays(0);
                        }

                        // VIP values above 1, except 4, set the VIP type and request a refresh.
                        if (v_p > 1 && v_p != 4) {
                            VipStatusUtil.setVip(mContext, v_p);
                            SpStateNative.getInstance().setVipRefresh(mContext, true);

                            try {
                                // If the end time is more than three days from the current time,
                                // the HASEXPIRATION counter is reset; for example, 300000 s ≈ 3.47
                                // days. A non-numeric time only skips this step.
                                int a2 = Math.abs(Integer.parseInt(end_time) - Integer.parseInt(b));
                                double v_time = a2 * 1.0 / 86400.0;
                                boolean overTime = v_time > 3.0;
                                Log.d(TAG, "diffTime = " + a2 + ", result = " + v_time + ", diffResult = " + overTime);
                                if (overTime) {
                                    mUserPrefs.edit().putInt(SpStateNative.getInstance().getUid(mContext) + "HASEXPIRATION", 0).commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (VipRightsDialogUtil.currentVipInfo != null) {
                                VipRightsDialogUtil.currentVipInfo = null;
                            }
                        }
                        showProgress(false);
                    } else {
                        Log.d(TAG, "先不管");
                        showProgress(false);
                    }
                    changeVipLogoStatus();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "json exception");
                    showProgress(false);
                }

                // Because the no-login branch returns early, this condition is true here only
                // after a JSON error.
                if (noLogin && !userStatus) {
                    mHandler.removeMessages(14);
                    mHandler.sendEmptyMessage(14);
                }
            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "failed = " + error);
                showProgress(false);
            }
        });
    }

    /**
     * Fetches the user's tickets, stores them in MyTicketActivity.sResponse and applies them.
     * Offline, it only ends the pull refresh.
     */
    public final void getTicketToServer() {
        if (!PhoneInfoUser.isNetworkAvailable(mContext)) {
            mRefreshHelper.finishRefresh();
            return;
        }
        String requestParams = RequestParamsBuilder.getInstance().build(mUserPrefs, mContext);
        showProgress(true);
        String parameters = AES.encrypt(requestParams);
        ApiClient.getInstance().post(CommonData.MY_TICKET_URL, parameters, new ApiClient.Callback() {
            @Override
            public void onSuccess(String response) {
                showProgress(false);
                // Without a checked order the reply is dropped, since no price can be computed;
                // initOrderInfoData fetches again once orders exist.
                if (getCheckedOrder() == null) {
                    Log.d(TAG, "onSuccess: getCheckedOrderItemNewBean() == null");
                    return;
                }
                mRefreshHelper.finishRefresh();
                LogUtil.d(TAG, "getTicketToServer response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // The reply is decrypted with CommonData.AESKey before parsing; any
                        // failure is caught and logged.
                        String orderStr = PU.decrypt(response, CommonData.AESKey, "utf-8");
                        MyTicketActivity.sResponse = MyTicketActivity.parseTicketResponse(orderStr);
                        LogUtil.d(TAG, "getTicketToServer mResponseBean = "
                                + MyTicketActivity.sResponse + ", mTicketId=" + mTicketId);
                        // When opened from MyTicketActivity nothing is applied automatically. With
                        // a ticket id the matching ticket, or none, is applied; otherwise the
                        // cheapest usable one is applied through applyTicketResponse.
                        if (!TextUtils.equals("MyTicketActivity", mFrom)) {
                            if (!TextUtils.isEmpty(mTicketId)) {
                                mCheckedTicket = null;
                                copyTicketList(MyTicketActivity.sResponse);
                                ActivityTicketBean ticketItemBean = getTicketFromId(mTicketId);
                                if (ticketItemBean != null) {
                                    mCheckedTicket = ticketItemBean;
                                }
                                applyCheckedTicket(true);
                            } else {
                                applyTicketResponse(MyTicketActivity.sResponse);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                showProgress(false);
                Log.d(TAG, "onfalied = " + error);
            }
        });
    }

    public final void applyTicketResponse(TicketListResponse responseBean) {
        parseTicketResponse(responseBean, false);
    }

    /**
     * True when the applied ticket lists the id of any order in the main list, checked or not; the
     * ad-order list is not searched.
     */
    public final boolean isTicketSupported() {
        if (mCheckedTicket == null) {
            return false;
        }
        List<String> ids = mCheckedTicket.getOrderIdList();
        if (mOrderAdapter != null) {
            List<OrderInfo> mAdOrderList = mOrderAdapter.getDatas();
            for (int i = 0; i < mAdOrderList.size(); i++) {
                OrderInfo orderItemNewBean = mAdOrderList.get(i);
                if (ids.contains(orderItemNewBean.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Writes the applied ticket's label and returns whether it can be used with the checked order;
     * mCheckedTicket must be non-null. A type 3 ticket whose fullPrice exceeds the order price is
     * cleared, with a toast when showToast is set. Type 4 returns false.
     */
    public final boolean showTicketDesc(boolean showToast) {
        OrderInfo orderItemNewBean = getCheckedOrder();
        if (orderItemNewBean == null) {
            return false;
        }

        switch (mCheckedTicket.getTicketType()) {
            case 1:
                int ticketDiscount = mCheckedTicket.getTicketDiscount();
                Log.d(TAG, "ticketDiscount = " + ticketDiscount);
                if (mChosenTicketText != null) {
                    mChosenTicketText.setVisibility(View.VISIBLE);
                    mChosenTicketText.setText("使用" + ticketDiscount + "折优惠券");
                }
                break;
            case 2:
                float fixedPrice = mCheckedTicket.getFixedPrice();
                Log.d(TAG, "fixdPrice = " + fixedPrice);
                if (mChosenTicketText != null) {
                    mChosenTicketText.setVisibility(View.VISIBLE);
                    mChosenTicketText.setText("使用￥" + fixedPrice + "定额优惠券");
                }
                break;
            case 3:
                float fullPrice = mCheckedTicket.getFullPrice();
                float reducePrice = mCheckedTicket.getReducePrice();
                Log.d(TAG, "fullPrice = " + fullPrice + ", reducePrice = " + reducePrice
                        + ", currentPrice = " + orderItemNewBean.getCurrentPrice());
                if (fullPrice > 0 && fullPrice > Float.parseFloat(orderItemNewBean.getCurrentPrice())) {//不满足
                    mCheckedTicket = null;
                    if (showToast) {
                        ToastUtil.showText(mContext, ResourceUtil2.getString(mContext, R.string.can_not_use_free_multi));
                    }
                    return false;
                }
                if (mChosenTicketText != null) {
                    mChosenTicketText.setVisibility(View.VISIBLE);
                    // Amounts are shown as whole numbers; for example, 50 and 10 give 使用满50减10优惠券.
                    mChosenTicketText.setText("使用满" + (int) fullPrice + "减" + (int) reducePrice + "优惠券");
                }
                break;
            case 4:
                return false;
            default:
                break;
        }

        return true;
    }

    /**
     * Marks each copied ticket usable or not for the checked order and, unless mKeepTicket is set,
     * applies the cheapest one. With openChooseTicket it only rebuilds the list for the ticket
     * page and leaves the views alone.
     */
    public final void parseTicketResponse(TicketListResponse responseBean, boolean openChooseTicket) {
        if (responseBean == null) {
            return;
        }
        copyTicketList(responseBean);

        OrderInfo orderItemNewBean = getCheckedOrder();

        Log.d(TAG, "parseResponseBean: checkedOrderItemNewBean=" + orderItemNewBean);
        // Nothing is marked when there is no checked order, no ticket, or an ElveTix order.
        if (orderItemNewBean == null || mTicketList.isEmpty()
                || BasePay.isElveTix(orderItemNewBean.getType())) {
            return;
        }

        float basePrice = Float.parseFloat(orderItemNewBean.getCurrentPrice());

        for (int i = 0; i < mTicketList.size(); i++) {
            ActivityTicketBean bean = mTicketList.get(i);
            Log.d(TAG, "parseResponseBean: activityTicketBean=" + bean);
            // Type 4 tickets are never usable here.
            if (bean.getTicketType() == 4) {
                bean.setCanUse(false);
                continue;
            }

            // A ticket becomes unusable when its order id list is null or empty, when it does not
            // list the checked order, or, for type 3, when the order price is below fullPrice.
            List<String> orderIds = bean.getOrderIdList();
            // 如果订单列表为空，则不可用
            if (orderIds == null || bean.getOrderIdList().size() == 0) {
                bean.setCanUse(false);
            } else {
                // In the day or month price tests, a ticket flagged usable rewrites the price text
                // of the first order it lists in each adapter, unless mKeepTicket is set.
                if (ABTestManager.isShowDayPrice() || ABTestManager.isShowMonthPrice()) {
                    if (!mKeepTicket && bean.isCanUse()) {
                        updateTicketPriceDesc(mOrderAdapter, orderIds, bean);
                        updateTicketPriceDesc(mUnionOrderAdapter, orderIds, bean);
                    }
                }

                // 优惠券不支持当前订单
                if (!orderIds.contains(orderItemNewBean.getId())) {
                    bean.setCanUse(false);
                } else {
                    //满减券不支持当前订单
                    if (bean.getTicketType() == 3 && basePrice < bean.getFullPrice()) {
                        bean.setCanUse(false);
                    }
                }

            }
        }

        // 如果有可用的，则默认取最优惠的
        boolean hasUsableTicket = false;
        // The cheapest ticket wins by getTicketPrice, with a strict comparison so ties keep the
        // earlier one. For example, at 30 a fixed 20 ticket followed by a discount-5 ticket (15)
        // leaves the second one applied.
        float discountPrice = basePrice;
        for (int i = 0; i < mTicketList.size(); i++) {
            if (mTicketList.get(i).isCanUse()) {
                float temp = getTicketPrice(mTicketList.get(i), basePrice);
                if (discountPrice > temp) {
                    if (!mKeepTicket) {
                        mCheckedTicket = mTicketList.get(i);
                    }
                    hasUsableTicket = true;
                    discountPrice = temp;
                }
            }
        }
        Log.d(TAG, "parseResponseBean: " + mCheckedTicket);
        if (!openChooseTicket) {
            Log.d(TAG, "hasUsableTicket = " + hasUsableTicket);
            if (hasUsableTicket) {
                // With mKeepTicket set, a generic use-ticket label is shown instead of the applied
                // ticket's description.
                if (mKeepTicket) {
                    mChosenTicketText.setText(R.string.use_ticket);
                    mChosenTicketText.setVisibility(View.VISIBLE);
                } else {
                    showTicketDesc(false);
                }
            } else {
                if (mChosenTicketText != null) {
                    mChosenTicketText.setVisibility(View.GONE);
                }
            }
            updatePayPrice();
        }


    }

    /**
     * Serializes every ticket field that the ticket page is given, including canUse and the order
     * ids; a null id list becomes an empty array.
     */
    public final JSONArray buildTicketJson() {
        JSONArray retJson = new JSONArray();
        for (int i = 0; i < mTicketList.size(); i++) {
            JSONObject innerJson = new JSONObject();
            ActivityTicketBean ticketItemBean = mTicketList.get(i);
            try {
                innerJson.put("ticketId", ticketItemBean.getTicketId());
                innerJson.put("reducePrice", ticketItemBean.getReducePrice());
                innerJson.put("fullPrice", ticketItemBean.getFullPrice());
                innerJson.put("fixedPrice", ticketItemBean.getFixedPrice());
                innerJson.put("experienceDays", ticketItemBean.getExperienceDays());
                innerJson.put("orderType", ticketItemBean.getOrderType());
                innerJson.put("ticketDiscount", ticketItemBean.getTicketDiscount());
                innerJson.put("ticketStartTime", ticketItemBean.getTicketStartTime());
                innerJson.put("ticketEndTime", ticketItemBean.getTicketEndTime());
                innerJson.put("ticketText", ticketItemBean.getTicketText());
                innerJson.put("ticketType", ticketItemBean.getTicketType());
                innerJson.put("canUse", ticketItemBean.isCanUse());
                innerJson.put("rid", ticketItemBean.getRid());

                List<String> idList = ticketItemBean.getOrderIdList();
                JSONArray idJson = new JSONArray();
                if (idList != null) {
                    for (int idIndex = 0; idIndex < idList.size(); idIndex++) {
                        idJson.put(idList.get(idIndex));
                    }
                }
                innerJson.put("orderIdList", idJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            retJson.put(innerJson);
        }
        return retJson;
    }

    /**
     * Rewrites the price text of the first order in the adapter that the ticket lists, using the
     * ticket price per day or per 30-day month, then refreshes the adapter. For example, 24 over
     * 30 days gives 0.8/天, and over 90 days 24/3 = 8/月. An exception on one order moves on to the
     * next.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateTicketPriceDesc(CommonAdapter<OrderInfo> orderAdapter, List<String> orderIdList, ActivityTicketBean bean) {
        if (orderAdapter != null) {
            List<OrderInfo> datas = orderAdapter.getDatas();
            for (OrderInfo orderItemNewBean : datas) {
                try {
                    String orderId = orderItemNewBean.getId();
                    if (!orderIdList.contains(orderId)) {//不包含
                        continue;
                    }
                    LogUtil.d(TAG, "mOrderAdapter: orderItemNewBean=" + orderItemNewBean);
                    float exactReduceMount = getTicketPayPrice(Float.parseFloat(orderItemNewBean.getCurrentPrice()), bean);
                    if (ABTestManager.isShowDayPrice()) {
                        float totalDiscount = exactReduceMount / Float.parseFloat(orderItemNewBean.getDays());
                        orderItemNewBean.setPriceDesc(mPriceFormat.format(totalDiscount) + "/天");
                    } else if (ABTestManager.isShowMonthPrice()) {
                        float totalDiscount = exactReduceMount / (int) (Float.parseFloat(orderItemNewBean.getDays()) / 30);
                        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                        df.setRoundingMode(RoundingMode.HALF_UP);
                        orderItemNewBean.setPriceDesc(df.format(totalDiscount) + "/月");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                break;
            }
            orderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Always empties mTicketList first, so a null or empty response leaves no tickets. A copy
     * failure stops the loop and keeps the tickets copied so far.
     */
    public final void copyTicketList(TicketListResponse responseBean) {
        LogUtil.d(TAG, "getTicketBeanList = " + responseBean);
        mTicketList.clear();
        if (responseBean == null) {
            return;
        }
        List<ActivityTicketBean> list = responseBean.getTickets();
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            for (int i = 0; i < list.size(); i++) {
                // Each ticket is copied so that setCanUse marks here apply to the copies, not to
                // the beans held by the shared response.
                ActivityTicketBean ticketItemBean = deepCopy(list.get(i));
                mTicketList.add(ticketItemBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Exact id match in mTicketList, or null for an empty id or an empty list.
     */
    public final ActivityTicketBean getTicketFromId(String ticketId) {
        LogUtil.d(TAG, "getTicketFromId: ticketId = " + ticketId);
        if (!TextUtils.isEmpty(ticketId) && !mTicketList.isEmpty()) {
            for (ActivityTicketBean ticketItemBean : mTicketList) {
                LogUtil.d(TAG, "getTicketFromId id = " + ticketItemBean.getTicketId());
                if (ticketId.equals(ticketItemBean.getTicketId())) {
                    return ticketItemBean;
                }
            }
        }
        return null;
    }

    /**
     * The message is obtained on the main thread, then filled and sent by the worker. arg1 is 4
     * when the thread cannot be started.
     */
    public final void queryServerPayResult() {
        Message message = mHandler.obtainMessage();
        message.what = 3;
        try {
            new Thread(() -> checkPayResult(message)).start();
        } catch (Exception e) {
            e.printStackTrace();
            message.arg1 = 4;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Waits five seconds, then queries the pay state once. A message is sent only when vip is
     * above 0, or on an exception.
     */
    private void checkPayResult(Message message) {
        try {
            int TEMP_SLEEP_TIME = 5;//5S
            Thread.sleep(TEMP_SLEEP_TIME * 1000);
            AlreadyPayInfo payResult = ShareUtil.queryAlreadyPay(mContext);
            int flag = payResult.getFlag();
            int vip = payResult.getVip();
            debugLog("type:" + flag);

            if (vip > 0) {
                if (flag != 0 && flag < 4) {
                    SpStateNative.getInstance().setVipType(mContext, flag);
                    message.arg1 = 3;
                } else {
                    message.arg1 = 4;
                }
                mHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.arg1 = 4;
            mHandler.sendMessage(message);
        }
    }

    public final void debugLog(Object text) {

    }

    /**
     * Request 1000 is the ticket chooser and 1001 the login before payment. Any 1000 result marks
     * mResultFrom, so the next onResume skips a refetch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == 1000) {
            mResultFrom = "MyTicketActivity";
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                if (data != null) {
                    // A chosen ticket clears mKeepTicket and hides the Pangolin banner through
                    // showDiscountCouponView. applyCheckedTicket(false) keeps the current order.
                    readTicketFromIntent(data);
                    if (mCheckedTicket != null) {
                        mKeepTicket = false;
                        showDiscountCouponView();
                    }
                    applyCheckedTicket(false);
                }
            } else if (requestCode == 1001) {
                sureForPay();
            }
        }
    }

    /**
     * Applies mCheckedTicket. With triggerByIntentData, the main list's check moves to the first
     * non-ElveTix order the ticket lists and the list scrolls there. If none fits, the ticket is
     * dropped and the previous check restored. Without a ticket, only the order click is reported.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void applyCheckedTicket(boolean triggerByIntentData) {
        try {
            Log.d(TAG, "checkedTicketBean = " + mCheckedTicket);
            if (mCheckedTicket == null) {
                //选中普通商品
                reportOrderClick(getCheckedOrder());
                return;
            }

            boolean isContain = isTicketSupported();
            if (!isContain) {
                if (mChosenTicketText != null) {
                    mChosenTicketText.setVisibility(View.GONE);
                }

                ToastUtil.showText(mContext, ResourceUtil2.getString(mContext, R.string.can_not_use_free_multi));
                return;
            }

            Log.d(TAG, "orderItemCheck = " + triggerByIntentData);
            if (triggerByIntentData) {
                if (mOrderAdapter != null) {
                    boolean hasChecked = false;
                    for (int i = 0; i < mOrderAdapter.getDatas().size(); i++) {
                        OrderInfo orderItemNewBean = mOrderAdapter.getDatas().get(i);
                        if (orderItemNewBean.isChecked()) {
                            mCheckedPosition = i;
                        }

                        orderItemNewBean.setChecked(false);
                    }

                    if (mCheckedTicket.getOrderIdList().size() > 0) {
                        List<OrderInfo> datas = mOrderAdapter.getDatas();
                        for (int i = 0; i < datas.size(); i++) {
                            OrderInfo orderItemNewBean = datas.get(i);
                            String orderId = orderItemNewBean.getId();
                            if (!BasePay.isElveTix(orderItemNewBean.getType()) && mCheckedTicket.getOrderIdList().contains(orderId)) {
                                Log.d(TAG, "support order = " + orderItemNewBean);
                                orderItemNewBean.setChecked(true);
                                mCheckedPosition = i;
                                hasChecked = true;
                                break;
                            }
                        }
                    }

                    Log.d(TAG, "checkedPosition = " + mCheckedPosition + ",support=" + hasChecked);
                    if (!hasChecked) {
                        mCheckedTicket = null;
                        if (mChosenTicketText != null) {
                            mChosenTicketText.setVisibility(View.GONE);
                        }
                        ToastUtil.showText(mContext, ResourceUtil2.getString(mContext, R.string.can_not_use_free_multi));
                        // Restores the previous check only if that index still exists in the list.
                        if (mOrderAdapter.getDatas().size() > mCheckedPosition) {
                            mOrderAdapter.getDatas().get(mCheckedPosition).setChecked(true);
                        }
                    }
                    mOrderAdapter.notifyDataSetChanged();
                    // Posted so the scroll runs after the refreshed list is laid out.
                    mOrderRecyclerView.post(this::scrollToCheckedOrder);
                }
            }
            // The label and price follow the final check; errors anywhere in this method are
            // caught and printed.
            showTicketDesc(true);
            updatePayPrice();
            reportOrderClick(getCheckedOrder());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollToCheckedOrder() {
        mOrderRecyclerView.scrollToPosition(mCheckedPosition);

    }

    /**
     * 用来处理，优惠后价格的变更
     */
    public final void updatePayPrice() {
        // Recomputes the shown price. showDiscountCouponView runs first because buildPayBean and
        // the guide bubble read the banner's visibility.
        showDiscountCouponView();
        OrderInfo orderItemNewBean = getCheckedOrder();
        PayBean payBean = buildPayBean();
        if (orderItemNewBean == null || payBean == null ||
                payBean.getPayPrice() == null ||
                payBean.getOriginPrice() == null) {
            return;
        }

        String currentPrice = payBean.getPayPrice();
        try {
            // The guide bubble shows the origin price minus the pay price while the banner is
            // visible; for example, 30 − 24 shows 6. Otherwise the bubble is hidden.
            float discount = Float.parseFloat(payBean.getOriginPrice())
                    - Float.parseFloat(currentPrice);
            Log.d(TAG, "updatePayPrice: discount=" + discount);
            if (mPangolinLayout.getVisibility() == View.VISIBLE && discount > 0) {
                showOrderDiscountView();
                if (mDiscountGuideText != null) {
                    String text = getString(R.string.limited_time_to_discount)
                            .concat(" ¥") + mPriceFormat.format(discount);
                    mDiscountGuideText.setText(text);
                }
            } else {
                if (mDiscountContentView != null) {
                    mDiscountContentView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPayPriceText.setText(currentPrice);
        if (currentPrice != null) {
            // The per-unit text is rewritten from the final price, and only for orders that
            // already have one. The day test uses price/days, the month test price/(days/30,
            // truncated), otherwise 仅需￥price/days/天. For example, 30 over 30 days gives 1/天, 30/月
            // or 仅需￥1/天.
            if (mCheckedTicket == null || isTicketSupported()) {//满足条件
                String unit = orderItemNewBean.getPriceDesc();
                if (TextUtils.isEmpty(unit)) {
                    return;
                }

                mPriceFormat.setRoundingMode(RoundingMode.HALF_UP);
                String days = orderItemNewBean.getDays();
                float totalDiscount = Float.parseFloat(currentPrice) / Float.parseFloat(days);
                if (ABTestManager.isShowDayPrice()) {
                    orderItemNewBean.setPriceDesc(mPriceFormat.format(totalDiscount) + "/天");
                } else if (ABTestManager.isShowMonthPrice()) {
                    float temp = Float.parseFloat(currentPrice)
                            / (int) (Float.parseFloat(days) / 30);
                    DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                    df.setRoundingMode(RoundingMode.HALF_UP);
                    String srcDiscount = df.format(temp);
                    orderItemNewBean.setPriceDesc(srcDiscount + "/月");
                } else {
                    orderItemNewBean.setPriceDesc("仅需￥" + mPriceFormat.format(totalDiscount) + "/天");
                }

                Log.d(TAG, "initOrderInfoData: notifyDataSetChanged");
                mOrderAdapter.notifyDataSetChanged();
                if (mUnionOrderAdapter != null) {
                    mUnionOrderAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    @NonNull
    public String getPageName() {
        // Page name used as da_activity in every report on this page.
        return "我的VIP会员";
    }

    public final void changeVipLogoStatus() {
        // The VIP logo is hidden for preinstall users and preinstall VIPs, and after a used free
        // trial.
        boolean is_pre = VipStatusUtil.isPreinstallUser(mContext) || VipStatusUtil.isPreinstallVip(mContext);
        if (is_pre || PU.isFreeTrialUsed(mContext)) {
            GameUtil.setVisible(mVipLogo, false);
            return;
        }

        Log.d(TAG, "changeVipLogoStatus: ");
        GameUtil.setVisible(mVipLogo, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress overlay never survives a pause.
        showProgress(false);
        PageTracker.onPagePause(this, 2);
    }

    /**
     * Reuses the cached order list when it was fetched less than two minutes ago and is neither
     * empty nor [], then refreshes in the background. Otherwise it shows progress and requests the
     * list on a worker thread.
     */
    public final void loadOrderInfo() {
        if (!PhoneInfoUser.isNetworkAvailable(this)) {
            ToastUtil.showText(mContext, ResourceUtil2.getString(mContext, R.string.umcsdk_network_error));
            return;
        }
        String vipPrice = PU.getCachedVipPrice(this);
        Log.d(TAG, "vipPrice = " + vipPrice);
        if (Math.abs(System.currentTimeMillis() - sOrderInfoTime) <= 120000L && !TextUtils.isEmpty(vipPrice) && !vipPrice.equalsIgnoreCase("[]")) {
            initPayData(PU.parseOrderList(vipPrice));
            ThreadUtil.runOnSubThread(this::refreshOrderInfo);
        } else {
            showProgress(true);
            ThreadUtil.runOnSubThread(this::requestOrderInfo);
        }
    }

    private void refreshOrderInfo() {
        NetRequestUtil.INSTANCE.prepareOrder(mContext);
        VersionManager.getInstance().requestOrderInfo(1);
    }

    private void updateCustomerService() {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(mContext);
        versionManager.updateCustomerService();
    }

    /**
     * Runs on a worker thread, and results are posted back to the main looper. A result equal to
     * the fixed string checked here is treated like an empty one.
     */
    private void requestOrderInfo() {
        NetRequestUtil.INSTANCE.prepareOrder(mContext);
        String result = VersionManager.getInstance().requestOrderInfo(1);
        Log.d(TAG, "result = " + result);
        // Only a usable result updates sOrderInfoTime, so failures do not extend the cache window.
        if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("YWc=")) {
            sOrderInfoTime = System.currentTimeMillis();
            List<OrderInfo> orderItemNewBeans = PU.parseOrderList(PU.decrypt(result
                    , CommonData.AESKey, "utf-8"));
            try {
                mHandler.post(() -> onOrderInfoLoaded(orderItemNewBeans));
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.post(() -> onOrderInfoError());
            }
        } else {
            mHandler.post(() -> onOrderInfoEmpty());
        }
    }

    private void onOrderInfoEmpty() {
        showProgress(false);
        ToastUtil.showText(mContext, ResourceUtil2.getString(mContext, R.string.server_exception));
    }

    private void onOrderInfoError() {
        showProgress(false);
        ToastUtil.showText(mContext, ResourceUtil2.getString(mContext, R.string.server_exception));
    }

    private void onOrderInfoLoaded(List<OrderInfo> orderItemNewBeans) {
        showProgress(false);
        initPayData(orderItemNewBeans);
    }

    /**
     * The payment of the signed-in account went through: the paying state ends, the opener hears
     * RESULT_OK and the page closes.
     */
    public final void finishPay() {
        PayStateHelper.setPaying(getApplicationContext(), false);
        setResult(Activity.RESULT_OK);
        close();
    }

    /**
     * Opens login with request 1001; onActivityResult resumes with sureForPay on RESULT_OK.
     */
    public final void toLogin() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("from", "pay_vip");
        startActivityForResult(intent, 1001);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Pay types are built first so that mSelectedPayType and the ali and wx rows exist before
     * onOrderItemSelected uses them.
     */
    public final void initPayData(List<OrderInfo> orderItemNewBeans) {
        initPayTypes();
        initOrderInfoData(orderItemNewBeans);
    }

    /**
     * 初始化进入支付界面的时候，默认选中那个item
     */
    public final void initOrderInfoData(List<OrderInfo> orderItemNewBeans) {
        // A null list shows a server error. Types 100 and 101 are skipped, and ElveTix orders are
        // hidden while the cycle status is 2.
        if (orderItemNewBeans == null) {
            showProgress(false);
            ToastUtil.showText(mContext, ResourceUtil2.getString(mContext, R.string.server_exception));
            return;
        }

        mOrderList.clear();
        mAdOrderList.clear();
        String flag = mCheckOrder;
        boolean hasChecked = false;
        boolean noApplyDiscount = false;
        for (int i = 0; i < orderItemNewBeans.size(); i++) {
            OrderInfo clickPkgBean = orderItemNewBeans.get(i);
            String o = clickPkgBean.getType();
            if (TextUtils.equals(o, "101")
                    || TextUtils.equals(o, "100")) {
                continue;
            }

            int cycleStatus = SpM.getInt(mContext, "USERINFO", "cycle_payment_status", 0);
            boolean isElveTix = BasePay.isElveTix(o);
            //已经连续包月的不展示连续包月套餐
            if (cycleStatus != 2 || !isElveTix) {
                if (!isElveTix) {
                    // The per-unit text starts from the Pangolin price, except sub type 4 of type
                    // 102, which uses the current price. For example, 60 over 90 days gives
                    // 0.67/天, or 60/3 = 20/月.
                    String pangolinPayPrice = PangolinIntelligentHelper2.getDiscountPrice(mContext, clickPkgBean);
                    if (TextUtils.equals(clickPkgBean.getSubType(), "4") && TextUtils.equals(clickPkgBean.getType(), "102")) {
                        pangolinPayPrice = clickPkgBean.getCurrentPrice();
                    }

                    mPriceFormat.setRoundingMode(RoundingMode.HALF_UP);
                    String days = clickPkgBean.getDays();
                    if (ABTestManager.isShowDayPrice()) {
                        float totalDiscount = Float.parseFloat(pangolinPayPrice) / Float.parseFloat(days);
                        clickPkgBean.setPriceDesc(mPriceFormat.format(totalDiscount) + "/天");
                    } else if (ABTestManager.isShowMonthPrice()) {
                        float temp = Float.parseFloat(pangolinPayPrice) / (int) (Float.parseFloat(days) / 30);
                        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                        df.setRoundingMode(RoundingMode.HALF_UP);
                        String temp2 = df.format(temp);
                        clickPkgBean.setPriceDesc(temp2 + "/月");
                    }
                }

                boolean isRelevantTicket = PU.isAdOrder(o);
                // With check_order set, orders of that type are checked: the first one, or the one
                // whose sub type equals check_order_ty. Non-ElveTix orders of other types are
                // checked when their sub type equals check_order. Without it, the input's first
                // item is checked, and a multi-buy first item gets count 1.
                if (!TextUtils.isEmpty(flag)) {
                    if (!TextUtils.equals(flag, o)) {
                        if (!isElveTix) {
                            boolean isModifyVip = TextUtils.equals(clickPkgBean.getSubType(), flag);
                            if (isModifyVip) {
                                hasChecked = true;
                            }
                            clickPkgBean.setChecked(isModifyVip);
                        }

                    } else {
                        if (TextUtils.isEmpty(mCheckOrderType)) {
                            clickPkgBean.setChecked(!hasChecked);
                            if (!hasChecked) {
                                hasChecked = true;
                            }
                        } else {
                            if (TextUtils.equals(mCheckOrderType, clickPkgBean.getSubType())) {
                                clickPkgBean.setChecked(true);
                                hasChecked = true;
                            }
                        }
                    }
                } else {
                    if (i == 0) {
                        if (clickPkgBean.isMultiBuy()) {
                            clickPkgBean.setCount(1);
                        }

                        clickPkgBean.setChecked(true);
                        hasChecked = true;
                    } else {
                        clickPkgBean.setChecked(false);
                    }
                }
                // Prices are normalized through mPriceFormat, so 30.00 becomes 30 and 29.90
                // becomes 29.9.
                float currentPrice = Float.parseFloat(clickPkgBean.getCurrentPrice());
                String currentPriceS = mPriceFormat.format(currentPrice);
                float discountPrice = Float.parseFloat(clickPkgBean.getOriginPrice());
                String discountPriceS = mPriceFormat.format(discountPrice);
                clickPkgBean.setCurrentPrice(currentPriceS);
                clickPkgBean.setOriginPrice(discountPriceS);

                // Ad orders go to mAdOrderList unless isAdOrderInMainList is true. Any multi-buy
                // order in the main list sets noApplyDiscount for setOrders.
                if (!isRelevantTicket || isAdOrderInMainList()) {
                    if (clickPkgBean.isChecked()) {
                        mCheckedPosition = i;
                    }

                    mOrderList.add(clickPkgBean);
                    if (clickPkgBean.isMultiBuy()) {
                        noApplyDiscount = true;
                    }
                } else {
                    mAdOrderList.add(clickPkgBean);
                }
            }

        }

        // Fallback when nothing was checked: the input's first item and index 0.
        if (!hasChecked && !orderItemNewBeans.isEmpty()) {//如果选中单个后不包含，就优先选中第一个
            orderItemNewBeans.get(0).setChecked(true);
            mCheckedPosition = 0;
        }

        Log.d(TAG, "initOrderInfoData: adOrderList=" + mAdOrderList
                + " orderItemList=" + mOrderList);
        mOrderAdapter.setOrders(mOrderList, noApplyDiscount);
        if (mUnionOrderAdapter != null) {
            mUnionOrderAdapter.upDateData(mAdOrderList);
        }

        // Posted so the scroll runs after the new data is laid out.
        mOrderRecyclerView.post(this::scrollToCheckedPosition);

        // Selection side effects run with fromCreate true. Tickets are applied afterwards: the
        // intent ticket through applyCheckedTicket when no id was given, then the server list.
        if (mOrderRecyclerView != null) {
            OrderInfo orderItemNewBean = getCheckedOrder();
            Log.d(TAG, "orderBean = " + orderItemNewBean);
            onOrderItemSelected(orderItemNewBean, true);
            updatePayPrice();
            if (orderItemNewBean != null && !TextUtils.isEmpty(orderItemNewBean.getId())) {
                // The order id is sent as the event id, so it must parse as an integer.
                StatisticsManager.getInstance().newEvent().setCategory(132)
                        .setEventId(Integer.parseInt(orderItemNewBean.getId()))
                        .clickType()
                        .send(mContext);
            }
        }
        if (TextUtils.isEmpty(mTicketId)) {
            applyCheckedTicket(true);
        }
        getTicketToServer();
    }


    private void scrollToCheckedPosition() {
        mOrderRecyclerView.scrollToPosition(mCheckedPosition);

    }

    /**
     * Resets the static pay ids, builds items from the order config's types 1 and 2, and reports
     * each default-checked type so that it becomes mSelectedPayType. With neither type configured,
     * a local checked ali item is added.
     */
    public final void initPayTypes() {
        StatusCodes.aliPayId = -1;
        StatusCodes.wxPayId = -1;
        ArrayList<PayTypeItem> payTypeList = new ArrayList<>();
        OrderConfig orderInfo1 = NetRequestUtil.INSTANCE.getOrderConfig(mContext);
        Log.d(TAG, "initJdData: orderInfo=" + orderInfo1);
        if (orderInfo1 != null) {
            if (orderInfo1.getPayTypes() != null) {
                for (OrderConfig.PayTypeConfig config : orderInfo1.getPayTypes()) {
                    int type = config.getType();
                    switch (type) {
                        case 2:
                            PayTypeItem wxPayTypeBean = createWxPayType();
                            StatusCodes.wxPayId = config.getId();
                            wxPayTypeBean.setId(config.getId());
                            wxPayTypeBean.setChecked(config.getDefaultChecked() == 1);
                            wxPayTypeBean.setExtra(config.getExtra());
                            payTypeList.add(wxPayTypeBean);
                            if (config.getDefaultChecked() == 1) {
                                reportPayTypeClick(wxPayTypeBean);
                            }
                            break;
                        case 1:
                            PayTypeItem aliPayTypeBean = createAliPayType();
                            StatusCodes.aliPayId = config.getId();
                            aliPayTypeBean.setChecked(config.getDefaultChecked() == 1);
                            aliPayTypeBean.setId(config.getId());
                            aliPayTypeBean.setExtra(config.getExtra());
                            payTypeList.add(aliPayTypeBean);
                            if (config.getDefaultChecked() == 1) {
                                reportPayTypeClick(aliPayTypeBean);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        if (StatusCodes.aliPayId == -1 && StatusCodes.wxPayId == -1) {
            //增加一套本地配置
            PayTypeItem bean = new PayTypeItem(mContext.getString(R.string.pay_type_alipay_1001), 1);
            bean.setChecked(true);
            payTypeList.add(bean);
            reportPayTypeClick(bean);
        }

        // Old rows are removed before the rows for the new list are inflated.
        mPayTypeContainer.removeAllViews();


        for (PayTypeItem item : payTypeList) {
            ViewGroup parent = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_vip_order_pay_type, null);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            mPayTypeContainer.addView(parent, lp2);
            ImageView pay_type_icon = parent.findViewById(R.id.pay_type_icon);
            TextView pay_type_text = parent.findViewById(R.id.pay_type_text);
            CheckBox check_pay_type_box = parent.findViewById(R.id.check_pay_type_box);
            // Rows are matched to ali or wx by comparing the item id with the static ids set
            // above.
            if (item.getId() == StatusCodes.aliPayId) {
                //aliPay
                mAliItemView = parent;
                mAliPayType = item;
            } else if (item.getId() == StatusCodes.wxPayId) {
                //wxPay
                mWxItemView = parent;
            }
            mPayTypeViews.add(parent);
            // The box itself is not clickable; taps on the whole row run onPayTypeClick.
            check_pay_type_box.setClickable(false);
            check_pay_type_box.setChecked(item.isChecked());
            pay_type_icon.setImageResource(item.getIcon());
            pay_type_text.setText(item.getName());
            parent.setOnClickListener(v -> onPayTypeClick(parent, item, v));
        }
    }

    /**
     * Ticks only the tapped row's box and selects its item through reportPayTypeClick; the items'
     * own checked flags stay as they were built.
     */
    private void onPayTypeClick(ViewGroup currentItem, PayTypeItem payTypeItem, View v) {
        for (View child : mPayTypeViews) {
            CheckBox cb_pay_type = child.findViewById(R.id.check_pay_type_box);
            cb_pay_type.setChecked(child == currentItem);
        }
        reportPayTypeClick(payTypeItem);
    }

    /**
     * Builds the protocol text for the checked order. Clickable spans cover the user protocol and,
     * for ElveTix orders, the auto-renewal protocol; each opens ProtocolWebActivity with its url.
     * A substring that is missing gets no span.
     */
    public final void initProtocolText() {
        OrderInfo orderItemNewBean = getCheckedOrder();
        if (orderItemNewBean == null) {
            return;
        }

        String type = orderItemNewBean.getType();
        boolean isElveTix = BasePay.isElveTix(type);
        String protocolStr = getString(isElveTix ? R.string.vip_and_auto_renewal_protocol : R.string.vip_user_protocol);
        SpannableString protocolBuilder = new SpannableString(protocolStr);
        String userProtocolStr = getString(R.string.user_protocol);
        int userProtocolIndex = protocolStr.indexOf(userProtocolStr);

        String autoRenewalProtocolStr = getString(R.string.auto_renewal_protocol);
        int autoRenewalProtocolIndex = protocolStr.indexOf(autoRenewalProtocolStr);
        if (userProtocolIndex != -1) {
            protocolBuilder.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(@NonNull View widget) {
                                            Intent intent = new Intent(mContext, ProtocolWebActivity.class);
                                            intent.putExtra("click_url", CommonData.URL_MEMBERSHIP_MAJIA);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                            if (widget instanceof TextView) {
                                                ((TextView) widget).setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
                                            }
                                        }

                                        @Override
                                        public void updateDrawState(@NonNull TextPaint ds) {
                                            // Span colours come from updateDrawState, and the
                                            // highlight is made transparent after a tap.
                                            ds.setColor(mContext.getResources().getColor(R.color.color_666666));
                                        }
                                    },
                    userProtocolIndex,
                    userProtocolIndex + userProtocolStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (isElveTix && autoRenewalProtocolIndex != -1) {
            protocolBuilder.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(@NonNull View widget) {
                                            Intent intent = new Intent(mContext, ProtocolWebActivity.class);
                                            intent.putExtra("click_url", CommonData.URL_AUTO_RENEWAL_MAJIA);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                            if (widget instanceof TextView) {
                                                ((TextView) widget).setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
                                            }
                                        }

                                        @Override
                                        public void updateDrawState(@NonNull TextPaint ds) {
                                            ds.setColor(mContext.getResources().getColor(R.color.color_222222));
                                        }
                                    },
                    autoRenewalProtocolIndex,
                    autoRenewalProtocolIndex + autoRenewalProtocolStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mProtocolText.setText(protocolBuilder);
    }

    private void onProtocolCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(TAG, "onCheckedChanged: " + buttonView + ", " + isChecked);
        // Only checking the box is reported; unchecking is not.
        if (isChecked) {
            BiReport.builder()
                    .clickView(getPageName(), getPageName() + "-开通前请同意");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static pay scene, position and VIP rights offer so they do not carry into the
        // next page, then stops the countdown.
        PU.setPayScene("");
        PU.setPayPosition(0);
        if (VipRightsDialogUtil.currentVipInfo != null) {
            VipRightsDialogUtil.currentVipInfo = null;
        }
        mDiscountCountdown.cancelCountdown();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Scrolls to the top once, on the first focus after layout.
        if (mFirstFocus) {
            ScrollView view = mScrollView;
            if (view != null) {
                view.scrollTo(0, 0);
                mFirstFocus = false;
            }
        }
    }

    /**
     * Icon resource and title of one item in the rights row.
     */
    public static class RightItem {
        public int iconRes;
        public String title;

        public RightItem(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }
    }
}
