// Stub backend server (stubs.backend): version check, feedback (records, picture upload), device ids, configuration replies, ad sessions, reports and web pages.
package stubs.backend;

import java.nio.charset.StandardCharsets;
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
 * Configuration replies carry what the operator set with {@link BackendServer#setConfig} under
 * the endpoint's name (without the leading '/'); without a setting they answer code 0 ("not
 * configured"), so the app keeps its own defaults. Reports are stored (the
 * newest 2000) and answered with how many of that kind the server holds.
 */
final class MiscApi {

    /** Endpoints that answer {code 1, data <setting>} (or code 0 without one) in plain JSON. */
    private static final String[] CONFIG = {"wechat_tips", "order_config", "app_defend_config", "ad_frequency",
            "ad_all_frequency", "mimo_splash_blacklist", "ad_config", "activity_icon", "ad_award_info",
            "upgrade_svip_rule", "marketing_strategy", "dynamick_sdk",
            "dyzip", "blacklist", "gdt_splash_setting", "search",
            "jd_cfg"};

    /** Endpoints whose requests are only recorded. */
    private static final String[] REPORTS = {"client_active", "packages_added", "ad_media_info", "parallel_ad_result",
            "ad_bid_result", "ad_log", "pay_start", "push_info", "hidden_api_state", "toutiao/register", "toutiao/pay", "toutiao/activation", "toutiao/active_new"};

    /** Web pages the app opens in its WebView. */
    private static final String[] PAGES = {"gift", "share_awards", "app_comment", "app_service_protocol",
            "app_service_protocol_20", "privacy_20", "privacy_summary_majia", "lazy_sign_h5", "membership_majia",
            "auto_renewal_majia", "partner_protocol"};

    private final BackendServer s;
    private final Store st;

    MiscApi(BackendServer s) {
        this.s = s;
        this.st = s.store();
    }

    void register() {
        s.route("/checkversion", this::checkVersion);
        s.route("/check_version", this::versionPage);
        s.route("/userfeedback", r -> feedback(r, 0));
        s.route("/reduction_feedback", r -> feedback(r, 1));
        s.route("/feedback_list", this::feedbackList);
        s.route("/get_image_upload_info", this::uploadInfo);
        s.route("/upload", this::upload);
        s.routePrefix("/files/", this::file);
        s.route("/file_upload", this::fileUploadQuery);
        s.route("/crash_log", this::crashLog);
        s.route("/crash_log_vip", this::crashLog);
        s.route("/da_gen_user", this::deviceUser);
        s.route("/ad_bid", this::adBid);
        s.route("/server_city_ip", r -> s.plain(BackendServer.ok(Json.obj("ip", r.remote))));
        s.route("/process_limit_config", r -> s.plain(BackendServer.ok(s.config("process_limit_config", Json.obj("pkgList", new ArrayList<>())))));
        s.route("/lib_seal", r -> s.plain(s.config("lib_seal", Json.obj("lib", "", "vm", ""))));
        s.route("/apppreblack", r -> s.plain(Json.obj("preBlackList", BackendServer.asList(s.config("apppreblack", new ArrayList<>())).isEmpty()
                ? "" : String.join(",", strings(s.config("apppreblack", new ArrayList<>()))))));
        s.route("/ali_app_config", r -> s.aes(r, configured("ali_app_config")));
        s.route("/customer_consult", r -> s.aes(r, configured("customer_consult")));
        s.route("/recommbwlist", r -> xml("recommbwlist"));
        s.route("/shareaddr", r -> xml("shareaddr"));
        s.route("/push_id_report", r -> {
            record(r);
            return s.plain(Json.obj("flag", 1, "msg", "success"));
        });
        for (String name : CONFIG) {
            s.route("/" + name, r -> s.plain(configured(name)));
        }
        for (String name : REPORTS) {
            s.route("/" + name, r -> {
                record(r);
                return s.plain(BackendServer.ok(Json.obj("received", st.reportCount(r.path))));
            });
        }
        for (String name : PAGES) {
            s.route("/" + name, r -> page(name));
        }
        s.routePrefix("/pay/", this::payPage);
    }

    /** {code 1, data <setting>} when the operator set one under name, else {code 0, msg}. */
    private Map<String, Object> configured(String name) {
        Object v = s.config(name, null);
        return v == null ? BackendServer.fail("未配置：" + name) : BackendServer.ok(v);
    }

