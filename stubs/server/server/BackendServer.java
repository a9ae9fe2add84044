package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 后端替身（stand-in for the app's backend at https://app.service.example）：JDK HttpServer，数据全在内存。
 * 请求为 POST 表单（UTF-8）或 GET 查询串；路径不分大小写。回答 HTTP 200 + JSON {code, codeMsg, data}。
 * 返回码：10000 成功；10001 参数错误、token 或 hmac 不对；10002 业务上不允许（codeMsg 说明）；
 * 10010 短信发送失败；10047 单车已被预约；10048 骑行券余额不足；10087 单车正在被使用。
 * 需登录的接口校验 hmac：除 hmac 外的非空参数按键排序拼成 k=v&...，再接 &token=<access_token>，MD5 大写。
 * 时钟可由测试设置（advanceClock/setNow）；每日次数按 Asia/Shanghai 的日期计。
 * 另有网页与图片：说明网页（/home/Notice/index.html?file=NAME，未知的 NAME 为 404）、消息详情页、上传过的图片、
 * 广告图（stubs/server/Public/banner 下的占位图片）。
 * 业务规则见 Accounts、Rides、Wallet 顶部。
 */
public class BackendServer {

    /** 应用请求的正式主机；支付宝通知地址等写在这个主机上 */
    public static final String APP_HOST = "https://app.service.example";
    /** 说明网页：/home/Notice/index.html?file=NAME */
    static final String NOTICE_PAGE = "/home/Notice/index.html";
    private static final Map<String, String[]> NOTICES = new HashMap<>();

    static {
        NOTICES.put("UserAgreement", new String[]{"用户协议", "注册并通过实名审核后即可扫码骑行，骑行费用以骑行券支付。"});
        NOTICES.put("AboutUs", new String[]{"关于我们", "共享单车：扫码或蓝牙开锁，随借随还。"});
        NOTICES.put("RechargeAgreement", new String[]{"充值协议", "骑行券按所选套餐购买，在有效期内使用。"});
        NOTICES.put("DepositRefund", new String[]{"押金说明", "押金退还时原路返回支付账户。"});
        NOTICES.put("ScoringRules", new String[]{"信用积分规则", "初始 100 分；审核通过加 10 分，每完成一次骑行加 1 分，预约超时未用车减 2 分。"});
        NOTICES.put("ChargesRules", new String[]{"收费规则", "每 " + Rides.BASE_MINUTES + " 分钟 " + Rides.PRICE + " 张骑行券，不足 " + Rides.BASE_MINUTES + " 分钟按 " + Rides.BASE_MINUTES + " 分钟计。"});
        NOTICES.put("ParkingList", new String[]{"停车须知", "请把单车停在路边的停车区内，关锁后再离开。"});
        NOTICES.put("UnlockedHasCharged", new String[]{"开锁后被扣费怎么办", "开锁后单车无法骑行时请立即关锁，并在客服中提交故障上报。"});
        NOTICES.put("share_download", new String[]{"好友邀请", "下载应用，注册时填写好友的邀请码即可获赠骑行券。"});
    }

    interface Api {
        JSONObject call(Accounts.User user, Map<String, String> p) throws Refusal;
    }

    static class Refusal extends Exception {
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, Boolean> signed = new HashMap<>();
    private HttpServer http;
    private long clockOffset;

    public final Accounts accounts;
    public final Rides rides;
    public final Wallet wallet;

    public BackendServer() {
        this(39.9087, 116.3975);
    }

    /** 单车围绕给定中心（WGS-84）摆放 */
    public BackendServer(double centerLat, double centerLng) {
        accounts = new Accounts(this);
        wallet = new Wallet(this);
        rides = new Rides(this, centerLat, centerLng);
    }

    void route(String path, boolean needLogin, Api api) {
        String key = path.toLowerCase(Locale.ROOT);
        routes.put(key, api);
        signed.put(key, needLogin);
    }

    // ---------- 时钟 ----------

    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    public synchronized void setNow(long millis) {
        clockOffset = millis - System.currentTimeMillis();
    }

    long nowSeconds() {
        return now() / 1000;
    }

    // ---------- 启停 ----------

