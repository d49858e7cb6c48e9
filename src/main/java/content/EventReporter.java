package content;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.fsds.account.BiEventBuilder;
import com.example.bytedancebi.BiReport;

/**
 * Reports events: statistics events built with {@link #newEvent()}, show/click counts of message
 * center contents ({@link #report(String, Object, String, int)}), and BI events that arrive as an
 * event id with a JSON payload ({@link #report(Context, String, String)}).
 */
public class EventReporter {
    private static final String TAG = "EventReporter";
    private static final EventReporter INSTANCE = new EventReporter();

    private Context context;

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public static EventReporter getInstance(Context context) {
        if (context != null && INSTANCE.context == null) {
            INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return INSTANCE;
    }

    public BiEventBuilder newEvent() {
        return BiEventBuilder.create();
    }

    /**
     * Counts an action ("show", "click" ...) on one content item of the given ContentType.
     */
    public void report(String contentType, Object contentId, String action, int count) {
        if (context == null) {
            Log.e(TAG, "report: no context for " + contentType + "/" + contentId + "/" + action);
            return;
        }
        BiEventBuilder.create()
                .setName("content_" + action)
                .setType(contentType)
                .setItemId(contentId)
                .setAction(action)
                .setValue(count)
                .send(context);
    }

    /** Sends a BI event with the given id and JSON payload (empty payload: no fields). */
    public static void report(Context context, String eventId, String json) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        try {
            BiReport.newReportWithJson(TextUtils.isEmpty(json) ? null : json).apply(eventId);
        } catch (RuntimeException e) {
            Log.e(TAG, "report: bad payload for " + eventId + ": " + e.getMessage());
        }
    }
}
