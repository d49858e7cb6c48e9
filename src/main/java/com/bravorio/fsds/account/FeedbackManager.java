package com.bravorio.fsds.account;

import android.content.Context;

import com.galtenor.kxqp.model.FeedbackInfo;

/**
 * Sends the feedback of the customer-service form. Such feedback is category 1: it goes to the
 * reduction-feedback endpoint with the VIP state and is kept in the local feedback record list
 * (see FeedBackNetUtil.sendFeedback). Blocks on the network, so it is called off the main thread.
 */
public class FeedbackManager {
    public static final int CATEGORY_CUSTOMER = 1;

    private static final FeedbackManager INSTANCE = new FeedbackManager();

    public static FeedbackManager getInstance() {
        return INSTANCE;
    }

    public void submit(Context context, FeedbackInfo feedbackInfo) {
        if (context == null || feedbackInfo == null) {
            return;
        }
        feedbackInfo.setCategory(CATEGORY_CUSTOMER);
        FeedBackNetUtil.getInstance().prepareAndSend(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, feedbackInfo);
    }
}
