/*
 * Drives BackendServer through real HTTP form posts and checks its rules: hmac signing, SMS-code
 * registration, the review after ID and bank-card checks, reservations, unlocking, ride pricing,
 * the Bluetooth lock flow and Alipay notifies. Helpers build users step by step and keep the
 * current userId and token in fields, which call reads to sign requests. advanceClock moves the
 * server's clock, so timed rules are checked without waiting.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * 后端替身的规则，经 HTTP 表单请求（与应用的 HttpWrapper 相同的发送方式，hmac 按 Http.getParamHmac 的算法自算）。
 */
public class BackendServerTest {

    private BackendServer server;
    /**
     * userId and token belong to the user newUser created last; call signs with whatever token
     * holds, so a test can swap it to send a bad signature.
     */
    private String userId;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wrongHmacIsRefused() throws Exception {
        approvedUserWithCoupons("13800000001");
        String realToken = token;
        // Only the token changes, so only the hmac that call computes differs; the 10001 comes
        // from the signature, as the same request passes once the real token is back.
        token = "wrong";
        assertEquals("10001", call("/home/User/getUserStatus.html", "p1_UserId", userId).getString("code"));
        token = realToken;
        assertEquals("10000", call("/home/User/getUserStatus.html", "p1_UserId", userId).getString("code"));
    }

    @Test
    public void registerNeedsTheIssuedCodeAndTheInviteCodeWhenAsked() throws Exception {
        // With needInviteCode on, the right SMS code still fails with 10002 because p7_Invcode is
        // empty.
        server.accounts.needInviteCode = true;
        sendCode("13800000002", "2");
        String code = server.accounts.lastSmsCode("13800000002");
        assertEquals("10002", register("13800000002", code, "").getString("code"));
        server.accounts.needInviteCode = false;
        // Picks a code that surely differs from the issued one, so this 10002 comes from a wrong
        // code, not from the invite rule.
        assertEquals("10002", register("13800000002", "000000".equals(code) ? "111111" : "000000", "").getString("code"));
        JSONObject ok = register("13800000002", code, "");
        assertEquals("10000", ok.getString("code"));
        assertEquals("1", ok.getJSONObject("data").getString("r3_Certification"));
    }

    @Test
    public void reviewRejectsAHolderUnder16() throws Exception {
        newUser("13800000003");
        // Birth date 15 years before today in yyyyMMdd form; idCard adds the matching check
        // character, so only the age can fail the review.
        String birth = LocalDate.now().minusYears(15).format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals("10000", call("/home/User/idVerify.html", "p1_UserId", userId, "p2_RealName", "张小明", "p3_IdCard", idCard(birth)).getString("code"));
        assertEquals("10000", call("/home/Profit/addUserBankCard.html", "p1_UserId", userId).getString("code"));
        // Status 3 while the review is pending; after reviewSeconds the under-16 holder ends at 5,
        // not the 4 that approvedUser expects.
        assertEquals("3", status().getString("r1_Status"));
        server.advanceClock(server.accounts.reviewSeconds * 1000);
        assertEquals("5", status().getString("r1_Status"));
    }

    @Test
    public void reservationExpiresAfter15Minutes() throws Exception {
        approvedUserWithCoupons("13800000004");
        assertEquals("10000", call("/home/Bicycle/reserve.html", "p1_UserId", userId, "p2_BikeNo", "1000000001").getString("code"));
        assertEquals("10000", call("/home/Bicycle/checkReserve.html", "p1_UserId", userId).getString("code"));
        // Exactly 15 minutes later checkReserve answers 10002, and the same bike can be reserved
        // again.
        server.advanceClock(15 * 60 * 1000);
        assertEquals("10002", call("/home/Bicycle/checkReserve.html", "p1_UserId", userId).getString("code"));
        assertEquals("10000", call("/home/Bicycle/reserve.html", "p1_UserId", userId, "p2_BikeNo", "1000000001").getString("code"));
    }

