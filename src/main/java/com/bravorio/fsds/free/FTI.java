package com.bravorio.fsds.free;

import android.content.Context;

import com.galtenor.kxqp.util.RewardAdUtil;
import com.bravorio.fsds.account.ActionCallback;
import com.bravorio.fsds.account.ResultCallback;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.account.Ticket;
import com.bravorio.fsds.account.TrialResultListener;
import com.bravorio.fsds.account.TrialStateCallback;

import java.util.HashMap;
import java.util.Map;

// 具体实现位于本地库
public class FTI {

    public static FTI instance;

    private FTI() {
    }

    /**
     * Only way to get an instance, since the constructor is private; the instance is shared.
     */
    public static FTI getInstance() {
        if (instance == null) {
            synchronized (FTI.class) {
                if (instance == null) {
                    instance = new FTI();
                }
            }
        }
        return instance;
    }

    /** Forgets the trial states stored on this device; the next check asks the server again. */
    public void reset(Context context) {
        FSU.getInstance(context).clear();
    }

    /**
     * Asks the server for the state of every trial and tells the callback (through
     * TimeoutCheckCallback) which trials changed and which ended since the last check. The flags
     * before are the ones the server last reported, so a trial whose end time passed since is still
     * seen running -> ended once; its end takes back the no-ad right unless another trial that
     * gives it (free, ad, coupon) still runs.
     */
    public void checkFreeTime(Context context, ActionCallback callback) {
        final Context app = context.getApplicationContext();
        final FSU status = FSU.getInstance(app);
        final Map<String, Integer> before = new HashMap<>();
        for (String type : FSU.TRIAL_TYPES) {
            before.put(type, status.getSavedFlag(type));
        }
        final ActionCallback result = new TimeoutCheckCallback(this, callback, app);
        FTU.k(app).h(new ResultCallback() {
            @Override
            public void onSuccess() {
                boolean changed = false;
                for (String type : FSU.TRIAL_TYPES) {
                    int old = before.get(type);
                    int now = status.getFlag(type);
                    if (old == now) {
                        continue;
                    }
                    changed = true;
                    boolean freeB = old == FSU.FLAG_RUNNING;
                    boolean freeA = now == FSU.FLAG_RUNNING;
                    if ("free".equals(type)) {
                        result.onSuccessWithVIPFreeStatus(freeB, freeA);
                    } else if ("multi".equals(type)) {
                        result.onSuccessWithMultiFreeStatus(freeB, freeA);
                    } else if ("ad".equals(type)) {
                        result.onSuccessWithNoAdFreeStatus(freeB, freeA);
                    }
                    if (freeB && now == FSU.FLAG_ENDED) {
                        if (status.getFlag("free") != FSU.FLAG_RUNNING && status.getFlag("ad") != FSU.FLAG_RUNNING
                                && status.getFlag("coupon") != FSU.FLAG_RUNNING) {
                            SpStateNative.getInstance().setNoAdFreeTrial(app, false);
                        }
                        result.onFreeTimeOut(type);
                    }
                }
                if (changed) {
                    result.onSuccessWithStatusChange();
                }
                result.onSuccess();
            }

            @Override
            public void onError() {
                result.onError();
            }
        });
    }

    /** The check of the trials when a clone starts; see checkFreeTime. */
    public void startFreeTime(Context context, ActionCallback callback) {
        checkFreeTime(context, callback);
    }

    public native void d(Context context);

    public native void e(Context context, ResultCallback callback);

    /**
     * Claims the no-ad trial a watched reward video earns; the reward callback hears whether it
     * was granted.
     */
    public void startTrial(Context context, RewardAdUtil.RewardCallback callback) {
        FTU.k(context).i("ad", new RewardNoAdTrialCallback(this, context, callback));
    }

    /**
     * 领取优惠券试用
     */
    public void g(Context context, Ticket ticket, TrialStateCallback callback) {
        FTU.k(context).u(ticket, new CouponTrialCallback(this, callback, context, ticket));
    }

    /**
     * Claims the VIP free trial; the listener gets 1 (granted), 2 (not granted) or 3 (request
     * failed).
     */
    public void queryStatus(Context context, TrialResultListener listener) {
        receive(context, new FreePayResultCallback(this, listener));
    }

    /**
     * Claims the VIP free trial and applies its local state (TryFreePayCallback) before the
     * callback hears whether it was granted.
     */
    public void receive(Context context, TrialStateCallback callback) {
        FTU.k(context).i("free", new TryFreePayCallback(this, callback, context));
    }

}
