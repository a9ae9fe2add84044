/*
 * Robolectric journey tests for a bike ride, from unlocking through riding and settlement to the
 * ride history. Each test starts with readyToRide, which signs in a user, buys coupons and opens
 * the main screen. It then drives screens through open, which records every controller in screens
 * so closeAll can tear them down. The Bluetooth lock is played by a LockStandIn created in
 * unlockByBluetooth. Polling happens in a TimerService that riding() builds from the start intent
 * the app recorded, and stopPolling must run before the main screen is rebuilt.
 */
package com.obroro.zhipin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.obroro.zhipin.controller.lock.CloseAccountByBluetoothActivity_;
import com.obroro.zhipin.controller.lock.LockActivity2_;
import com.obroro.zhipin.controller.lock.RideFinishActivity2_;
import com.obroro.zhipin.controller.lock.TimerService;
import com.obroro.zhipin.controller.main.MainActivity_;
import com.obroro.zhipin.controller.map.CustomAlertDialog;
import com.obroro.zhipin.controller.my.CreditActivity_;
import com.obroro.zhipin.controller.my.MyCenterActivity_;
import com.obroro.zhipin.controller.my.MyRouteActivity_;
import com.obroro.zhipin.controller.my.RouteDetailActivity;
import com.obroro.zhipin.controller.my.SettingActiviy_;
import com.obroro.zhipin.controller.zxing.InputNoActivity2_;
import com.obroro.zhipin.controller.zxing.scan.QrScanActivity;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.GCJ2WGS;
import com.obroro.zhipin.util.Refer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Accounts;
import server.Rides;
import stubs.lock.LockStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 骑行：扫码或输入编号开锁（蓝牙，无锁应答时网络开锁）、骑行中、关锁结束、骑行结算与分享、行程记录 */
public class RideJobsTest extends JobTest {
    private static final String BIKE = "1000000001";

    private Accounts.User me;
    /**
     * Controller of the current main screen; test 3 replaces it to relaunch the app.
     */
    private ActivityController<MainActivity_> main;
    /**
     * Set only by riding(), so closeAll stops polling only in tests that reached the ride card.
     */
    private ServiceController<TimerService> timer;
    /**
     * Null in tests that never call unlockByBluetooth, so those tests have no lock answering the
     * Bluetooth scan.
     */
    private LockStandIn lock;
    /**
     * Every screen opened through open, plus the coupon screen, so closeAll and destroy can run
     * the pause, stop, destroy lifecycle on them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeAll() throws InterruptedException {
        // Polling stops first, so the thread's last query does not land on screens that are
        // already destroyed.
        if (timer != null) {
            stopPolling();
        }
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
        if (main != null)
            main.pause().stop().destroy();
    }

    /** J10 扫描车上二维码，经蓝牙锁替身开锁：锁打开、蓝牙订单开始骑行 */
    @Test
    public void scanTheBikesQrCodeAndUnlockByBluetooth() {
        // The bike's rider, the cached log id and the cached MAC together show that the app
        // recorded a Bluetooth order for this lock.
        readyToRide();
        LockActivity2_ unlocking = unlockByBluetooth();
        assertEquals("开锁成功", text(unlocking, R.id.tv_msg));
        assertTrue(lock.isOpen());
        assertEquals(me.id, server.rides.bike(BIKE).rider);
        assertNotNull(ACache.get(app).getAsString(Config.p2_LogId));
        assertEquals(Rides.lockMac(BIKE), ACache.get(app).getAsString("MAC"));
    }

    /** J10 手动输入编号：位数不对被拒；没有锁应答时扫描超时，改为网络开锁 */
    @Test
    public void typedNumberOfWrongLengthIsRefusedAndNetworkUnlocksWhenNoLockAnswers() {
        readyToRide();
        QrScanActivity scan = openScan();
        click(scan, R.id.tv_input);
        InputNoActivity2_ input = next(scan);
        // 打开再关上手电筒：相机随之放回
        click(input, R.id.layout_light);
        // Read after the first click turns the torch on and before the second click, so the test
        // keeps the Camera that must end up released.
        Camera torch = ReflectionHelpers.getField(input, "camera");
        click(input, R.id.layout_light);
        assertTrue(shadowOf(torch).isReleased());
        // BIKE has 10 digits, so dropping the first leaves 9, and that length must be refused
        // while the input screen stays open.
        typeNumber(input, BIKE.substring(1));
        click(input, R.id.btn_sure);
        assertEquals("请输入正确的单车编号", toast());
        assertFalse(input.isFinishing());

        typeNumber(input, BIKE);
        click(input, R.id.btn_sure);
        assertTrue(input.isFinishing());
        // Robolectric does not pass results between activities, so the input screen's result
        // intent is handed to the scanner by hand.
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(input).getResultIntent());
        LockActivity2_ unlocking = openLockScreen(scan);

