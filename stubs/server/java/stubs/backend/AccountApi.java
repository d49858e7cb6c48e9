// Stub backend server (stubs.backend): account endpoints (register, login, other-device check, SMS/email codes, phone/email binding, password reset, account deletion).
package stubs.backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import stubs.backend.BackendServer.Req;
import stubs.backend.Store.Account;

/**
 * Accounts are keyed by rid; the user name is the phone number the account registered or bound.
 * An SMS or email code is sent back in the reply (the app compares it on the device); the server
 * keeps when it sent which code and only registers, resets, binds or signs in by code when a code
 * was sent to that number or address within {@link #CODE_VALID_SECONDS}. An account is signed in
 * on one device (aid) at a time: a password login from another device answers od=1 until the user
 * confirms (loginType 2).
 */
final class AccountApi {

    static final long CODE_VALID_SECONDS = 30 * 60;
    static final int CODES_PER_DAY = 10;
    private static final Pattern PHONE = Pattern.compile("\\d{11}");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");
    /** Password placeholder the app stores after a login by SMS code. */
    private static final String CODE_LOGIN_PWD = "******";

    private final BackendServer s;
    private final Store st;

    AccountApi(BackendServer s) {
        this.s = s;
        this.st = s.store();
    }

    void register() {
        s.route("/register", this::registerAccount);
        s.route("/login", this::login);
        s.route("/switch_device", this::switchDevice);
        s.route("/difflogin_uid", this::diffLoginUid);
        s.route("/indentify", this::smsCode);
        s.route("/email_identify", this::emailCode);
        s.route("/bind_email_phone", this::bindEmailPhone);
        s.route("/bound_phone", this::boundPhone);
        s.route("/getbackpwd", this::resetPassword);
        s.route("/cancellation", this::cancel);
    }

    // ---------------- shared ----------------

    static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    /** The password proves the account; the code-login placeholder counts on the device that signed in by code. */
    static boolean authOk(Account a, String pwd, String aid) {
        if (a.passwordIs(pwd)) {
            return true;
        }
        return CODE_LOGIN_PWD.equals(pwd) && a.lastLoginType == 3 && !aid.isEmpty() && aid.equals(a.currentAid);
    }

    /** 0 never a member, 2 VIP running, 5 only ad-free running, 4 membership ended. */
    static int vipLevel(Account a) {
        long now = Store.now();
        if (a.vipEnd > now) {
            return 2;
        }
        if (a.adEnd > now) {
            return 5;
        }
        return a.vipEnd > 0 || a.adEnd > 0 ? 4 : 0;
    }

    /** Account and VIP fields, as the login, switch_device and difflogin_uid callers read them. */
    static Map<String, Object> userFields(Account a, Map<String, Object> into) {
        into.put("rid", a.rid);
        into.put("userName", a.userName);
        into.put("phone", a.phone);
        into.put("email", a.email);
        into.put("nickname", a.nickname);
        into.put("sex", a.sex);
        into.put("birthday", a.birthday);
        into.put("ticket", a.ticket);
        into.put("vip", vipLevel(a));
        into.put("endtime", String.valueOf(a.vipEnd));
        into.put("ad_end_time", String.valueOf(a.adEnd));
        into.put("starttime", String.valueOf(a.vipStart));
        into.put("current", String.valueOf(Store.now()));
        into.put("is_cycle", a.cycle);
        into.put("cycled", a.cycle == 1 ? 1 : 0);
        into.put("cycled_ad", a.cycle == 2 ? 1 : 0);
        return into;
    }

    private boolean otherDevice(Account a, String aid) {
        return !a.currentAid.isEmpty() && !aid.isEmpty() && !a.currentAid.equals(aid);
    }

    private void signIn(Req r, Account a, int loginType) {
        a.currentAid = r.aid();
        a.lastLoginType = loginType;
        a.ticket = Crypto.randomHex(16);
        if (!r.s("uid").isEmpty()) {
            a.uid = r.s("uid");
        }
        s.sessions.put(r.remote, a.rid);
    }

    /** The account a request names: rid, else user name, else one of the phone fields. */
    private Account find(Req r) {
        Account a = st.byRid(r.p.get("rid"));
        if (a == null) {
            a = st.byName(r.s("userName"));
        }
        if (a == null) {
            a = st.byPhone(r.s("phoneNumber", "phoneNum", "originPhone", "originalPhoneNum"));
        }
        return a;
    }

    // ---------------- endpoints ----------------

