package com.android.app.content.avds;

import java.util.Map;

/**
 * Host-side listener of a load manager or an ad cache: every ad action with its data map, the
 * dismissal of the shown ad, and onRemember when a platform asks the host to remember the show
 * time.
 */
public interface CallBackForAdAction {
    void onHandle(int action, Map<String, Object> data);

    void onAdDismiss(int from);

    void onRemember();
}
