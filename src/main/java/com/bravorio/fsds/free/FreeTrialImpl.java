package com.bravorio.fsds.free;

import android.content.Context;

import com.bravorio.fsds.account.FreeTicketCallback;
import com.bravorio.fsds.account.Ticket;
import com.bravorio.fsds.account.TrialStateCallback;

/**
 * Claiming a free-trial ticket, carried out by FTI against the server.
 */
public class FreeTrialImpl {

    private static final FreeTrialImpl INSTANCE = new FreeTrialImpl();

    private FreeTrialImpl() {
    }

    public static FreeTrialImpl getInstance() {
        return INSTANCE;
    }

    /** Claims ticket; callback.onSuccess when the server granted the trial, else onError. */
    public void claimTicket(Context context, Ticket ticket, final FreeTicketCallback callback) {
        FTI.getInstance().g(context, ticket, new TrialStateCallback() {
            @Override
            public void onSuccessWithState(boolean freeB, boolean freeA) {
                if (callback == null) {
                    return;
                }
                if (freeA) {
                    callback.onSuccess();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }
}
