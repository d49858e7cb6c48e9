package com.android.app.content.avds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.galtenor.kxqp.model.NoAdBtnBean;

import java.util.Map;

/**
 * The "ad to pay" parts of the ad pages: the drawables and the pulse animation of the button that
 * offers removing ads, and the own ads whose landing page is the VIP page.
 */
public class AdToPayUtil {
    private static final String TAG = "AdToPayUtil";
    public static final AdToPayUtil INSTANCE = new AdToPayUtil();
    /** Set in an own ad's data when its landing page is the VIP page. */
    public static final String KEY_TO_PAY = "to_pay";

    private AdToPayUtil() {
    }

    /** An endless gentle pulse (100% to 108% and back) that draws the eye to the button. */
    public static void scaleAnimation(View view) {
        if (view == null) {
            return;
        }
        ScaleAnimation animation = new ScaleAnimation(1f, 1.08f, 1f, 1.08f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(600);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    public static Drawable getWhiteArrowDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.arrow_white, context.getTheme());
    }

    /**
     * The button background the server configured: its gradient colours (or one solid colour) with
     * the given corner radius; type 2 uses the page background colours instead of the button's.
     */
    public static Drawable getBtnServerDrawable(NoAdBtnBean bean, int cornerPx, int type) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerPx);
        if (bean == null) {
            return drawable;
        }
        String start = type == 2 ? bean.getBgColorStart() : bean.getBtnColorStart();
        String end = type == 2 ? bean.getBgColorEnd() : bean.getBtnColorEnd();
        try {
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                drawable.setColors(new int[]{Color.parseColor(start), Color.parseColor(end)});
                drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            } else if (!TextUtils.isEmpty(start)) {
                drawable.setColor(Color.parseColor(start));
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getBtnServerDrawable: bad colour " + start + ", " + end);
        }
        return drawable;
    }

    /**
     * A click on one of the app's own ads: when the ad leads to the VIP page, that page is opened
     * with the ad position and type, as the ad-to-pay button does.
     */
    public void ownPageAdClick(Context context, Map<String, Object> map, int position, int adType) {
        if (context == null || map == null) {
            return;
        }
        Object toPay = map.get(KEY_TO_PAY);
        boolean leadsToPay = Boolean.TRUE.equals(toPay) || "1".equals(String.valueOf(toPay));
        Log.d(TAG, "ownPageAdClick: " + position + ", " + adType + ", toPay = " + leadsToPay);
        if (!leadsToPay) {
            return;
        }
        Intent intent = GameUtil.getGameIntent(context);
        intent.putExtra("ad_position", position);
        intent.putExtra("ad_type", adType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
