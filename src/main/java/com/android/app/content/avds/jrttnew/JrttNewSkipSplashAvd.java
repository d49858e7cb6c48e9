package com.android.app.content.avds.jrttnew;

import com.android.app.content.avds.AvdsFactory;

import java.util.Map;

/**
 * 穿山甲-上下文NEW2-可跳过开屏 (platforms 37 to 47 but 48): the splash with the SDK's skip button.
 * Request and show run as in JrttSplashAd.
 */
public class JrttNewSkipSplashAvd extends JrttSplashAd {

    public JrttNewSkipSplashAvd(AvdsFactory rootFactory, Map<String, Object> data) {
        super(rootFactory, data);
        logTag = logTag.replace("JrttNewSplashAd", "JrttNewSkipSplashAvd");
        showJump = true;
    }
}
