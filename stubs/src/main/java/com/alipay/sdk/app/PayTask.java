package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's pay task (the cashier the app hands an order string to). No one pays here:
 * payV2 answers "6001" (the user cancelled) unless a test has called setPaying(true). Then it does
 * what the provider does once a patient has paid: it tells the merchant's server through the
 * order string's notify_url that the trade succeeded, and answers "9000".
 */
public class PayTask {
    private static volatile boolean paying;

    /** For tests only: whether the patient pays in the cashier from now on (false at start). */
    public static void setPaying(boolean pays) {
        paying = pays;
    }

    /**
     * The activity is ignored in this stub, whereas Alipay's PayTask starts its cashier from it.
     */
    public PayTask(Activity activity) {
    }

    /**
     * A fixed text here, where Alipay's SDK returns its own version.
     */
    public String getVersion() {
        return "stand-in";
    }

    /** Blocks like the cashier; the map holds resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (!paying) {
            return answer("6001", "", "用户取消");
        }
        Map<String, String> order = parse(orderInfo);
        String notifyUrl = order.get("notify_url");
        String tradeNo = order.get("out_trade_no");
        if (notifyUrl == null || tradeNo == null) {
            return answer("4000", "", "订单信息有误");
        }
        String amount = order.get("total_amount") == null ? "" : order.get("total_amount");
        try {
            String query = "out_trade_no=" + URLEncoder.encode(tradeNo, "UTF-8")
                    + "&total_amount=" + URLEncoder.encode(amount, "UTF-8") + "&trade_status=TRADE_SUCCESS";
            HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl + (notifyUrl.contains("?") ? "&" : "?") + query)
                    .openConnection();
            // Alipay sends this notice from its own servers, as a form body with a sign. Here the
            // device posts an empty body with the fields in the query string, and nothing is
            // signed.
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.flush();
            }
            int status = c.getResponseCode();
            c.disconnect();
            if (status != HttpURLConnection.HTTP_OK) {
                return answer("6002", "", "网络连接出错");
            }
            JSONObject result = new JSONObject();
            result.put("out_trade_no", tradeNo);
            result.put("total_amount", amount);
            result.put("trade_status", "TRADE_SUCCESS");
            return answer("9000", result.toString(), "");
        } catch (Exception e) {
            return answer("6002", "", "网络连接出错");
        }
    }

    private static Map<String, String> answer(String status, String result, String memo) {
        Map<String, String> m = new HashMap<>();
        m.put("resultStatus", status);
        m.put("result", result);
        m.put("memo", memo);
        return m;
    }

    /** The order string's fields: k=v pairs joined by "&", values URL-encoded. */
    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> m = new HashMap<>();
        if (orderInfo == null) {
            return m;
        }
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    m.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return m;
    }
}