    /**
     * POST /recommbwlist, /shareaddr (AES JSON device fields): XML {@code <root>} holding one element
     * per entry of the setting under name: a map of attributes gives {@code <key .../>}, a list of
     * them {@code <key><nrml .../>...</key>}. E.g. recommbwlist {bwl {pl}, bbl {pl, crash, account},
     * rminfo [{...}]}, shareaddr {ai {addr, tel, qg, qgk, vip_qg, vip_qgk}}; without one an empty root.
     */
    private Reply xml(String name) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
        for (Map.Entry<String, Object> e : castMap(s.config(name, new LinkedHashMap<>())).entrySet()) {
            if (e.getValue() instanceof List) {
                sb.append('<').append(e.getKey()).append('>');
                for (Object o : BackendServer.asList(e.getValue())) {
                    sb.append(element("nrml", castMap(o)));
                }
                sb.append("</").append(e.getKey()).append('>');
            } else {
                sb.append(element(e.getKey(), castMap(e.getValue())));
            }
        }
        return new Reply(200, "text/xml; charset=utf-8", sb.append("</root>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String element(String tag, Map<String, Object> attributes) {
        StringBuilder sb = new StringBuilder("<").append(tag);
        for (Map.Entry<String, Object> a : attributes.entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"").append(esc(String.valueOf(a.getValue()))).append('"');
        }
        return sb.append("/>").toString();
    }

    private static List<String> strings(Object list) {
        List<String> out = new ArrayList<>();
        for (Object o : BackendServer.asList(list)) {
            out.add(String.valueOf(o));
        }
        return out;
    }

