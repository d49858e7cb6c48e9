package com.bravorio.fsds.account;

import java.util.Locale;

/**
 * Time spans for countdown labels and the VIP remaining-time reports.
 */
public class TimeFormatter {
    private static final long HOUR_MILLIS = 60L * 60L * 1000L;
    private static final long DAY_MILLIS = 24L * HOUR_MILLIS;

    /**
     * True when timeMillis lies in the last {@code days} days up to now.
     */
    public static boolean isWithinDays(long timeMillis, int days) {
        if (timeMillis <= 0L) {
            return false;
        }
        long elapsed = System.currentTimeMillis() - timeMillis;
        return elapsed >= 0L && elapsed < days * DAY_MILLIS;
    }

    /**
     * Seconds as "HH:mm:ss"; hours go past 24 (for example "49:05:00"). Negative counts as 0.
     */
    public static String formatSeconds(long seconds) {
        if (seconds < 0L) {
            seconds = 0L;
        }
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long secs = seconds % 60L;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * Countdown label of the discount coupon; see {@link #formatSeconds(long)}.
     */
    public static String formatCountdown(long seconds) {
        return formatSeconds(seconds);
    }

    /**
     * Countdown label of the VIP rights dialog; see {@link #formatSeconds(long)}.
     */
    public static String format(long seconds) {
        return formatSeconds(seconds);
    }

    /**
     * Whole hours from currentMillis to endMillis, rounded up; 0 when the end has passed.
     */
    public static int getRemainingTime(long endMillis, long currentMillis) {
        long diff = endMillis - currentMillis;
        if (diff <= 0L) {
            return 0;
        }
        return (int) Math.min(Integer.MAX_VALUE, (diff + HOUR_MILLIS - 1) / HOUR_MILLIS);
    }

    /**
     * Same as {@link #getRemainingTime(long, long)}.
     */
    public static int calculateDiff(long endMillis, long currentMillis) {
        return getRemainingTime(endMillis, currentMillis);
    }

    /**
     * Whole days from currentMillis to endMillis, rounded up; 0 when the end has passed.
     */
    public static int diffDays(long endMillis, long currentMillis) {
        long diff = endMillis - currentMillis;
        if (diff <= 0L) {
            return 0;
        }
        return (int) Math.min(Integer.MAX_VALUE, (diff + DAY_MILLIS - 1) / DAY_MILLIS);
    }
}
