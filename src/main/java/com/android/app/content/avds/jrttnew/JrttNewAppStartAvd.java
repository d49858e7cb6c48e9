package com.android.app.content.avds.jrttnew;

import com.android.app.content.avds.AvdsFactory;

import java.util.Map;

/**
 * 穿山甲-上下文NEW2-应用启动开屏 (ad type 4 of the 37 factory): the skippable splash shown when an
 * app is started. It renders before it is shown, so a loaded one can wait in the splash price
 * caches. Request and show run as in JrttSplashAd.
 */
public class JrttNewAppStartAvd extends JrttSplashAd {

    public JrttNewAppStartAvd(AvdsFactory rootFactory, Map<String, Object> data) {
        super(rootFactory, data);
        logTag = logTag.replace("JrttNewSplashAd", "JrttNewAppStartAvd");
        supportPreRender = true;
        showJump = true;
    }
}
