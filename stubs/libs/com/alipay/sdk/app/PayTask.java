// Billing stand-in for the Alipay SDK's PayTask. payV2 answers unpaid (6001, the user cancelled) unless a
// test's own call to setPaidForTest(true) made it answer paid: it then sends the order's notify_url the
// notify Alipay would send (every orderInfo pair plus trade_status=TRADE_SUCCESS) and answers 9000.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paidForTest = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: true makes payV2 pay the order. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (!paidForTest) {
            return result("6001", "用户中途取消", "");
        }
        try {
            Map<String, String> order = new LinkedHashMap<>();
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            order.put("trade_status", "TRADE_SUCCESS");
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : order.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) notifyUrl(order.get("notify_url")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 != 2) {
                return result("4000", "订单支付失败", "");
            }
            return result("9000", "", "out_trade_no=" + order.get("out_trade_no"));
        } catch (Exception e) {
            Log.e("PayTask", "支付通知失败", e);
            return result("4000", "订单支付失败", "");
        }
    }

    /** The system property zhipin.server (an origin) replaces the notify URL's scheme, host and port. */
    private static URL notifyUrl(String notify) throws Exception {
        URL url = new URL(notify);
        String server = System.getProperty("zhipin.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        URL origin = new URL(server);
        return new URL(origin.getProtocol(), origin.getHost(), origin.getPort(), url.getFile());
    }

    private static Map<String, String> result(String status, String memo, String result) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", status);
        map.put("memo", memo);
        map.put("result", result);
        return map;
    }
}
