// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk): constants.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int FULL_VIDEO_TYPE_NORMAL = 0;

    enum RitScenes {
        CUSTOMIZE_SCENES,
        HOME_OPEN_BONUS,
        GAME_GIFT_BONUS
    }
}