        run("开锁成功", () -> "开锁成功".equals(text(unlocking, R.id.tv_msg)));
        // No LockStandIn exists in this test, so the Bluetooth scan times out and the app falls
        // back to unlocking over the network.
        assertTrue(ShadowToast.showedToast("扫描超时，网络开锁"));
        assertTrue(server.rides.bike(BIKE).open);
        assertEquals(me.id, server.rides.bike(BIKE).rider);
        // "1" is the cached riding status during a ride; the closing tests expect "2" afterwards.
        assertEquals("1", ACache.get(app).getAsString("riding_status"));
    }

    /** J11 骑行中：骑行卡片显示轮询到的时长、距离与费用，位置由 TimerService 上传；骑行中扫码只提示正在骑行 */
    @Test
    public void rideInProgressShowsPolledFiguresAndScanSaysRiding() throws InterruptedException {
        readyToRide();
        unlockByBluetooth();
        // The clock moves before riding() starts polling, so the first poll already sees a
        // 40-minute ride.
        server.advanceClock(Duration.ofMinutes(40).toMillis());
        View card = riding();

        run("上传的位置计入距离", () -> {
            // The location is pushed again on every attempt, so TimerService keeps uploading
            // positions until the card shows a non-zero distance.
            locate(39.9187, 116.3975);
            return visibleText(card).contains("公里") && !visibleText(card).contains("0.00公里");
        });
        String shown = visibleText(card);
        assertTrue(shown, shown.contains("用车编号：" + BIKE));
        // After the clock moved 40 minutes, the card is expected to show 41 minutes.
        assertTrue(shown, shown.contains("41" + app.getString(R.string.min)));
        assertTrue(shown, shown.contains(String.format(app.getString(R.string.coupon_format), "2")));

        click(main.get(), R.id.layout_scancode);
        assertEquals(app.getString(R.string.riding), toast());
        assertNull(shadowOf(main.get()).peekNextStartedActivity());
        // 骑行中不能退出登录
        click(main.get(), R.id.iv_my);
        MyCenterActivity_ center = open(main.get());
        click(center, R.id.iv_setting);
        SettingActiviy_ settings = open(center);
        click(settings, R.id.btn_logout);
        assertEquals("当前无法退出", toast());
        destroy(settings);
        destroy(center);

        // 骑行中按两次返回退出（首页关闭时停掉轮询），再点图标打开：骑行卡片与轮询回来
        back(main.get());
        back(main.get());
        assertTrue(main.get().isFinishing());
        // The old main screen is destroyed and polling stopped before a new controller is built,
        // which mimics tapping the icon again.
        main.pause().stop().destroy();
        stopPolling();
        main = mainController();
        // 仍在骑行：刷新只提示骑行中，并重新开始轮询（此前首页关闭时停过的不算）
        while (shadowOf(app).getNextStoppedService() != null) {
        }
        click(main.get(), R.id.iv_refresh);
        assertEquals(app.getString(R.string.riding), toast());
        // The first TimerService stop after the drain is the one that comes from the refresh.
        assertEquals(new ComponentName(app, TimerService.class), shadowOf(app).getNextStoppedService().getComponent());
        assertTrue(visibleText(riding()).contains("用车编号：" + BIKE));
    }

    /** J12 关锁：锁上报已关，订单结束，打开骑行结算 */
    @Test
    public void closingTheLockEndsTheOrderAndOpensTheSummary() {
        readyToRide();
        unlockByBluetooth();
        riding();
        // The balance is read before the lock closes, so the charge for the ride can be checked as
        // a difference of 1.
        long before = server.wallet.balance(me);

        lock.close();
        run("结算界面", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        // open also records the summary screen for closeAll.
        assertEquals(RideFinishActivity2_.class, open(main.get()).getClass());
        assertFalse(lock.isOpen());
        assertNull(server.rides.bike(BIKE).rider);
        assertEquals(before - 1, server.wallet.balance(me));
        // Status "2" after the close, and the log id is cleared, so no order stays on the device.
        assertEquals("2", ACache.get(app).getAsString("riding_status"));
        assertNull(ACache.get(app).getAsString(Config.p2_LogId));
    }

    /** J12 蓝牙结算：锁离开手机信号范围时被关上，订单仍开着；点"蓝牙关锁"，结算界面扫到锁、查到已关，结束订单，打开骑行结算 */
    @Test
    public void bluetoothSettlementEndsTheOrderOfALockClosedOffline() throws IOException {
        readyToRide();
        unlockByBluetooth();
        View card = riding();
        server.advanceClock(Duration.ofMinutes(10).toMillis());
        // Waiting for a poll that shows 11 minutes, one more than the 10 the clock moved, ensures
        // the card holds the polled order before the lock disappears.
        run("轮询到的订单", () -> visibleText(card).contains("11" + app.getString(R.string.min)));
        long before = server.wallet.balance(me);
        // Out of range first, so the phone never sees the close and the order stays open, as
        // checked just below.
        lock.goOutOfRange();
        lock.close();
        settle();
        assertEquals(me.id, server.rides.bike(BIKE).rider);

        click(main.get(), R.id.btn_reserve);
        run("蓝牙结算界面", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        // Pausing main before opening the settlement screen follows the Android lifecycle;
        // main.resume later undoes it.
        main.pause();
        CloseAccountByBluetoothActivity_ settlement = open(main.get());
        // 锁回到范围内被扫到、连上；首页的蓝牙监听也在，同样取令牌并查询锁状态，"已关"的回复也到达结算界面，
        // 结算界面不等点"结束"即结束订单。此时网络不通：订单与本机记录都留着，可再点"结束"
        offline();
        lock.advertise();
        // The settlement screen keeps its shown toast in this holder; a non-null obj is the sign
        // that ending the order failed.
        Refer<Toast> failure = ReflectionHelpers.getField(settlement, "toast");
        run("结束订单失败", () -> failure.obj != null);
        assertFalse(settlement.isFinishing());
        assertEquals("1", ACache.get(app).getAsString("riding_status"));
        assertNotNull(ACache.get(app).getAsString(Config.p2_LogId));
        online();
        // The end button is clicked only once it is enabled again after the network returns.
        run("结束按钮", () -> settlement.findViewById(R.id.bt_close_account).isEnabled());
        click(settlement, R.id.bt_close_account);
        run("结束订单", settlement::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settlement).getResultCode());
        assertNull(server.rides.bike(BIKE).rider);
        assertEquals(before - 1, server.wallet.balance(me));
        assertNull(ACache.get(app).getAsString(Config.p2_LogId));

        destroy(settlement);
        main.resume();
        // The summary is opened only after main resumes, following the settlement result.
        run("结算界面", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        assertEquals(RideFinishActivity2_.class, open(main.get()).getClass());
    }

    /** J12 锁在手机信号范围外被关上；回到范围内时首页重连上锁，查到已关，结束订单 */
    @Test
    public void theMapReconnectsToALockClosedOutOfRangeAndEndsTheOrder() {
        readyToRide();
        unlockByBluetooth();
        riding();
        lock.goOutOfRange();
        lock.close();
        // After this wait the order is still open, because the close happened while the lock was
        // out of range.
        later(6000);
        assertEquals(me.id, server.rides.bike(BIKE).rider);

        lock.advertise();
        // Both the backend rider and the cached log id must clear, so the order ends on the server
        // and on the device.
        run("结束订单", () -> server.rides.bike(BIKE).rider == null && ACache.get(app).getAsString(Config.p2_LogId) == null);
    }

    /** J13 骑行结算：费用、时长、余额；分享报告结果 */
    @Test
    public void summaryShowsCostTimeAndBalanceAndShareReports() {
        readyToRide();
        unlockByBluetooth();
        riding();
        server.advanceClock(Duration.ofMinutes(40).toMillis());
        lock.close();
        run("结算界面", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        RideFinishActivity2_ summary = open(main.get());

        // 40 minutes on the clock are expected to show as 41 minutes here too.
        run("结算信息", () -> "41分".equals(text(summary, R.id.tv_ride_time)));
        // 结算信息只请求一次：一个"结算中"加载框，回答到了就关上
        List<Dialog> closing = new ArrayList<>();
        // Only dialogs showing the closing message count, so other dialogs do not change the
        // expected count of one.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof CustomAlertDialog && app.getString(R.string.closing).equals(text(dialog.getWindow().getDecorView(), R.id.tv_message)))
                closing.add(dialog);
        assertEquals(1, closing.size());
        assertFalse(closing.get(0).isShowing());
        assertEquals("2", text(summary, R.id.tv_ride_cost));
        // A balance of 3 agrees with the 5 coupons bought by readyToRide minus the cost of 2 shown
        // above.
        assertEquals("3" + app.getString(R.string.coupon_unit), text(summary, R.id.tv_balance));
        click(summary, R.id.iv_weixin);
        assertEquals("分享成功啦", toast());
    }

    /** J14 行程记录与信用记录都分三页；点一条行程看轨迹与数据 */
    @Test
    public void rideHistoryPagesAndRouteDetailShowsTrackAndFigures() {
        // The longer coupon package is bought for this test, which records 21 rides.
        readyToRide("30天", "50张");
        // 21 rides split into pages of 10, 10 and 1, so the list is expected to grow to 10, 20 and
        // then 21 rows.
        for (int i = 0; i < 21; i++)
            pastRide(me, BIKE, 0.01);
        MyRouteActivity_ routes = myRoutes();

        RecyclerView list = routes.findViewById(R.id.rv_route);
        run("第一页", () -> list.getAdapter() != null && rows(list) == 10);
        assertTrue(visibleText(list).contains("自行车编号 : " + BIKE));
        assertTrue(visibleText(list).contains("骑行时长: 12分钟"));
        assertTrue(visibleText(list).contains("骑行花费: 1" + app.getString(R.string.coupon_unit)));
        // Scrolling to the last item is what asks the list for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run("第二页", () -> rows(list) == 20);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run("第三页", () -> rows(list) == 21);

        list.scrollToPosition(0);
        // After scrolling back, the first child is the first ride again before it is tapped.
        settle();
        RouteDetailActivity detail = firstRoute(routes);
        assertEquals(BIKE, text(detail, R.id.tv_bikeno));
        assertEquals("12", text(detail, R.id.tv_ride_time));
        assertEquals("1", text(detail, R.id.tv_ride_cost));
        assertEquals("1.11", text(detail, R.id.tv_distance));
        AMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
        mark(map, "终点");
        // 轨迹与镜头在同一坐标系：镜头对着轨迹的起点
        assertEquals(0, AMapUtils.calculateLineDistance(mark(map, "起点"), map.getCameraPosition().target), 1);

        // 每次骑行加 1 分：信用记录也分三页；下拉刷新后还能再下拉
        click(main.get(), R.id.iv_my);
        MyCenterActivity_ center = open(main.get());
        click(center, R.id.layout_nickname);
        CreditActivity_ credit = open(center);
        RecyclerView history = credit.findViewById(R.id.rv_credit_history);
        run("信用第一页", () -> rows(history) == 10);
        history.scrollToPosition(history.getAdapter().getItemCount() - 1);
        run("信用第二页", () -> rows(history) == 20);
        history.scrollToPosition(history.getAdapter().getItemCount() - 1);
        run("信用第三页", () -> rows(history) == 21);
        // A refresh reloads only the first page, so 10 rows are expected and the refresh view must
        // stay enabled for another pull.
        credit.onRefresh();
        run("刷新", () -> rows(history) == 10);
        assertTrue(credit.findViewById(R.id.refresh).isEnabled());
    }

    /** J14 没有距离的骑行：提示本次骑行无轨迹，地图对着用户此刻的位置 */
    @Test
    public void aRideWithoutDistanceShowsNoTrackAndCentresOnTheUser() {
        readyToRide();
        pastRide(me, BIKE, 0);
        MyRouteActivity_ routes = myRoutes();
        RecyclerView list = routes.findViewById(R.id.rv_route);
        run("行程", () -> list.getAdapter() != null && rows(list) == 1);
        RouteDetailActivity detail = firstRoute(routes);
        assertEquals(app.getString(R.string.no_distance), toast());

        locate(39.9000, 116.4000);
        settle();
        AMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
        // The position is given as GPS coordinates; the app's converter maps it into the map's
        // coordinates before the marker and camera are compared.
        LatLng here = GCJ2WGS.gps84_To_Gcj02(39.9000, 116.4000);
        assertEquals(0, AMapUtils.calculateLineDistance(here, mark(map, "起点")), 1);
        assertEquals(0, AMapUtils.calculateLineDistance(here, map.getCameraPosition().target), 1);
    }

    // ---------- 私有帮手 ----------

    private void readyToRide() {
        readyToRide("7天", "5张");
    }

    /** 审核通过的用户，用应用自己的购券流程（支付宝，测试自己设为已付）买好骑行券，打开首页 */
    private void readyToRide(String limit, String count) {
        // All runtime permissions are granted before the main screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        me = signedIn("13800138010", 4);
        // The coupon screen goes into screens so that closeAll destroys it as well.
        screens.add(buyCoupons(me, limit, count));
        main = mainController();
    }

    /** 首页点扫码开锁，通过用车检查后打开扫码界面 */
    private QrScanActivity openScan() {
        click(main.get(), R.id.layout_scancode);
        run("扫码界面", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        main.pause();
        return open(main.get());
    }

    private LockActivity2_ openLockScreen(QrScanActivity scan) {
        // The scanner must have finished before the next started activity is taken as the lock
        // screen.
        assertTrue(scan.isFinishing());
        return open(scan);
    }

    /** J10 的蓝牙开锁：扫车上的二维码，经锁替身开锁，开锁界面倒计时结束后回到首页 */
    private LockActivity2_ unlockByBluetooth() {
        lock = new LockStandIn(app, Rides.lockMac(BIKE), Rides.lockPassword(BIKE), Rides.lockKey(BIKE), 87);
        QrScanActivity scan = openScan();
        showQr(scan, Rides.qrContent(BIKE));
        LockActivity2_ unlocking = openLockScreen(scan);
        // The lock screen counts down and finishes by itself; the test waits for that and then
        // destroys it.
        run("开锁后关闭", unlocking::isFinishing);
        assertTrue(lock.isOpen());
        destroy(unlocking);
        // Main is resumed and settled, so it reacts to the started ride before riding() looks for
        // the card.
        main.resume();
        settle();
        return unlocking;
    }

    /** 开锁成功后应用启动的 TimerService 轮询骑行，首页显示骑行卡片 */
    private View riding() {
        Intent started;
        // Other services may have been started first; they are skipped until TimerService turns
        // up, and running out of started intents fails the test.
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("TimerService 没有启动", started);
        } while (!new ComponentName(app, TimerService.class).equals(started.getComponent()));
        // Built from the app's own start intent, so the service sees the same extras the app sent.
        timer = Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
        View card = main.get().findViewById(R.id.layout_pop);
        run("骑行卡片", () -> card.isShown() && visibleText(card).contains(BIKE));
        return card;
    }

    /** 首页点我的，再点我的行程 */
    private MyRouteActivity_ myRoutes() {
        click(main.get(), R.id.iv_my);
        MyCenterActivity_ center = open(main.get());
        click(center, R.id.layout_my_route);
        return open(center);
    }

    /** 点行程列表的第一行，打开行程详情 */
    private RouteDetailActivity firstRoute(MyRouteActivity_ routes) {
        RecyclerView list = routes.findViewById(R.id.rv_route);
        tap(list, list.getChildAt(0));
        run("行程详情", () -> shadowOf(routes).peekNextStartedActivity() != null);
        return open(routes);
    }

    private static LatLng mark(AMap map, String title) {
        // Markers are found by title; a missing title ends the test with an AssertionError that
        // names it.
        for (Marker m : map.getMapScreenMarkers())
            if (title.equals(m.getTitle()))
                return m.getPosition();
        throw new AssertionError("地图上没有 " + title);
    }

    /** 像 next 一样打开下一个界面，记下它以便销毁 */
    private <T extends Activity> T open(Activity from) {
        ActivityController<T> ctl = nextController(from);
        screens.add(ctl);
        return ctl.get();
    }

    /** 像 Android 那样销毁已结束的界面 */
    private void destroy(Activity finished) {
        // Iterates over a copy, because removing from screens inside the loop would break the
        // iteration.
        for (ActivityController<?> screen : new ArrayList<>(screens))
            if (screen.get() == finished) {
                screen.pause().stop().destroy();
                screens.remove(screen);
            }
    }

    /** 等待条件成立，同时推进主线程的时钟（延迟消息）；网络、倒计时线程和 TimerService 按真实时间走 */
    private void run(String what, BooleanSupplier condition) {
        waitFor(what, 1000, Duration.ofMillis(100), condition);
    }

    /** 停掉轮询服务；轮询线程睡醒后还会再查一次才停：等它查完，免得结果落到之后的首页 */
    private void stopPolling() throws InterruptedException {
        timer.destroy();
        // A fixed 3.5-second wait lets the polling thread finish its last query before a new main
        // screen exists.
        Thread.sleep(3500);
    }

    private static void back(Activity activity) {
        // Both down and up events are sent, so the activity receives a complete back press; two
        // calls in a row make the double back press that exits.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void typeNumber(Activity input, String number) {
        // The whole number is typed into the first child of the code grid.
        ViewGroup grid = input.findViewById(R.id.pwd_view);
        ((TextView) grid.getChildAt(0)).setText(number);
    }
}
