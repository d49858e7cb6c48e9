// Stub backend server (stubs.backend): what the app's background parts call: resource and package updates, the analytics user id (nuser), ANR reports.
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import stubs.backend.BackendServer.Reply;
import stubs.backend.BackendServer.Req;

/**
 * Endpoints the app's background components call (NotificationReceiver, VersionManager).
 */
final class SystemApi {

    private final BackendServer s;

    SystemApi(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.route("/dynamick_sdk_res", this::resources);
        s.route("/nuser/get", this::nuser);
        s.route("/anr_log", this::anrLog);
        s.route("/white_app_list", this::whiteAppList);
    }

    /**
     * POST /white_app_list (JSON list [{pkg, signMd5, apkMd5?}], swl): plain {code 1, data {list}}:
     * the packages sent with a signature MD5, in the order sent; each request is recorded.
     */
    private Reply whiteAppList(Req r) {
        java.util.List<Object> pkgs = new java.util.ArrayList<>();
        for (Object o : BackendServer.asList(r.p.get("list"))) {
            if (o instanceof Map && !Store.text(((Map<?, ?>) o).get("signMd5")).isEmpty()) {
                pkgs.add(((Map<?, ?>) o).get("pkg"));
            }
        }
        s.store().report(Json.obj("path", r.path, "time", Store.now(), "params", Json.obj("list", pkgs)));
        return s.plain(BackendServer.ok(Json.obj("list", pkgs)));
    }

    /**
     * POST /nuser/get (form did, first_launch, install_time, oaid, uq_id, ...): plain {code 1, data
     * {nuser_id, user_type, create_date, reg_ver, nuser_channel, nuser_sub_channel, last_channel,
     * last_sub_channel, first_channel, first_sub_channel, server_time}}: one user per device id,
     * kept; "新用户" on the day it was created, "老用户" after.
     */
    private Reply nuser(Req r) {
        String did = r.s("did");
        if (did.isEmpty()) {
            return s.plain(BackendServer.fail("did expected"));
        }
        Store st = s.store();
        Map<String, Object> u;
        synchronized (st) {
            u = st.devices.get("nuser:" + did);
            if (u == null) {
                u = Json.obj("nuser_id", String.valueOf(200000000L + st.seq++), "first", Store.now(),
                        "day", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
                st.devices.put("nuser:" + did, u);
            }
            u.put("last", Store.now());
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        String chid = r.s("chid").isEmpty() ? "0" : r.s("chid");
        String sub = r.s("subchid").isEmpty() ? "0" : r.s("subchid");
        return s.plain(BackendServer.ok(Json.obj("nuser_id", u.get("nuser_id"),
                "user_type", today.equals(u.get("day")) ? "新用户" : "老用户", "create_date", u.get("day"),
                "reg_ver", "", "nuser_channel", chid, "nuser_sub_channel", sub, "last_channel", chid,
                "last_sub_channel", sub, "first_channel", chid, "first_sub_channel", sub,
                "server_time", (int) Store.now())));
    }

    /** POST /anr_log (text body, header-less file name in the query or X-File-Name): the report is recorded and kept at /files/anr/<n>.txt. */
    private Reply anrLog(Req r) {
        if (r.rawBytes.length == 0) {
            return Reply.json(400, BackendServer.fail("report expected"));
        }
        Store st = s.store();
        String name;
        synchronized (st) {
            name = "anr/" + (st.seq++) + ".txt";
            st.files.put(name, r.rawBytes);
            st.report(Json.obj("path", r.path, "time", Store.now(), "params", Json.obj("file", name)));
        }
        return s.plain(BackendServer.ok(Json.obj("file", name)));
    }

    /**
     * POST /dynamick_sdk_res (AES JSON current_apkver, ver = URL-safe Base64 of a JSON map resource
     * name -> version the app has, ...): XML {@code <root><info name type url md5 version size force/>...</root>}
     * with each entry of the setting "resources" (list of {name, type, url, md5, version, size,
     * force}) that is newer than what the app has: type "main" against current_apkver, any other
     * against the app's version of that name (0 when it has none).
     */
    private Reply resources(Req r) {
        long apkVer = r.n("current_apkver");
        Map<String, Object> have = null;
        String ver = r.s("ver");
        if (!ver.isEmpty()) {
            try {
                have = Json.parseObject(new String(Base64.getUrlDecoder().decode(ver.trim()), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) {
                // not Base64: the app has no resources
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
        for (Object o : BackendServer.asList(s.config("resources", null))) {
            if (!(o instanceof Map)) {
                continue;
            }
            Map<?, ?> res = (Map<?, ?>) o;
            String name = Store.text(res.get("name"));
            String type = Store.text(res.get("type"));
            long version = Store.num(res.get("version"));
            long current = "main".equals(type) ? apkVer : (have == null ? 0 : Store.num(have.get(name)));
            if (version <= current) {
                continue;
            }
            xml.append("<info");
            for (String k : new String[]{"name", "type", "url", "md5", "version", "size", "force"}) {
                xml.append(' ').append(k).append("=\"").append(esc(Store.text(res.get(k)))).append('"');
            }
            xml.append("/>");
        }
        xml.append("</root>");
        return new Reply(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
