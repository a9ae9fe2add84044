package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static server.BackendServer.*;

/**
 * 后端替身的单车部分：单车与位置、附近单车、预约、开锁授权、开锁订单、骑行、行程。
 * 规则：
 * - 单车号 10 位（1000000001 起），在中心点周围 1 km 内；锁的 MAC、6 字节密码、16 字节 AES 密钥由单车号
 *   确定（lockMac/lockPassword/lockKey），蓝牙锁替身用同样的值。单车二维码为 …&deviceid=<单车号>（qrContent），扫码内容取末 10 位为单车号。
 * - 附近单车：半径 nearbyMeters 内、未被预约、未被骑行的单车，按距离由近到远，最多 20 辆。
 * - 预约：须审核通过且余额大于 0；同时只能有一个预约；每人每天（北京时间）最多 3 次；15 分钟后过期，
 *   过期未用车信用 -2。
 * - 开锁（网络或蓝牙）：须审核通过（10002）、余额大于 0（10048）、单车未被他人预约（10047）、未被使用（10087）、
 *   本人不在骑行中。网络开锁即开锁开始骑行；蓝牙：授权、取锁信息（条件同授权）后建订单，开锁后上报开始骑行。
 * - 骑行：时长按分钟向上取整（至少 1 分钟）；距离为起点、上传的位置、终点连成的折线长；费用为
 *   ceil(分钟 / basetime) × price 张，有未过期的免费骑行券且时长不超过其免费分钟时用券免费；
 *   从余额扣除（余额可为负，负数时不能再骑）。锁关上（蓝牙上报 upLogByClose，或 closeLock）即结束。
 * - 行程详情：没有距离的骑行 r5_Distance 为 "0"（应用据此显示无轨迹）。
 * - 减排：每公里 150 克。骑行有红包的单车结束后可领 giftCoupons 张骑行券。
 */
public class Rides {

    public static final int PRICE = 1;
    public static final int BASE_MINUTES = 30;
    public static final long RESERVE_MILLIS = 15 * 60 * 1000;
    public static final int RESERVES_PER_DAY = 3;
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    public int nearbyMeters = 1000;
    public int giftCoupons = 1;

    private final BackendServer server;
    private final Map<String, Bike> bikes = new LinkedHashMap<>();
    private final Map<String, Reservation> reservations = new LinkedHashMap<>();
    private final Map<String, List<Long>> reserveDays = new LinkedHashMap<>();
    private final Map<String, Ride> rides = new LinkedHashMap<>();
    private final Map<String, String> authorized = new LinkedHashMap<>();
    private int nextRide = 1;

    public static class Bike {
        public String no;
        public double lat, lng;
        public int battery;
        public boolean open;
        public boolean gift;
        public int destination;
        public String rider;
    }

    static class Reservation {
        String userId, bikeNo;
        long expires;
    }

    public static class Ride {
        public String id, userId, bikeNo;
        public boolean bluetooth, started, finished;
        public long start, end;
        public int minutes, cost;
        public double km;
        public boolean couponUsed;
        public String gift = "0";
        public final List<double[]> track = new ArrayList<>();
    }

