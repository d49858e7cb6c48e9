package panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravorio.fsds.account.HttpClient;
import com.bravorio.fsds.account.InfoItemBean;
import com.bravorio.fsds.account.InfoItemChildBean;
import com.bravorio.fsds.ppp.ali.PU;
import com.bravorio.fsds.uuu.info.DAI;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;
import com.galtenor.kxqp.model.ApiResponse;
import com.galtenor.kxqp.util.CommonData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import handler.ContentListener;
import message.MessageManager;
import notice.MessageItem;
import phoneinfo.PhoneInfoUser;

/**
 * The message list of the message center, put into the page it is attached to. It asks the
 * backend for the messages, keeps them (MessageManager) for the unread badge and as the list shown
 * when the backend cannot be reached, opens a tapped message through the content listeners and
 * marks it read, and deletes a message on a long press (deleted ids are remembered, so a later
 * download does not bring them back). Follows the page's lifecycle on its own.
 */
public abstract class InfoPanel {
    private static final String TAG = "InfoPanel";
    public static final String MESSAGE_LIST_URL = CommonData.url("/message_list");
    private static final String PREFS = "message_center_panel";
    private static final String KEY_DELETED = "deleted_ids";

    public interface OnDeleteListener {
        void onDeleted();
    }

    public Activity activity;
    public final List<InfoItemBean> items = new ArrayList<>();
    /**
     * The view of the empty state that is hidden while there is no message (the list; the "no
     * message" text is the list's own empty view and shows in its place).
     */
    public View emptyView;
    public ListView listView;

    private ContentListener contentListener;
    private OnDeleteListener onDeleteListener;
    private final MessageAdapter adapter = new MessageAdapter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application.ActivityLifecycleCallbacks lifecycle;
    private boolean paused;

    /** The page that back leads to when the message center is the only page of its task. */
    public abstract Class getMainActivityClass();

    /** A message was opened: its page is on the way. */
    public abstract void showLoading();

    /** The message center is in front again (also after a tap that did not leave it). */
    public abstract void onResume();

