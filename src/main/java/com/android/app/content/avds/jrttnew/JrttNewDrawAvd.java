package com.android.app.content.avds.jrttnew;

import com.android.app.content.avds.AvdsFactory;

/**
 * 穿山甲-上下文NEW-广告: 全屏竖版视频 (ad type 9, the type the parallel reward round asks the
 * factory for). The vertical full-screen video is played through the SDK's reward video, so
 * loading, playing and the reward callbacks run as in JrttNewNativeAvd.
 */
public class JrttNewDrawAvd extends JrttNewNativeAvd {

    public JrttNewDrawAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        tag = tag.replace("JrttNewNativeAvd", "JrttNewDrawAvd");
    }
}
