// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk): the SDK's dislike comment view; the app only checks by name that this class resolves, as a sign the SDK is bundled.
package com.bytedance.sdk.openadsdk.dislike.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TTDislikeCommentLayout extends FrameLayout {
    public TTDislikeCommentLayout(Context context) {
        super(context);
    }
}