    Rides(BackendServer s, double lat, double lng) {
        server = s;
        Random r = new Random(7);
        for (int i = 1; i <= 12; i++) {
            Bike b = new Bike();
            b.no = String.valueOf(1000000000L + i);
            double dist = 40 + r.nextInt(800);
            double angle = r.nextDouble() * 2 * Math.PI;
            b.lat = lat + dist * Math.cos(angle) / 111320.0;
            b.lng = lng + dist * Math.sin(angle) / (111320.0 * Math.cos(Math.toRadians(lat)));
            b.battery = 40 + r.nextInt(61);
            b.gift = i % 4 == 3;
            b.destination = i % 6;
            bikes.put(b.no, b);
        }
        s.route("/home/Bicycle/getNearby.html", true, this::nearby);
        s.route("/home/Bicycle/reserve.html", true, this::reserve);
        s.route("/home/Bicycle/cancelReserve.html", true, (u, p) -> {
            Reservation res = reservations.remove(u.id);
            if (res == null) {
                throw new Refusal("10002", "当前没有预约");
            }
            return ok(null);
        });
        s.route("/home/Bicycle/checkReserve.html", true, (u, p) -> {
            Reservation res = reservations.get(u.id);
            if (res == null) {
                throw new Refusal("10002", "当前没有预约");
            }
            Bike b = bikes.get(res.bikeNo);
            return ok(obj("r1_BikeNo", b.no, "r2_Latitude", String.valueOf(b.lat), "r3_Longitude", String.valueOf(b.lng),
                    "r4_Timestamp", res.expires / 1000));
        });
        s.route("/home/Lock/getBicyclePrice.html", true, (u, p) -> {
            bikeOrRefuse(p.get("p2_BikeNo"));
            return ok(obj("price", String.valueOf(PRICE), "basetime", String.valueOf(BASE_MINUTES)));
        });
        s.route("/home/Lock/unlock.html", true, (u, p) -> {
            Bike b = mayOpen(u, p.get("p2_Url"));
            Ride ride = newRide(u, b, false);
            begin(ride, b);
            return ok(null);
        });
        s.route("/home/Lock/checkLock.html", true, (u, p) -> {
            Bike b = bikeOrRefuse(p.get("p2_Denumber"));
            return ok(obj("r1_Status", b.open && u.id.equals(b.rider) ? 1 : 0));
        });
        s.route("/home/Lock/checkOpenAuth.html", true, (u, p) -> {
            Bike b = mayOpen(u, p.get("p2_Denumber"));
            authorized.put(u.id, b.no);
            return ok(null);
        });
        s.route("/home/Lock/getBicycleInfo.html", true, (u, p) -> {
            Bike b = bikeOrRefuse(p.get("p2_Denumber"));
            // 应用同时请求授权与锁信息，两者到达的先后不定：锁信息按授权的同样条件判断
            if (!u.id.equals(b.rider)) {
                mayOpen(u, b.no);
            }
            return ok(obj("id", b.no.substring(6), "macaddress", lockMac(b.no), "denumber", b.no, "basenum", b.no,
                    "battery", String.valueOf(b.battery), "status", b.rider == null ? "0" : "1",
                    "lat", String.valueOf(b.lat), "lng", String.valueOf(b.lng),
                    "pass", join(lockPassword(b.no)), "key", join(lockKey(b.no))));
        });
        s.route("/home/Lock/addLog.html", true, (u, p) -> {
            Bike b = bikeOrRefuse(p.get("p2_Denumber"));
            if (!b.no.equals(authorized.get(u.id))) {
                throw new Refusal("10002", "未获得开锁授权");
            }
            mayOpen(u, b.no);
            return ok(obj("data", newRide(u, b, true).id));
        });
        s.route("/home/Lock/upLogByOpen.html", true, (u, p) -> {
            Ride ride = rideOf(u, p);
            if (!ride.started) {
                Bike b = bikes.get(ride.bikeNo);
                mayOpen(u, b.no);
                authorized.remove(u.id);
                begin(ride, b);
            }
            return ok(null);
        });
        s.route("/home/Lock/upLogByClose.html", true, (u, p) -> {
            Ride ride = rideOf(u, p);
            if (!ride.started) {
                throw new Refusal("10002", "订单未开锁");
            }
            if (!ride.finished) {
                finish(ride);
            }
            return ok(null);
        });
        s.route("/home/Riding/uploadLocation.html", true, (u, p) -> {
            Ride ride = current(u);
            if (ride == null) {
                throw new Refusal("10002", "当前没有骑行");
            }
            ride.track.add(new double[]{parseDouble(p.get("p3_Latitude")), parseDouble(p.get("p4_Longitude"))});
            return ok(null);
        });
        s.route("/home/Riding/getRiding.html", true, (u, p) -> ok(riding(u)));
        s.route("/home/Riding/rideFinish.html", true, (u, p) -> ok(finished(u)));
        s.route("/home/Riding/getGift.html", true, (u, p) -> {
            Ride last = last(u);
            if (last == null || "0".equals(last.gift)) {
                throw new Refusal("10002", "没有可领取的红包");
            }
            server.wallet.grant(server.accounts.byId(u.id), Integer.parseInt(last.gift), "6", "骑行红包");
            last.gift = "0";
            return ok(null);
        });
        s.route("/home/Route/getMyRoute.html", true, this::myRoutes);
        s.route("/home/Route/getRouteDetail.html", true, (u, p) -> {
            Ride ride = rides.get(required(p, "p2_RouteId"));
            if (ride == null || !ride.userId.equals(u.id) || !ride.finished) {
                throw new Refusal("10002", "行程不存在");
            }
            JSONArray locs = new JSONArray();
            for (double[] pt : ride.track) {
                locs.add(obj("latitude", pt[0], "longitude", pt[1]));
            }
            return ok(obj("r1_Phone", u.phone, "r2_biekNo", ride.bikeNo, "r3_RideTime", String.valueOf(ride.minutes),
                    "r4_Expense", String.valueOf(ride.cost), "r5_Distance", ride.km > 0 ? km(ride.km) : "0", "r6_Save", String.valueOf(carbonGrams(ride.km)),
                    "r7_Locations", locs));
        });
    }

