package com.android.app.content.avds.jrttnew;

import com.android.app.content.avds.AvdsFactory;

import java.util.Map;

/**
 * 穿山甲-上下文NEW2-开屏 (platform 49): the plain splash, shown without the SDK's skip button
 * unless the request's "show_jump" asks for it. Request and show run as in JrttSplashAd.
 */
public class JrttNewSplashAvd extends JrttSplashAd {

    public JrttNewSplashAvd(AvdsFactory rootFactory, Map<String, Object> data) {
        super(rootFactory, data);
        logTag = logTag.replace("JrttNewSplashAd", "JrttNewSplashAvd");
        showJump = false;
    }
}