    /** POST /register (AES JSON userName, pwd, aid, ...): plain {flag 1 + rid | 2 exists | 0 + msg}. */
    private BackendServer.Reply registerAccount(Req r) {
        String name = r.s("userName");
        String pwd = r.s("pwd");
        if (name.isEmpty() || pwd.isEmpty()) {
            return s.plain(Json.obj("flag", 0, "msg", "请输入手机号和密码"));
        }
        if (st.byName(name) != null) {
            return s.plain(Json.obj("flag", 2, "msg", "该手机号已注册"));
        }
        if (!isPhone(name)) {
            return s.plain(Json.obj("flag", 0, "msg", "请输入11位手机号"));
        }
        if (pwd.length() < 6 || pwd.length() > 20) {
            return s.plain(Json.obj("flag", 0, "msg", "密码长度应为6-20位"));
        }
        if (!st.recentCode(name, CODE_VALID_SECONDS)) {
            return s.plain(Json.obj("flag", 0, "msg", "请先获取验证码"));
        }
        Account a = st.newAccount(name, pwd);
        a.phone = name;
        a.aid = r.aid();
        a.uid = r.s("uid");
        return s.plain(Json.obj("flag", 1, "msg", "注册成功", "rid", a.rid));
    }

    /**
     * POST /login (AES JSON userName, pwd, loginType 1 password / 2 confirmed on this device /
     * 3 SMS code): AES {flag 1 + account fields | 2 not registered | 3 wrong password or no code; od 1 other device}.
     */
    private BackendServer.Reply login(Req r) {
        String name = r.s("userName");
        String pwd = r.s("pwd");
        int type = (int) (r.p.containsKey("loginType") ? r.n("loginType") : 1);
        String aid = r.aid();
        Account a = st.byName(name);
        if (a == null) {
            return s.aes(r, Json.obj("flag", 2, "od", 0, "msg", "账号未注册"));
        }
        if (type == 3) {
            if (!st.recentCode(a.phone.isEmpty() ? name : a.phone, CODE_VALID_SECONDS) && !st.recentCode(name, CODE_VALID_SECONDS)) {
                return s.aes(r, Json.obj("flag", 3, "od", 0, "msg", "验证码已失效，请重新获取"));
            }
        } else if (!a.passwordIs(pwd)) {
            return s.aes(r, Json.obj("flag", 3, "od", 0, "msg", "账号或密码错误"));
        }
        if (type == 1 && otherDevice(a, aid)) {
            return s.aes(r, Json.obj("flag", 0, "od", 1, "msg", "该账号已在其他设备登录"));
        }
        signIn(r, a, type == 3 ? 3 : 1);
        Map<String, Object> reply = Json.obj("flag", 1, "od", 0, "msg", "登录成功");
        return s.aes(r, userFields(a, reply));
    }

    /**
     * POST /switch_device (AES JSON userName [, pwd]): plain {flag 0 no account given | 1 this
     * device may use it | 2 signed in on another device | 3 not registered | 4 stored password
     * no longer valid} with the fields the login check stores (vip, email, is_cycle, endtime,
     * ad_end_time, current); with a valid pwd all the account and VIP fields.
     */
    private BackendServer.Reply switchDevice(Req r) {
        String name = r.s("userName");
        if (name.isEmpty()) {
            return s.plain(Json.obj("flag", 0, "msg", "缺少账号"));
        }
        Account a = st.byName(name);
        if (a == null) {
            return s.plain(Json.obj("flag", 3, "msg", "账号未注册"));
        }
        String pwd = r.s("pwd");
        boolean authed = !pwd.isEmpty() && authOk(a, pwd, r.aid());
        if (!pwd.isEmpty() && !authed) {
            return s.plain(Json.obj("flag", 4, "msg", "密码已修改，请重新登录"));
        }
        int flag = otherDevice(a, r.aid()) ? 2 : 1;
        Map<String, Object> reply = Json.obj("flag", flag, "msg", flag == 1 ? "" : "该账号已在其他设备登录");
        if (authed) {
            if (flag == 1) {
                s.sessions.put(r.remote, a.rid);
            }
            userFields(a, reply);
        } else {
            Map<String, Object> fields = userFields(a, new LinkedHashMap<>());
            fields.keySet().retainAll(List.of("vip", "email", "is_cycle", "endtime", "ad_end_time", "current"));
            reply.putAll(fields);
        }
        return s.plain(reply);
    }

    /** POST /difflogin_uid (AES JSON userName or rid, pwd): plain VIP state of the account whatever the device; flag 1 / 3 unknown / 4 wrong password. */
    private BackendServer.Reply diffLoginUid(Req r) {
        Account a = st.byName(r.s("userName"));
        if (a == null) {
            a = st.byRid(r.p.get("rid"));
        }
        if (a == null) {
            return s.plain(Json.obj("flag", 3, "vip", 0, "msg", "账号未注册"));
        }
        if (!authOk(a, r.s("pwd"), r.aid())) {
            return s.plain(Json.obj("flag", 4, "vip", 0, "msg", "密码错误"));
        }
        return s.plain(userFields(a, Json.obj("flag", 1, "msg", "")));
    }