    public synchronized BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        log("后端替身已启动 " + origin());
        return this;
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = args.length > 2
                ? new BackendServer(Double.parseDouble(args[1]), Double.parseDouble(args[2])) : new BackendServer();
        server.start(port);
    }

    static void log(String s) {
        System.out.println("[backend] " + s);
    }

    // ---------- 请求处理 ----------

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        String type = "application/json; charset=utf-8";
        boolean missing = false;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new TreeMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            }
            String key = path.trim().toLowerCase(Locale.ROOT);
            String image = accounts.image(APP_HOST + path);
            if (image != null) {
                // 上传过的图片（头像、上报照片）按其地址取回
                send(ex, 200, "image/jpeg", java.util.Base64.getMimeDecoder().decode(image));
                return;
            }
            File banner = new File("stubs/server" + path);
            if (key.startsWith("/public/banner/") && banner.isFile()) {
                // 广告图：替身旁边的占位图片（从项目根目录运行）
                send(ex, 200, "image/png", Files.readAllBytes(banner.toPath()));
                return;
            }
            if (key.equals(Wallet.ALIPAY_NOTIFY.toLowerCase(Locale.ROOT))) {
                type = "text/plain; charset=utf-8";
                synchronized (this) {
                    answer = wallet.alipayNotify(p);
                }
            } else if (key.equals(Accounts.MSG_PAGE.toLowerCase(Locale.ROOT))) {
                type = "text/html; charset=utf-8";
                synchronized (this) {
                    answer = accounts.messagePage(p.get("id"));
                }
            } else if (key.equals(NOTICE_PAGE.toLowerCase(Locale.ROOT))) {
                type = "text/html; charset=utf-8";
                String[] page = NOTICES.get(p.get("file"));
                missing = page == null;
                answer = missing ? "<html><body>页面不存在</body></html>"
                        : "<html><head><title>" + page[0] + "</title></head><body><h3>" + page[0] + "</h3><p>" + page[1] + "</p></body></html>";
            } else {
                answer = dispatch(key, p).toJSONString();
            }
            String line = ex.getRequestMethod() + " " + path + " " + p + " -> " + answer;
            log(line.length() > 600 ? line.substring(0, 600) + "..." : line);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            send(ex, !missing && (routes.containsKey(key) || !type.startsWith("application")) ? 200 : 404, type, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    synchronized JSONObject dispatch(String key, Map<String, String> p) {
        Api api = routes.get(key);
        if (api == null) {
            return fail("10001", "接口不存在");
        }
        try {
            Accounts.User user = null;
            if (signed.get(key)) {
                user = accounts.byId(p.get("p1_UserId"));
                if (user == null || user.token == null || !hmac(p, user.token).equals(p.get("hmac"))) {
                    throw new Refusal("10001", "参数错误或登录已失效");
                }
            }
            rides.expireReservations();
            return api.call(user, p);
        } catch (Refusal r) {
            return fail(r.code, r.getMessage());
        }
    }

    /** 与应用的 Http.getParamHmac 相同的算法 */
    static String hmac(Map<String, String> p, String token) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("hmac") || e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append("&token=").append(token);
        return md5(sb.toString()).toUpperCase(Locale.ROOT);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", "10000");
        o.put("codeMsg", "成功");
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    static JSONObject fail(String code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("codeMsg", msg);
        return o;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** 分页：pageIndex 从 1 开始 */
    static JSONObject page(int pageIndex, int pageSize, int totalCount) {
        return obj("pageIndex", pageIndex, "totalPage", (totalCount + pageSize - 1) / pageSize,
                "totalCount", totalCount, "pageSize", pageSize);
    }

    static int pageIndex(String s) throws Refusal {
        return Math.max(parseInt(s), 1);
    }

    static int parseInt(String s) throws Refusal {
        try {
            return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Refusal("10001", "参数错误");
        }
    }

    static double parseDouble(String s) throws Refusal {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            throw new Refusal("10001", "参数错误");
        }
    }

    static String required(Map<String, String> p, String key) throws Refusal {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Refusal("10001", "参数错误: " + key);
        }
        return v.trim();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String json(Object o) {
        return JSON.toJSONString(o);
    }
}
