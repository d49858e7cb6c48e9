package com.bravorio.fsds.ppp.ali;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.util.RewardAdUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.account.ApiClient;
import com.bravorio.fsds.account.DialogUtil;
import com.bravorio.fsds.account.OrderAdapter;
import com.bravorio.fsds.account.OrderInfo;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.ads.banner.ShareUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.enc.AES;
import device.DeviceInfo;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import paystate.PayStateHelper;

/**
 * Holds static fields shared with the native methods declared below, plus three nested callbacks
 * implemented in Java.
 */
public class PU {
    // Static state is read and written by the native implementations below.
    public static String a = "SHA256WithRSA";
    public static int e;
    public static long h;
    public static boolean i;
    public static SharedPreferences j;
    public static char[] b = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    public static long c = 0L;
    public static boolean d = false;
    public static String f = "";
    public static String g = null;
    public static boolean k = true;
    public static boolean l = true;
    public static int m = 0;
    public static boolean n = false;

    public static native String A(String input);

    public static native String B(Context context);

    public static native String C(Context context);

    public static native String F(String input);

    public static native String H(Context context);

    public static native String I(Context context);

    public static native String J(Context context);

    public static native Spanned K(Context context, int count, String text);

    public static native String L(Context context);

    public static native String M(Context context);

    public static native String N(String input);

    public static native List<OrderInfo> P(String data, String key);

    public static native void T(Dialog dialog, String title, String message, TextView rightTime, View completeView);

    public static native void U(Dialog dialog, String title, String message, TextView rightTime, RewardAdUtil.StringCallback callback, View completeView);

    public static native void V(Context context, String value);

    public static native void W(Context context, String value);

    public static native void X(Context context, String value);

    public static native void Y(Context context);

    public static native void a(Dialog dialog, String title, String message, TextView rightTime, View completeView);

    public static native void a0(Context context, boolean flag);

    public static native void b(Dialog dialog, String title, String message, TextView rightTime, RewardAdUtil.StringCallback callback, View completeView);

    public static native void b0(String value);

    public static native boolean d(Context context);

    public static native void d0(Context context);

    public static native boolean e(Context context, String value);

    public static native void e0(Context context);

    public static native void f0(Context context, boolean flag);

    public static native void g0(Context context, String value);

    public static native boolean i0(Context context);

    public static native boolean k(Context context);

    public static native int l(Context context, OrderInfo orderInfo);

    public static native boolean m(Context context);

    public static native boolean p(Context context);

    public static native boolean q(Context context);

    public static native boolean r(Context context, boolean flag);

    public static native void s();

    public static native void t(Context context);

    public static native void u(String value);

    public static native String v(String first, String second);

    public static native String x(String first, String second);

    public static native String y(String input);

    public static native String z(String first, String second);

    // ---------------- state kept on this device ----------------
    // "pay_pre_use_file"/"user_pay_success": a payment of this account was confirmed.
    // "USERINFO"/"USER_V001": the membership level the server reported (0 none, 4 expired,
    // 5 ad-free only, any other positive value a VIP level).
    // "alipay"/"trial_endTime", "free_one_trial_endTime": end of the free trials (seconds or ms).
    // "USERINFO"/"cycle_payment_status": auto-renew state (0 none, 1 VIP renew, 2 ad-free renew).

    private static final String PAY_FILE = "pay_pre_use_file";
    private static final String KEY_PAY_SUCCESS = "user_pay_success";
    private static final String KEY_PAY_SUCCESS_TIME = "user_pay_success_time";
    private static final String ALIPAY_FILE = "alipay";
    private static final String KEY_VIP_PRICE = "vip_price";

    /** Opens the "alipay" preferences that the pay pages share. */
    public static void init(Context context) {
        if (context != null && j == null) {
            j = context.getApplicationContext().getSharedPreferences(ALIPAY_FILE, Context.MODE_PRIVATE);
        }
    }

    /** Debug log of the pay flow. */
    public static void c(String message) {
        Log.d("PayUtil", message);
    }

    private static int vipLevel(Context context) {
        return SpStateNative.getInstance().getVipType(context);
    }

    /** True while the server reports an active membership (VIP or ad-free). */
    public static boolean isVip(Context context) {
        int level = vipLevel(context);
        return level > 0 && level != 4;
    }

