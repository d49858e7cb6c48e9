/*
 * Shared mutable static values: status and result both start at -1, like the pay-type ids below.
 */
package com.bravorio.fsds.ads.banner;

public class StatusCodes {
    public static int defaultStatus = -1;
    public static int defaultResult = -1;
    /** Server id of the Alipay pay type on the pay page; -1 when the server offers none. */
    public static int aliPayId = -1;
    /** Server id of the WeChat pay type on the pay page; -1 when the server offers none. */
    public static int wxPayId = -1;
}
