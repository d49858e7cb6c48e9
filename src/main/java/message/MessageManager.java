package message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import notice.MessageItem;

/**
 * The messages of the message center as kept on the device (JSON in the "message_center"
 * preferences). Pages that show messages save the list they receive here and mark messages read;
 * the user center loads the list for its unread badge.
 */
public class MessageManager {
    private static final String TAG = "MessageManager";
    private static final String PREFS = "message_center";
    private static final String KEY_MESSAGES = "messages";

    private static final MessageManager INSTANCE = new MessageManager();

    /** Gets the loaded messages on the main thread; an empty list when none are stored. */
    public interface LoadCallback {
        void onLoaded(List<MessageItem> messages);
    }

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /** Reads the stored messages off the main thread and hands them to callback. */
    public void loadMessages(Context context, LoadCallback callback) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ThreadUtil.execute(() -> {
            List<MessageItem> list = readMessages(app);
            if (callback != null) {
                mainHandler.post(() -> callback.onLoaded(list));
            }
        });
    }

    /** The stored messages, read on the calling thread. */
    public synchronized List<MessageItem> readMessages(Context context) {
        String json = prefs(context).getString(KEY_MESSAGES, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<MessageItem> list = gson.fromJson(json, new TypeToken<List<MessageItem>>() {
            }.getType());
            return list != null ? list : new ArrayList<>();
        } catch (Exception e) {
            Log.e(TAG, "readMessages: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /** Replaces the stored messages; the read state of messages already stored is kept. */
    public synchronized void saveMessages(Context context, List<MessageItem> messages) {
        List<MessageItem> old = readMessages(context);
        List<MessageItem> list = messages != null ? new ArrayList<>(messages) : new ArrayList<>();
        for (MessageItem item : list) {
            for (MessageItem oldItem : old) {
                if (oldItem.index == item.index && oldItem.readStatus == 1) {
                    item.readStatus = 1;
                }
            }
        }
        prefs(context).edit().putString(KEY_MESSAGES, gson.toJson(list)).apply();
    }

    /** Marks the message with the given id read. */
    public synchronized void markRead(Context context, int id) {
        List<MessageItem> list = readMessages(context);
        boolean changed = false;
        for (MessageItem item : list) {
            if (item.index == id && item.readStatus != 1) {
                item.readStatus = 1;
                changed = true;
            }
        }
        if (changed) {
            prefs(context).edit().putString(KEY_MESSAGES, gson.toJson(list)).apply();
        }
    }

    /** Number of unread messages. */
    public int getUnreadCount(Context context) {
        int count = 0;
        for (MessageItem item : readMessages(context)) {
            if (item.getReadStatus() == 0) {
                count++;
            }
        }
        return count;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
