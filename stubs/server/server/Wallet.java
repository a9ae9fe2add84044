package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static server.BackendServer.*;

/**
 * 后端替身的钱包部分：骑行券余额与明细、购券订单（支付宝、微信）、支付宝异步通知、免费骑行券与兑换码。
 * 规则：
 * - 余额由批次组成（购买、红包、邀请奖励），到期的批次不计；扣款先扣最早到期的批次，不够记为欠款（余额为负）。
 * - 套餐：7 天、30 天、不限时；每个套餐有几档张数与价格。下单时金额须与所选档位一致，支付方式 1 支付宝、3 微信。
 * - 订单只在支付宝通知（trade_status 为 TRADE_SUCCESS/TRADE_FINISHED，金额一致）到达后才算已付并入账；
 *   查询结果 p3_PayType 为 "1" 已付、"-2" 待支付。微信订单没有微信客户端时保持未付。
 * - 明细 type：-2 待支付，2 骑行扣款，3 购买成功，4 已过期，6 红包，8 平台赠送。
 * - 兑换码 redeemCodes（码 -> 免费分钟数）每个只能用一次，兑换得一张 30 天内有效的免费骑行券。
 */
public class Wallet {

    static final String ALIPAY_NOTIFY = "/home/Order/alipayNotify.html";

    /** 兑换码 -> 免费分钟数 */
    public final Map<String, Integer> redeemCodes = new LinkedHashMap<>();

    private final BackendServer server;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    // 套餐 id -> 名称、天数；档位 id -> 套餐 id、价格、张数
    private final String[][] timeLimits = {{"1", "7天", "7"}, {"2", "30天", "30"}, {"3", "不限时", "0"}};
    private final String[][] suits = {{"11", "1", "5.00", "5"}, {"12", "1", "9.00", "10"},
            {"21", "2", "18.00", "20"}, {"22", "2", "40.00", "50"}, {"31", "3", "10.00", "10"}, {"32", "3", "30.00", "30"}};
    private int nextOrder = 1;

    public static class Order {
        public String no, userId, way, suitId, money;
        public boolean paid;
        public long created, paidAt;
        JSONObject record;
    }