    /**
     * POST /indentify (AES JSON phoneNum, position 1 register / 2 existing account / 3 bind,
     * rid or originalPhoneNum): AES {status "1", flag "0" + code | "1" daily limit | "2" number
     * taken (1, 3, or 2 when signed in) or not registered (2 when signed out), msg}.
     */
    private BackendServer.Reply smsCode(Req r) {
        String phone = r.s("phoneNum", "phoneNumber");
        if (!isPhone(phone)) {
            return s.aes(r, Json.obj("status", "0", "flag", "3", "msg", "手机号格式错误"));
        }
        int position = (int) r.n("position");
        Account owner = st.byPhone(phone);
        Account requester = st.byRid(r.p.get("rid"));
        if (requester == null) {
            requester = st.byPhone(r.s("originalPhoneNum"));
        }
        if (position == 1 && owner != null) {
            return s.aes(r, Json.obj("status", "1", "flag", "2", "msg", "该手机号已注册"));
        }
        if (position == 2) {
            if (requester != null && owner != null && owner != requester) {
                return s.aes(r, Json.obj("status", "1", "flag", "2", "msg", "该手机号已绑定其他账号"));
            }
            if (requester == null && owner == null) {
                return s.aes(r, Json.obj("status", "1", "flag", "2", "msg", "该手机号未注册"));
            }
        }
        if (position == 3 && owner != null && owner != requester) {
            return s.aes(r, Json.obj("status", "1", "flag", "2", "msg", "该手机号已绑定其他账号"));
        }
        if (st.codesToday(phone) >= CODES_PER_DAY) {
            return s.aes(r, Json.obj("status", "1", "flag", "1", "msg", "今日获取验证码次数已达上限"));
        }
        String code = st.issueCode(phone, position);
        return s.aes(r, Json.obj("status", "1", "flag", "0", "code", code, "msg", "验证码已发送"));
    }

    /**
     * POST /email_identify (JSON, AES or plain: email, check "1" for an address to bind (it must
     * be free), else the account's own bound address (unbinding, changing the phone), account
     * fields): AES {success 1 + code | 2 daily limit | 3 + msg}.
     */
    private BackendServer.Reply emailCode(Req r) {
        String email = r.s("email");
        if (!EMAIL.matcher(email).matches()) {
            return s.aes(r, Json.obj("success", 3, "msg", "邮箱格式错误"));
        }
        Account a = find(r);
        if ("1".equals(r.s("check"))) {
            Account other = st.byEmail(email);
            if (other != null && other != a) {
                return s.aes(r, Json.obj("success", 3, "msg", "该邮箱已绑定其他账号"));
            }
        } else if (a == null || !email.equalsIgnoreCase(a.email)) {
            return s.aes(r, Json.obj("success", 3, "msg", "该邮箱不是当前账号绑定的邮箱"));
        }
        if (st.codesToday(email) >= CODES_PER_DAY) {
            return s.aes(r, Json.obj("success", 2, "msg", "今日获取验证码次数已达上限"));
        }
        String code = st.issueCode(email, 0);
        return s.aes(r, Json.obj("success", 1, "code", code, "msg", "验证码已发送"));
    }

    /**
     * POST /bind_email_phone (JSON bz "email"|"phone", data new address or number ("" unbinds the
     * email), originPhone, account fields): plain {code 1 | 2 + msg | 0 + msg}.
     */
    private BackendServer.Reply bindEmailPhone(Req r) {
        Account a = find(r);
        if (a == null) {
            return s.plain(Json.obj("code", 0, "msg", "账号不存在"));
        }
        String pwd = r.s("pwd");
        if (!pwd.isEmpty() && !authOk(a, pwd, r.aid())) {
            return s.plain(Json.obj("code", 2, "msg", "密码错误，请重新登录"));
        }
        String bz = r.s("bz");
        String value = r.s("data");
        if ("email".equals(bz)) {
            if (value.isEmpty()) {
                a.email = "";
                return s.plain(Json.obj("code", 1, "msg", "解绑成功"));
            }
            if (!EMAIL.matcher(value).matches()) {
                return s.plain(Json.obj("code", 2, "msg", "邮箱格式错误"));
            }
            Account other = st.byEmail(value);
            if (other != null && other != a) {
                return s.plain(Json.obj("code", 2, "msg", "该邮箱已绑定其他账号"));
            }
            if (!st.recentCode(value, CODE_VALID_SECONDS)) {
                return s.plain(Json.obj("code", 2, "msg", "请先获取邮箱验证码"));
            }
            a.email = value;
            return s.plain(Json.obj("code", 1, "msg", "绑定成功"));
        }
        if ("phone".equals(bz)) {
            if (!isPhone(value)) {
                return s.plain(Json.obj("code", 2, "msg", "手机号格式错误"));
            }
            String origin = r.s("originPhone");
            if (!origin.isEmpty() && !origin.equals(a.phone) && !origin.equals(a.userName)) {
                return s.plain(Json.obj("code", 2, "msg", "原手机号与账号不符"));
            }
            Account other = st.byPhone(value);
            if (other != null && other != a) {
                return s.plain(Json.obj("code", 2, "msg", "该手机号已注册"));
            }
            if (!a.email.isEmpty() && !st.recentCode(a.email, CODE_VALID_SECONDS)) {
                return s.plain(Json.obj("code", 2, "msg", "请先完成邮箱验证"));
            }
            a.phone = value;
            a.userName = value;
            return s.plain(Json.obj("code", 1, "msg", "修改成功"));
        }
        return s.plain(Json.obj("code", 0, "msg", "未知的绑定类型"));
    }