    @Test
    public void onlyThreeReservationsADay() throws Exception {
        approvedUserWithCoupons("13800000005");
        // Three reserve-and-cancel rounds use up the day; a cancel doesn't give a round back, so
        // the fourth reserve gets 10002.
        for (int i = 0; i < 3; i++) {
            assertEquals("10000", call("/home/Bicycle/reserve.html", "p1_UserId", userId, "p2_BikeNo", "1000000002").getString("code"));
            assertEquals("10000", call("/home/Bicycle/cancelReserve.html", "p1_UserId", userId).getString("code"));
        }
        assertEquals("10002", call("/home/Bicycle/reserve.html", "p1_UserId", userId, "p2_BikeNo", "1000000002").getString("code"));
    }

    @Test
    public void aBikeReservedByAnotherIsRefused() throws Exception {
        approvedUserWithCoupons("13800000006");
        // The first user reserves bike 1000000003; the next helper call replaces userId and token
        // with a second user, whose unlock gets 10047.
        call("/home/Bicycle/reserve.html", "p1_UserId", userId, "p2_BikeNo", "1000000003");
        approvedUserWithCoupons("13800000007");
        assertEquals("10047", call("/home/Lock/unlock.html", "p1_UserId", userId, "p2_Url", Rides.qrContent("1000000003")).getString("code"));
    }

    @Test
    public void unlockIsRefusedWhenTheBalanceIsTooLow() throws Exception {
        // approvedUser adds no money, so the balance is 0, as the Alipay test also shows, and
        // unlock answers 10048.
        approvedUser("13800000008");
        assertEquals("10048", call("/home/Lock/unlock.html", "p1_UserId", userId, "p2_Url", Rides.qrContent("1000000004")).getString("code"));
    }

    @Test
    public void aRideIsPricedFromItsTime() throws Exception {
        approvedUserWithCoupons("13800000009");
        long before = Long.parseLong(status().getString("r3_Balance"));
        assertEquals("10000", call("/home/Lock/unlock.html", "p1_UserId", userId, "p2_Url", Rides.qrContent("1000000005")).getString("code"));
        assertEquals(1, call("/home/Riding/getRiding.html", "p1_UserId", userId).getJSONObject("data").getIntValue("r5_Status"));
        // A ride of 44 min 30 s is reported as r2_RideTime 45 and r1_Amount 2, and the same 2 is
        // taken off the balance.
        server.advanceClock(44 * 60 * 1000 + 30 * 1000);
        server.rides.closeLock("1000000005");
        assertEquals(0, call("/home/Riding/getRiding.html", "p1_UserId", userId).getJSONObject("data").getIntValue("r5_Status"));
        JSONObject finish = call("/home/Riding/rideFinish.html", "p1_UserId", userId).getJSONObject("data");
        assertEquals("45", finish.getString("r2_RideTime"));
        assertEquals("2", finish.getString("r1_Amount"));
        assertEquals(before - 2, Long.parseLong(status().getString("r3_Balance")));
    }

