package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Reward video. applyReward loads the video for a reward position; showAd plays it on an
 * activity. Events go to the callback as action codes: 1000 request, 1001 loaded, 1002 failed,
 * 1004 shown, 1005 clicked, 1006 reward granted, 1007 closed, 1008 played to the end.
 */
public class RewardAvd extends BaseAvd {
    public static final int ACTION_REWARD = 1006;
    public static final int ACTION_CLOSE = 1007;
    public static final int ACTION_PLAY_END = 1008;

    public AvdParallelCallBack callBack;
    public Prams prams;
    public Map<String, Object> requestData;

    /** Request parameters of a reward video. */
    public static class Prams {
        public int positionId;

        public Prams setPositionId(int positionId) {
            this.positionId = positionId;
            return this;
        }

        public int getPositionId() {
            return positionId;
        }
    }

    public RewardAvd(AvdsFactory rootFactory) {
        super(rootFactory);
    }

    public void setCallback(AvdParallelCallBack callBack) {
        this.callBack = callBack;
    }

    public void applyReward(Context context, AvdParallelCallBack callBack, Map<String, Object> data) {
        setContext(context);
        setCallback(callBack);
        this.requestData = data;
    }

    public void applyReward(Activity activity, Prams prams, AvdRewardCallBack callBack) {
        this.prams = prams;
        setActivity(activity);
        applyReward((Context) activity, callBack, null);
    }

    /**
     * Plays the loaded video. Returns false when nothing is loaded; the base class loads nothing.
     */
    public boolean showAd(Activity activity) {
        setActivity(activity);
        return false;
    }

    @Override
    public void destory() {
        super.destory();
        callBack = null;
    }
}
