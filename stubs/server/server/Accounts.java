package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static server.BackendServer.*;

/**
 * 后端替身的账户部分：短信验证码、注册/登录/退出、实名与银行卡、审核、个人资料与头像、邀请码、信用、消息、
 * 广告图、故障与违停上报及其图片。
 * 规则：
 * - 验证码 6 位，只记在内存并打印到日志（不发短信），10 分钟内有效、用一次作废；p3_Random 须等于
 *   md5(手机号 + 时间戳末位 + 时间戳倒数第三位)；注册（p4_Type 2）要求手机号未注册或其审核被驳回（重新注册，
 *   账户从状态 1 重新开始），登录要求已注册。
 * - needInviteCode 为真时注册须带一个已有用户的邀请码；邀请人得 inviteReward 张骑行券。
 * - 状态：注册后 1；实名通过（姓名 2 个字以上，18 位身份证号校验位正确）后 2；绑卡或跳过后 3；
 *   进入 3 后 reviewSeconds 秒（服务器时钟）审核完成：身份证出生日期算出未满 16 周岁则 5（驳回），否则 4（通过）。
 * - 绑卡：卡号 16–19 位且通过 Luhn 校验，开户行由卡号前 6 位识别，持卡人须与实名一致；全空表示跳过。
 * - 信用初始 100 分；审核通过 +10，每完成一次骑行 +1，预约超时未用车 -2。
 */
public class Accounts {

    static final String MSG_PAGE = "/home/Notice/msg.html";
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final Map<String, String> BANKS = new LinkedHashMap<>();

    static {
        BANKS.put("622202", "中国工商银行");
        BANKS.put("622848", "中国农业银行");
        BANKS.put("621700", "中国建设银行");
        BANKS.put("621661", "中国银行");
        BANKS.put("622588", "招商银行");
    }

    /** 注册时是否要求邀请码 */
    public boolean needInviteCode = false;
    public int inviteReward = 2;
    public long reviewSeconds = 5;
    public final List<String> banners = new ArrayList<>();
    /** 上报：每条含用户、单车号、类型、图片地址、备注、位置 */
    public final List<JSONObject> reports = new ArrayList<>();

    private final BackendServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, String> images = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId = 1001;
    private int nextMsgId = 1;

    public static class User {
        public String id, phone, token, realName, idCard, cardNo, bankName, cardHolder, nickname, imageUrl, invitation;
        public int status = 1;
        public int credit = 100;
        long reviewAt;
        public final List<JSONObject> creditHistory = new ArrayList<>();
        public final List<JSONObject> messages = new ArrayList<>();
        /** 骑行券批次：count 剩余张数，endtime 到期秒（0 不限） */
        public final List<long[]> lots = new ArrayList<>();
        public long debt;
        public final List<JSONObject> records = new ArrayList<>();
        public final List<JSONObject> freeCoupons = new ArrayList<>();
        public int sendnum;
    }

    Accounts(BackendServer s) {
        server = s;
        banners.add(APP_HOST + "/Public/banner/1.png");
        banners.add(APP_HOST + "/Public/banner/2.png");
        s.route("/home/Login/getInvcodeConfig.html", false, (u, p) -> ok(obj("r1_Status", needInviteCode)));
        s.route("/home/login/sendCode.html", false, (u, p) -> sendCode(p));
        s.route("/home/Login/register.html", false, (u, p) -> register(p));
        s.route("/home/login/login.html", false, (u, p) -> login(p));
        s.route("/home/Login/logout.html", true, (u, p) -> {
            u.token = null;
            return ok(null);
        });
        s.route("/home/User/getUserStatus.html", true, (u, p) -> ok(status(u)));
        s.route("/home/User/idVerify.html", true, this::idVerify);
        s.route("/home/Profit/queryBank.html", true, (u, p) -> ok(obj("r1_BankName", bankOf(required(p, "p2_CardNo")))));
        s.route("/home/Profit/addUserBankCard.html", true, this::bindCard);
        s.route("/home/User/getUserInfo.html", true, (u, p) -> ok(info(u)));
        s.route("/home/User/updateUserImg.html", true, (u, p) -> {
            u.imageUrl = saveImage(required(p, "p2_Image"));
            return ok(obj("r1_ImageUrl", u.imageUrl));
        });
        s.route("/home/User/updateNickname.html", true, (u, p) -> {
            u.nickname = required(p, "p2_Nickname");
            return ok(null);
        });
        s.route("/home/User/myInvitation.html", true, (u, p) ->
                ok(obj("r1_Invitation", u.invitation, "sendnum", String.valueOf(inviteReward))));
        s.route("/home/User/creditHistory.html", true, this::creditHistory);
        s.route("/home/Message/getMsg.html", true, (u, p) -> ok(obj("r1_MsgList", new JSONArray(new ArrayList<>(u.messages)))));
        s.route("/home/Index/getPics.html", false, (u, p) -> {
            JSONArray list = new JSONArray();
            for (String b : banners) {
                list.add(obj("url", b));
            }
            return ok(list);
        });
        s.route("/home/Repair/uploadImg.html", true, (u, p) -> ok(obj("r1_ImageUrl", saveImage(required(p, "p2_Image")))));
        s.route("/home/Repair/faultRepair.html", true, this::report);
    }

