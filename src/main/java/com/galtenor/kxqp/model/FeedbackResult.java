package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of the feedback endpoints' reply: the id the server gave the feedback, which the later
 * picture upload and resend refer to.
 */
public class FeedbackResult {
    @SerializedName("feedbackId")
    public String feedbackId;

    @Override
    public String toString() {
        return "FeedbackResult{feedbackId='" + feedbackId + "'}";
    }
}
