package content;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Validity periods of server contents. A period is written "start~end" (also "start,end" or
 * "start|end"); each end is a date ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm[:ss]"), epoch seconds or
 * epoch milliseconds, and an empty end is open. {@link #parse} turns it into "startMs,endMs"
 * (0 for an open end), {@link #isValid} checks a time against that.
 */
public final class ValidityChecker {
    /** What parse gives for text it can't read; never valid. */
    public static final String INVALID = "invalid";

    private ValidityChecker() {
    }

    public static String parse(String validity) {
        if (TextUtils.isEmpty(validity) || TextUtils.isEmpty(validity.trim())) {
            return "";
        }
        String[] parts = validity.trim().split("[~,|]", -1);
        if (parts.length > 2) {
            return INVALID;
        }
        long start = toMillis(parts[0]);
        long end = parts.length > 1 ? toMillis(parts[1]) : 0L;
        if (start < 0 || end < 0) {
            return INVALID;
        }
        return start + "," + end;
    }

    /**
     * @param parsed       a result of {@link #parse}
     * @param emptyIsValid what an empty period (no limits) counts as
     * @param now          the time to check, or 0 for the current time
     */
    public static boolean isValid(String parsed, boolean emptyIsValid, long now) {
        if (TextUtils.isEmpty(parsed)) {
            return emptyIsValid;
        }
        String[] parts = parsed.split(",");
        if (parts.length != 2) {
            return false;
        }
        long start;
        long end;
        try {
            start = Long.parseLong(parts[0]);
            end = Long.parseLong(parts[1]);
        } catch (NumberFormatException e) {
            return false;
        }
        long time = now > 0 ? now : System.currentTimeMillis();
        return (start <= 0 || time >= start) && (end <= 0 || time <= end);
    }

    /** Milliseconds for one end of a period, 0 for an open end, -1 when unreadable. */
    private static long toMillis(String text) {
        String value = text.trim();
        if (value.isEmpty()) {
            return 0L;
        }
        if (value.matches("\\d+")) {
            try {
                long number = Long.parseLong(value);
                // Ten digits or fewer are seconds.
                return value.length() <= 10 ? number * 1000L : number;
            } catch (NumberFormatException e) {
                return -1L;
            }
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(value).getTime();
            } catch (ParseException ignored) {
            }
        }
        return -1L;
    }
}
