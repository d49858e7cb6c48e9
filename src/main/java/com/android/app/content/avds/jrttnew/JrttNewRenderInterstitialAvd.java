package com.android.app.content.avds.jrttnew;

import com.android.app.content.avds.AvdsFactory;

/**
 * 穿山甲-模板渲染插屏 (platforms 71, 85 and 124). The SDK renders the template itself, so the
 * request and show flow is the one of JrttNewInterstitialAvd; the loaded ad can wait in the
 * interstitial caches.
 */
public class JrttNewRenderInterstitialAvd extends JrttNewInterstitialAvd {

    public JrttNewRenderInterstitialAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        tag = tag.replace("JrttNewInterstitialAvd", "JrttNewRenderInterstitialAvd");
    }
}