    Wallet(BackendServer s) {
        server = s;
        redeemCodes.put("FREE2024", 30);
        s.route("/home/Order/getTicketTimeList.html", true, (u, p) -> {
            JSONArray list = new JSONArray();
            for (String[] t : timeLimits) {
                list.add(obj("id", t[0], "name", t[1]));
            }
            return ok(list);
        });
        s.route("/home/Order/getTicketTimeInfo.html", true, (u, p) -> {
            String id = required(p, "p2_TicketId");
            JSONArray list = new JSONArray();
            for (String[] c : suits) {
                if (c[1].equals(id)) {
                    list.add(obj("id", c[0], "money", c[2], "count", c[3]));
                }
            }
            if (list.isEmpty()) {
                throw new Refusal("10002", "套餐不存在");
            }
            return ok(list);
        });
        s.route("/home/Order/addOrder.html", true, this::addOrder);
        s.route("/home/Order/checkOrder.html", true, (u, p) -> {
            Order o = orders.get(required(p, "p2_OrderNo"));
            if (o == null || !o.userId.equals(u.id)) {
                throw new Refusal("10002", "订单不存在");
            }
            return ok(obj("p1_Payment", o.way, "p2_Amount", o.money, "p3_PayType", o.paid ? "1" : "-2",
                    "p4_PayTime", String.valueOf((o.paid ? o.paidAt : o.created) / 1000)));
        });
        s.route("/home/User/rechargeDetails.html", true, (u, p) -> {
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject r : u.records) {
                JSONObject ti = r.getJSONObject("ticketInfo");
                boolean expired = ti != null && "3".equals(r.getString("type")) && Long.parseLong(ti.getString("endtime")) > 0
                        && Long.parseLong(ti.getString("endtime")) < server.nowSeconds();
                JSONObject copy = (JSONObject) r.clone();
                if (expired) {
                    copy.put("type", "4");
                }
                all.add(0, copy);
            }
            int index = pageIndex(p.get("p2_PageIndex"));
            return ok(obj("page", page(index, 10, all.size()), "r1_DetailList", Accounts.slice(all, index, 10)));
        });
        s.route("/home/Coupon/myCoupon.html", true, (u, p) -> {
            List<JSONObject> valid = new ArrayList<>();
            for (JSONObject c : u.freeCoupons) {
                if (Long.parseLong(c.getString("endTime")) > server.nowSeconds()) {
                    valid.add(c);
                }
            }
            int index = pageIndex(p.get("p2_PageIndex"));
            return ok(obj("page", page(index, 10, valid.size()), "r1_CouponList", Accounts.slice(valid, index, 10)));
        });
        s.route("/home/Coupon/exchange.html", true, (u, p) -> {
            String code = required(p, "p2_Code").toUpperCase();
            Integer minutes = redeemCodes.remove(code);
            if (minutes == null) {
                throw new Refusal("10002", "兑换码无效或已使用");
            }
            u.freeCoupons.add(obj("couponId", UUID.randomUUID().toString().substring(0, 8), "freeTime", String.valueOf(minutes),
                    "endTime", String.valueOf(server.nowSeconds() + 30 * 86400L)));
            return ok(null);
        });
    }

    // ---------- 测试可用 ----------

    public synchronized Order order(String no) {
        return orders.get(no);
    }

    // ---------- 余额 ----------

    public long balance(Accounts.User u) {
        long sum = -u.debt;
        for (long[] lot : u.lots) {
            if (lot[1] == 0 || lot[1] > server.nowSeconds()) {
                sum += lot[0];
            }
        }
        return sum;
    }

    long total(Accounts.User u, String type) {
        long sum = 0;
        for (JSONObject r : u.records) {
            if (type.equals(r.getString("type"))) {
                sum += r.getLongValue("count");
            }
        }
        return sum;
    }

    /** 赠送骑行券（不限时） */
    void grant(Accounts.User u, int count, String type, String item) {
        settle(u, count, 0);
        u.records.add(record(item, String.valueOf(count), count, type, ""));
    }

    private void settle(Accounts.User u, long count, long endtime) {
        long pay = Math.min(u.debt, count);
        u.debt -= pay;
        if (count > pay) {
            u.lots.add(new long[]{count - pay, endtime});
        }
    }

    void charge(Accounts.User u, int cost) {
        long left = cost;
        u.lots.sort((a, b) -> Long.compare(a[1] == 0 ? Long.MAX_VALUE : a[1], b[1] == 0 ? Long.MAX_VALUE : b[1]));
        for (long[] lot : u.lots) {
            if (left > 0 && (lot[1] == 0 || lot[1] > server.nowSeconds())) {
                long take = Math.min(lot[0], left);
                lot[0] -= take;
                left -= take;
            }
        }
        u.lots.removeIf(lot -> lot[0] == 0);
        u.debt += left;
        u.records.add(record("骑行扣款", String.valueOf(cost), cost, "2", ""));
    }

    boolean useFreeCoupon(Accounts.User u, int minutes) {
        for (JSONObject c : u.freeCoupons) {
            if (Long.parseLong(c.getString("endTime")) > server.nowSeconds() && minutes <= Integer.parseInt(c.getString("freeTime"))) {
                u.freeCoupons.remove(c);
                return true;
            }
        }
        return false;
    }

    private JSONObject record(String item, String amount, long count, String type, String way) {
        return obj("amount", amount, "payItem", item, "payTime", String.valueOf(server.nowSeconds()),
                "payment", way, "type", type, "count", count);
    }

    // ---------- 订单 ----------

    private JSONObject addOrder(Accounts.User u, Map<String, String> p) throws Refusal {
        String way = required(p, "p4_MoneyWay");
        String[] suit = null;
        for (String[] c : suits) {
            if (c[0].equals(p.get("p5_TicketId"))) {
                suit = c;
            }
        }
        if (suit == null || !"1".equals(p.get("p3_MoneyType")) || !(way.equals("1") || way.equals("3"))) {
            throw new Refusal("10001", "参数错误");
        }
        if (parseDouble(required(p, "p2_Money")) != Double.parseDouble(suit[2])) {
            throw new Refusal("10002", "金额与套餐不符");
        }
        Order o = new Order();
        o.no = String.format("%d%04d", server.now(), nextOrder++);
        o.userId = u.id;
        o.way = way;
        o.suitId = suit[0];
        o.money = suit[2];
        o.created = server.now();
        orders.put(o.no, o);
        o.record = record("购买骑行券" + suit[3] + "张", suit[2], Long.parseLong(suit[3]), "-2", way);
        o.record.put("ticketInfo", obj("endtime", "0", "money", suit[2], "count", suit[3]));
        u.records.add(o.record);
        String info;
        if (way.equals("1")) {
            info = "app_id=2016000000000000&charset=utf-8&method=alipay.trade.app.pay"
                    + "&notify_url=" + enc(APP_HOST + ALIPAY_NOTIFY) + "&out_trade_no=" + o.no
                    + "&subject=" + enc("骑行券" + suit[3] + "张") + "&timestamp=" + o.created / 1000
                    + "&total_amount=" + o.money + "&version=1.0";
            // The signature here is an MD5 over the query string joined with a fixed key. Alipay's
            // app-pay order string is instead signed with the merchant's RSA or RSA2 private key
            // and also carries a sign_type field, so a real Alipay client would not accept this
            // string.
            info += "&sign=" + md5(info + "&key=alipay");
        } else {
            JSONObject wx = obj("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + o.no,
                    "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", String.valueOf(o.created / 1000),
                    "package", "Sign=WXPay");
            // This is an MD5 of the JSON text, upper-cased. WeChat Pay's APP sign is built
            // differently: the fields are sorted and joined as key=value pairs with &, the
            // merchant API key is appended, and that string is hashed with MD5 or HMAC-SHA256.
            wx.put("sign", md5(wx.toJSONString()).toUpperCase());
            info = wx.toJSONString();
        }
        return ok(obj("r1_OrderInfo", info, "r2_OrderNo", o.no));
    }

    /** 支付宝异步通知：成功时订单入账，回答 success */
    String alipayNotify(Map<String, String> p) {
        Order o = orders.get(p.get("out_trade_no"));
        String status = p.get("trade_status");
        // The notification is accepted on the order number, trade_status and amount alone. Its
        // sign field is not checked, and a total_amount that is missing skips the amount check.
        // Alipay sends a signed notification, which a merchant verifies with Alipay's public key
        // before crediting an order.
        if (o == null || !"1".equals(o.way) || !("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status))
                || (p.get("total_amount") != null && Double.parseDouble(p.get("total_amount")) != Double.parseDouble(o.money))) {
            return "failure";
        }
        if (!o.paid) {
            o.paid = true;
            o.paidAt = server.now();
            Accounts.User u = server.accounts.byId(o.userId);
            String[] suit = null;
            for (String[] c : suits) {
                if (c[0].equals(o.suitId)) {
                    suit = c;
                }
            }
            long days = Long.parseLong(timeLimits[Integer.parseInt(suit[1]) - 1][2]);
            long end = days == 0 ? 0 : o.paidAt / 1000 + days * 86400;
            settle(u, Long.parseLong(suit[3]), end);
            o.record.put("type", "3");
            o.record.put("payTime", String.valueOf(o.paidAt / 1000));
            o.record.getJSONObject("ticketInfo").put("endtime", String.valueOf(end));
            server.accounts.message(u, "购买成功", "骑行券" + suit[3] + "张已到账");
        }
        return "success";
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