    @Test
    public void bluetoothOrderOpensAndClosesWithTheLocksKey() throws Exception {
        approvedUserWithCoupons("13800000010");
        // The Bluetooth flow: checkOpenAuth takes the QR content, getBicycleInfo returns the lock
        // key as comma-separated byte values, and addLog gives the log id that upLogByOpen and
        // upLogByClose report against.
        assertEquals("10000", call("/home/Lock/checkOpenAuth.html", "p1_UserId", userId, "p2_Denumber", Rides.qrContent("1000000006")).getString("code"));
        JSONObject info = call("/home/Lock/getBicycleInfo.html", "p1_UserId", userId, "p2_Denumber", "1000000006").getJSONObject("data");
        byte[] key = Rides.lockKey("1000000006");
        // Comparing the sixteenth value checks that the key handed out matches the one
        // Rides.lockKey gives.
        assertEquals(String.valueOf(key[15]), info.getString("key").split(",")[15]);
        String logId = call("/home/Lock/addLog.html", "p1_UserId", userId, "p2_Denumber", "1000000006").getJSONObject("data").getString("data");
        assertEquals("10000", call("/home/Lock/upLogByOpen.html", "p1_UserId", userId, "p2_LogId", logId, "p3_Denumber", "1000000006").getString("code"));
        assertEquals(1, call("/home/Lock/checkLock.html", "p1_UserId", userId, "p2_Denumber", "1000000006").getJSONObject("data").getIntValue("r1_Status"));
        assertEquals("10000", call("/home/Lock/upLogByClose.html", "p1_UserId", userId, "p2_LogId", logId, "p3_Denumber", "1000000006").getString("code"));
        assertEquals(0, call("/home/Riding/getRiding.html", "p1_UserId", userId).getJSONObject("data").getIntValue("r5_Status"));
    }

