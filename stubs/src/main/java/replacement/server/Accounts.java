package replacement.server;

import static replacement.server.TumourServer.obj;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import replacement.server.TumourServer.Fail;
import replacement.server.TumourServer.Req;

/** Accounts of the replacement server: verify codes, passwords, tokens and the patient's profile. */
final class Accounts {
    /** One account; info holds the profile fields that updateUserInfo stores. */
    private static final class Account {
        final String id = String.valueOf(nextId++);
        final String telNo;
        final String subToken = randomDigits(16);
        final String voipPwd = randomDigits(8);
        String password;
        String needName = "1";
        final JsonObject info = obj("headImg", "", "name", "", "sex", -1, "birthday", "", "userType", 0,
                "tumourType", "", "addressProvince", "", "addressCity", "", "hospitalNo", "");

        Account(String telNo) {
            this.telNo = telNo;
        }
    }

    /** A verify code as issued; used once it has logged someone in. */
    private record Code(String value, long time, boolean used) {
    }

    private static final String[] PROFILE = {"headImg", "name", "sex", "birthday", "userType", "tumourType",
            "addressProvince", "addressCity", "hospitalNo"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static long codeLifetime = 10 * 60 * 1000;
    private static int nextId = 1;
    private static final Map<String, Account> byId = new HashMap<>();
    /** Accounts by what they log in with: the phone, or "wx:" and a WeChat code. */
    private static final Map<String, Account> byLogin = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String> webSessions = new HashMap<>();
    private static final Map<String, Code> codes = new HashMap<>();

    private Accounts() {
    }

    static String lastCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.value;
    }

    /** The id of the account that holds the token, null for none. */
    static String userId(String token) {
        return tokens.get(token);
    }

    static JsonObject sendVerifyCode(Req r) {
        String phone = r.need("telNo");
        String code = String.format("%04d", RANDOM.nextInt(10_000));
        codes.put(phone, new Code(code, System.currentTimeMillis(), false));
        System.out.println("SMS to " + phone + ": verify code " + code);
        return obj("sendTime", LocalDateTime.now().format(TIME), "expiryTime", 60);
    }

    /** Registers a new phone, or sets a known phone's password anew; either way a new session. */
    static JsonObject loginByCode(Req r) {
        String phone = r.need("telNo");
        Code c = codes.get(phone);
        if (c == null || c.used || !c.value.equals(r.str("code"))) {
            throw new Fail("1012", "验证码不正确");
        }
        if (System.currentTimeMillis() - c.time > codeLifetime) {
            throw new Fail("1011", "验证码过期");
        }
        codes.put(phone, new Code(c.value, c.time, true));
        Account a = byLogin.get(phone);
        if (a == null) {
            a = create(phone, phone);
        }
        if (!r.str("password").isEmpty()) {
            a.password = r.str("password");
        }
        return session(a, newToken(a));
    }

    static JsonObject login(Req r) {
        Account a = byLogin.get(r.need("telNo"));
        if (a == null) {
            throw new Fail("2000", "用户不存在");
        }
        if (a.password == null || !a.password.equals(r.str("password"))) {
            throw new Fail("1010", "密码错误");
        }
        return session(a, newToken(a));
    }

    static JsonObject loginByToken(Req r) {
        String token = r.str("token").isEmpty() ? r.token : r.str("token");
        Account a = user(token);
        if (!a.id.equals(r.str("userId"))) {
            throw relogin();
        }
        return session(a, token);
    }

    /** The server can't ask WeChat about the code, so the code itself names an account of ours. */
    static JsonObject loginFromWechat(Req r) {
        String key = "wx:" + r.need("code");
        Account a = byLogin.get(key);
        if (a == null) {
            a = create(key, "");
        }
        return obj("result", "success", "id", a.id, "token", newToken(a));
    }

    static JsonObject logout(Req r) {
        tokens.remove(r.token);
        tokens.remove(r.str("token"));
        return new JsonObject();
    }

    /** Found by the envelope's token, as during registration the body carries no userId. */
    static JsonObject updateUserInfo(Req r) {
        Account a = user(r.token);
        for (String k : PROFILE) {
            if (r.body.has(k)) {
                a.info.add(k, r.body.get(k));
            }
        }
        if (!TumourServer.str(a.info, "name").isEmpty()) {
            a.needName = "0";
        }
        return obj("result", "success");
    }

    static JsonObject patientInfo(Req r) {
        Account a = user(r.token);
        if (!a.id.equals(r.args.get(0))) {
            throw relogin();
        }
        JsonObject o = a.info.deepCopy();
        o.addProperty("sex", a.info.get("sex").getAsInt());
        o.addProperty("userType", a.info.get("userType").getAsInt());
        o.addProperty("cancerTypeName", Catalog.categoryName(TumourServer.str(a.info, "tumourType")));
        o.addProperty("telNo", a.telNo);
        return o;
    }

    /** The web session (JSESSIONID) of the token a login reply hands out, for the app's web pages; null for other replies. */
    static String webSession(JsonObject reply) {
        String token = TumourServer.str(reply, "token");
        if (tokens.get(token) == null) {
            return null;
        }
        return webSessions.computeIfAbsent(token, t -> UUID.randomUUID().toString().replace("-", "").toUpperCase());
    }

    private static Account create(String login, String telNo) {
        Account a = new Account(telNo);
        byId.put(a.id, a);
        byLogin.put(login, a);
        return a;
    }

    private static String newToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.id);
        return token;
    }

    /** The account that holds the token; an unknown token means logging in again. */
    private static Account user(String token) {
        String id = tokens.get(token);
        if (id == null) {
            throw relogin();
        }
        return byId.get(id);
    }

    private static Fail relogin() {
        return new Fail("100", "请重新登录");
    }

    private static JsonObject session(Account a, String token) {
        return obj("result", "success", "token", token, "id", a.id, "subAccountSid", "sub" + a.id,
                "subToken", a.subToken, "voipAccount", "voip" + a.id, "voipPwd", a.voipPwd,
                "name", TumourServer.str(a.info, "name"), "headimg", TumourServer.str(a.info, "headImg"),
                "userType", a.info.get("userType").getAsInt(), "needName", a.needName);
    }

    private static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
