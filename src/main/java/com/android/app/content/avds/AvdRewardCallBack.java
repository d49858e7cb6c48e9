package com.android.app.content.avds;

/**
 * Callback of a reward video. Besides the parallel action codes, reward ads report 1006 when the
 * reward is granted, 1007 when the ad is closed and 1008 when the video played to the end.
 */
public class AvdRewardCallBack extends AvdParallelCallBack {

    /** The reward is earned. */
    public void onComplete() {
    }

    public void onAdShow() {
    }

    public void onAdClose() {
    }

    public void onError(Avds_TongjiData data, String adTag, int errorCode) {
    }
}