    /** Active membership of this device, kept for older callers; same as {@link #isVip}. */
    @Deprecated
    public static boolean o(Context context) {
        return isVip(context);
    }

    /** True once a payment of this account was confirmed. */
    public static boolean g(Context context) {
        return context != null && SpM.getBoolean(context, PAY_FILE, KEY_PAY_SUCCESS, false);
    }

    public static boolean isPaid(Context context) {
        return g(context);
    }

    public static boolean hasPaid(Context context) {
        return g(context);
    }

    /** A confirmed payment, or with {@code countVip} also an active membership. */
    public static boolean checkPaid(Context context, boolean countVip) {
        return g(context) || (countVip && isVip(context));
    }

    /**
     * A confirmed payment; {@code countVip} also counts an active membership and
     * {@code countTrial} a running free trial.
     */
    public static boolean checkPayStatus(Context context, boolean countVip, boolean countTrial) {
        return g(context) || (countVip && isVip(context)) || (countTrial && isFreeTrial(context));
    }

    /** Membership that was paid for. */
    public static boolean isPayVip(Context context) {
        return isVip(context) && g(context);
    }

    /** Membership granted without a payment (gift, reward, activity). */
    public static boolean isGiftVip(Context context) {
        return isVip(context) && !g(context);
    }

    /** Payments are offered on this device. */
    public static boolean isPayEnabled(Context context) {
        return DeviceInfo.isVipEnabled(context);
    }

    private static long toMillis(long time) {
        // Server times are in seconds; values written by this app may already be milliseconds.
        return time > 0 && time < 100000000000L ? time * 1000L : time;
    }

    private static long trialEndMillis(Context context) {
        long trial = SpM.getLong(context, ALIPAY_FILE, "trial_endTime", 0L);
        long freeOne = SpM.getLong(context, ALIPAY_FILE, "free_one_trial_endTime", 0L);
        return Math.max(toMillis(trial), toMillis(freeOne));
    }

    /** 0: no free trial was granted, 1: a trial is running, 2: the trial has ended. */
    public static int getFreeTrialState(Context context) {
        long end = trialEndMillis(context);
        if (end <= 0) {
            return 0;
        }
        return end > System.currentTimeMillis() ? 1 : 2;
    }

    public static boolean isFreeTrial(Context context) {
        return getFreeTrialState(context) == 1;
    }

    public static boolean isTrialVip(Context context) {
        return isFreeTrial(context);
    }

    /** Free membership: a running free trial. */
    public static boolean isFreeVip(Context context) {
        return isFreeTrial(context);
    }

    public static boolean isFreePay(Context context) {
        return isFreeTrial(context);
    }

    /** A free trial was granted at some time (running or ended). */
    public static boolean isFreeTrialUsed(Context context) {
        return getFreeTrialState(context) != 0;
    }

    /**
     * Whether the free trial the user just asked for is in force: with {@code onlyRunning} the
     * trial must not have ended yet, without it any granted trial counts.
     */
    public static boolean checkFreePay(Context context, boolean onlyRunning) {
        int state = getFreeTrialState(context);
        return onlyRunning ? state == 1 : state != 0;
    }

    public static boolean isFreePay(Context context, boolean onlyRunning) {
        return checkFreePay(context, onlyRunning);
    }

    public static boolean hasFreePay(Context context, boolean onlyRunning) {
        return checkFreePay(context, onlyRunning);
    }

    public static boolean hasFreeTrialReward(Context context, boolean onlyRunning) {
        return checkFreePay(context, onlyRunning);
    }

    /** The user has an auto-renew contract (VIP or ad-free). */
    public static boolean isWithinCyclePayment(Context context) {
        return SpM.getInt(context, "USERINFO", "cycle_payment_status", 0) != 0;
    }

    /** The server offers the auto-renew package to this account. */
    public static boolean isCycleEnabled(Context context) {
        return SpM.getInt(context, "USERINFO", "has_cycle_payment", 0) == 1;
    }

    /** The server sent the auto-renew rules, so the help text can be shown. */
    public static boolean isShowCycleHelp(Context context) {
        return !TextUtils.isEmpty(SpM.getString(context, ALIPAY_FILE, "cycle_pay_rules", ""));
    }

