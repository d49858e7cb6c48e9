package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Interstitial (full screen) ad. applyInterstitialAvd starts loading; showAd2 shows it on an
 * activity, or marks it to be shown as soon as it has rendered.
 */
public class InterstitialAvd extends BaseAvd {
    public AvdParallelCallBack callBack;
    /** The ad is loaded and ready to show. */
    public boolean mRenderSuccess = false;
    /** showAd2 came before the ad was ready; it shows once rendering finishes. */
    public boolean mNeedShowAd = false;

    public InterstitialAvd(AvdsFactory rootFactory) {
        super(rootFactory);
    }

    public void setCallBack(AvdParallelCallBack callBack) {
        this.callBack = callBack;
    }

    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map<String, Object> data) {
        setContext(context);
        setCallBack(callBack);
    }

    public void showAd2(Activity activity) {
        setActivity(activity);
        mNeedShowAd = !mRenderSuccess;
    }

    /** Interstitial callers spell the release destroy(); the base destory() ends here. */
    public void destroy() {
        mRenderSuccess = false;
        mNeedShowAd = false;
        super.destory();
    }

    @Override
    public void destory() {
        destroy();
    }
}
