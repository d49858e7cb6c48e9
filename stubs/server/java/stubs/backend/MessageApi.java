// Stub backend server (stubs.backend): the message center's messages (the operator posts them, the app lists them).
package stubs.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.backend.BackendServer.Reply;
import stubs.backend.BackendServer.Req;

/**
 * Messages live in the operator setting "messages" (a list, saved with the rest of the state);
 * {@link #post} adds one. A message goes to every device, or only to the device (aid) or account
 * (uid) it names. The server learns nothing of reads: the app keeps read states itself, so a
 * message is served with the read and check states it was posted with (0, unread).
 */
public final class MessageApi {

    /** The fields of a message as panel.InfoPanel reads them (InfoItemChildBean). */
    private static final String[] FIELDS = {"index", "type", "title", "content", "tail", "time", "url", "size", "md5",
            "verCode", "verName", "targetActivity", "web", "wx", "readStatus", "checkStatus"};

    private final BackendServer s;

    MessageApi(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.route("/message_list", this::messageList);
    }

    /**
     * Posts a message, as the operator's console would. fields: type (content.ContentType: message,
     * notice, url, official, vip, version, target), title, content, tail, url, targetActivity, web,
     * wx, verCode, verName, md5, size; optional aid or uid to send it to one device or account only.
     * The server gives it its index (id), time and unread state. Returns the stored message.
     */
    public static Map<String, Object> post(BackendServer server, Map<String, Object> fields) {
        Store st = server.store();
        synchronized (st) {
            Map<String, Object> m = new LinkedHashMap<>(fields);
            m.put("index", (int) st.seq++);
            m.putIfAbsent("type", "message");
            m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            m.putIfAbsent("readStatus", 0);
            m.putIfAbsent("checkStatus", 0);
            messages(server).add(m);
            st.save();
            return m;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> messages(BackendServer server) {
        Object list = server.store().config.get("messages");
        if (!(list instanceof List)) {
            list = new ArrayList<>();
            server.store().config.put("messages", list);
        }
        return (List<Object>) list;
    }

    /**
     * POST /message_list (AES JSON aid, pkgName, vc, chid, subchid, uid): AES {code 1, data [index,
     * type, title, content, tail, time, url, size, md5, verCode, verName, targetActivity, web, wx,
     * readStatus, checkStatus]}, the messages for this device and account, newest first.
     */
    @SuppressWarnings("unchecked")
    private Reply messageList(Req r) {
        String aid = r.aid();
        String uid = r.s("uid");
        List<Map<String, Object>> out = new ArrayList<>();
        List<Object> all = messages(s);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (!(all.get(i) instanceof Map)) {
                continue;
            }
            Map<String, Object> m = (Map<String, Object>) all.get(i);
            String toAid = Store.text(m.get("aid"));
            String toUid = Store.text(m.get("uid"));
            if ((!toAid.isEmpty() && !toAid.equals(aid)) || (!toUid.isEmpty() && !toUid.equals(uid))) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            for (String k : FIELDS) {
                if (m.containsKey(k)) {
                    item.put(k, m.get(k));
                }
            }
            out.add(item);
        }
        return s.aes(r, BackendServer.ok(out));
    }
}
