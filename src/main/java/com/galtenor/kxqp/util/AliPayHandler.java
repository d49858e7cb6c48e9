package com.galtenor.kxqp.util;

import com.galtenor.kxqp.baseinterface.Confuseable;

/**
 * Handed to the loader of the Alipay channel jar (PayType.getPayByType) so the loaded channel
 * can reach the app.
 */
public class AliPayHandler implements Confuseable {
}
