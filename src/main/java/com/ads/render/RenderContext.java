package com.ads.render;

import android.content.Context;

/**
 * What a template is rendered for: the Android context and the ad data the template's
 * expressions read.
 */
public class RenderContext {
    private final Context context;
    private final Object adData;

    public RenderContext(Context context, Object adData) {
        this.context = context;
        this.adData = adData;
    }

    public Context getContext() {
        return context;
    }

    public Object getAdData() {
        return adData;
    }
}
