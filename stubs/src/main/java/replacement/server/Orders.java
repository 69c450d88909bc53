package replacement.server;

import static replacement.server.TumourServer.obj;
import static replacement.server.TumourServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import replacement.server.TumourServer.Fail;
import replacement.server.TumourServer.Req;

/**
 * Chat orders of the replacement server: a patient's order with a doctor of the seed, its payment and
 * its rounds. A free doctor's chat is unlocked at once; a paid one stays locked until a payment for
 * it is confirmed, by the payment provider's notification or by confirmLatest.
 */
final class Orders {
    /** What a patient may chat with one doctor: closed once its rounds are used up. */
    private static final class Order {
        final String id = "O" + nextOrder++;
        final String patientId;
        final int value;
        final int rounds;
        int count;
        boolean closed;

        Order(String patientId, JsonObject doctor, int value) {
            this.patientId = patientId;
            this.value = value;
            this.rounds = doctor.get("rounds").getAsInt();
        }
    }

    /** A payment asked for; orderId is set once it is confirmed. */
    private static final class Payment {
        final String id = "P" + nextPay++;
        final String patientId;
        final JsonObject doctor;
        final int payType;
        final int value;
        String orderId;

        Payment(String patientId, JsonObject doctor, int payType, int value) {
            this.patientId = patientId;
            this.doctor = doctor;
            this.payType = payType;
            this.value = value;
        }
    }

    /** The route the payment provider notifies once a patient has paid (see PayTask's stand-in). */
    static final String NOTIFY = "srv/mobapp/adviceOrder/alipay/notify.spr";
    /** payState of a payment: waiting for the patient, and paid. */
    private static final int WAITING = 10;
    private static final int PAID = 20;
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String WX_PARTNER_ID = "replacement-merchant";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static int nextOrder = 1;
    private static int nextPay = 1;
    private static final Map<String, Order> orders = new HashMap<>();
    /** Each patient's current order by doctor id. */
    private static final Map<String, Map<String, Order>> current = new HashMap<>();
    /** In the order they were asked for. */
    private static final Map<String, Payment> payments = new LinkedHashMap<>();

    private Orders() {
    }

    /** The chat's order: unlocked (1) with its orderId, or to be paid (2) with priceId and orderValue. */
    static JsonObject orderState(Req r) {
        String patient = patient(r);
        JsonObject doctor = doctor(r);
        Order o = current.computeIfAbsent(patient, k -> new HashMap<>()).get(str(doctor, "id"));
        if ((o == null || o.closed) && price(doctor) == 0) {
            o = open(patient, doctor, 0);
        }
        if (o != null && !o.closed) {
            return obj("doctorId", str(doctor, "id"), "workGroupId", "", "unlockState", 1, "orderId", o.id,
                    "orderValue", o.value, "chatRoundNum", o.rounds);
        }
        return obj("doctorId", str(doctor, "id"), "workGroupId", "", "unlockState", 2,
                "priceId", doctor.get("priceId").getAsInt(), "orderValue", price(doctor),
                "chatRoundNum", doctor.get("rounds").getAsInt());
    }

    /** A payment for the doctor's current price: the order string for Alipay (1) or the prepaid order for WeChat (2). */
    static JsonObject voucher(Req r) {
        String patient = patient(r);
        JsonObject doctor = doctor(r);
        int price = price(doctor);
        if (price == 0) {
            throw new Fail("400", "免费咨询无需支付");
        }
        if (!r.str("priceId").equals(str(doctor, "priceId")) || !r.str("orderValue").equals(String.valueOf(price))) {
            throw new Fail("400", "价格已变更");
        }
        String payType = r.need("payType");
        if (!payType.equals("1") && !payType.equals("2")) {
            throw new Fail("400", "payType");
        }
        Payment p = new Payment(patient, doctor, Integer.parseInt(payType), price);
        payments.put(p.id, p);
        if (p.payType == 1) {
            // The order string holds only these four fields, unsigned; the order string of
            // Alipay's app payment also carries app_id, method, charset, timestamp, version,
            // sign_type and a sign made with the merchant's private key, with the trade's fields
            // inside biz_content.
            String order = "out_trade_no=" + enc(p.id) + "&total_amount=" + enc(yuan(price))
                    + "&subject=" + enc("图文咨询 " + str(doctor, "name")) + "&notify_url=" + enc(r.base + "zlyy/" + NOTIFY);
            return obj("payId", p.id, "alipayUrl", order);
        }
        Map<String, String> wx = new LinkedHashMap<>();
        wx.put("appid", WX_APP_ID);
        wx.put("noncestr", Long.toHexString(RANDOM.nextLong()));
        wx.put("package", "Sign=WXPay");
        wx.put("partnerid", WX_PARTNER_ID);
        // The prepay id is made here from the payment id; with WeChat Pay it comes back from the
        // unified order request that the merchant's server sends to WeChat.
        wx.put("prepayid", "wx" + p.id);
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject msg = new JsonObject();
        wx.forEach(msg::addProperty);
        // The sign is a SHA-256 of the fields with no key; WeChat Pay signs them by MD5 or
        // HMAC-SHA256 with the merchant's API key appended as key=.
        msg.addProperty("sign", digest(wx));
        return obj("payId", p.id, "wxpayMsg", msg);
    }

