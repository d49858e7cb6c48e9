package com.galtenor.kxqp.pay;

/**
 * Result of a payment channel: {@code result} is the channel's code for paid, cancelled or failed.
 */
public interface PayCallBack {
    void onPayFinish(int type, int result, String payId);
}
