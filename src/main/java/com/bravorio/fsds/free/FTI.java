package com.bravorio.fsds.free;

import android.content.Context;

import com.galtenor.kxqp.util.RewardAdUtil;
import com.bravorio.fsds.account.ActionCallback;
import com.bravorio.fsds.account.ResultCallback;
import com.bravorio.fsds.account.Ticket;
import com.bravorio.fsds.account.TrialResultListener;
import com.bravorio.fsds.account.TrialStateCallback;

// 具体实现位于本地库
public class FTI {

    public static FTI instance;

    private FTI() {
    }

    /**
     * Only way to get an instance, since the constructor is private; the native side decides
     * whether it is shared.
     */
    public static native FTI c();

    public native void a(Context context);

    public native void b(Context context, ActionCallback callback);

    public native void d(Context context);

    public native void e(Context context, ResultCallback callback);

    public native void f(Context context, RewardAdUtil.RewardCallback callback);

    /**
     * 领取优惠券试用
     */
    public native void g(Context context, Ticket ticket, TrialStateCallback callback);

    public native void h(Context context, TrialResultListener listener);

    public native void i(Context context, TrialStateCallback callback);

}