    @Test
    public void anAlipayOrderIsPaidOnlyWhenItsNotifyArrives() throws Exception {
        approvedUser("13800000011");
        JSONObject order = call("/home/Order/addOrder.html", "p1_UserId", userId, "p2_Money", "9.00", "p3_MoneyType", "1",
                "p4_MoneyWay", "1", "p5_TicketId", "12").getJSONObject("data");
        String orderNo = order.getString("r2_OrderNo");
        Map<String, String> info = new TreeMap<>();
        // r1_OrderInfo is an &-joined string of key=value pairs with URL-encoded values; parsed
        // into a map to read out_trade_no and notify_url.
        for (String pair : order.getString("r1_OrderInfo").split("&")) {
            info.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        assertEquals(orderNo, info.get("out_trade_no"));
        // Before the notify the order shows p3_PayType -2 and the balance 0; after it, 1 and 10.
        assertEquals("-2", call("/home/Order/checkOrder.html", "p1_UserId", userId, "p2_OrderNo", orderNo).getJSONObject("data").getString("p3_PayType"));
        assertEquals("0", status().getString("r3_Balance"));
        // notify_url is absolute on APP_HOST; stripping that prefix leaves the path to post to
        // this server.
        String notifyPath = info.get("notify_url").substring(BackendServer.APP_HOST.length());
        // The notify answers plain "success", not JSON, so it goes through post rather than call.
        assertEquals("success", post(notifyPath, "out_trade_no=" + orderNo + "&trade_status=TRADE_SUCCESS&total_amount=9.00"));
        assertEquals("1", call("/home/Order/checkOrder.html", "p1_UserId", userId, "p2_OrderNo", orderNo).getJSONObject("data").getString("p3_PayType"));
        assertEquals("10", status().getString("r3_Balance"));
    }

    // ---------- helpers ----------

    private void newUser(String phone) throws Exception {
        // Registers with the code the server last sent to this phone and keeps r1_UserId and
        // r2_AccessToken, so later calls act and sign as this user.
        sendCode(phone, "2");
        JSONObject data = register(phone, server.accounts.lastSmsCode(phone), "").getJSONObject("data");
        userId = data.getString("r1_UserId");
        token = data.getString("r2_AccessToken");
    }

    /**
     * Takes a new user through the ID check with an adult birth date and a bank-card binding, then
     * moves the clock past the review so the status reaches 4.
     */
    private void approvedUser(String phone) throws Exception {
        newUser(phone);
        call("/home/User/idVerify.html", "p1_UserId", userId, "p2_RealName", "王大伟", "p3_IdCard", idCard("19900307"));
        // The card number is 18 digits followed by the Luhn check digit of those same 18 digits,
        // 19 digits in all.
        call("/home/Profit/addUserBankCard.html", "p1_UserId", userId, "p2_CardNo", "6222020000000000000".substring(0, 18) + luhn("622202000000000000"),
                "p3_Name", "中国工商银行", "p4_Username", "王大伟");
        server.advanceClock(server.accounts.reviewSeconds * 1000);
        assertEquals("4", status().getString("r1_Status"));
    }

    private void approvedUserWithCoupons(String phone) throws Exception {
        // Pays a 5.00 order with ticket 11 by posting its notify directly, leaving the user with a
        // balance that unlock and reserve accept.
        approvedUser(phone);
        String no = call("/home/Order/addOrder.html", "p1_UserId", userId, "p2_Money", "5.00", "p3_MoneyType", "1",
                "p4_MoneyWay", "1", "p5_TicketId", "11").getJSONObject("data").getString("r2_OrderNo");
        post("/home/Order/alipayNotify.html", "out_trade_no=" + no + "&trade_status=TRADE_SUCCESS");
    }

    private JSONObject status() throws Exception {
        return call("/home/User/getUserStatus.html", "p1_UserId", userId).getJSONObject("data");
    }

    private void sendCode(String phone, String type) throws Exception {
        String ts = String.valueOf(System.currentTimeMillis());
        // Signed as md5 of the phone followed by the last and third-to-last characters of the
        // millisecond timestamp; a timestamp ending in 4567 appends "7" then "5".
        String sign = md5(phone + ts.charAt(ts.length() - 1) + ts.charAt(ts.length() - 3));
        assertEquals("10000", call("/home/login/sendCode.html", "p1_Phone", phone, "p2_Time", ts, "p3_Random", sign, "p4_Type", type).getString("code"));
    }

    private JSONObject register(String phone, String code, String invite) throws Exception {
        return call("/home/Login/register.html", "p1_Phone", phone, "p2_VerificationCode", code, "p3_AppVersion", "1.0",
                "p4_DeviceName", "test", "p5_Source", "1", "p6_SDKVersion", "30", "p7_Invcode", invite);
    }

    /** 带 p1_UserId 的请求按应用的方式签名 */
    private JSONObject call(String path, String... kv) throws Exception {
        // A TreeMap keeps keys sorted, so both the signed string and the body list parameters in
        // key order.
        Map<String, String> params = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        // Only requests carrying p1_UserId are signed, and only once a token exists; sendCode and
        // register go unsigned.
        if (params.containsKey("p1_UserId") && token != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Empty values are left out of the signed string but still sent in the body.
                if (!e.getValue().isEmpty()) {
                    sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            // hmac is the upper-cased md5 of the sorted pairs plus "&token=" and the token;
            // p1_UserId=7 with token t signs "p1_UserId=7&token=t". It is added after signing, so
            // it is not part of its own input.
            params.put("hmac", md5(sb.append("&token=").append(token).toString()).toUpperCase());
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // The signed string uses raw values, while the body carries them URL-encoded.
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        JSONObject answer = JSON.parseObject(post(path, body.toString()));
        assertNotNull(answer.getString("code"));
        return answer;
    }

    private String post(String path, String body) throws Exception {
        // Posts the form to the server's origin plus path and returns the body as UTF-8 text; any
        // status but 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(server.origin() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(c.getResponseCode() == 200);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Builds an 18-character ID number from 110101, the yyyyMMdd birth date and 123, then a check
     * character: the weighted digit sum mod 11 indexes "10X98765432", so a remainder of 2 gives X.
     */
    private static String idCard(String birth) {
        String base = "110101" + birth + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (base.charAt(i) - '0') * w[i];
        }
        return base + "10X98765432".charAt(sum % 11);
    }

    /**
     * Returns the digit that makes digits plus it pass Luhn: from the right, doubling starts at
     * the last digit because the check digit will take the rightmost place; "7992739871" gives 3.
     */
    private static char luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 0) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        // The outer % 10 turns a sum already divisible by 10 into 0 rather than 10.
        return (char) ('0' + (10 - sum % 10) % 10);
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            // b & 0xff keeps negative bytes from printing sign-extended, giving 32 lowercase hex
            // characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