    // ---------- 测试与锁替身可用 ----------

    public synchronized Bike bike(String no) {
        return bikes.get(no);
    }

    public synchronized List<Bike> bikes() {
        return new ArrayList<>(bikes.values());
    }

    /** 单车二维码内容（末 10 位为单车号） */
    public static String qrContent(String bikeNo) {
        return APP_HOST + "/home/Bicycle/scan.html?v=1&deviceid=" + bikeNo;
    }

    public static String lockMac(String bikeNo) {
        long n = Long.parseLong(bikeNo) - 1000000000L;
        return String.format("C8:FD:19:%02X:%02X:%02X", (n >> 16) & 0xff, (n >> 8) & 0xff, n & 0xff);
    }

    public static byte[] lockPassword(String bikeNo) {
        byte[] pass = new byte[6];
        Random r = new Random(Long.parseLong(bikeNo) * 31);
        for (int i = 0; i < 6; i++) {
            pass[i] = (byte) r.nextInt(10);
        }
        return pass;
    }

    public static byte[] lockKey(String bikeNo) {
        byte[] key = new byte[16];
        new Random(Long.parseLong(bikeNo) * 131).nextBytes(key);
        return key;
    }

    /** 锁被手动关上（锁自己上报）：该车的骑行结束 */
    public synchronized void closeLock(String bikeNo) {
        Bike b = bikes.get(bikeNo);
        b.open = false;
        for (Ride r : rides.values()) {
            if (r.bikeNo.equals(bikeNo) && r.started && !r.finished) {
                finish(r);
            }
        }
    }

    // ---------- 规则 ----------

    static String bikeNoOf(String scanned) {
        String s = scanned.trim();
        return s.length() >= 10 ? s.substring(s.length() - 10) : s;
    }

    private Bike bikeOrRefuse(String scanned) throws Refusal {
        if (scanned == null || scanned.trim().isEmpty()) {
            throw new Refusal("10001", "参数错误");
        }
        Bike b = bikes.get(bikeNoOf(scanned));
        if (b == null) {
            throw new Refusal("10002", "单车编号不存在");
        }
        return b;
    }

    private void approvedWithBalance(Accounts.User u) throws Refusal {
        server.accounts.review(u);
        if (u.status != 4) {
            throw new Refusal("10002", "请先完成实名认证并通过审核");
        }
        if (server.wallet.balance(u) <= 0) {
            throw new Refusal("10048", "骑行券余额不足，请先购买");
        }
    }

    private Bike mayOpen(Accounts.User u, String scanned) throws Refusal {
        Bike b = bikeOrRefuse(scanned);
        approvedWithBalance(u);
        if (current(u) != null) {
            throw new Refusal("10002", "您正在骑行中");
        }
        if (b.rider != null) {
            throw new Refusal("10087", "该单车正在被使用");
        }
        for (Reservation r : reservations.values()) {
            if (r.bikeNo.equals(b.no) && !r.userId.equals(u.id)) {
                throw new Refusal("10047", "该单车已被预约");
            }
        }
        return b;
    }