    /**
     * POST /bound_phone (AES JSON phoneNum, rid or originalPhoneNum [, pwd]): plain {status "1",
     * flag "1" bound | "2" number taken | "3" failed, msg}. Proof: the password, else a code sent
     * to the number.
     */
    private BackendServer.Reply boundPhone(Req r) {
        String phone = r.s("phoneNum");
        Account a = st.byRid(r.p.get("rid"));
        if (a == null) {
            a = st.byPhone(r.s("originalPhoneNum"));
        }
        if (a == null) {
            return s.plain(Json.obj("status", "1", "flag", "3", "msg", "账号不存在"));
        }
        if (!isPhone(phone)) {
            return s.plain(Json.obj("status", "1", "flag", "3", "msg", "手机号格式错误"));
        }
        Account owner = st.byPhone(phone);
        if (owner != null && owner != a) {
            return s.plain(Json.obj("status", "1", "flag", "2", "msg", "该手机号已绑定其他账号"));
        }
        String pwd = r.s("pwd");
        boolean proven = !pwd.isEmpty() ? authOk(a, pwd, r.aid()) : st.recentCode(phone, CODE_VALID_SECONDS);
        if (!proven) {
            return s.plain(Json.obj("status", "1", "flag", "3",
                    "msg", pwd.isEmpty() ? "请先获取验证码" : "密码错误"));
        }
        a.phone = phone;
        a.userName = phone;
        return s.plain(Json.obj("status", "1", "flag", "1", "msg", "绑定成功"));
    }

    /**
     * POST /getbackpwd (AES JSON phoneNum, pwd, aid): plain {status "1", flag "1" reset | "2" not
     * registered | "3" same as before | "4" no code / bad password, msg}. Proof: a code sent to
     * the number, or the request comes from the device the account is signed in on (changing
     * the password there, after the old one was typed again).
     */
    private BackendServer.Reply resetPassword(Req r) {
        String phone = r.s("phoneNum");
        String pwd = r.s("pwd");
        Account a = st.byPhone(phone);
        if (a == null) {
            return s.plain(Json.obj("status", "1", "flag", "2", "msg", "该手机号未注册"));
        }
        boolean signedInHere = !r.aid().isEmpty() && r.aid().equals(a.currentAid);
        if (!st.recentCode(phone, CODE_VALID_SECONDS) && !signedInHere) {
            return s.plain(Json.obj("status", "1", "flag", "4", "msg", "验证码已失效，请重新获取"));
        }
        if (pwd.length() < 6 || pwd.length() > 20) {
            return s.plain(Json.obj("status", "1", "flag", "4", "msg", "密码长度应为6-20位"));
        }
        if (a.passwordIs(pwd)) {
            return s.plain(Json.obj("status", "1", "flag", "3", "msg", "新密码不能与原密码相同"));
        }
        a.setPassword(pwd);
        return s.plain(Json.obj("status", "1", "flag", "1", "msg", "密码重置成功"));
    }

    /** POST /cancellation (AES JSON userName, pwd, rid): AES {code 1, data {flag 1 deleted | 2 unknown | 3 wrong password, msg}}. */
    private BackendServer.Reply cancel(Req r) {
        Account a = st.byName(r.s("userName"));
        if (a == null) {
            a = st.byRid(r.p.get("rid"));
        }
        if (a == null) {
            return s.aes(r, BackendServer.ok(Json.obj("flag", 2, "msg", "账号不存在")));
        }
        if (!authOk(a, r.s("pwd"), r.aid())) {
            return s.aes(r, BackendServer.ok(Json.obj("flag", 3, "msg", "密码错误")));
        }
        st.deleteAccount(a);
        int rid = a.rid;
        s.sessions.values().removeIf(v -> v == rid);
        return s.aes(r, BackendServer.ok(Json.obj("flag", 1, "msg", "账号已注销")));
    }
}
