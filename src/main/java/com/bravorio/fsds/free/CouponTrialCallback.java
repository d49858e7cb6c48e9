/*
 * Handles the answer to a coupon claim that FTI.g sends through FTU.u. FTU.n reports whether the
 * trial the coupon grants was running before and after the answer was stored; that trial is
 * "coupon", or "free" when the answer names no coupon. Every step, local state included, runs only
 * when an outer callback was given. A granted trial also turns on the no-ad right, and the VIP
 * status is then fetched.
 */
package com.bravorio.fsds.free;

import android.content.Context;
import android.text.TextUtils;

import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.account.BiEventBuilder;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.account.Ticket;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.account.TrialStateCallback;
import com.bravorio.fsds.account.VipStatusFetcher;
import com.bravorio.fsds.util.log.LogUtil;

public class CouponTrialCallback extends TrialStateCallback {

    public final FTI trialImpl;
    public final TrialStateCallback callback;
    public final Context context;
    public final Ticket ticket;

    public CouponTrialCallback(FTI trialImpl, TrialStateCallback callback, Context context, Ticket ticket) {
        this.trialImpl = trialImpl;
        this.callback = callback;
        this.context = context;
        this.ticket = ticket;
    }

    @Override
    public void onSuccess() {
        LogUtil.log("FreeTrialImpl", "tryCouponFreeTrial onSuccess: ");
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onSuccessWithState(boolean freeB, boolean freeA) {
        LogUtil.log("FreeTrialImpl", "tryCouponFreeTrial onSuccessWithState: " +
                "freeB = " + freeB + " freeA = " + freeA);
        if (callback != null) {
            callback.onSuccessWithState(freeB, freeA);
            // freeA is true only when FSU now counts the granted trial as running. A claim that
            // leaves it unclaimed or already ended shows no toast and leaves the no-ad flag as it
            // was.
            if (freeA) {
                ToastUtil.showToast(context, R.string.get_vip_success);
                GameUtil.resetState(context);
                // 领取优惠券免费试用，更新免广告试用状态
                SpStateNative.getInstance().setNoAdFreeTrial(context, true);
            }

            String ticketId = ticket.getTicketId();
            // An empty ticket id ends here, after the outer callback has already heard the state,
            // so neither the VIP status fetch nor the event runs.
            if (TextUtils.isEmpty(ticketId)) {
                return;
            }
            // The same outer callback is handed to VipStatusFetcher. The event below is sent only
            // for a ticket id that Ticket accepts as a valid code.
            new VipStatusFetcher().fetchVipStatus(context, callback);

            // 优惠券领取成功，且是有效优惠码
            if (Ticket.isValidTicketCode(ticketId)) {
                // 上报优惠券领取事件
                BiEventBuilder.getInstance().create()
                        .setEventName("一元抢购使用试用优惠券成功")
                        .setEventId(57000)
                        .setType(10)
                        .setSource(4)
                        .setReport()
                        .setParam(ticket.getTicketStartTime() + "")
                        .send(context);
            }
        }
    }

    @Override
    public void onError() {
        LogUtil.log("FreeTrialImpl", "tryCouponFreeTrial onError: ");
        if (callback != null) {
            callback.onError();
        }
    }
}
