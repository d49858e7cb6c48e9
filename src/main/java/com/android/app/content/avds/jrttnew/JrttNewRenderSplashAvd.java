package com.android.app.content.avds.jrttnew;

import com.android.app.content.avds.AvdsFactory;

/**
 * 穿山甲-模板渲染开屏 (platforms 71, 85 and 124). The SDK renders the template itself, so the
 * request and show flow is the one of JrttSplashAd; the rendered ad can wait in the splash price
 * caches.
 */
public class JrttNewRenderSplashAvd extends JrttSplashAd {

    public JrttNewRenderSplashAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        logTag = "JrttNewRenderSplashAvd" + (rootFactory != null && rootFactory.getAdPlatId() > 0 ? "-" + rootFactory.getAdPlatId() : "");
    }
}