    private void record(Req r) {
        Map<String, Object> params = new LinkedHashMap<>(r.p);
        st.report(Json.obj("path", r.path, "time", Store.now(), "rid", r.s("rid"), "aid", r.aid(), "params", params));
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    // ---------------- version ----------------

    /**
     * GET/POST /checkversion (query or body data = AES JSON with the app's vc): plain
     * {serverVersionCode, verName, downloadUrl, md5, size, showDialog, updateType, content,
     * targetUpdate, targetId, addGameList}. With a release (setting "release": those fields) newer
     * than the app's vc it offers the update (showDialog "2" unless the release says otherwise);
     * else it answers the app's own version with showDialog "0". A request with needInfo 1 also
     * gets the 64-bit assistant's offer as assistantInfo ({apkInfo: {versionCode, versionName, url,
     * description, isForce}}) when the setting "assistant" holds one.
     */
    private Reply checkVersion(Req r) {
        long vc = r.n("vc", "vercode", "versionCode");
        Map<String, Object> release = castMap(s.config("release", null));
        long serverVc = release == null ? 0 : Store.num(release.get("serverVersionCode"));
        Map<String, Object> out;
        if (release != null && serverVc > vc) {
            out = new LinkedHashMap<>(release);
            out.put("serverVersionCode", String.valueOf(serverVc));
            out.putIfAbsent("showDialog", "2");
            out.putIfAbsent("updateType", "1");
        } else {
            out = Json.obj("serverVersionCode", String.valueOf(vc), "verName", r.s("vn", "vername"),
                    "downloadUrl", "", "md5", "", "size", "0", "showDialog", "0", "updateType", "0", "content", "");
        }
        out.putIfAbsent("targetUpdate", 0);
        out.putIfAbsent("targetId", 0);
        out.putIfAbsent("addGameList", new ArrayList<>());
        Object assistant = s.config("assistant", null);
        if (assistant != null && r.n("needInfo") == 1) {
            out.put("assistantInfo", assistant);
        }
        return s.plain(out);
    }

    private Reply versionPage(Req r) {
        Map<String, Object> release = castMap(s.config("release", null));
        String body = release == null ? "<p>当前没有发布新版本。</p>"
                : "<p>最新版本：" + esc(Store.text(release.get("verName"))) + "（" + esc(Store.text(release.get("serverVersionCode")))
                + "）</p><p>" + esc(Store.text(release.get("content"))).replace("#", "<br>") + "</p>";
        return Reply.html(html("版本信息", body));
    }

    // ---------------- feedback ----------------

    /**
     * POST /userfeedback, /reduction_feedback (AES JSON type, fmsg, mobile, qq, appName, picNames,
     * feedbackId, rid, aid, ...): plain {code 1, data {feedbackId}}; a known feedbackId updates
     * that record (pictures sent later).
     */
    private Reply feedback(Req r, int category) {
        String id = r.s("feedbackId");
        Map<String, Object> rec = null;
        for (Map<String, Object> f : st.feedback) {
            if (!id.isEmpty() && id.equals(f.get("feedback_id"))) {
                rec = f;
            }
        }
        if (rec == null) {
            if (r.s("fmsg").isEmpty() && r.s("picNames").isEmpty()) {
                return s.plain(BackendServer.fail("反馈内容为空"));
            }
            rec = Json.obj("feedback_id", "F" + (st.seq++), "type", (int) r.n("type"), "category", category,
                    "source", 0, "content", r.s("fmsg"), "contact", r.s("mobile", "qq"), "app_name", r.s("appName"),
                    "images", r.s("picNames"), "time", now("yyyy-MM-dd HH:mm"), "status", 0, "reply_content", "",
                    "reply_sub_text", "", "rid", r.s("rid"), "aid", r.aid(), "vipType", r.s("vipType"),
                    "vipEnd", r.s("vipEnd"), "created", Store.now());
            st.feedback.add(rec);
        } else if (!r.s("picNames").isEmpty()) {
            rec.put("images", r.s("picNames"));
        }
        return s.plain(BackendServer.ok(Json.obj("feedbackId", rec.get("feedback_id"))));
    }

    /**
     * GET /feedback_list (optional rid or aid in the query, else the account last signed in from
     * this address): plain {code 1, data [feedback_id, type, category, source, content, contact,
     * app_name, images, time, status, reply_content, reply_sub_text]}, newest first.
     */
    private Reply feedbackList(Req r) {
        String rid = r.s("rid");
        String aid = r.aid();
        if (rid.isEmpty() && aid.isEmpty()) {
            Integer session = s.sessions.get(r.remote);
            rid = session == null ? "" : String.valueOf(session);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = st.feedback.size() - 1; i >= 0; i--) {
            Map<String, Object> f = st.feedback.get(i);
            boolean mine = (!rid.isEmpty() && rid.equals(f.get("rid"))) || (!aid.isEmpty() && aid.equals(f.get("aid")))
                    || (rid.isEmpty() && aid.isEmpty());
            if (mine) {
                Map<String, Object> item = new LinkedHashMap<>();
                for (String k : new String[]{"feedback_id", "type", "category", "source", "content", "contact",
                        "app_name", "images", "time", "status", "reply_content", "reply_sub_text"}) {
                    item.put(k, f.get(k));
                }
                out.add(item);
            }
        }
        return s.plain(BackendServer.ok(out));
    }

    /** POST /get_image_upload_info (AES JSON): AES {code 1, data {token, path, size, upload, domain}}; the token is good for an hour. */
    private Reply uploadInfo(Req r) {
        String token = Crypto.randomHex(16);
        st.uploadTokens.put(token, Store.now() + 3600);
        return s.aes(r, BackendServer.ok(Json.obj("token", token, "path", "feedback/" + now("yyyyMMdd") + "/",
                "size", 500, "upload", s.baseUrl() + "/upload", "domain", s.baseUrl() + "/files/")));
    }

    /** Text fields and files ("name" or "name/filename" -> bytes) of a multipart body; null when it is not one. */
    static Map<String, byte[]> multipart(Req r) {
        String ct = r.contentTypeRaw;
        int b = ct.toLowerCase().indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.rawBytes, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            String key = file.find() ? name.group(1) + "/" + file.group(1) : name.group(1);
            parts.put(key, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** POST /upload (multipart: token, key, one file): plain {key, hash} | {code 0, msg}; the file is then served at /files/<key>. */
    private Reply upload(Req r) {
        Map<String, byte[]> parts = multipart(r);
        if (parts == null) {
            return Reply.json(400, BackendServer.fail("multipart body expected"));
        }
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        for (Map.Entry<String, byte[]> e : parts.entrySet()) {
            if (e.getKey().contains("/")) {
                file = e.getValue();
            } else {
                fields.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
            }
        }
        Long expiry = st.uploadTokens.get(fields.getOrDefault("token", ""));
        if (expiry == null || expiry < Store.now()) {
            return Reply.json(403, BackendServer.fail("invalid token"));
        }
        String key = fields.getOrDefault("key", "");
        if (file == null || key.isEmpty()) {
            return Reply.json(400, BackendServer.fail("key and file expected"));
        }
        st.files.put(key, file);
        return s.plain(Json.obj("key", key, "hash", Crypto.sha256(new String(file, StandardCharsets.ISO_8859_1))));
    }

    /** POST /crash_log, /crash_log_vip (query device fields, multipart "uploadedfile" with a file name): the report is recorded and the file kept at /files/crash/<file name>. */
    private Reply crashLog(Req r) {
        Map<String, byte[]> parts = multipart(r);
        List<String> names = new ArrayList<>();
        if (parts != null) {
            for (Map.Entry<String, byte[]> e : parts.entrySet()) {
                if (e.getKey().contains("/")) {
                    String name = "crash/" + e.getKey().substring(e.getKey().indexOf('/') + 1);
                    st.files.put(name, e.getValue());
                    names.add(name);
                }
            }
        }
        r.p.put("files", names);
        record(r);
        return s.plain(BackendServer.ok(Json.obj("received", st.reportCount(r.path), "files", names)));
    }

    private Reply file(Req r) {
        byte[] data = st.files.get(r.path.substring("/files/".length()));
        if (data == null) {
            return Reply.json(404, BackendServer.fail("no such file"));
        }
        return Reply.bytes(r.path.endsWith(".png") ? "image/png" : "image/jpeg", data);
    }

    /** POST /file_upload (AES JSON): AES under the upload key {code 1, data [files the server asks for: none]}. */
    private Reply fileUploadQuery(Req r) {
        return Reply.text(200, Crypto.aesEncrypt(Json.write(BackendServer.ok(new ArrayList<>())), s.uploadKey));
    }

    /** POST /da_gen_user (AES JSON aid, ...): XML {@code <info uid="..."/>}, one number per device (aid), kept. */
    private Reply deviceUser(Req r) {
        String aid = r.aid();
        if (aid.isEmpty()) {
            return Reply.json(400, BackendServer.fail("aid expected"));
        }
        Map<String, Object> d = st.devices.get(aid);
        if (d == null) {
            d = Json.obj("uid", String.valueOf(100000000L + st.seq++), "first", Store.now());
            st.devices.put(aid, d);
        }
        d.put("last", Store.now());
        return new Reply(200, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><info uid=\"" + d.get("uid") + "\"/></root>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    // ---------------- ads ----------------

    /**
     * POST /ad_bid (AES JSON source, adType, position, splashPos, priceLimit): plain {code 1, data
     * {sessionId, requestType, tag, ty, timeout, pos_id, entry_name, sdk [...]}}; the sdk list is the
     * setting "ad_bid" for the position (a map position -> list), else empty.
     */
    private Reply adBid(Req r) {
        record(r);
        String position = r.s("position");
        Map<String, Object> perPosition = castMap(s.config("ad_bid", null));
        Object sdk = perPosition == null ? null : perPosition.get(position);
        return s.plain(BackendServer.ok(Json.obj("sessionId", Crypto.randomHex(12), "requestType", 0,
                "tag", position.isEmpty() ? "#" : position, "ty", "#", "timeout", 3000,
                "pos_id", position, "entry_name", position, "sdk", BackendServer.asList(sdk))));
    }

    // ---------------- pages ----------------

    private Reply page(String name) {
        Map<String, Object> pages = castMap(s.config("pages", null));
        Object html = pages == null ? null : pages.get(name);
        if (html != null) {
            return Reply.html(String.valueOf(html));
        }
        return Reply.html(html(name, "<p>本地服务器没有这页的内容（/" + esc(name) + "）。</p>"));
    }

    private Reply payPage(Req r) {
        Map<String, Object> o = st.order(r.path.substring("/pay/".length()));
        if (o == null) {
            return Reply.html(html("订单", "<p>订单不存在。</p>"));
        }
        boolean paid = Store.num(o.get("status")) == 1;
        return Reply.html(html("订单 " + esc(Store.text(o.get("order_no"))),
                "<p>" + esc(Store.text(o.get("name"))) + "，" + esc(Store.text(o.get("price"))) + " 元</p><p>"
                        + (paid ? "已支付" : "未支付：本地服务器不接入支付渠道") + "</p>"));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }
}