    /** The payment provider's word that the patient has paid a trade. */
    static JsonObject alipayNotify(Req r) {
        Payment p = payments.get(r.need("out_trade_no"));
        if (p == null || p.payType != 1) {
            throw new Fail("404", "no such trade");
        }
        // Only out_trade_no, total_amount and trade_status are checked; an Alipay notification
        // also carries sign and sign_type, which a receiver checks against Alipay's public key,
        // and they are not read here.
        if (!r.str("total_amount").equals(yuan(p.value)) || !r.str("trade_status").equals("TRADE_SUCCESS")) {
            throw new Fail("400", "trade not paid");
        }
        confirm(p);
        return obj("result", "success");
    }

    /** 20 and the new order's id once the payment is confirmed, else 10. */
    static JsonObject payState(Req r) {
        String patient = patient(r);
        Payment p = payments.get(r.args.get(0));
        if (p == null || !p.patientId.equals(patient)) {
            throw new Fail("404", "no such payment");
        }
        return p.orderId == null ? obj("payState", WAITING, "orderId", "") : obj("payState", PAID, "orderId", p.orderId);
    }

    /** Counts one round of the order's chat; the round that uses up its rounds closes it (unlockState 2). */
    static JsonObject countNum(Req r) {
        String patient = patient(r);
        Order o = orders.get(r.args.get(0));
        if (o == null || !o.patientId.equals(patient)) {
            throw new Fail("404", "no such order");
        }
        if (!o.closed) {
            o.count++;
            o.closed = o.rounds > 0 && o.count >= o.rounds;
        }
        return obj("countNum", o.count, "unlockState", o.closed ? 2 : 1);
    }

    /** Confirms the patient's latest payment that waits, as the provider would once it is paid; its payId, or null. */
    static String confirmLatest(String patientId) {
        Payment latest = null;
        for (Payment p : payments.values()) {
            if (p.patientId.equals(patientId) && p.orderId == null) {
                latest = p;
            }
        }
        if (latest == null) {
            return null;
        }
        confirm(latest);
        return latest.id;
    }

    /** A confirmed payment opens its order, once. */
    private static void confirm(Payment p) {
        if (p.orderId == null) {
            p.orderId = open(p.patientId, p.doctor, p.value).id;
        }
    }

    private static Order open(String patient, JsonObject doctor, int value) {
        Order o = new Order(patient, doctor, value);
        orders.put(o.id, o);
        current.computeIfAbsent(patient, k -> new HashMap<>()).put(str(doctor, "id"), o);
        return o;
    }

    /** The patient the token holds, who must be the patientId asked about. */
    private static String patient(Req r) {
        String id = Accounts.userId(r.token);
        if (id == null || !id.equals(r.str("patientId"))) {
            throw new Fail("100", "请重新登录");
        }
        return id;
    }

    /** The doctor of a doctor's chat (orderType 1), by chatterId or by the voip account chattervoip. */
    private static JsonObject doctor(Req r) {
        if (!r.str("orderType").equals("1")) {
            throw new Fail("404", "no such chat");
        }
        String id = r.str("chatterId");
        String voip = r.str("chattervoip");
        for (JsonElement e : Catalog.SEED.getAsJsonArray("doctors")) {
            JsonObject d = e.getAsJsonObject();
            if (id.isEmpty() ? str(d, "voipAccount").equals(voip) : str(d, "id").equals(id)) {
                return d;
            }
        }
        throw new Fail("404", "no such doctor");
    }

    private static int price(JsonObject doctor) {
        return doctor.get("price").getAsInt();
    }

    /** Fen as yuan with two decimals. */
    static String yuan(int fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).toPlainString();
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** SHA-256 of the fields as k=v joined by "&" in key order. */
    static String digest(Map<String, String> fields) {
        List<String> keys = new ArrayList<>(fields.keySet());
        keys.sort(null);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(fields.get(k));
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
