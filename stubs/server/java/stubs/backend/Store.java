// Stub backend server (stubs.backend): the server's state (accounts, codes, orders, tickets, trials, feedback, reports, config), in memory and optionally in a JSON file.
package stubs.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the server knows. Callers hold the store's lock (synchronized on it) while they read
 * or change it; {@link #save()} writes the whole state to the JSON file when one was given.
 * Uploaded files are kept in memory only.
 */
public final class Store {

    /** One account. Times are seconds since the epoch; 0 means never. */
    public static final class Account {
        public int rid;
        public String userName = "";
        public String phone = "";
        public String email = "";
        public String pwdSalt = "";
        public String pwdHash = "";
        public String nickname = "";
        public int sex;
        public String birthday = "";
        public String ticket = "";
        public String aid = "";
        public String uid = "";
        /** Device (aid) the account is signed in on, "" when none. */
        public String currentAid = "";
        /** Login type of the last login on currentAid (1 password, 2 forced, 3 SMS code). */
        public int lastLoginType;
        public long created;
        public long vipStart;
        public long vipEnd;
        public long adEnd;
        /** Auto-renew: 0 none, 1 VIP renew, 2 ad-free renew. */
        public int cycle;

        public void setPassword(String pwd) {
            pwdSalt = Crypto.randomHex(8);
            pwdHash = Crypto.sha256(pwdSalt + ":" + pwd);
        }

        public boolean passwordIs(String pwd) {
            return pwd != null && !pwdHash.isEmpty() && pwdHash.equals(Crypto.sha256(pwdSalt + ":" + pwd));
        }

        Map<String, Object> toMap() {
            return Json.obj("rid", rid, "userName", userName, "phone", phone, "email", email,
                    "pwdSalt", pwdSalt, "pwdHash", pwdHash, "nickname", nickname, "sex", sex,
                    "birthday", birthday, "ticket", ticket, "aid", aid, "uid", uid, "currentAid", currentAid,
                    "lastLoginType", lastLoginType, "created", created, "vipStart", vipStart,
                    "vipEnd", vipEnd, "adEnd", adEnd, "cycle", cycle);
        }

        static Account fromMap(Map<String, Object> m) {
            Account a = new Account();
            a.rid = (int) num(m.get("rid"));
            a.userName = text(m.get("userName"));
            a.phone = text(m.get("phone"));
            a.email = text(m.get("email"));
            a.pwdSalt = text(m.get("pwdSalt"));
            a.pwdHash = text(m.get("pwdHash"));
            a.nickname = text(m.get("nickname"));
            a.sex = (int) num(m.get("sex"));
            a.birthday = text(m.get("birthday"));
            a.ticket = text(m.get("ticket"));
            a.aid = text(m.get("aid"));
            a.uid = text(m.get("uid"));
            a.currentAid = text(m.get("currentAid"));
            a.lastLoginType = (int) num(m.get("lastLoginType"));
            a.created = num(m.get("created"));
            a.vipStart = num(m.get("vipStart"));
            a.vipEnd = num(m.get("vipEnd"));
            a.adEnd = num(m.get("adEnd"));
            a.cycle = (int) num(m.get("cycle"));
            return a;
        }
    }

    private final Path file;

    public int nextRid = 10001;
    public long seq = 1;
    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    /** Codes sent, per phone number or email: each {code, time, position}. */
    public final Map<String, List<Map<String, Object>>> codes = new HashMap<>();
    /** Orders: order_no, rid, aid, goods_id, type, name, price, days, pay_type, channel, status (0 unpaid, 1 paid), created, paid_time. */
    public final List<Map<String, Object>> orders = new ArrayList<>();
    /** Coupons (tickets) bound to accounts, in the fields my_ticket sends. */
    public final List<Map<String, Object>> tickets = new ArrayList<>();
    /** Claimed free trials: owner ("rid:<n>" or "aid:<id>") -> trial type -> end time. */
    public final Map<String, Map<String, Object>> trials = new HashMap<>();
    /** Random coupons: owner -> {coupon_id, coupon_discount, coupon_end_time, issued, scrapped}. */
    public final Map<String, Map<String, Object>> coupons = new HashMap<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    /** Devices by aid: {uid, first, last}. */
    public final Map<String, Map<String, Object>> devices = new HashMap<>();
    /** Reports the app sent (activity, ads, logs): {path, time, rid, aid, params}; the newest 2000. */
    public final List<Map<String, Object>> reports = Collections.synchronizedList(new ArrayList<>());
    /** Operator settings: products, trial lengths, releases, config replies, pages. */
    public final Map<String, Object> config = new LinkedHashMap<>();
    /** Upload tokens -> expiry; not saved. */
    public final Map<String, Long> uploadTokens = new HashMap<>();
    /** Uploaded files by key; not saved. */
    public final Map<String, byte[]> files = new HashMap<>();

    Store(Path file) {
        this.file = file;
    }

    // ---------------- accounts ----------------

    public Account byRid(Object rid) {
        long n = num(rid);
        return n <= 0 ? null : accounts.get((int) n);
    }

    /** The account whose user name, phone or email is name (case-insensitive for email). */
    public Account byName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        String n = name.trim();
        for (Account a : accounts.values()) {
            if (n.equals(a.userName) || n.equals(a.phone) || (!a.email.isEmpty() && n.equalsIgnoreCase(a.email))) {
                return a;
            }
        }
        return null;
    }

    public Account byPhone(String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (phone.trim().equals(a.phone) || phone.trim().equals(a.userName)) {
                return a;
            }
        }
        return null;
    }

    public Account byEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (email.trim().equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    public Account newAccount(String userName, String pwd) {
        Account a = new Account();
        a.rid = nextRid++;
        a.userName = userName;
        a.setPassword(pwd);
        a.created = now();
        accounts.put(a.rid, a);
        return a;
    }

    /** Removes the account and everything bound to it. */
    public void deleteAccount(Account a) {
        accounts.remove(a.rid);
        tickets.removeIf(t -> num(t.get("rid")) == a.rid);
        trials.remove("rid:" + a.rid);
        coupons.remove("rid:" + a.rid);
        for (Map<String, Object> o : orders) {
            if (num(o.get("rid")) == a.rid) {
                o.put("rid", 0);
            }
        }
    }

    // ---------------- codes ----------------

    /** Codes sent to target in the last day. */
    public int codesToday(String target) {
        List<Map<String, Object>> list = codes.get(key(target));
        if (list == null) {
            return 0;
        }
        long since = now() - 86400;
        int n = 0;
        for (Map<String, Object> c : list) {
            if (num(c.get("time")) > since) {
                n++;
            }
        }
        return n;
    }

    public String issueCode(String target, int position) {
        String code = Crypto.randomDigits(6);
        List<Map<String, Object>> list = codes.computeIfAbsent(key(target), k -> new ArrayList<>());
        list.removeIf(c -> num(c.get("time")) < now() - 86400);
        list.add(Json.obj("code", code, "time", now(), "position", position));
        return code;
    }

    /** True when a code was sent to target within the last maxAgeSeconds. */
    public boolean recentCode(String target, long maxAgeSeconds) {
        List<Map<String, Object>> list = codes.get(key(target));
        if (list == null) {
            return false;
        }
        long since = now() - maxAgeSeconds;
        for (Map<String, Object> c : list) {
            if (num(c.get("time")) >= since) {
                return true;
            }
        }
        return false;
    }

    private static String key(String target) {
        return target == null ? "" : target.trim().toLowerCase();
    }

    // ---------------- orders ----------------

    public Map<String, Object> order(String orderNo) {
        if (orderNo == null || orderNo.isEmpty()) {
            return null;
        }
        for (Map<String, Object> o : orders) {
            if (orderNo.equals(o.get("order_no"))) {
                return o;
            }
        }
        return null;
    }

    public String newOrderNo() {
        return "KX" + now() + String.format("%05d", seq++ % 100000);
    }

    // ---------------- reports ----------------

    public void report(Map<String, Object> entry) {
        reports.add(entry);
        while (reports.size() > 2000) {
            reports.remove(0);
        }
    }

    public int reportCount(String path) {
        int n = 0;
        synchronized (reports) {
            for (Map<String, Object> r : reports) {
                if (path.equals(r.get("path"))) {
                    n++;
                }
            }
        }
        return n;
    }

    // ---------------- persistence ----------------

    @SuppressWarnings("unchecked")
    void load() throws IOException {
        if (file == null || !Files.exists(file)) {
            return;
        }
        Map<String, Object> root = Json.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        if (root == null) {
            throw new IOException("not a JSON object: " + file);
        }
        nextRid = (int) Math.max(10001, num(root.get("nextRid")));
        seq = Math.max(1, num(root.get("seq")));
        for (Object o : list(root.get("accounts"))) {
            if (o instanceof Map) {
                Account a = Account.fromMap((Map<String, Object>) o);
                accounts.put(a.rid, a);
            }
        }
        Object c = root.get("codes");
        if (c instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) c).entrySet()) {
                codes.put(e.getKey(), maps(e.getValue()));
            }
        }
        orders.addAll(maps(root.get("orders")));
        tickets.addAll(maps(root.get("tickets")));
        feedback.addAll(maps(root.get("feedback")));
        reports.addAll(maps(root.get("reports")));
        copyMaps(root.get("trials"), trials);
        copyMaps(root.get("coupons"), coupons);
        copyMaps(root.get("devices"), devices);
        if (root.get("config") instanceof Map) {
            config.putAll((Map<String, Object>) root.get("config"));
        }
    }

    /** Writes the state to the file, when there is one. */
    public void save() {
        if (file == null) {
            return;
        }
        List<Object> acc = new ArrayList<>();
        for (Account a : accounts.values()) {
            acc.add(a.toMap());
        }
        Map<String, Object> root = Json.obj("nextRid", nextRid, "seq", seq, "accounts", acc, "codes", codes,
                "orders", orders, "tickets", tickets, "trials", trials, "coupons", coupons, "devices", devices,
                "feedback", feedback, "reports", reports, "config", config);
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.write(tmp, Json.write(root).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("BackendServer: cannot save " + file + ": " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void copyMaps(Object from, Map<String, Map<String, Object>> to) {
        if (from instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) from).entrySet()) {
                if (e.getValue() instanceof Map) {
                    to.put(e.getKey(), new LinkedHashMap<>((Map<String, Object>) e.getValue()));
                }
            }
        }
    }

    private static List<Object> list(Object o) {
        return o instanceof List ? castList(o) : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> castList(Object o) {
        return (List<Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Iterator<Object> it = list(o).iterator(); it.hasNext(); ) {
            Object v = it.next();
            if (v instanceof Map) {
                out.add(new LinkedHashMap<>((Map<String, Object>) v));
            }
        }
        return out;
    }

    // ---------------- small helpers ----------------

    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** A number from a Number or numeric text; 0 otherwise. */
    public static long num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof String) {
            String s = ((String) o).trim();
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(s);
                } catch (NumberFormatException e2) {
                    return 0;
                }
            }
        }
        if (o instanceof Boolean) {
            return (Boolean) o ? 1 : 0;
        }
        return 0;
    }

    public static double dbl(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof String) {
            try {
                return Double.parseDouble(((String) o).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static String text(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
