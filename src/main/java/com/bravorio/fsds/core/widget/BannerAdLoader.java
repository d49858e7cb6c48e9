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
     * @param adType      the ad type asked for (the home page asks for a banner, 1)
     * @param requestPath where the request comes from
     */
    public AdTask<NativeAvd> createTask(Context context, int adType, int requestPath) {
        if (current != null) {
            current.cancel();
        }
        current = new AdTask<>(context, adType, requestPath, slot);
        return current;
    }

    public void stop() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
