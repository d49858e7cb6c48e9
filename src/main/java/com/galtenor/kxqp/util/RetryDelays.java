package com.galtenor.kxqp.util;

/**
 * Retry delays in milliseconds, longest first: 5 s, 3 s, 2 s.
 */
public class RetryDelays {
    public static final int[] DELAYS_MS = {5000, 3000, 2000};
}
