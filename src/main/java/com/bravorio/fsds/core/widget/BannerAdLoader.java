package com.bravorio.fsds.core.widget;

import android.content.Context;

import com.android.app.content.avds.NativeAvd;

import adtask.AdTask;

/**
 * Creates the banner requests of the home page for its slot; once stopped (the page went to the
 * background) the pending request is cancelled and no new one is made until the next one is asked
 * for from the foreground.
 */
public class BannerAdLoader {
    /** Ad type code of a native ad in AvdsFactory.getAD; a banner is shown from a native ad. */
    public static final int AD_TYPE_NATIVE = 8;

    private String slot;
    private AdTask<NativeAvd> current;

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public String getSlot() {
        return slot;
    }

    /**
     * A new banner request; an earlier one still pending is cancelled.
     *
     * @param count       how many banners are asked for (the home page shows one)
     * @param requestPath where the request comes from
     */
    public AdTask<NativeAvd> createTask(Context context, int count, int requestPath) {
        if (current != null) {
            current.cancel();
        }
        current = new AdTask<>(context, AD_TYPE_NATIVE, requestPath, slot);
        return current;
    }

    public void stop() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
