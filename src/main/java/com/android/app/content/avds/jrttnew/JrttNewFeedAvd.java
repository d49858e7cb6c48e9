package com.android.app.content.avds.jrttnew;

import com.android.app.content.avds.AvdsFactory;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * 穿山甲-上下文NEW-广告: 模板信息流 (ad type 10). Loads a feed template instead of a banner one;
 * the rest runs as in JrttNewBannerAvd.
 */
public class JrttNewFeedAvd extends JrttNewBannerAvd {

    public JrttNewFeedAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        tag = tag.replace("JrttNewBannerAvd", "JrttNewFeedAvd");
    }

    /** Feed templates leave the height to the template (0). */
    @Override
    public float expressHeightDp(float widthDp) {
        return 0;
    }

    @Override
    public void requestExpressAd(TTAdNative adNative, AdSlot adSlot, TTAdNative.NativeExpressAdListener listener) {
        adNative.loadNativeExpressAd(adSlot, listener);
    }
}