    void expireReservations() {
        for (Reservation r : new ArrayList<>(reservations.values())) {
            if (server.now() >= r.expires) {
                reservations.remove(r.userId);
                server.accounts.credit(server.accounts.byId(r.userId), -2, "预约超时未用车");
            }
        }
    }

    private JSONObject nearby(Accounts.User u, Map<String, String> p) throws Refusal {
        double lat = parseDouble(p.get("p2_Latitude"));
        double lng = parseDouble(p.get("p3_Longitude"));
        List<Bike> list = new ArrayList<>();
        for (Bike b : bikes.values()) {
            if (b.rider == null && !reserved(b.no) && distance(lat, lng, b.lat, b.lng) <= nearbyMeters) {
                list.add(b);
            }
        }
        list.sort((a, b) -> Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng)));
        JSONArray out = new JSONArray();
        for (Bike b : list.subList(0, Math.min(20, list.size()))) {
            out.add(obj("bikeNo", b.no, "power", String.valueOf(b.battery), "destination", String.valueOf(b.destination),
                    "hasGift", b.gift ? "1" : "0", "latitude", b.lat, "longitude", b.lng));
        }
        return ok(out);
    }

    private boolean reserved(String bikeNo) {
        for (Reservation r : reservations.values()) {
            if (r.bikeNo.equals(bikeNo)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject reserve(Accounts.User u, Map<String, String> p) throws Refusal {
        Bike b = bikeOrRefuse(p.get("p2_BikeNo"));
        approvedWithBalance(u);
        if (current(u) != null) {
            throw new Refusal("10002", "您正在骑行中");
        }
        if (reservations.containsKey(u.id)) {
            throw new Refusal("10002", "您已有预约的单车");
        }
        if (b.rider != null) {
            throw new Refusal("10087", "该单车正在被使用");
        }
        if (reserved(b.no)) {
            throw new Refusal("10047", "该单车已被预约");
        }
        long today = Instant.ofEpochMilli(server.now()).atZone(ZONE).toLocalDate().toEpochDay();
        List<Long> days = reserveDays.computeIfAbsent(u.id, k -> new ArrayList<>());
        days.removeIf(d -> d != today);
        if (days.size() >= RESERVES_PER_DAY) {
            throw new Refusal("10002", "每天最多预约" + RESERVES_PER_DAY + "次");
        }
        days.add(today);
        Reservation r = new Reservation();
        r.userId = u.id;
        r.bikeNo = b.no;
        r.expires = server.now() + RESERVE_MILLIS;
        reservations.put(u.id, r);
        return ok(obj("r1_Timestamp", r.expires / 1000));
    }

    private Ride newRide(Accounts.User u, Bike b, boolean bluetooth) {
        Ride ride = new Ride();
        ride.id = String.valueOf(nextRide++);
        ride.userId = u.id;
        ride.bikeNo = b.no;
        ride.bluetooth = bluetooth;
        rides.put(ride.id, ride);
        return ride;
    }

    private void begin(Ride ride, Bike b) {
        reservations.remove(ride.userId);
        for (Ride r : new ArrayList<>(rides.values())) {
            if (r != ride && r.userId.equals(ride.userId) && !r.started) {
                rides.remove(r.id);
            }
        }
        ride.started = true;
        ride.start = server.now();
        ride.track.add(new double[]{b.lat, b.lng});
        b.open = true;
        b.rider = ride.userId;
    }

    private void finish(Ride ride) {
        Bike b = bikes.get(ride.bikeNo);
        Accounts.User u = server.accounts.byId(ride.userId);
        ride.finished = true;
        ride.end = server.now();
        ride.minutes = (int) Math.max(1, (ride.end - ride.start + 59999) / 60000);
        ride.km = 0;
        for (int i = 1; i < ride.track.size(); i++) {
            double[] a = ride.track.get(i - 1), c = ride.track.get(i);
            ride.km += distance(a[0], a[1], c[0], c[1]) / 1000;
        }
        ride.cost = (ride.minutes + BASE_MINUTES - 1) / BASE_MINUTES * PRICE;
        ride.couponUsed = server.wallet.useFreeCoupon(u, ride.minutes);
        if (ride.couponUsed) {
            ride.cost = 0;
        } else {
            server.wallet.charge(u, ride.cost);
        }
        if (b.gift) {
            ride.gift = String.valueOf(giftCoupons);
            b.gift = false;
        }
        double[] endPt = ride.track.get(ride.track.size() - 1);
        b.lat = endPt[0];
        b.lng = endPt[1];
        b.open = false;
        b.rider = null;
        server.accounts.credit(u, 1, "完成骑行");
    }

    private Ride rideOf(Accounts.User u, Map<String, String> p) throws Refusal {
        Ride ride = rides.get(required(p, "p2_LogId"));
        if (ride == null || !ride.userId.equals(u.id) || !ride.bikeNo.equals(bikeNoOf(required(p, "p3_Denumber")))) {
            throw new Refusal("10002", "订单不存在");
        }
        return ride;
    }

    Ride current(Accounts.User u) {
        for (Ride r : rides.values()) {
            if (r.userId.equals(u.id) && r.started && !r.finished) {
                return r;
            }
        }
        return null;
    }

    private Ride last(Accounts.User u) {
        Ride last = null;
        for (Ride r : rides.values()) {
            if (r.userId.equals(u.id) && r.finished) {
                last = r;
            }
        }
        return last;
    }

    private JSONObject riding(Accounts.User u) {
        Ride r = current(u);
        if (r == null) {
            return obj("r5_Status", 0);
        }
        int minutes = (int) Math.max(1, (server.now() - r.start + 59999) / 60000);
        double km = 0;
        for (int i = 1; i < r.track.size(); i++) {
            double[] a = r.track.get(i - 1), c = r.track.get(i);
            km += distance(a[0], a[1], c[0], c[1]) / 1000;
        }
        return obj("r1_Distance", km(km), "r2_RideTime", String.valueOf(minutes),
                "r3_RideCost", String.valueOf((minutes + BASE_MINUTES - 1) / BASE_MINUTES * PRICE),
                "r4_Save", String.valueOf(carbonGrams(km)), "r5_Status", 1, "r6_BikeNo", r.bikeNo, "r7_LogId", r.id);
    }

    private JSONObject finished(Accounts.User u) throws Refusal {
        Ride r = last(u);
        if (r == null) {
            throw new Refusal("10002", "没有已结束的骑行");
        }
        double[] endPt = r.track.get(r.track.size() - 1);
        return obj("r1_Amount", String.valueOf(r.cost), "r2_RideTime", String.valueOf(r.minutes), "r3_RouteId", r.id,
                "r4_Gift", r.gift, "r5_Balance", String.valueOf(server.wallet.balance(u)),
                "r6_Position", obj("latitude", endPt[0], "longitude", endPt[1]),
                "r7_Destination", String.valueOf(bikes.get(r.bikeNo).destination), "r8_Range", "500",
                "tickInfo", r.couponUsed ? "免费骑行券" : null);
    }

    private JSONObject myRoutes(Accounts.User u, Map<String, String> p) throws Refusal {
        List<JSONObject> all = new ArrayList<>();
        for (Ride r : rides.values()) {
            if (r.userId.equals(u.id) && r.finished) {
                all.add(0, obj("routeId", r.id, "bikeNo", r.bikeNo, "startTime", r.start / 1000, "endTime", r.end / 1000,
                        "longtime", String.valueOf(r.minutes), "longticket", String.valueOf(r.cost)));
            }
        }
        int index = pageIndex(p.get("p2_PageIndex"));
        return ok(obj("page", page(index, 10, all.size()), "r1_RoutesList", Accounts.slice(all, index, 10)));
    }

    double totalKm(Accounts.User u) {
        double km = 0;
        for (Ride r : rides.values()) {
            if (r.userId.equals(u.id) && r.finished) {
                km += r.km;
            }
        }
        return km;
    }

    static long carbonGrams(double km) {
        return Math.round(km * 150);
    }

    private static String km(double km) {
        return String.format("%.2f", km);
    }

    private static String join(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(sb.length() == 0 ? "" : ",").append(b);
        }
        return sb.toString();
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
