// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk): the plain placeholder views the stand-in ads show.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

final class StandInViews {
    private StandInViews() {
    }

    /** A grey area with the word "广告" in the middle. */
    static TextView adLabel(Context context, String word) {
        TextView label = new TextView(context);
        label.setText(word);
        label.setTextSize(24);
        label.setTextColor(Color.DKGRAY);
        label.setBackgroundColor(Color.LTGRAY);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    static TextView button(Context context, String word) {
        TextView button = new TextView(context);
        button.setText(word);
        button.setTextSize(16);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.GRAY);
        button.setPadding(24, 12, 24, 12);
        return button;
    }

    /** A full-screen dialog holding a placeholder and a close button. */
    static final class FullScreen {
        final Dialog dialog;
        final TextView content;
        final TextView close;

        FullScreen(Activity activity, String word) {
            dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            FrameLayout root = new FrameLayout(activity);
            content = adLabel(activity, word);
            root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout bar = new LinearLayout(activity);
            close = button(activity, "关闭");
            bar.addView(close);
            FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            root.addView(bar, barParams);
            dialog.setContentView(root);
            dialog.setCancelable(false);
        }
    }
}