    // ---------- 测试可用 ----------

    /** 最近一次发给该手机号的验证码（未发过为 null） */
    public synchronized String lastSmsCode(String phone) {
        String[] c = smsCodes.get(phone);
        return c == null ? null : c[0];
    }

    public synchronized User byId(String id) {
        return id == null ? null : users.get(id);
    }

    public synchronized User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** 上传过的图片（Base64 原文），按地址查 */
    public synchronized String image(String url) {
        return images.get(url);
    }

    // ---------- 账户 ----------

    private JSONObject sendCode(Map<String, String> p) throws Refusal {
        String phone = required(p, "p1_Phone");
        String time = required(p, "p2_Time");
        if (!phone.matches("1\\d{10}") || time.length() < 3) {
            throw new Refusal("10001", "请输入正确的手机号");
        }
        String sign = md5(phone + time.charAt(time.length() - 1) + time.charAt(time.length() - 3));
        if (!sign.equalsIgnoreCase(p.get("p3_Random"))) {
            throw new Refusal("10010", "发送失败");
        }
        User old = byPhone(phone);
        boolean registered = old != null;
        if ("2".equals(p.get("p4_Type")) && registered && old.status != 5) {
            throw new Refusal("10002", "该手机号已注册，请直接登录");
        }
        if (!"2".equals(p.get("p4_Type")) && !registered) {
            throw new Refusal("10002", "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, String.valueOf(server.now() + 10 * 60 * 1000)});
        // No SMS goes out. The code reaches a user only through this log line or through
        // lastSmsCode().
        log("短信验证码 " + phone + " : " + code);
        return ok(null);
    }

    private void checkCode(String phone, String code) throws Refusal {
        String[] c = smsCodes.get(phone);
        if (c == null || !c[0].equals(code) || server.now() > Long.parseLong(c[1])) {
            throw new Refusal("10002", "验证码错误或已过期");
        }
        smsCodes.remove(phone);
    }

    private JSONObject register(Map<String, String> p) throws Refusal {
        String phone = required(p, "p1_Phone");
        User old = byPhone(phone);
        if (old != null && old.status != 5) {
            throw new Refusal("10002", "该手机号已注册");
        }
        User inviter = null;
        String invcode = p.get("p7_Invcode");
        if (invcode != null && !invcode.trim().isEmpty()) {
            for (User u : users.values()) {
                if (u.invitation.equalsIgnoreCase(invcode.trim())) {
                    inviter = u;
                }
            }
            if (inviter == null) {
                throw new Refusal("10002", "邀请码不存在");
            }
        } else if (needInviteCode) {
            throw new Refusal("10002", "请输入邀请码");
        }
        checkCode(phone, required(p, "p2_VerificationCode"));
        if (old != null) {
            // 审核被驳回的用户重新注册：账户从实名认证起重新开始
            old.status = 1;
            old.realName = old.idCard = old.cardNo = old.bankName = old.cardHolder = null;
            return loginAnswer(old);
        }
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.phone = phone;
        u.invitation = Integer.toString(Integer.parseInt(u.id) * 7919 + 100000, 36).toUpperCase();
        users.put(u.id, u);
        message(u, "欢迎注册", "完成实名认证和审核后即可骑行");
        if (inviter != null) {
            server.wallet.grant(inviter, inviteReward, "8", "邀请好友奖励");
            message(inviter, "邀请成功", "好友 " + mask(phone, 3, 4) + " 已注册，获赠骑行券" + inviteReward + "张");
        }
        return loginAnswer(u);
    }

    private JSONObject login(Map<String, String> p) throws Refusal {
        String phone = required(p, "p1_Phone");
        User u = byPhone(phone);
        if (u == null) {
            throw new Refusal("10002", "该手机号未注册");
        }
        checkCode(phone, required(p, "p2_VerificationCode"));
        return loginAnswer(u);
    }

    private JSONObject loginAnswer(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        review(u);
        return ok(obj("r1_UserId", u.id, "r2_AccessToken", u.token, "r3_Certification", String.valueOf(u.status)));
    }

    private JSONObject status(User u) {
        review(u);
        return obj("r1_Status", String.valueOf(u.status),
                "r3_Balance", String.valueOf(server.wallet.balance(u)),
                "r4_AllRecharge", String.valueOf(server.wallet.total(u, "3")),
                "r5_AllGive", String.valueOf(server.wallet.total(u, "6") + server.wallet.total(u, "8")),
                "r6_AllUse", String.valueOf(server.wallet.total(u, "2")));
    }

    private JSONObject idVerify(User u, Map<String, String> p) throws Refusal {
        if (u.status > 1) {
            throw new Refusal("10002", "已实名认证");
        }
        String name = required(p, "p2_RealName");
        String id = required(p, "p3_IdCard").toUpperCase();
        if (name.length() < 2 || birthDate(id) == null) {
            throw new Refusal("10002", "姓名或身份证号码不正确");
        }
        u.realName = name;
        u.idCard = id;
        u.status = 2;
        return ok(obj("r1_Certification", "2"));
    }

    private JSONObject bindCard(User u, Map<String, String> p) throws Refusal {
        if (u.status != 2) {
            throw new Refusal("10002", u.status < 2 ? "请先实名认证" : "已绑定银行卡");
        }
        String card = p.get("p2_CardNo") == null ? "" : p.get("p2_CardNo").replace(" ", "");
        String holder = p.get("p4_Username") == null ? "" : p.get("p4_Username").trim();
        if (!card.isEmpty() || !holder.isEmpty()) {
            String bank = bankOf(card);
            if (!holder.equals(u.realName)) {
                throw new Refusal("10002", "持卡人须与实名认证姓名一致");
            }
            u.cardNo = card;
            u.bankName = bank;
            u.cardHolder = holder;
        }
        u.status = 3;
        u.reviewAt = server.now() + reviewSeconds * 1000;
        return ok(null);
    }

    /** 审核到期时给出结果 */
    void review(User u) {
        // Review has no separate step: it is settled lazily on the first call made at or after
        // reviewAt. For example, with reviewSeconds 5 and a card bound at now() = t, the status
        // stays 3 for calls before t + 5000 ms and changes on the first call after that.
        if (u.status != 3 || server.now() < u.reviewAt) {
            return;
        }
        LocalDate birth = birthDate(u.idCard);
        LocalDate today = Instant.ofEpochMilli(server.now()).atZone(ZONE).toLocalDate();
        if (birth == null || birth.plusYears(16).isAfter(today)) {
            u.status = 5;
            message(u, "审核未通过", "未满16周岁不能使用单车，请重新注册");
        } else {
            u.status = 4;
            credit(u, 10, "实名审核通过");
            message(u, "审核通过", "您已可以扫码骑行");
        }
    }

    /** 18 位身份证号：校验位正确时返回出生日期，否则 null */
    static LocalDate birthDate(String id) {
        if (id == null || !id.matches("\\d{17}[0-9X]")) {
            return null;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String bankOf(String card) throws Refusal {
        int sum = 0;
        boolean ok = card.matches("\\d{16,19}");
        for (int i = 0; ok && i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        // Only five card prefixes are known here, so a Luhn-valid number from any other bank is
        // refused as unrecognised.
        String bank = ok && sum % 10 == 0 ? BANKS.get(card.substring(0, 6)) : null;
        if (bank == null) {
            throw new Refusal("10002", "无法识别的银行卡号");
        }
        return bank;
    }

    private JSONObject info(User u) {
        review(u);
        JSONObject user = obj("idCard", u.idCard == null ? "" : mask(u.idCard, 4, 4),
                "imageUrl", u.imageUrl == null ? "" : u.imageUrl,
                "nickname", u.nickname == null ? "" : u.nickname, "phone", u.phone);
        JSONObject card = u.cardNo == null ? null : obj("cardno", u.cardNo, "bankname", u.bankName);
        double km = server.rides.totalKm(u);
        return obj("r1_User", user, "r2_RidingTicket", String.valueOf(server.wallet.balance(u)),
                "r3_Save", Rides.carbonGrams(km), "r4_Credit", u.credit,
                "r5_Riding", Math.round(km * 100) / 100.0, "r6_cardInfo", card);
    }

    // ---------- 信用、消息、上报 ----------

    void credit(User u, int delta, String remark) {
        u.credit += delta;
        u.creditHistory.add(0, obj("remark", remark, "time", String.valueOf(server.nowSeconds()),
                "type", delta > 0 ? "1" : "2", "scorc", String.valueOf(Math.abs(delta))));
    }

    private JSONObject creditHistory(User u, Map<String, String> p) throws Refusal {
        boolean negative = "1".equals(p.get("p2_Type"));
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : u.creditHistory) {
            if (!negative || "2".equals(c.getString("type"))) {
                all.add(c);
            }
        }
        int index = pageIndex(p.get("p3_PageIndex"));
        return ok(obj("page", page(index, 10, all.size()), "r1_CreditList", slice(all, index, 10)));
    }

    static JSONArray slice(List<JSONObject> all, int index, int size) {
        JSONArray out = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    void message(User u, String title, String text) {
        int id = nextMsgId++;
        u.messages.add(0, obj("msgId", String.valueOf(id), "ImgUrl", banners.isEmpty() ? "" : banners.get(0),
                "detail", APP_HOST + MSG_PAGE + "?id=" + id, "msgIntro", text, "msgTitle", title));
    }

    synchronized String messagePage(String id) {
        for (User u : users.values()) {
            for (JSONObject m : u.messages) {
                if (m.getString("msgId").equals(id)) {
                    return "<html><body><h3>" + m.getString("msgTitle") + "</h3><p>" + m.getString("msgIntro") + "</p></body></html>";
                }
            }
        }
        return "<html><body>消息不存在</body></html>";
    }

    private String saveImage(String base64) throws Refusal {
        try {
            java.util.Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Refusal("10001", "图片数据错误");
        }
        // No file is written. The URL is a fresh random name under /Uploads that resolves only
        // through this map, by image() and by the check in report().
        String url = APP_HOST + "/Uploads/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        images.put(url, base64);
        return url;
    }

    private JSONObject report(User u, Map<String, String> p) throws Refusal {
        String bikeNo = Rides.bikeNoOf(required(p, "p2_BikeNo"));
        if (server.rides.bike(bikeNo) == null) {
            throw new Refusal("10002", "单车编号不存在");
        }
        String imgs = p.get("p4_ImgUrl") == null ? "" : p.get("p4_ImgUrl");
        for (String url : imgs.split("\\|")) {
            if (!url.isEmpty() && !images.containsKey(url)) {
                throw new Refusal("10001", "图片未上传");
            }
        }
        String type = required(p, "p6_Type");
        if (!"2".equals(type) && (p.get("p3_FaultType") == null || p.get("p3_FaultType").isEmpty())) {
            throw new Refusal("10002", "请选择故障类型");
        }
        reports.add(obj("userId", u.id, "bikeNo", bikeNo, "type", type, "faults", p.get("p3_FaultType"),
                "images", imgs, "note", p.get("p5_Note"), "latitude", p.get("p7_Latitude"), "longitude", p.get("p8_Longitude")));
        message(u, "上报已受理", "单车 " + bikeNo + " 的" + ("2".equals(type) ? "违停" : "故障") + "上报已收到");
        return ok(null);
    }

    static String mask(String s, int head, int tail) {
        if (s.length() <= head + tail) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - tail)).toString();
    }
}
