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
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.util.RewardAdUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.account.ApiClient;
import com.bravorio.fsds.account.DialogUtil;
import com.bravorio.fsds.account.OrderInfo;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.common.SpM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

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

    public static native View D(Context context, OrderInfo orderInfo, boolean flag);

    public static native String E(Context context, OrderInfo orderInfo);

    public static native String F(String input);

    public static native String G(long time);

    public static native String H(Context context);

    public static native String I(Context context);

    public static native String J(Context context);

    public static native Spanned K(Context context, int count, String text);

    public static native String L(Context context);

    public static native String M(Context context);

    public static native String N(String input);

    public static native List<OrderInfo> O(String data);

    public static native List<OrderInfo> P(String data, String key);

    public static native void Q(OrderInfo orderInfo, Context context);

    public static native boolean R(String value);

    public static native boolean S();

    public static native void T(Dialog dialog, String title, String message, TextView rightTime, View completeView);

    public static native void U(Dialog dialog, String title, String message, TextView rightTime, RewardAdUtil.StringCallback callback, View completeView);

    public static native void V(Context context, String value);

    public static native void W(Context context, String value);

    public static native void X(Context context, String value);

    public static native void Y(Context context);

    public static native void Z(int code);

    public static native void a(Dialog dialog, String title, String message, TextView rightTime, View completeView);

    public static native void a0(Context context, boolean flag);

    public static native void b(Dialog dialog, String title, String message, TextView rightTime, RewardAdUtil.StringCallback callback, View completeView);

    public static native void b0(String value);

    public static native void c(String message);

    public static native void c0(Context context, OrderInfo orderInfo, RewardAdUtil.StringCallback callback);

    public static native boolean d(Context context);

    public static native void d0(Context context);

    public static native boolean e(Context context, String value);

    public static native void e0(Context context);

    public static native void f(Context context, OrderInfo orderInfo, View view);

    public static native void f0(Context context, boolean flag);

    public static native boolean g(Context context);

    public static native void g0(Context context, String value);

    public static native boolean h(Context context, boolean flag);

    public static native boolean h0(String first, String second, String third, String fourth);

    public static native boolean i(Context context, boolean first, boolean second);

    public static native boolean i0(Context context);

    public static native int j(Context context);

    public static native boolean k(Context context);

    public static native int l(Context context, OrderInfo orderInfo);

    public static native boolean m(Context context);

    public static native boolean n(OrderInfo orderInfo);

    @Deprecated
    public static native boolean o(Context context);

    public static native boolean p(Context context);

    public static native boolean q(Context context);

    public static native boolean r(Context context, boolean flag);

    public static native void s();

    public static native void t(Context context);

    public static native void u(String value);

    public static native String v(String first, String second);

    public static native String w(String first, String second, String third);

    public static native String x(String first, String second);

    public static native String y(String input);

    public static native String z(String first, String second);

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
                        RewardAdUtil.bindContext(context);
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
