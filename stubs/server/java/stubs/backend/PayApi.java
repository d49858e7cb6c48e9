// Stub backend server (stubs.backend): VIP endpoints (product list, orders that stay unpaid, pay status, auto-renew, coupons/tickets, free trials, union orders).
package stubs.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.backend.BackendServer.Req;
import stubs.backend.Store.Account;

/**
 * Orders are created unpaid. This server talks to no payment provider, so nothing here marks an
 * order paid: only {@link BackendServer#markOrderPaid} (an operator's or a test's call) does, and
 * only a paid order gives VIP (types 100-109) or ad-free (110-119) days; 107 and 114 also start
 * auto-renew. Product types, names and prices come from the operator setting "products" (a list
 * of the app's order fields plus "days"), else from {@link #defaultProducts()}.
 */
final class PayApi {

    private final BackendServer s;
    private final Store st;
    /** Upgrade offers of /no_ad_upgrade by adUpgId: rid, goods_id, price. */
    private final Map<Long, Map<String, Object>> upgrades = new java.util.concurrent.ConcurrentHashMap<>();

    PayApi(BackendServer s) {
        this.s = s;
        this.st = s.store();
    }

    void register() {
        s.route("/vip_test_price", this::productList);
        s.route("/app_to_h5_config", this::createOrder);
        s.route("/mini_program_config", this::createOrder);
        s.route("/cycle_pay", this::createCycleOrder);
        s.route("/cycle_pay_ab", this::createCycleOrder);
        s.route("/mini_pay_status", this::payStatus);
        s.route("/check_pay", this::checkPay);
        s.route("/cycle_renew_manager", this::renewInfo);
        s.route("/cycle_renew_cancel", this::renewCancel);
        s.route("/no_ad_upgrade", this::noAdUpgrade);
        s.route("/my_ticket", this::tickets);
        s.route("/random_coupon", this::randomCoupon);
        s.route("/free_trial", this::freeTrial);
        s.route("/union_order_list", this::unionOrders);
        s.route("/union_order_bind", this::unionOrderBind);
        s.route("/one_yuan_get_vip", this::oneYuanActivity);
        s.route("/one_yuan_get_vip_majia", this::oneYuanActivity);
    }

    // ---------------- products and orders ----------------

    static boolean isVipType(long t) {
        return t >= 100 && t <= 109;
    }

    static boolean isAdType(long t) {
        return t >= 110 && t <= 119;
    }

    static boolean isCycleType(long t) {
        return t == 107 || t == 114;
    }

    static List<Map<String, Object>> defaultProducts() {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(Json.obj("id", "1001", "type", "100", "sub_type", "1", "name", "VIP月卡",
                "content", "30天VIP会员", "current_price", "18", "origin_price", "30", "days", 30));
        list.add(Json.obj("id", "1002", "type", "101", "sub_type", "1", "name", "VIP季卡",
                "content", "90天VIP会员", "current_price", "45", "origin_price", "90", "days", 90));
        list.add(Json.obj("id", "1003", "type", "102", "sub_type", "1", "name", "VIP年卡",
                "content", "365天VIP会员", "current_price", "128", "origin_price", "360", "days", 365));
        list.add(Json.obj("id", "1004", "type", "107", "sub_type", "2", "name", "连续包月VIP",
                "content", "每30天自动续费，可随时取消", "current_price", "15", "origin_price", "30",
                "cycle_price", "15", "cycle_rule", "开通后每30天自动扣费15元#可在自动续费管理中随时取消", "days", 30));
        list.add(Json.obj("id", "1005", "type", "110", "sub_type", "1", "name", "免广告月卡",
                "content", "30天免广告", "current_price", "6", "origin_price", "10", "days", 30));
        list.add(Json.obj("id", "1006", "type", "114", "sub_type", "2", "name", "连续包月免广告",
                "content", "每30天自动续费，可随时取消", "current_price", "5", "origin_price", "10",
                "cycle_price", "5", "cycle_rule", "开通后每30天自动扣费5元#可在自动续费管理中随时取消", "days", 30));
        return list;
    }

