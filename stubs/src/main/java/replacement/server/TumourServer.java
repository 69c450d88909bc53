package replacement.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Replacement for the app's backend, which can't be had: speaks the app's protocol on 127.0.0.1 and
 * keeps its state in memory.
 */
public final class TumourServer {
    /** One server method: returns the reply body, or throws Fail for any other result code. */
    interface Method {
        JsonObject call(Req r);
    }

    /** A reply with a result code other than "000" and an empty body. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A decoded request: its fields (query and envelope body), the envelope's token, the "*" parts of the path. */
    static final class Req {
        final JsonObject body;
        final String token;
        final List<String> args;
        final String base;

        Req(JsonObject body, String token, List<String> args, String base) {
            this.body = body;
            this.token = token;
            this.args = args;
            this.base = base;
        }

        /** The field as text, "" when absent. */
        String str(String key) {
            return TumourServer.str(body, key);
        }

        /** The field as text; a missing one fails the request. */
        String need(String key) {
            String v = str(key);
            if (v.isEmpty()) {
                throw new Fail("400", key + " missing");
            }
            return v;
        }
    }

    /**
     * The dispatch table. Keys are paths below "zlyy/"; a method-style call adds "?" and the method
     * name; "*" matches one path segment and is handed to the method in Req.args.
     */
    private static final Map<String, Method> ROUTES = new LinkedHashMap<>();

    static {
        ROUTES.put("srv/mobapp/versionInfo/public/detail.spr", Catalog::versionInfo);
        ROUTES.put("mobapp/logon.spr?requestSendVerifyCode", Accounts::sendVerifyCode);
        ROUTES.put("mobapp/logon.spr?loginByTelNoAndCode", Accounts::loginByCode);
        ROUTES.put("mobapp/logon.spr?login", Accounts::login);
        ROUTES.put("mobapp/logon.spr?loginByTelNoAndToken", Accounts::loginByToken);
        ROUTES.put("mobapp/logon.spr?loginFromWechat", Accounts::loginFromWechat);
        ROUTES.put("mobapp/logon.spr?logout", Accounts::logout);
        ROUTES.put("mobapp/userManage.spr?updateUserInfo", Accounts::updateUserInfo);
        ROUTES.put("srv/mobapp/patient/*/info/detail.spr", Accounts::patientInfo);
        ROUTES.put("mobapp/article.spr?getBaikeCategory", Catalog::baikeCategory);
        ROUTES.put("srv/mobapp/chat/record/getApp/chat/record.spr", Chats::records);
        ROUTES.put("srv/mobapp/doctorAssistantMsg/arrive.spr", Chats::arrive);
        ROUTES.put("srv/mobapp/adviceOrder/patient/order/state/get.spr", Orders::orderState);
        ROUTES.put("srv/mobapp/adviceOrder/patient/voucher/get.spr", Orders::voucher);
        ROUTES.put("srv/mobapp/adviceOrder/patient/*/payState/get.spr", Orders::payState);
        ROUTES.put("srv/mobapp/adviceOrder/patient/*/countNum.spr", Orders::countNum);
        ROUTES.put(Orders.NOTIFY, Orders::alipayNotify);
        ROUTES.put("mobapp/article.spr?getArticleById", Articles::articleById);
        ROUTES.put("mobapp/article.spr?updateFavoriteData", Articles::updateFavoriteData);
        ROUTES.put("srv/mobapp/group/getGroupOrDoctorInfo.spr", Joining::docOrGroup);
        ROUTES.put("mobapp/groupsDC.spr?newDoctorPatient", Joining::addDoctor);
        ROUTES.put("srv/mobapp/group/*/info/detail.spr", Joining::groupInfo);
        ROUTES.put("srv/mobapp/group/patient/relation/pt/request/add.spr", Joining::joinGroup);
        ROUTES.put("srv/mobapp/chatgroup/create.spr", Joining::chatgroupCreate);
        ROUTES.put("srv/mobapp/contact/docResList.spr", Doctors::docResList);
        ROUTES.put("srv/mobapp/group/patient/relation/pt/get/group/list.spr", Doctors::groupsList);
        // uploads (chart): tokens for the cloud image storage that this server plays
        ROUTES.put("srv/cdn/qiniu/upload/patient/headImg.spr", Uploads::avatarToken);
        ROUTES.put("srv/cdn/qiniu/upload/patient/caseImg.spr", Uploads::caseToken);
        // chart file (chart): medical records and tumour markers
        ROUTES.put("srv/mobapp/medicalRecord/*/page/list.spr", Records::list);
        ROUTES.put("srv/mobapp/medicalRecord/*/add.spr", Records::add);
        ROUTES.put("srv/mobapp/medicalRecord/*/update.spr", Records::update);
        ROUTES.put("srv/mobapp/medicalRecord/*/delete.spr", Records::delete);
        ROUTES.put("mobapp/case.spr?getCancerFlag", Records::flagList);
        ROUTES.put("mobapp/case.spr?getCaseByDate", Records::caseByDate);
        ROUTES.put("mobapp/case.spr?saveCase", Records::saveCase);
        ROUTES.put("mobapp/case.spr?getFlag", Records::flags);
        // the wallet
        ROUTES.put("mobapp/myPurse.spr?getMyPurse", Purses::myPurse);
        ROUTES.put("mobapp/myPurse.spr?getPackageList", Purses::packageList);
        ROUTES.put("mobapp/myPurse.spr?getHistoryList", Purses::historyList);
        ROUTES.put("mobapp/pay.spr?getPayLogId", Purses::payLogId);
        ROUTES.put("mobapp/payWx.spr?unifiedorder", Purses::wxUnifiedOrder);
        ROUTES.put(Purses.NOTIFY, Purses::alipayNotify);
        // the me tab: favourites and the questionnaire list
        ROUTES.put("mobapp/article.spr?getFavoriteArticleList", Articles::favouriteList);
        ROUTES.put("srv/mobapp/survey/history/list.spr", Questionnaires::historyList);
        // hospital arrangements
        ROUTES.put("mobapp/remind.spr?getRemindNext", Reminds::next);
        ROUTES.put("mobapp/remind.spr?addRemindByMap", Reminds::add);
        ROUTES.put("mobapp/remind.spr?updateRemind", Reminds::update);
        ROUTES.put("mobapp/remind.spr?getRemindList", Reminds::list);
        // the home tab
        ROUTES.put("mobapp/article.spr?getTGBannerList", Home::banners);
        ROUTES.put("srv/mobapp/announcement/public/show/fake/announcementInfo.spr", Home::notices);
        ROUTES.put("srv/mobapp/doctor/famous/operation/public/show/fake/doctorInfo.spr", Home::famousDoctors);
    }

