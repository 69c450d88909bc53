package replacement.server;

import static replacement.server.TumourServer.obj;
import static replacement.server.TumourServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import replacement.server.TumourServer.Fail;
import replacement.server.TumourServer.Req;

/**
 * The wallets of the replacement server: each patient's health beans (bought, and the gift of the
 * seed's "purse" that a new wallet starts with, valid for its days), the packages to buy, the
 * top-ups asked for and the history. A top-up is credited once the payment provider confirms it.
 */
final class Purses {
    private static final class Purse {
        int myPurse;
        int sysPurse;
        String timeout;
        final List<JsonObject> log = new ArrayList<>();
    }

    /** A top-up asked for: the package bought; paid once confirmed. */
    private static final class TopUp {
        final String id = "T" + nextTopUp++;
        final String patientId;
        final JsonObject pack;
        boolean paid;

        TopUp(String patientId, JsonObject pack) {
            this.patientId = patientId;
            this.pack = pack;
        }
    }

    /** The route the payment provider notifies once a patient has paid a top-up. */
    static final String NOTIFY = "srv/mobapp/pay/alipay/notify.spr";
    private static final JsonObject SEED = Catalog.SEED.getAsJsonObject("purse");

    private static int nextTopUp = 1;
    private static int nextLog = 1;
    private static final Map<String, Purse> purses = new HashMap<>();
    private static final Map<String, TopUp> topUps = new HashMap<>();

    private Purses() {
    }

    /** The balances; a gift past its last day is gone. */
    static JsonObject myPurse(Req r) {
        Purse p = purse(user(r));
        if (p.timeout.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
            p.sysPurse = 0;
        }
        return obj("myPurse", p.myPurse, "sysPurse", p.sysPurse, "timeoutData", p.timeout);
    }

    static JsonObject packageList(Req r) {
        patient(r);
        return obj("list", SEED.getAsJsonArray("packages"));
    }

    /** The history, newest first, a page of pageSize; 001 past its end. */
    static JsonObject historyList(Req r) {
        List<JsonObject> log = purse(user(r)).log;
        int size = Integer.parseInt(r.need("pageSize"));
        int from = (Integer.parseInt(r.need("pageNo")) - 1) * size;
        if (from < 0 || from >= log.size()) {
            throw new Fail("001", "没有更多记录");
        }
        JsonArray list = new JsonArray();
        for (int i = log.size() - 1 - from; i >= Math.max(0, log.size() - from - size); i--) {
            list.add(log.get(i));
        }
        return obj("list", list);
    }

    /** A top-up of the package: its pay log id and the order string for Alipay. */
    static JsonObject payLogId(Req r) {
        TopUp t = new TopUp(patient(r), pack(r.need("packageId")));
        topUps.put(t.id, t);
        int price = t.pack.get("price").getAsInt();
        // As in Orders.voucher, the order string is these four fields unsigned, unlike Alipay's
        // app payment order string, which also carries app_id, method, biz_content and a sign.
        String order = "out_trade_no=" + Orders.enc(t.id) + "&total_amount=" + Orders.enc(Orders.yuan(price * 100))
                + "&subject=" + Orders.enc("充值" + str(t.pack, "currencyNum") + "个健康豆")
                + "&notify_url=" + Orders.enc(r.base + "zlyy/" + NOTIFY);
        return obj("payLogId", t.id, "alipayUrl", order);
    }

    /** WeChat's prepaid order for a top-up that waits (currencyNum is its pay log id). */
    static JsonObject wxUnifiedOrder(Req r) {
        TopUp t = topUps.get(r.need("currencyNum"));
        if (t == null || t.paid || !t.patientId.equals(patient(r)) || !str(t.pack, "packageId").equals(r.str("packageId"))) {
            throw new Fail("404", "no such top-up");
        }
        // No request goes to WeChat here: the prepay id is made from the top-up id, whereas WeChat
        // Pay's unified order request returns it.
        Map<String, String> wx = new LinkedHashMap<>();
        wx.put("appid", Orders.WX_APP_ID);
        wx.put("noncestr", Long.toHexString(System.nanoTime()));
        wx.put("package", "Sign=WXPay");
        wx.put("partnerid", Orders.WX_PARTNER_ID);
        wx.put("prepayid", "wx" + t.id);
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject msg = new JsonObject();
        wx.forEach(msg::addProperty);
        // The sign is a SHA-256 of the fields with no key, unlike WeChat Pay's MD5 or HMAC-SHA256
        // keyed with the merchant's API key.
        msg.addProperty("sign", Orders.digest(wx));
        return msg;
    }

    /** The payment provider's word that a top-up is paid: its beans are credited, once. */
    static JsonObject alipayNotify(Req r) {
        TopUp t = topUps.get(r.need("out_trade_no"));
        if (t == null) {
            throw new Fail("404", "no such trade");
        }
        int price = t.pack.get("price").getAsInt();
        // The amount and trade_status are checked, but not the sign and sign_type that an Alipay
        // notification carries.
        if (!r.str("total_amount").equals(Orders.yuan(price * 100)) || !r.str("trade_status").equals("TRADE_SUCCESS")) {
            throw new Fail("400", "trade not paid");
        }
        if (!t.paid) {
            t.paid = true;
            Purse p = purse(t.patientId);
            int beans = t.pack.get("currencyNum").getAsInt();
            p.myPurse += beans;
            log(p, "充值", beans, price, 2, "", "");
        }
        return obj("result", "success");
    }

    /** The patient's wallet; a new one holds the seed's gift, valid for its days from today. */
    private static Purse purse(String patientId) {
        return purses.computeIfAbsent(patientId, k -> {
            Purse p = new Purse();
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            long now = System.currentTimeMillis();
            p.sysPurse = SEED.get("gift").getAsInt();
            p.timeout = day.format(new Date(now + SEED.get("giftDays").getAsLong() * 86_400_000L));
            log(p, "注册赠送", p.sysPurse, 0, 1, day.format(new Date(now)), p.timeout);
            return p;
        });
    }

    private static void log(Purse p, String name, int beans, int money, int payType, String start, String end) {
        p.log.add(obj("purseLogId", nextLog++, "payName", name, "currency", beans, "payMoney", money, "payType", payType,
                "startTime", start, "endTime", end, "createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
    }

    private static JsonObject pack(String packageId) {
        for (JsonElement e : SEED.getAsJsonArray("packages")) {
            if (str(e.getAsJsonObject(), "packageId").equals(packageId)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail("404", "no such package");
    }

    /** The user the token holds. */
    private static String user(Req r) {
        String id = Accounts.userId(r.token);
        if (id == null) {
            throw new Fail("100", "请重新登录");
        }
        return id;
    }

    /** The user the token holds, who must be the patientId asked about. */
    private static String patient(Req r) {
        String id = user(r);
        if (!id.equals(r.str("patientId"))) {
            throw new Fail("100", "请重新登录");
        }
        return id;
    }
}
