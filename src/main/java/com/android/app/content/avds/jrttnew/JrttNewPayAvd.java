package com.android.app.content.avds.jrttnew;

import com.android.app.content.avds.AvdsFactory;

/**
 * 穿山甲-上下文NEW-广告: 看视频代替付费 (ad type 11). A reward video whose reward stands in for a
 * payment; loading, playing and the reward callbacks run as in JrttNewNativeAvd.
 */
public class JrttNewPayAvd extends JrttNewNativeAvd {

    public JrttNewPayAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        tag = tag.replace("JrttNewNativeAvd", "JrttNewPayAvd");
    }
}
