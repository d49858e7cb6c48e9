/*
 * Pairs an app adapter callback with an order as an AppAddHelper request listener; both are fixed
 * at construction.
 */
package com.bravorio.fsds.ads.banner;

import com.bravorio.fsds.account.AppAddHelper;
import com.bravorio.fsds.account.OrderInfo;

public final class PayCallbackBinder implements AppAddHelper.RequestListener {
    public final DragGridView.AppAdapter callback;
    public final OrderInfo orderInfo;
    public PayCallbackBinder(DragGridView.AppAdapter callback, OrderInfo orderInfo) {
        this.callback = callback;
        this.orderInfo = orderInfo;
    }
}