    /** Share awards are open when the server gave this account a share code. */
    public static boolean isShareEnabled(Context context) {
        return !TextUtils.isEmpty(ShareUtil.getShareCode(context));
    }

    /** Ad-free packages are offered; on unless switched off. */
    public static boolean isAdOrderEnabled() {
        return k;
    }

    /** Ad-free packages have types 110..119 (114 is the ad-free auto-renew); VIP packages 100..109. */
    public static boolean isAdOrder(String type) {
        try {
            int t = Integer.parseInt(type);
            return t >= 110 && t <= 119;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** An ad-free package buys no VIP rights. */
    public static boolean isNotVipOrder(OrderInfo orderInfo) {
        return orderInfo != null && isAdOrder(orderInfo.getType());
    }

    /** Name of the package kind for reports. */
    public static String getVipTypeName(String type) {
        String kind = isAdOrder(type) ? "no_ad" : "vip";
        return BasePay.isElveTix(type) ? kind + "_cycle" : kind;
    }

    /** Price of the auto-renew package: the renew price once the account renews, else the first price. */
    public static String getElveTixPrice(Context context, OrderInfo orderInfo) {
        return OrderAdapter.getDisplayPrice(context, orderInfo);
    }

    public static void setPayScene(String scene) {
        f = scene == null ? "" : scene;
    }

    public static void setPayPosition(int position) {
        e = position;
    }

    /** Forgets the in-memory state of a pay flow (scene, position, the open page). */
    public static void resetPayState() {
        setPayScene("");
        setPayPosition(0);
        PayStateHelper.reset();
    }

    /** A new account signed in: its payments are reported again by the server. */
    public static void resetPayState(Context context) {
        resetPayState();
        SpM.remove(context, PAY_FILE, KEY_PAY_SUCCESS);
        SpM.remove(context, PAY_FILE, KEY_PAY_SUCCESS_TIME);
    }

    /** Records a payment that the server confirmed. */
    public static void onPaySuccess(OrderInfo orderInfo, Context context) {
        c("onPaySuccess: " + orderInfo);
        SpM.putBoolean(context, PAY_FILE, KEY_PAY_SUCCESS, true);
        SpM.putLong(context, PAY_FILE, KEY_PAY_SUCCESS_TIME, System.currentTimeMillis());
        if (orderInfo != null && BasePay.isElveTix(orderInfo.getType())) {
            SpM.putInt(context, "USERINFO", "cycle_payment_status", isAdOrder(orderInfo.getType()) ? 2 : 1);
        }
        resetPayState();
    }

    /** Android id of this device, sent with share requests. */
    public static String getAid(Context context) {
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return aid == null ? "" : aid;
    }

    /** Package list of the last price request (plain JSON), or "". */
    public static String getCachedVipPrice(Context context) {
        return SpM.getString(context, ALIPAY_FILE, KEY_VIP_PRICE, "");
    }

    /** Keeps the reply of the price request, decrypted, for {@link #getCachedVipPrice}. */
    public static void saveResponse(Context context, String response) {
        String plain = decrypt(response, CommonData.AESKey, "utf-8");
        if (!TextUtils.isEmpty(plain)) {
            SpM.putString(context, ALIPAY_FILE, KEY_VIP_PRICE, plain);
        }
    }

    /** Parses the package list of the price request: a JSON array, or an object with "data". */
    public static List<OrderInfo> parseOrderList(String data) {
        List<OrderInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(data)) {
            return list;
        }
        try {
            String text = data.trim();
            JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("data");
            if (array != null) {
                for (int index = 0; index < array.length(); index++) {
                    JSONObject item = array.optJSONObject(index);
                    if (item != null) {
                        list.add(OrderInfo.fromJson(item));
                    }
                }
            }
        } catch (JSONException ex) {
            c("parseOrderList: " + ex.getMessage());
        }
        return list;
    }

    // ---------------- request/reply encryption (the backend protocol, see AES) ----------------

    public static String encrypt(String content, String key) {
        return AES.encryptWithKey(content, key);
    }

    /** Decrypts a reply with {@code key}; null when the reply is empty or cannot be read. */
    public static String decrypt(String content, String key, String charset) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return AES.decrypt(content, key);
        } catch (Exception ex) {
            c("decrypt: " + ex.getMessage());
            return null;
        }
    }

    public static String decryptString(String content, String key, String charset) {
        return decrypt(content, key, charset);
    }

    public static String decryptAes(String content, String key, String charset) {
        return decrypt(content, key, charset);
    }

    /** Decrypts a reply with the backend key. */
    public static String decodeString(String content, String charset) {
        return decrypt(content, CommonData.AESKey, charset);
    }

    /** Checks an RSA signature ({@link #a}) of {@code content} made with the given public key. */
    public static boolean verifySign(String content, String sign, String publicKey, String charset) {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey key = factory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(a);
            signature.initVerify(key);
            signature.update(content.getBytes(charset));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception ex) {
            c("verifySign: " + ex.getMessage());
            return false;
        }
    }

    // ---------------- dates ----------------

    /** Date of a server time (seconds or milliseconds, as text), e.g. 2024-05-01. */
    public static String getDateTime(String time) {
        long value;
        try {
            value = Long.parseLong(time == null ? "" : time.trim());
        } catch (NumberFormatException ex) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(toMillis(value)));
    }

    /** Date and minute of a time in milliseconds, e.g. 2024-05-01 12:30. */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    // ---------------- auto-renew (ElveTix) ----------------

    /** Already renewing: says so instead of starting a second contract. */
    public static void showAlreadyElveTix(Context context) {
        ToastUtil.showRes(context, R.string.cycle_renew_already_title);
    }

    /** Shows how to cancel the auto-renew, with the rules the server sends. */
    public static void cancelElveTix(Context context) {
        final c rules = new c(context);
        ApiClient.getInstance().postAsync(CommonData.CYCLE_RENEW_MANAGER_URL, "", new ApiClient.Callback() {
            @Override
            public void onSuccess(String body) {
                rules.onSuccess(body);
            }

            @Override
            public void onFailed(String msg) {
                rules.onFailed(msg);
            }
        });
    }

    /** Shows the auto-renew rules of the package before paying; confirming goes on with the payment. */
    public static void showElveTixDialog(Context context, OrderInfo orderInfo, RewardAdUtil.StringCallback callback) {
        String rule = orderInfo == null ? "" : orderInfo.getCycleRule();
        if (TextUtils.isEmpty(rule)) {
            callback.onResult(orderInfo == null ? "" : orderInfo.getId());
            return;
        }
        Dialog dialog = new DialogUtil.DialogBuilder()
                .setTitle(orderInfo.getName())
                .setContent(new SpannableString(rule.replaceAll("#", "\n")))
                .setCancelable(true)
                .setConfirmText(context.getString(android.R.string.ok))
                .setCanceledOnTouchOutside(true)
                .setCallback(new DialogUtil.DialogCallback() {
                    @Override
                    public void onConfirm(Dialog d) {
                        if (d != null) {
                            d.dismiss();
                        }
                        callback.onResult(orderInfo.getId());
                    }

                    @Override
                    public void onCancel(Dialog d) {
                    }
                })
                .create(context);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Card of the auto-renew package (name, price, rules); null without a package. */
    public static View createElveTixView(Context context, OrderInfo orderInfo, boolean selected) {
        if (orderInfo == null) {
            return null;
        }
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        card.setPadding(pad, pad, pad, pad);
        card.setSelected(selected);
        TextView name = new TextView(context);
        name.setTag("name");
        name.setTextSize(16);
        TextView price = new TextView(context);
        price.setTag("price");
        price.setTextSize(20);
        TextView rule = new TextView(context);
        rule.setTag("rule");
        rule.setTextSize(12);
        card.addView(name);
        card.addView(price);
        card.addView(rule);
        refreshPendingView(context, orderInfo, card);
        return card;
    }

    /** Fills the card of {@link #createElveTixView} from the package again. */
    public static void refreshPendingView(Context context, OrderInfo orderInfo, View view) {
        if (orderInfo == null || view == null) {
            return;
        }
        TextView name = view.findViewWithTag("name");
        TextView price = view.findViewWithTag("price");
        TextView rule = view.findViewWithTag("rule");
        if (name != null) {
            name.setText(orderInfo.getName());
        }
        if (price != null) {
            price.setText("￥" + getElveTixPrice(context, orderInfo));
        }
        if (rule != null) {
            String text = orderInfo.getCycleRule();
            rule.setText(text == null ? "" : text.replaceAll("#", "\n"));
        }
    }

    /**
     * 优惠券Scrap回调
     */
    public static class a implements ApiClient.ApiCallback {
        public final Context context;

        public a(Context context) {
            this.context = context;
        }

        @Override
        public void onSuccess(String response) {
            // An empty or null response is ignored, so the stored coupon is left unchanged.
            if (!TextUtils.isEmpty(response)) {
                try {
                    // Only a reply whose "code" is 1 clears the coupon. A missing "code" reads as
                    // 0 and changes nothing.
                    if (new JSONObject(response).optInt("code") == 1) {
                        // All three coupon values under "random_coupon" are reset to zero
                        // together, so no coupon id is left with a discount or end time from
                        // before.
                        SpM.putInt(context, "random_coupon",
                                "coupon_id", 0);
                        SpM.putFloat(context, "random_coupon",
                                "coupon_discount", 0F);
                        SpM.putLong(context, "random_coupon",
                                "coupon_end_time", 0L);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged and leaves the coupon untouched.
                    // onFailed is not called.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailed(String error) {
            // A failed request only logs. The local coupon stays as it was.
            PU.c("scrapRandomCoupon onFailed: " + error);
        }
    }

    /**
     * 周期包月取消规则回调
     */
    public static class c implements ApiClient.ApiCallback {
        public final Context context;

        public c(Context context) {
            this.context = context;
        }

        @Override
        public void onSuccess(String response) {
            // A null response makes the JSONObject constructor throw, which is caught below and
            // ends in onFailed.
            PU.c("showElveTixCancelRules onSuccess: response=" + response);
            try {
                // A reply without a "data" object falls through to onFailed after the try block.
                JSONObject rule = new JSONObject(response).optJSONObject("data");
                if (rule != null) {
                    String ruleStr = rule.optString("cancel_desc");
                    Log.d("PayUtil", "onSuccess: rule=" + ruleStr);
                    // Every '#' in the server text becomes a line break before spans are placed,
                    // so span offsets are computed on the final text.
                    ruleStr = ruleStr.replaceAll("#", "\n");
                    SpannableString spannableString = new SpannableString(ruleStr);
                    JSONArray replace = rule.optJSONArray("replace");
                    if (replace != null) {
                        for (int i = 0; i < replace.length(); i++) {
                            String key = replace.optString(i);
                            // Only the first occurrence of each key is made bold. A key that is
                            // not in the text is skipped.
                            int index = spannableString.toString().indexOf(key);
                            if (index != -1) {
                                // The span is exclusive at both ends, so text inserted at its
                                // edges does not turn bold.
                                spannableString.setSpan(new StyleSpan(Typeface.BOLD), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    Dialog dialog = new DialogUtil.DialogBuilder()
                            .setTitle(context.getString(R.string.how_to_cancel))
                            .setContent(spannableString)
                            .setCancelable(true)
                            .setConfirmText(context.getString(R.string.i_got_it))
                            .setCanceledOnTouchOutside(true)
                            .setCallback(new b())
                            .create(context);
                    // The dialog is shown only if it was built and is not already showing, so a
                    // repeated callback does not stack dialogs.
                    if (dialog != null && !dialog.isShowing()) {
                        // The context is bound to RewardAdUtil before showDialog is called.
                        RewardAdUtil.getInstance(context);
                        RewardAdUtil.showDialog(dialog);
                    }
                    // This return skips the onFailed call below. Only the success path reaches it.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when "data" is missing or when any step above throws.
            onFailed("data has exception");
        }

        @Override
        public void onFailed(String info) {
            Log.d("PayUtil", "onFailed: info=" + info);
            // Every failure shows the same server-exception toast, whatever the info string says.
            ToastUtil.showToast(context, R.string.server_exception);
        }
    }

    /**
     * Dialog 关闭监听
     */
    public static class b implements DialogUtil.DialogCallback {
        @Override
        public void onConfirm(Dialog dialog) {
            // Confirm only dismisses the dialog. Cancel does nothing, because the dialog is
            // cancelable and closes without help.
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onCancel(Dialog dialog) {

        }
    }
}