    public abstract void showToast(Context context, String s);

    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }

    public void attach(Activity activity) {
        this.activity = activity;
        FrameLayout root = new FrameLayout(activity);
        listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(items.get(position)));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            confirmDelete(items.get(position));
            return true;
        });
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView empty = new TextView(activity);
        empty.setGravity(Gravity.CENTER);
        empty.setText(R.string.message_center_empty);
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(empty);
        emptyView = listView;
        activity.setContentView(root);
        registerLifecycle();
        show(cachedMessages());
        load();
    }

    public void onBackPressed() {
        if (activity == null) {
            return;
        }
        Class main = getMainActivityClass();
        if (activity.isTaskRoot() && main != null) {
            activity.startActivity(new Intent(activity, main));
        }
        activity.finish();
    }

    /** Opened again (from a notification): the list is downloaded again. */
    public void onNewIntent(Intent intent) {
        load();
    }

    private void registerLifecycle() {
        lifecycle = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity) {
                    paused = false;
                    adapter.notifyDataSetChanged();
                    InfoPanel.this.onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    paused = true;
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                    mainHandler.removeCallbacksAndMessages(null);
                }
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
    }

    // ---------------- list ----------------

    private void show(List<? extends InfoItemBean> messages) {
        Set<String> deleted = deletedIds();
        items.clear();
        for (InfoItemBean item : messages) {
            if (item != null && !deleted.contains(String.valueOf(item.getId()))) {
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private List<MessageItem> cachedMessages() {
        return MessageManager.getInstance().readMessages(activity);
    }

    private void open(InfoItemBean item) {
        if (item.readStatus != 1) {
            item.readStatus = 1;
            MessageManager.getInstance().markRead(activity, item.getId());
            adapter.notifyDataSetChanged();
        }
        if (contentListener == null || !contentListener.dispatch(item)) {
            return;
        }
        showLoading();
        // A message that opened no page (a toast only) leaves the page in front: it counts as
        // resumed once the tap is handled.
        mainHandler.postDelayed(() -> {
            if (!paused && activity != null && !activity.isFinishing()) {
                onResume();
            }
        }, 500);
    }

    private void confirmDelete(final InfoItemBean item) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.custom_dialog_message_del)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> delete(item))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void delete(InfoItemBean item) {
        Set<String> deleted = deletedIds();
        deleted.add(String.valueOf(item.getId()));
        prefs().edit().putString(KEY_DELETED, TextUtils.join(",", deleted)).apply();
        items.remove(item);
        MessageManager.getInstance().saveMessages(activity, toMessageItems(items));
        adapter.notifyDataSetChanged();
        if (onDeleteListener != null) {
            onDeleteListener.onDeleted();
        }
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private Set<String> deletedIds() {
        String value = prefs().getString(KEY_DELETED, "");
        Set<String> set = new HashSet<>();
        if (!TextUtils.isEmpty(value)) {
            set.addAll(Arrays.asList(value.split(",")));
        }
        return set;
    }

    private static List<MessageItem> toMessageItems(List<? extends InfoItemBean> list) {
        Gson gson = new Gson();
        List<MessageItem> result = gson.fromJson(gson.toJson(list), new TypeToken<List<MessageItem>>() {
        }.getType());
        return result != null ? result : new ArrayList<>();
    }

    // ---------------- backend ----------------

    /**
     * Posts {aid, pkgName, vc, chid, subchid, uid} encrypted as the other requests of the app; the
     * reply is {code, data: [message...]} with code 1 on success.
     */
    private void load() {
        final Context context = activity.getApplicationContext();
        JSONObject json = new JSONObject();
        try {
            json.put("aid", PhoneInfoUser.getAid(context));
            json.put("pkgName", context.getPackageName());
            json.put("vc", DAI.getApkVersion(context));
            json.put("chid", DAI.getApkMainCh(context));
            json.put("subchid", DAI.getApkSubCh(context));
            String uid = VersionManager.getInstance().getUserId();
            if (!TextUtils.isEmpty(uid)) {
                json.put("uid", uid);
            }
        } catch (JSONException e) {
            Log.e(TAG, "load: " + e.getMessage());
        }
        String body = PU.encrypt(json.toString(), CommonData.AESKey);
        HttpClient.getInstance().postAsync(MESSAGE_LIST_URL, body, new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) {
                String data = PU.decrypt(response, CommonData.AESKey, "utf-8");
                try {
                    ApiResponse<List<InfoItemChildBean>> reply = new Gson().fromJson(data,
                            new TypeToken<ApiResponse<List<InfoItemChildBean>>>() {
                            }.getType());
                    if (reply == null || reply.code != ApiResponse.CODE_SUCCESS || reply.data == null) {
                        Log.d(TAG, "load: no messages, reply = " + data);
                        return;
                    }
                    MessageManager.getInstance().saveMessages(context, toMessageItems(reply.data));
                    // Read states kept on the device win over the reply's.
                    List<MessageItem> stored = MessageManager.getInstance().readMessages(context);
                    for (InfoItemChildBean item : reply.data) {
                        for (MessageItem s : stored) {
                            if (s.index == item.index && s.readStatus == 1) {
                                item.readStatus = 1;
                            }
                        }
                    }
                    if (activity != null && !activity.isFinishing()) {
                        show(reply.data);
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "load: " + e.getMessage());
                }
            }

            @Override
            public void onFailed(String info) {
                Log.d(TAG, "load failed: " + info);
            }
        });
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public InfoItemBean getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout row;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
            } else {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
                row.setPadding(pad, pad, pad, pad);
                TextView title = new TextView(context);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                TextView content = new TextView(context);
                content.setMaxLines(2);
                content.setEllipsize(TextUtils.TruncateAt.END);
                TextView time = new TextView(context);
                time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                row.addView(title);
                row.addView(content);
                row.addView(time);
            }
            InfoItemBean item = getItem(position);
            TextView title = (TextView) row.getChildAt(0);
            title.setText(item.getTitle());
            // Unread messages have a bold title.
            title.setTypeface(null, item.getReadStatus() == 0 ? Typeface.BOLD : Typeface.NORMAL);
            ((TextView) row.getChildAt(1)).setText(item.getContent());
            ((TextView) row.getChildAt(2)).setText(item.getTime());
            return row;
        }
    }
}