    private List<Map<String, Object>> products() {
        return products(st);
    }

    /** Ids of the products of orderType (0: every product), the orders a coupon of that type applies to. */
    static List<String> productIds(Store st, long orderType) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> p : products(st)) {
            if (orderType == 0 || Store.num(p.get("type")) == orderType) {
                ids.add(Store.text(p.get("id")));
            }
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> products(Store st) {
        Object configured = st.config.get("products");
        if (configured instanceof List) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object o : (List<Object>) configured) {
                if (o instanceof Map) {
                    out.add((Map<String, Object>) o);
                }
            }
            return out;
        }
        return defaultProducts();
    }

    private Map<String, Object> product(String id, String type) {
        for (Map<String, Object> p : products()) {
            if (!id.isEmpty() && id.equals(Store.text(p.get("id")))) {
                return p;
            }
        }
        for (Map<String, Object> p : products()) {
            if (!type.isEmpty() && type.equals(Store.text(p.get("type")))) {
                return p;
            }
        }
        return null;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** Gives the days of a paid order to its account. */
    static void grant(Account a, Map<String, Object> order) {
        if (Store.num(order.get("granted_rid")) != 0) {
            return;
        }
        long type = Store.num(order.get("type"));
        long days = Math.max(0, Store.num(order.get("days")));
        long now = Store.now();
        if (isVipType(type)) {
            if (a.vipEnd <= now) {
                a.vipStart = now;
            }
            a.vipEnd = Math.max(a.vipEnd, now) + days * 86400L;
        } else if (isAdType(type)) {
            a.adEnd = Math.max(a.adEnd, now) + days * 86400L;
        }
        if (type == 107) {
            a.cycle = 1;
        } else if (type == 114) {
            a.cycle = 2;
        }
        order.put("granted_rid", a.rid);
    }

    /** A paid order uses up the coupon it was priced with. */
    static void useTicket(Store st, Map<String, Object> order) {
        String id = Store.text(order.get("ticket_id"));
        for (Map<String, Object> t : st.tickets) {
            if (!id.isEmpty() && id.equals(Store.text(t.get("ticketId")))) {
                t.put("used", 1);
            }
        }
    }

    /**
     * POST /vip_test_price (AES JSON of the device and account, from, supportCycle,
     * supportCycleControl, ...): AES {code 1, data [order fields]}; the first product is checked.
     * Auto-renew products go to a client with supportCycle 1, or with supportCycleControl 1 when
     * the operator's "products" setting lists them (the built-in list offers them to supportCycle
     * clients only). A renewing account gets them too: the app hides or refuses them itself and
     * opens the auto-renew manager from the listed product.
     */
    private BackendServer.Reply productList(Req r) {
        boolean cycle = r.n("supportCycle") == 1
                || (r.n("supportCycleControl") == 1 && st.config.get("products") instanceof List);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : products()) {
            long type = Store.num(p.get("type"));
            if (isCycleType(type) && !cycle) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>(p);
            double price = Store.dbl(p.get("current_price"));
            long days = Math.max(1, Store.num(p.get("days")));
            String origin = Store.text(p.getOrDefault("origin_price", p.get("current_price")));
            item.put("origin_price", origin);
            item.putIfAbsent("old_price", origin);
            item.putIfAbsent("cycle_price", "");
            item.putIfAbsent("cycle_rule", "");
            item.put("per_day_price", money(price / days));
            item.putIfAbsent("price_desc", "约" + money(price / days) + "元/天");
            item.put("days", String.valueOf(days));
            item.putIfAbsent("multi_buy", 0);
            item.putIfAbsent("batch", 0);
            item.put("checked", out.isEmpty() ? 1 : 0);
            out.add(item);
        }
        return s.aes(r, BackendServer.ok(out));
    }

    /**
     * A new unpaid order of the product named by goodsId (the app appends the id of the coupon it
     * uses, e.g. "1003T12"); a coupon prices the order and must be the signing-in account's own,
     * unused, running and made for the product, else IllegalArgumentException with the reason.
     */
    private Map<String, Object> newOrder(Req r, String channel, boolean cycleOnly) {
        String goods = r.s("goodsId", "orderId", "goods_id", "flag");
        Map<String, Object> ticket = null;
        for (Map<String, Object> t : st.tickets) {
            String id = Store.text(t.get("ticketId"));
            if (!id.isEmpty() && goods.length() > id.length() && goods.endsWith(id)) {
                ticket = t;
                goods = goods.substring(0, goods.length() - id.length());
            }
        }
        Map<String, Object> p = product(goods, r.s("orderType", "order_type"));
        if (p == null || (cycleOnly && !isCycleType(Store.num(p.get("type"))))) {
            return null;
        }
        Account a = st.byRid(r.p.get("rid"));
        double price = Store.dbl(p.get("current_price"));
        if (ticket != null) {
            if (a == null || Store.num(ticket.get("rid")) != a.rid) {
                throw new IllegalArgumentException("该优惠券不属于当前账号");
            }
            if (Store.num(ticket.get("used")) != 0 || Store.num(ticket.get("ticketEndTime")) <= Store.now()
                    || !BackendServer.asList(ticket.get("orderIdList")).contains(Store.text(p.get("id")))) {
                throw new IllegalArgumentException("优惠券不可用于该商品");
            }
            price = ticketPrice(ticket, price);
        }
        String upgId = r.s("adUpgId");
        if (!upgId.isEmpty()) {
            Map<String, Object> offer = upgrades.get(Store.num(upgId));
            if (offer == null || a == null || Store.num(offer.get("rid")) != a.rid
                    || !Store.text(offer.get("goods_id")).equals(Store.text(p.get("id")))) {
                throw new IllegalArgumentException("升级优惠不属于当前账号");
            }
            price = Store.dbl(offer.get("price"));
        }
        String no = st.newOrderNo();
        Map<String, Object> o = Json.obj("order_no", no, "rid", a == null ? 0 : a.rid, "aid", r.aid(),
                "goods_id", Store.text(p.get("id")), "type", Store.text(p.get("type")), "name", Store.text(p.get("name")),
                "price", ticket == null && upgId.isEmpty() ? Store.text(p.get("current_price")) : money(price), "days", Store.num(p.get("days")),
                "ad_upg_id", upgId,
                "ticket_id", ticket == null ? "" : ticket.get("ticketId"),
                "pay_type", r.n("payType", "pay_type"), "entrance_id", r.n("entranceId"), "channel", channel, "status", 0,
                "created", Store.now(), "paid_time", 0, "granted_rid", 0);
        st.orders.add(o);
        return o;
    }

    /** The price with the coupon, as the app reads the types: 1 ticketDiscount tenths, 2 fixedPrice, 3 reducePrice off from fullPrice. */
    static double ticketPrice(Map<String, Object> t, double price) {
        switch ((int) Store.num(t.get("ticketType"))) {
            case 1:
                return price * Store.num(t.get("ticketDiscount")) / 10.0;
            case 2:
                return Store.dbl(t.get("fixedPrice"));
            case 3:
                return price >= Store.dbl(t.get("fullPrice")) ? Math.max(0, price - Store.dbl(t.get("reducePrice"))) : price;
            default:
                return price;
        }
    }

    /**
     * POST /app_to_h5_config, /mini_program_config (form data = XOR JSON goodsId, orderType,
     * payType, rid ...): {code 1, data XOR {out_trade_no, pay_param, click_url, and for the mini
     * program mini_program_info {app_id, path, url}}}; pay_param is the
     * order string handed to the pay SDK (unsigned: there is no provider), and the order stays unpaid.
     */
    private BackendServer.Reply createOrder(Req r) {
        Map<String, Object> o;
        try {
            o = newOrder(r, r.path.substring(1), false);
        } catch (IllegalArgumentException e) {
            return s.plain(BackendServer.fail(e.getMessage()));
        }
        if (o == null) {
            return s.plain(BackendServer.fail("商品不存在"));
        }
        String no = Store.text(o.get("order_no"));
        String param = "out_trade_no=" + no + "&total_amount=" + o.get("price") + "&subject=" + o.get("name");
        Map<String, Object> reply = Json.obj("out_trade_no", no, "pay_param", param, "click_url", s.baseUrl() + "/pay/" + no);
        if (r.path.equals("/mini_program_config")) {
            reply.put("mini_program_info", Json.obj("app_id", "", "path", "pages/pay?out_trade_no=" + no,
                    "url", s.baseUrl() + "/pay/" + no));
        }
        return s.envXor(reply);
    }

    /** POST /cycle_pay, /cycle_pay_ab (body XOR JSON of an auto-renew product): XOR {code 1, data {param "", out_trade_no, external_agreement_no}}. */
    private BackendServer.Reply createCycleOrder(Req r) {
        Map<String, Object> o;
        try {
            o = newOrder(r, "cycle", true);
        } catch (IllegalArgumentException e) {
            return s.xor(BackendServer.fail(e.getMessage()));
        }
        if (o == null) {
            return s.xor(BackendServer.fail("不是自动续费商品"));
        }
        String no = Store.text(o.get("order_no"));
        return s.xor(BackendServer.ok(Json.obj("param", "", "out_trade_no", no, "external_agreement_no", "AG" + no)));
    }

    /** POST /mini_pay_status (form data = XOR JSON outOrderNo): {code 1, data XOR {isPay 1 paid | 0 unpaid | -1 unknown order}}. */
    private BackendServer.Reply payStatus(Req r) {
        Map<String, Object> o = st.order(r.s("outOrderNo", "out_trade_no", "order_no"));
        if (o == null) {
            return s.envXor(Json.obj("isPay", -1, "outOrderNo", r.s("outOrderNo")));
        }
        return s.envXor(Json.obj("isPay", Store.num(o.get("status")) == 1 ? 1 : 0,
                "outOrderNo", o.get("order_no"), "type", o.get("type")));
    }

    /**
     * POST /check_pay (AES JSON rid, aid): AES {alipay {status 1 + type of the last paid order | 0}}.
     * The pay page's poll takes type 1-3 as paid and stores it as the level until its VIP refresh
     * reads the real one: 2 for VIP, 1 (no paid level) for ad-free, whose level 5 it would refuse.
     */
    private BackendServer.Reply checkPay(Req r) {
        long rid = r.n("rid");
        String aid = r.aid();
        Map<String, Object> last = null;
        for (Map<String, Object> o : st.orders) {
            boolean mine = (rid > 0 && Store.num(o.get("rid")) == rid) || (!aid.isEmpty() && aid.equals(o.get("aid")));
            if (mine && Store.num(o.get("status")) == 1) {
                last = o;
            }
        }
        Map<String, Object> ali = last == null ? Json.obj("status", 0, "type", 0)
                : Json.obj("status", 1, "type", isVipType(Store.num(last.get("type"))) ? 2 : 1, "order_no", last.get("order_no"));
        return s.aes(r, Json.obj("alipay", ali));
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000L));
    }

    /**
     * POST /cycle_renew_manager (empty body: the account last signed in from this address):
     * plain {code 1, data {cancel_desc, replace, renew_amount, renew_date}} | {code 0, msg}.
     */
    private BackendServer.Reply renewInfo(Req r) {
        Account a = s.accountOrSession(r);
        if (a == null || a.cycle == 0) {
            return s.plain(BackendServer.fail(a == null ? "未登录" : "未开通自动续费"));
        }
        Map<String, Object> p = product("", a.cycle == 1 ? "107" : "114");
        long end = a.cycle == 1 ? a.vipEnd : a.adEnd;
        String desc = Store.text(s.config("cycle_cancel_desc",
                "打开“我的-自动续费管理”#点击“取消自动续费”#取消后已开通的会员时间不受影响"));
        return s.plain(BackendServer.ok(Json.obj("cancel_desc", desc, "replace", List.of("取消自动续费"),
                "renew_amount", p == null ? "" : Store.text(p.get("cycle_price")) + "元",
                "renew_date", date(end))));
    }

    /** POST /cycle_renew_cancel (empty body: as above): plain {code 1} when an auto-renew was stopped, else {code 0, msg}. */
    private BackendServer.Reply renewCancel(Req r) {
        Account a = s.accountOrSession(r);
        if (a == null || a.cycle == 0) {
            return s.plain(BackendServer.fail(a == null ? "未登录" : "未开通自动续费"));
        }
        a.cycle = 0;
        return s.plain(Json.obj("code", 1, "msg", "已取消自动续费"));
    }

    /**
     * POST /no_ad_upgrade (URL-encoded Base64 JSON rid, trigger_type): plain {flag 1 when the account
     * has ad-free running and no VIP, else 0, ad_end_time}; with flag 1 also "upgrade": the VIP year
     * card (the order fields) with "price", its price less the value of the ad-free days left (at the
     * ad-free card's price per day, at least 0.01), and "adUpgId", the offer an order then names.
     */
    private BackendServer.Reply noAdUpgrade(Req r) {
        Account a = st.byRid(r.p.get("rid"));
        long now = Store.now();
        boolean allow = a != null && a.adEnd > now && a.vipEnd <= now;
        Map<String, Object> reply = Json.obj("flag", allow ? 1 : 0, "msg", allow ? "" : "当前账号无需升级",
                "ad_end_time", a == null ? "0" : String.valueOf(a.adEnd));
        Map<String, Object> vip = product("", "102");
        Map<String, Object> ad = product("", "110");
        if (allow && vip != null && ad != null) {
            double perDay = Store.dbl(ad.get("current_price")) / Math.max(1, Store.num(ad.get("days")));
            double left = (a.adEnd - now) / 86400.0 * perDay;
            double price = Math.max(0.01, Store.dbl(vip.get("current_price")) - left);
            long id = st.seq++;
            upgrades.put(id, Json.obj("rid", a.rid, "goods_id", Store.text(vip.get("id")), "price", money(price)));
            Map<String, Object> offer = new LinkedHashMap<>(vip);
            offer.put("price", money(price));
            offer.put("adUpgId", String.valueOf(id));
            reply.put("upgrade", offer);
        }
        return s.plain(reply);
    }

    /**
     * POST /one_yuan_get_vip, /one_yuan_get_vip_majia (AES JSON of the device): the flash sale of the
     * operator setting "one_yuan_activity" (title, url, start_time, end_time in epoch seconds,
     * time_range minutes before the start it is announced, acitivity_id) while it has not ended:
     * plain {code 1, data {those fields, time (the server's clock)}}; else {code 0, msg}.
     */
    private BackendServer.Reply oneYuanActivity(Req r) {
        Map<String, Object> a = castMap(s.config("one_yuan_activity", null));
        long now = Store.now();
        if (a.isEmpty()) {
            return s.plain(BackendServer.fail("暂无活动"));
        }
        if (Store.num(a.get("end_time")) <= now) {
            return s.plain(BackendServer.fail("活动已结束"));
        }
        Map<String, Object> data = new LinkedHashMap<>(a);
        data.put("time", now);
        return s.plain(BackendServer.ok(data));
    }

    /**
     * POST /my_ticket (AES JSON userName, pwd, rid): AES {serverCurrentTime, activityDueTime,
     * activityUrl, url, tickets [ticketId, ticketType, ticketDiscount, orderType, fixedPrice,
     * fullPrice, reducePrice, experienceDays, ticketStartTime, ticketEndTime, ticketText, rid,
     * orderIdList, canUse]}: the unused coupons of the account (none unless the password is right).
     */
    private BackendServer.Reply tickets(Req r) {
        Account a = st.byName(r.s("userName"));
        if (a == null) {
            a = st.byRid(r.p.get("rid"));
        }
        long now = Store.now();
        List<Map<String, Object>> list = new ArrayList<>();
        if (a != null && authOk(a, r)) {
            for (Map<String, Object> t : st.tickets) {
                if (Store.num(t.get("rid")) == a.rid && Store.num(t.get("used")) == 0) {
                    Map<String, Object> item = new LinkedHashMap<>(t);
                    item.remove("used");
                    item.put("canUse", Store.num(t.get("ticketEndTime")) > now);
                    list.add(item);
                }
            }
        }
        Map<String, Object> activity = castMap(s.config("ticket_activity", Json.obj()));
        return s.aes(r, Json.obj("serverCurrentTime", now,
                "activityDueTime", Store.num(activity.get("activityDueTime")),
                "activityUrl", Store.text(activity.get("activityUrl")), "url", Store.text(activity.get("activityUrl")),
                "tickets", list));
    }

    private static boolean authOk(Account a, Req r) {
        return AccountApi.authOk(a, r.s("pwd"), r.aid());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private static String owner(Store st, Req r) {
        Account a = st.byRid(r.p.get("rid"));
        if (a != null) {
            return "rid:" + a.rid;
        }
        return r.aid().isEmpty() ? null : "aid:" + r.aid();
    }

    /**
     * POST /random_coupon (AES JSON under the coupon key: func, rid, aid): AES (same key)
     * func 2 gives up the coupon {code 1 | 0}; any other func gives the running coupon, or a new one
     * once a day: {code 1, data {coupon_id, coupon_discount, coupon_end_time}} | {code 0, msg}.
     */
    private BackendServer.Reply randomCoupon(Req r) {
        String owner = owner(st, r);
        if (owner == null) {
            return s.aes(r, BackendServer.fail("缺少设备信息"));
        }
        long now = Store.now();
        Map<String, Object> c = st.coupons.get(owner);
        boolean running = c != null && Store.num(c.get("scrapped")) == 0 && Store.num(c.get("coupon_end_time")) > now;
        if (r.n("func") == 2) {
            if (!running) {
                return s.aes(r, BackendServer.fail("没有可用的优惠券"));
            }
            c.put("scrapped", 1);
            return s.aes(r, Json.obj("code", 1, "msg", "success"));
        }
        if (!running) {
            if (c != null && Store.num(c.get("issued")) > now - 86400) {
                return s.aes(r, BackendServer.fail("今日已领取过优惠券"));
            }
            double[] discounts = {0.7, 0.8, 0.85, 0.9};
            c = Json.obj("coupon_id", (int) (st.seq++), "coupon_discount", discounts[Crypto.random().nextInt(discounts.length)],
                    "coupon_end_time", now + 86400, "issued", now, "scrapped", 0);
            st.coupons.put(owner, c);
        }
        return s.aes(r, BackendServer.ok(Json.obj("coupon_id", c.get("coupon_id"),
                "coupon_discount", c.get("coupon_discount"), "coupon_end_time", c.get("coupon_end_time"))));
    }

    /** Offered trial types and their length in seconds (operator setting "trials"). */
    private Map<String, Object> trialLengths() {
        Object configured = st.config.get("trials");
        if (configured instanceof Map) {
            return castMap(configured);
        }
        return Json.obj("free", 86400, "freeOne", 86400, "multi", 3 * 86400, "ad", 86400,
                "coupon", 3 * 86400, "adVip", 86400, "appLock", 3 * 86400);
    }

    private Map<String, Object> trialState(String type, Map<String, Object> claimed, Map<String, Object> lengths) {
        if (!lengths.containsKey(type)) {
            return Json.obj("flag", 3, "endTime", 0);
        }
        long end = claimed == null ? 0 : Store.num(claimed.get(type));
        if (end == 0) {
            return Json.obj("flag", 0, "endTime", 0);
        }
        return Json.obj("flag", end > Store.now() ? 1 : 2, "endTime", end);
    }

    /**
     * POST /free_trial (AES JSON action 1 claim "flag" / 2 state of all / 3 coupon trial, rid,
     * aid): plain {code 1, msg, data {action, time, trial {type: {flag 0 unclaimed | 1 running |
     * 2 ended | 3 not offered, endTime}}}}. Each trial can be claimed once per account (per device
     * when signed out). Action 3 uses the experience coupon "ticketId" once, only for the account
     * it is bound to (else {code 0, msg}), and adds its experienceDays to the "coupon" trial.
     */
    private BackendServer.Reply freeTrial(Req r) {
        String owner = owner(st, r);
        if (owner == null) {
            return s.plain(BackendServer.fail("缺少账号或设备信息"));
        }
        int action = (int) r.n("action");
        Map<String, Object> lengths = trialLengths();
        Map<String, Object> claimed = st.trials.get(owner);
        Map<String, Object> trial = new LinkedHashMap<>();
        if (action == 3) {
            Map<String, Object> ticket = null;
            for (Map<String, Object> t : st.tickets) {
                if (Store.text(t.get("ticketId")).equals(r.s("ticketId"))) {
                    ticket = t;
                }
            }
            Account a = st.byRid(r.p.get("rid"));
            if (ticket == null || a == null || Store.num(ticket.get("rid")) != a.rid) {
                return s.plain(BackendServer.fail("该优惠券不属于当前账号"));
            }
            if (Store.num(ticket.get("used")) != 0 || Store.num(ticket.get("ticketEndTime")) <= Store.now()) {
                return s.plain(BackendServer.fail("优惠券已使用或已过期"));
            }
            ticket.put("used", 1);
            long days = Math.max(1, Store.num(ticket.get("experienceDays")));
            claimed = st.trials.computeIfAbsent(owner, k -> new LinkedHashMap<>());
            claimed.put("coupon", Math.max(Store.now(), Store.num(claimed.get("coupon"))) + days * 86400L);
            trial.put("coupon", trialState("coupon", claimed, lengths));
        } else if (action == 1) {
            String type = r.s("flag");
            if (type.isEmpty()) {
                return s.plain(BackendServer.fail("缺少试用类型"));
            }
            if (lengths.containsKey(type) && (claimed == null || !claimed.containsKey(type))) {
                claimed = st.trials.computeIfAbsent(owner, k -> new LinkedHashMap<>());
                claimed.put(type, Store.now() + Store.num(lengths.get(type)));
            }
            trial.put(type, trialState(type, claimed, lengths));
        } else if (action == 2) {
            for (String type : lengths.keySet()) {
                trial.put(type, trialState(type, claimed, lengths));
            }
        } else {
            return s.plain(BackendServer.fail("unknown action"));
        }
        return s.plain(Json.obj("code", 1, "msg", "success",
                "data", Json.obj("action", action, "time", Store.now(), "trial", trial)));
    }

    /** POST /union_order_list (AES JSON rid, aid): AES {code 1, data {orders [order_no, status_code 0 unpaid/1 paid, status_msg, sku_brand], head, list, tail}}. */
    private BackendServer.Reply unionOrders(Req r) {
        long rid = r.n("rid");
        String aid = r.aid();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : st.orders) {
            boolean mine = (rid > 0 && Store.num(o.get("rid")) == rid) || (!aid.isEmpty() && aid.equals(o.get("aid")));
            if (mine) {
                boolean paid = Store.num(o.get("status")) == 1;
                list.add(Json.obj("order_no", o.get("order_no"), "status_code", paid ? 1 : 0,
                        "status_msg", paid ? "已支付" : "未支付", "sku_brand", o.get("name")));
            }
        }
        return s.aes(r, BackendServer.ok(Json.obj("orders", list, "head", "共" + list.size() + "笔订单",
                "list", "", "tail", "")));
    }

    /** POST /union_order_bind (AES JSON rid, order_no): AES {code 1, data {order_no, rid}} | {code 0, msg}; a paid order then counts for the account. */
    private BackendServer.Reply unionOrderBind(Req r) {
        Map<String, Object> o = st.order(r.s("order_no", "orderNo"));
        Account a = st.byRid(r.p.get("rid"));
        if (o == null) {
            return s.aes(r, BackendServer.fail("订单不存在"));
        }
        if (a == null) {
            return s.aes(r, BackendServer.fail("请先登录"));
        }
        long bound = Store.num(o.get("rid"));
        if (bound != 0 && bound != a.rid) {
            return s.aes(r, BackendServer.fail("订单已绑定其他账号"));
        }
        o.put("rid", a.rid);
        if (Store.num(o.get("status")) == 1) {
            grant(a, o);
        }
        return s.aes(r, BackendServer.ok(Json.obj("order_no", o.get("order_no"), "rid", a.rid)));
    }
}
