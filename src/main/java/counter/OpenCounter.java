package counter;

import android.content.Context;

import com.bravorio.fsds.common.SpM;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the opens that TouTiaoApiUtil reports, for the app itself ("client") and for the "open"
 * events: the open getters record the open being reported and return the total so far; the pass
 * codes are the number of different days with an open.
 */
public class OpenCounter {
    private static final String FILE = "open_counter";

    public static synchronized int getClientOpenTimes(Context context) {
        return countOpen(context, "client");
    }

    public static synchronized int getClientPassCode(Context context) {
        return SpM.getInt(context, FILE, "client_days", 0);
    }

    public static synchronized int getOpenTimes(Context context) {
        return countOpen(context, "open");
    }

    public static synchronized int getPassCode(Context context) {
        return SpM.getInt(context, FILE, "open_days", 0);
    }

    private static int countOpen(Context context, String kind) {
        int times = SpM.getInt(context, FILE, kind + "_times", 0) + 1;
        SpM.putInt(context, FILE, kind + "_times", times);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(SpM.getString(context, FILE, kind + "_last_day", ""))) {
            SpM.putString(context, FILE, kind + "_last_day", today);
            SpM.putInt(context, FILE, kind + "_days", SpM.getInt(context, FILE, kind + "_days", 0) + 1);
        }
        return times;
    }
}
