// Stub backend server (stubs.backend): a working local replacement of the app's own backend on 127.0.0.1 (JDK com.sun.net.httpserver, no other dependencies).
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's backend, served on 127.0.0.1: accounts and passwords, SMS and email codes, phone and
 * email binding, account deletion, VIP status, orders (created unpaid; payments are never
 * confirmed by this server), coupons, free trials, feedback, configuration and version checks.
 * See AccountApi, PayApi and MiscApi for the endpoints.
 *
 * Requests arrive as the app sends them: a text body, a form field {@code data} or a query
 * parameter {@code data}, holding JSON that is plain, AES-encrypted (key {@code backend.aeskey},
 * default "kxqp-local-key16", as com.galtenor.kxqp.util.CommonData), XOR/Base64-encoded (the pay
 * pages' scheme, key {@code backend.paykey}) or Base64; other form and query fields are read too.
 * Each endpoint answers in the form its callers read.
 *
 * Start: {@code BackendServer.start(port)} (0 = any free port), or
 * {@code java -cp <classes> stubs.backend.BackendServer [port] [state.json]}. The state file (also
 * system property {@code backend.store}) keeps the state between runs; without it the state lives
 * in memory only.
 */
public final class BackendServer {

    /** Answers one request. */
    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static final int DEFAULT_PORT = 8765;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    final String aesKey;
    final String couponKey;
    final String payKey;
    final String uploadKey;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    /** Account last signed in from each client address, for requests that carry no account. */
    final Map<String, Integer> sessions = new HashMap<>();
    private volatile boolean log;

    private BackendServer(int port, Path storeFile) throws IOException {
        aesKey = System.getProperty("backend.aeskey", "kxqp-local-key16");
        couponKey = System.getProperty("backend.couponkey", "YOUR_COUPON_KEY");
        payKey = System.getProperty("backend.paykey", "PAY_KEY_PLACEHOLDER");
        uploadKey = System.getProperty("backend.uploadkey", "YOUR_UPLOAD_KEY");
        store = new Store(storeFile);
        store.load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        new AccountApi(this).register();
        new PayApi(this).register();
        new MiscApi(this).register();
        new MessageApi(this).register();
        new SystemApi(this).register();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port), with the state file of system property backend.store, if set. */
    public static BackendServer start(int port) {
        String file = System.getProperty("backend.store");
        return start(port, file == null || file.isEmpty() ? null : Paths.get(file));
    }

    /** Starts a server on 127.0.0.1:port that keeps its state in storeFile (null: memory only). */
    public static BackendServer start(int port, Path storeFile) {
        try {
            BackendServer server = new BackendServer(port, storeFile);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("BackendServer: cannot start on port " + port + ": " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (store) {
            store.save();
        }
    }

    public Store store() {
        return store;
    }

    /** Prints one line per request on standard output. */
    public void setLogging(boolean on) {
        log = on;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = DEFAULT_PORT;
        if (args.length > 0) {
            port = Integer.parseInt(args[0].trim());
        }
        Path file = args.length > 1 ? Paths.get(args[1]) : null;
        if (file == null && System.getProperty("backend.store") != null) {
            file = Paths.get(System.getProperty("backend.store"));
        }
        BackendServer server = start(port, file);
        server.setLogging(true);
        System.out.println("BackendServer listening on " + server.baseUrl()
                + (file != null ? " (state: " + file.toAbsolutePath() + ")" : " (state in memory)"));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ---------------- operator and test hooks (not reachable over HTTP) ----------------

    /**
     * Confirms the payment of an order, as a payment provider's notice would: the order becomes
     * paid and its account gets the VIP or ad-free days (and auto-renew for 107/114). The server
     * never calls this itself. False when there is no such unpaid order.
     */
    public boolean markOrderPaid(String orderNo) {
        synchronized (store) {
            Map<String, Object> o = store.order(orderNo);
            if (o == null || Store.num(o.get("status")) == 1) {
                return false;
            }
            o.put("status", 1);
            o.put("paid_time", Store.now());
            PayApi.useTicket(store, o);
            Store.Account a = store.byRid(o.get("rid"));
            if (a != null) {
                PayApi.grant(a, o);
            }
            store.save();
            return true;
        }
    }

    /**
     * Gives a coupon to an account. ticketType: 1 discount (ticketDiscount, tenths of the price: 8 = 80%), 2 fixed price
     * (fixedPrice), 3 full reduction (fullPrice/reducePrice), 4 experience (experienceDays). The
     * coupon is valid for validDays from now and for the products of orderType (0 = any; their ids
     * go to orderIdList). Returns it.
     */
    public Map<String, Object> grantTicket(int rid, int ticketType, int orderType, double value, int validDays, String text) {
        synchronized (store) {
            if (store.byRid(rid) == null) {
                throw new IllegalArgumentException("no account " + rid);
            }
            long now = Store.now();
            Map<String, Object> t = Json.obj("ticketId", "T" + (store.seq++), "rid", rid, "ticketType", ticketType,
                    "orderType", orderType, "ticketDiscount", ticketType == 1 ? (int) value : 0,
                    "fixedPrice", ticketType == 2 ? value : 0, "fullPrice", ticketType == 3 ? value * 2 : 0,
                    "reducePrice", ticketType == 3 ? value : 0, "experienceDays", ticketType == 4 ? (int) value : 0,
                    "ticketStartTime", now, "ticketEndTime", now + validDays * 86400L,
                    "ticketText", text == null ? "" : text, "orderIdList", PayApi.productIds(store, orderType), "used", 0);
            store.tickets.add(t);
            store.save();
            return t;
        }
    }

    /** Sets an operator setting (see MiscApi/PayApi: "products", "trials", "release", config reply names, "pages"). */
    public void setConfig(String name, Object value) {
        synchronized (store) {
            store.config.put(name, value);
            store.save();
        }
    }

    // ---------------- routing ----------------

    void route(String path, Handler h) {
        routes.put(path, h);
    }

    void routePrefix(String prefix, Handler h) {
        prefixRoutes.put(prefix, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            Req r = Req.read(ex, this);
            Handler h = routes.get(r.path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                    if (r.path.startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            if (h == null) {
                reply = Reply.json(404, Json.obj("code", 0, "msg", "no such endpoint: " + r.path));
            } else {
                synchronized (store) {
                    reply = h.handle(r);
                    if (!"GET".equals(r.method)) {
                        store.save();
                    }
                }
            }
            if (log) {
                System.out.println(r.method + " " + r.path + " [" + r.scheme + "] " + Json.write(r.p) + " -> " + reply.status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Json.obj("code", 0, "msg", "server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } else {
            ex.close();
        }
    }

    // ---------------- replies ----------------

    Reply plain(Object json) {
        return Reply.json(200, json);
    }

    /** The JSON encrypted with the key the request came with (the app's key by default). */
    Reply aes(Req r, Object json) {
        String key = r.key != null ? r.key : aesKey;
        return Reply.text(200, Crypto.aesEncrypt(Json.write(json), key));
    }

    /** The whole JSON in the pay pages' XOR/Base64 form. */
    Reply xor(Object json) {
        return Reply.text(200, Crypto.xorEncrypt(Json.write(json), payKey));
    }

    /** {code:1, msg, data: XOR/Base64 of the JSON data}. */
    Reply envXor(Object data) {
        return plain(Json.obj("code", 1, "msg", "success", "data", Crypto.xorEncrypt(Json.write(data), payKey)));
    }

    static Map<String, Object> ok(Object data) {
        return Json.obj("code", 1, "msg", "success", "data", data);
    }

    static Map<String, Object> fail(String msg) {
        return Json.obj("code", 0, "msg", msg);
    }

    /** The account named by the request, else the one last signed in from the same address. */
    Store.Account accountOrSession(Req r) {
        Store.Account a = store.byRid(r.p.get("rid"));
        if (a == null) {
            a = store.byName(r.s("userName"));
        }
        if (a == null) {
            Integer rid = sessions.get(r.remote);
            a = rid == null ? null : store.byRid(rid);
        }
        return a;
    }

    @SuppressWarnings("unchecked")
    Object config(String name, Object fallback) {
        Object v = store.config.get(name);
        return v != null ? v : fallback;
    }

    @SuppressWarnings("unchecked")
    static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : new java.util.ArrayList<>();
    }

    // ---------------- request ----------------

    /** One request with its parameters decoded and merged (query, form, then the JSON payload). */
    public static final class Req {
        public String method;
        public String path;
        public String remote;
        /** Content-Type in lower case ({@link #contentTypeRaw} keeps the original, e.g. for a multipart boundary). */
        public String contentType = "";
        public String contentTypeRaw = "";
        public byte[] rawBytes = new byte[0];
        public String raw = "";
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, Object> p = new LinkedHashMap<>();
        /** How the payload came: none, plain, aes, xor, b64. */
        public String scheme = "none";
        /** The AES key that opened the payload, or null. */
        public String key;

        static Req read(HttpExchange ex, BackendServer s) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery == null && path.indexOf('&') > 0) {
                // "/checkversion&format=json&data=...": parameters appended without a '?'
                rawQuery = path.substring(path.indexOf('&') + 1);
                path = path.substring(0, path.indexOf('&'));
            }
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            r.path = path;
            r.remote = ex.getRemoteAddress() == null ? "" : ex.getRemoteAddress().getAddress().getHostAddress();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            r.contentTypeRaw = ct == null ? "" : ct;
            r.contentType = r.contentTypeRaw.toLowerCase();
            r.rawBytes = readAll(ex.getRequestBody());
            r.raw = new String(r.rawBytes, StandardCharsets.UTF_8);
            parseForm(rawQuery, r.query);
            if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(r.raw, r.form);
            }
            r.p.putAll(r.query);
            r.p.putAll(r.form);
            boolean multipart = r.contentType.startsWith("multipart/");
            String payload = r.form.containsKey("data") ? r.form.get("data")
                    : (!multipart && !r.raw.trim().isEmpty() ? r.raw : r.query.get("data"));
            if (payload != null) {
                r.p.remove("data");
                Map<String, Object> obj = r.decode(payload, s);
                if (obj != null) {
                    if (payload == r.raw) {
                        r.form.keySet().forEach(r.p::remove);
                        r.form.clear();
                    }
                    r.p.putAll(obj);
                } else if (payload.equals(r.query.get("data")) || payload.equals(r.form.get("data"))) {
                    r.p.put("data", payload);
                }
            }
            return r;
        }

        private Map<String, Object> decode(String payload, BackendServer s) {
            String text = payload.trim();
            if (text.startsWith("\"") && text.endsWith("\"") && text.length() > 1) {
                try {
                    text = String.valueOf(Json.parse(text)).trim();
                } catch (RuntimeException ignored) {
                    // not a JSON string: keep it
                }
            }
            Map<String, Object> obj = tryDecode(text, s);
            if (obj == null && text.contains("%")) {
                try {
                    obj = tryDecode(URLDecoder.decode(text, "UTF-8").trim(), s);
                } catch (Exception ignored) {
                    // not URL-encoded
                }
            }
            return obj;
        }

        /** Plain JSON, AES (app key, then coupon key), XOR/Base64, then plain Base64 JSON; null if none fits. */
        private Map<String, Object> tryDecode(String text, BackendServer s) {
            if (text.isEmpty()) {
                return null;
            }
            Map<String, Object> obj = Json.parseObject(text);
            if (obj != null) {
                scheme = "plain";
                return obj;
            }
            for (String k : new String[]{s.aesKey, s.couponKey, s.uploadKey}) {
                String plain = Crypto.aesDecrypt(text, k);
                if (plain != null && (obj = Json.parseObject(plain)) != null) {
                    scheme = "aes";
                    key = k;
                    return obj;
                }
            }
            String x = Crypto.xorDecrypt(text, s.payKey);
            if (x != null && x.trim().startsWith("{") && (obj = Json.parseObject(x)) != null) {
                scheme = "xor";
                return obj;
            }
            byte[] b = Crypto.base64(text);
            if (b != null && (obj = Json.parseObject(new String(b, StandardCharsets.UTF_8))) != null) {
                scheme = "b64";
                return obj;
            }
            return null;
        }

        private static void parseForm(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (Exception e) {
                    into.put(k, v);
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        /** The first non-empty of the named parameters, as text ("" when none). */
        public String s(String... names) {
            for (String n : names) {
                Object v = p.get(n);
                if (v != null && !String.valueOf(v).trim().isEmpty()) {
                    return String.valueOf(v).trim();
                }
            }
            return "";
        }

        public long n(String... names) {
            return Store.num(s(names));
        }

        public String aid() {
            return s("aid", "uqid");
        }
    }

    /** One answer. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }
    }
}