    private static final String KEY = "tumour-app-protocol-key!";
    private static final String IV = "01234567";

    /** Guards all state that the methods keep. */
    static final Object STATE = new Object();
    private static HttpServer server;
    private static ExecutorService pool;

    private TumourServer() {
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free one) unless it runs already; returns its port. */
    public static synchronized int start(int port) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "tumour-server");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            server.createContext("/", TumourServer::handle);
            server.createContext(Questionnaires.PAGE, Questionnaires::page);
            server.createContext(Releases.PATH, Releases::serve);
            server.createContext(Uploads.PATH, Uploads::file);
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdown();
            server = null;
        }
    }

    /** The verify code last issued to the phone (the "SMS" the server would have sent), or null. */
    public static String lastCode(String phone) {
        synchronized (STATE) {
            return Accounts.lastCode(phone);
        }
    }

    /** How long an issued verify code stays valid; 10 minutes unless set. */
    public static void setCodeLifetime(long millis) {
        synchronized (STATE) {
            Accounts.codeLifetime = millis;
        }
    }

    /** Confirms the patient's latest payment that waits, as the payment provider would once it is paid; its payId, or null. */
    public static String confirmPayment(String patientId) {
        synchronized (STATE) {
            return Orders.confirmLatest(patientId);
        }
    }

    /** Offers a new app version (its apk file, or null for one the server lacks) until withdrawReleases. */
    public static void release(int versionCode, String versionNum, String message, boolean forced, byte[] apk) {
        synchronized (STATE) {
            Releases.release(versionCode, versionNum, message, forced, apk);
        }
    }

    public static void withdrawReleases() {
        synchronized (STATE) {
            Releases.withdraw();
        }
    }

    /** The doctor's answer to the patient's latest stay request (state 2 waiting for the notice, 3 a day to confirm); its remindId, -1 when there is none. */
    public static int arrangeStay(String patientId, int stateId, String date, String dayTime) {
        synchronized (STATE) {
            return Reminds.arrange(patientId, stateId, date, dayTime);
        }
    }

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + port + "/");
    }

    private static void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            reply = answer(ex);
        } catch (Fail f) {
            reply = result(f.code, f.getMessage(), new JsonObject());
        } catch (Exception e) {
            reply = result("500", String.valueOf(e), new JsonObject());
        }
        byte[] out;
        try {
            out = encode(reply.toString()).getBytes(StandardCharsets.US_ASCII);
        } catch (Exception e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", "text/plain;charset=utf-8");
        String session;
        synchronized (STATE) {
            session = Accounts.webSession(reply.getAsJsonObject("body"));
        }
        if (session != null) {
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
        }
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject answer(HttpExchange ex) throws Exception {
        JsonObject body = new JsonObject();
        String method = null;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (k.equals("method")) {
                    method = v;
                } else if (!k.equals("1")) {
                    body.addProperty(k, v);
                }
            }
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JsonObject envelope = text.isEmpty() ? new JsonObject() : JsonParser.parseString(decode(text)).getAsJsonObject();
        if (envelope.has("body") && envelope.get("body").isJsonObject()) {
            envelope.getAsJsonObject("body").entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
        }
        String path = ex.getRequestURI().getPath();
        String key = (path.startsWith("/zlyy/") ? path.substring(6) : path) + (method == null ? "" : "?" + method);
        for (Map.Entry<String, Method> route : ROUTES.entrySet()) {
            List<String> args = match(route.getKey(), key);
            if (args != null) {
                String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                Req r = new Req(body, str(envelope, "token"), args, base);
                synchronized (STATE) {
                    return result("000", "ok", route.getValue().call(r));
                }
            }
        }
        throw new Fail("404", "no such method: " + key);
    }

    /** The "*" parts when the key fits the pattern, else null. */
    private static List<String> match(String pattern, String key) {
        String[] p = pattern.split("/");
        String[] k = key.split("/");
        if (p.length != k.length) {
            return null;
        }
        List<String> args = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) {
                args.add(k[i]);
            } else if (!p[i].equals(k[i])) {
                return null;
            }
        }
        return args;
    }

    private static JsonObject result(String code, String message, JsonObject body) {
        return obj("result", code, "message", message, "body", body);
    }

    /** A JSON object from key/value pairs; values are text, numbers, booleans or JSON. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v != null) {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    /** A member as text, "" when absent or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String encode(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String decode(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("desede/CBC/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(KEY.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return c;
    }
}
