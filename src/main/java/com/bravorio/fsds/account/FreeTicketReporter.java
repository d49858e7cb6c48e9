package com.bravorio.fsds.account;

import android.content.Context;

/**
 * Statistics of the coupon page's experience tickets (ticket type 4).
 */
public class FreeTicketReporter {

    private FreeTicketReporter() {
    }

    /** An experience ticket was claimed and the server granted its trial. */
    public static void reportClaimed(Context context) {
        BiEventBuilder.getInstance().newEvent()
                .setDescription("体验券领取成功")
                .setEventId(105)
                .setType(4)
                .countType()
                .send(context);
    }
}
