package com.galtenor.kxqp.pay;

/**
 * Callback of channels that also report a text result and the command that produced it.
 */
public abstract class PayCallBackImpl implements PayCallBack {
    public abstract void onPayFinish(int type, String result, Object command, String payId);
}
