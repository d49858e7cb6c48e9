package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.bravorio.fsds.account.WebViewActivity;
import com.bravorio.version.R;

/**
 * Links for the agreement note under the login and register forms: each span opens its page in
 * WebViewActivity ("click_url", "from") and draws in the given colour, underlined when asked.
 */
public final class ProtocolSpanUtil {

    /** Page of the partners' (third-party SDK) agreement; CommonData has no constant for it. */
    public static final String PARTNER_PROTOCOL_URL = CommonData.url("/partner_protocol");

    private ProtocolSpanUtil() {
    }

    public static ClickableSpan getUserProtocolSpan(Context context, boolean underline, int color) {
        return new LinkSpan(context, CommonData.APP_SERVICE_PROTOCOL_URL, "protocol", underline, color);
    }

    public static ClickableSpan getPrivacyPolicySpan(Context context, int color) {
        return new LinkSpan(context, CommonData.PRIVACY_20_URL, "privacy", false, color);
    }

    public static ClickableSpan getPartnerProtocolSpan(Context context, boolean underline, int color) {
        return new LinkSpan(context, PARTNER_PROTOCOL_URL, "partner", underline, color);
    }

    private static final class LinkSpan extends ClickableSpan {
        private final Context context;
        private final String url;
        private final String from;
        private final boolean underline;
        private final int color;

        LinkSpan(Context context, String url, String from, boolean underline, int color) {
            this.context = context;
            this.url = url;
            this.from = from;
            this.underline = underline;
            this.color = color;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("click_url", url);
            intent.putExtra("from", from);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(underline);
        }
    }
}
