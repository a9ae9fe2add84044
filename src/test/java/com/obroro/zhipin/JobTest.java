package com.obroro.zhipin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obroro.zhipin.controller.main.MainActivity_;
import com.obroro.zhipin.controller.my.MyCenterActivity_;
import com.obroro.zhipin.controller.wallet.BuyCouponActivity_;
import com.obroro.zhipin.controller.zxing.scan.QrScanActivity;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.ApiHelper;
import com.obroro.zhipin.http.RegisterHelper;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.http.core.HttpWrapper;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.LockModel;
import com.obroro.zhipin.model.LoginModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import server.Accounts;
import server.BackendServer;
import server.Rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 任务测试的共同部分：每个测试起一个后端替身并让应用指向它，从 MainActivity_ 起步，等待网络与主线程。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    /**
     * Replaced for every test by startServer; offline() and online() stop and restart this same
     * instance, so its data survives an outage.
     */
    protected BackendServer server;
    protected App app;

    @Before
    public void startServer() throws Exception {
        // Started with port 0; offline() later reads the real port back from origin() so online()
        // can reopen on it.
        server = new BackendServer().start(0);
        System.setProperty("zhipin.server", server.origin());
        app = (App) RuntimeEnvironment.getApplication();
    }

    /** 应用在本测试里开始的工作（网络请求、后台任务、图片）都回到主线程并处理完才停替身，免得它落进下一个测试的启动 */
    @After
    public void stopServer() {
        waitFor("应用的后台工作", this::appIdle);
        // 界面自己的倒计时线程（如验证码的 60 秒）在测试结束后还会改界面：取下还开着的窗口，
        // 免得它们的重绘落进下一个测试的启动
        for (Stage stage : Stage.values())
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                // peekDecorView gives null for an activity that never built a window, and only
                // attached decors can be removed from the window manager.
                View decor = activity.getWindow().peekDecorView();
                if (decor != null && decor.isAttachedToWindow())
                    activity.getWindowManager().removeViewImmediate(decor);
            }
        System.clearProperty("zhipin.server");
        server.stop();
    }

    /**
     * Set only by offline(); calling online() first would restart on port 0.
     */
    private int port;

    /** 网络不通：后端替身停下（数据留着） */
    protected void offline() {
        // The port is the text after the last colon of the origin: an origin ending in ":54321"
        // gives 54321.
        port = Integer.parseInt(server.origin().substring(server.origin().lastIndexOf(':') + 1));
        server.stop();
    }

    /** 网络恢复：后端替身在原端口重新开起 */
    protected void online() throws IOException {
        server.start(port);
    }

    /** HttpWrapper 的请求、App 的后台线程池、图片加载的线程池都空闲，主线程没有待处理的消息 */
    private boolean appIdle() {
        // Private fields are read by name: HttpWrapper's static CLIENT and the image loader's
        // engine with its three pools; a renamed field makes ReflectionHelpers throw.
        Dispatcher http = ((OkHttpClient) ReflectionHelpers.getStaticField(HttpWrapper.class, "CLIENT")).dispatcher();
        Object images = ReflectionHelpers.getField(ImageLoader.getInstance(), "engine");
        // Idle means no OkHttp call running or queued, every pool idle, and the main looper with
        // nothing due, all checked in one pass.
        return http.runningCallsCount() + http.queuedCallsCount() == 0 && idle(App.getBackExecutor())
                && idle(ReflectionHelpers.getField(images, "taskDistributor")) && idle(ReflectionHelpers.getField(images, "taskExecutor"))
                && idle(ReflectionHelpers.getField(images, "taskExecutorForCachedImages")) && shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static boolean idle(Object pool) {
        // The cast fails if a field is not a ThreadPoolExecutor; both the active count and the
        // queue must be zero, because a submitted task can sit queued before any thread takes it.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
        return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
    }

    /** 像点图标一样启动首页 */
    protected MainActivity_ startMain() {
        return mainController().get();
    }

    /** 像 startMain 一样启动首页，留下控制器以便暂停、回到前台 */
    protected ActivityController<MainActivity_> mainController() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume to visible; settle() then
        // lets its first requests come back.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class, launch).setup();
        settle();
        return controller;
    }

    /** 启动 from 刚打开的下一个界面 */
    protected <T extends Activity> T next(Activity from) {
        return this.<T>nextController(from).get();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> nextController(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("没有打开下一个界面", intent != null);
        try {
            // The screen class comes from the intent's component name; an unknown class becomes a
            // test failure rather than a checked exception.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** child 已关闭：像 Android 一样把它的结果交给打开它的 parent */
    protected void returnTo(Activity parent, Activity child) {
        assertTrue("界面未关闭", child.isFinishing());
        // The child's own starting intent is passed so the shadow can match it to the request code
        // the parent used.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** 让后台请求回来、主线程排空 */
    protected void settle() {
        // 15 rounds with a 20 ms sleep give roughly 300 ms of wall time: each round runs every due
        // main-thread message, then lets background threads post theirs. Anything posted after the
        // last round stays pending.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** 时间过去 ms 毫秒（主线程的延时任务随之执行） */
    protected void later(long ms) {
        // idleFor moves the paused looper's clock forward and runs the delayed messages that fall
        // due; settle() then collects network replies they set off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** 等到条件成立（至多 10 秒），期间推进主线程 */
    protected void waitFor(String what, BooleanSupplier condition) {
        // 500 rounds of 20 ms sleep make the 10 seconds, not counting the looper work itself.
        waitFor(what, 500, Duration.ZERO, condition);
    }

    /** 等到条件成立（至多 rounds 轮），每轮推进主线程，step 不为零时主线程的时钟每轮前进 step（延迟消息随之执行） */
    protected void waitFor(String what, int rounds, Duration step, BooleanSupplier condition) {
        // The condition is checked before each round and once more at the end, so a condition that
        // turns true on the final round still passes.
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            if (step.isZero()) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                // With a non-zero step, the clock moves on each round: a 1 s step over 60 rounds
                // advances the main thread by a minute.
                shadowOf(Looper.getMainLooper()).idleFor(step);
            }
            sleep(20);
        }
        assertTrue("等不到: " + what, condition.getAsBoolean());
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("找不到控件 " + id, view != null);
        // performClick returns false when the view has no click listener, so a control without a
        // handler fails here.
        assertTrue("控件不可点 " + id, view.performClick());
        settle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        settle();
    }

    /** 手指点在 root 里 target 的中间 */
    protected void tap(View root, View target) {
        // The point is relative to root: target's screen position minus root's, plus half its
        // size. Root at (0,100) and an 80×60 target at (40,300) give (80, 230).
        int[] r = new int[2];
        int[] t = new int[2];
        root.getLocationOnScreen(r);
        target.getLocationOnScreen(t);
        touch(root, t[0] - r[0] + target.getWidth() / 2f, t[1] - r[1] + target.getHeight() / 2f);
    }

    protected void touch(View view, float x, float y) {
        // DOWN and UP share one down time; UP is stamped 50 ms later, and meta state is 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** 点最近弹出的确认对话框的“确定” */
    protected void confirmDialog() {
        // The dialog's layout must contain R.id.btn_confirmd, and that button must have a click
        // handler.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btn_confirmd).performClick());
        settle();
    }

    /** 首页点“我的”进入个人中心 */
    protected MyCenterActivity_ myCenter(MainActivity_ main) {
        click(main, R.id.iv_my);
        return next(main);
    }

    /** 手机收到一个 GPS 定位点 */
    protected void locate(double lat, double lng) {
        // Accuracy is 5 m, and both timestamps come from the current clocks, so the fix carries
        // current times. simulateLocation hands it to the registered listeners.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** user 之前的一次骑行：用应用的接口网络开锁，向北 north 度上传一个位置（0 时不上传），约 12 分钟后锁被关上 */
    protected void pastRide(Accounts.User user, String bikeNo, double north) {
        ApiHelper api = new ApiHelper(app);
        LockModel unlocked = answer("开锁", (ApiCallback<LockModel> got) -> api.unlocking(user.id, Rides.qrContent(bikeNo), null, "", got));
        assertEquals("10000", unlocked.code);
        Rides.Bike bike = server.rides.bike(bikeNo);
        if (north != 0) {
            // The upload moves only the latitude by north, keeping the bike's longitude.
            answer("上传位置", (ApiCallback<BaseDTOModel> sent) -> api.sendRidingLocation(user.id, bikeNo, bike.lat + north, bike.lng, null, "", sent));
        }
        server.advanceClock(Duration.ofMinutes(12).minusSeconds(5).toMillis());
        server.rides.closeLock(bikeNo);
    }

    /** 扫码界面的相机预览帧里是这个二维码（亮度平面） */
    protected static void showQr(QrScanActivity scan, String text) {
        try {
            // Dark modules become 0 and light ones 255 in a 240×240 row-major luminance frame, one
            // byte per pixel. Pixel x=3, y=2 sits at index 2·240+3 = 483.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            byte[] frame = new byte[240 * 240];
            for (int y = 0; y < 240; y++)
                for (int x = 0; x < 240; x++)
                    frame[y * 240 + x] = matrix.get(x, y) ? 0 : (byte) 255;
            scan.decodeFrame(frame, 240, 240);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** 选图页 selector 打开系统选图，选回 picture；选图页关闭，结果交回 opener */
    protected void pickPicture(Activity opener, Activity selector, File picture) {
        // The selector must have started an ACTION_GET_CONTENT pick. Its result carries the
        // picture as a file Uri, and returnTo then requires the selector to be finishing.
        Intent gallery = shadowOf(selector).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(selector).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        returnTo(opener, selector);
    }

    /** 用户在购券界面用支付宝买了 limit、count 的套餐（计费替身由测试自己设为已支付）；界面直接打开 */
    protected ActivityController<BuyCouponActivity_> buyCoupons(Accounts.User user, String limit, String count) {
        // The expected balance adds the digits of count: "5张" strips to "5", so want is the
        // current balance plus 5. A count without digits makes parseLong throw.
        long want = server.wallet.balance(user) + Long.parseLong(count.replaceAll("\\D", ""));
        ActivityController<BuyCouponActivity_> ctl = Robolectric.buildActivity(BuyCouponActivity_.class).setup();
        BuyCouponActivity_ buy = ctl.get();
        ViewGroup limits = buy.findViewById(R.id.layout_time_limit);
        ViewGroup counts = buy.findViewById(R.id.layout_coupon_count);
        waitFor("套餐", () -> counts.getChildCount() > 0);
        // The first limit option is taken as already selected. Only a different limit is clicked,
        // and then the counts must reload and include the wanted count.
        if (!limit.equals(label(limits.getChildAt(0)))) {
            childWithText(limits, limit).performClick();
            waitFor("张数", () -> counts.getChildCount() > 0 && childWithText(counts, count) != null);
        }
        childWithText(counts, count).performClick();
        // The paid flag is reset in finally, so a failing purchase does not leave later payments
        // marked as paid.
        PayTask.setPaidForTest(true);
        try {
            click(buy, R.id.btn_go_buy);
            waitFor("购券成功", () -> app.getString(R.string.success_buy_coupon).equals(toast())
                    && server.wallet.balance(user) == want);
        } finally {
            PayTask.setPaidForTest(false);
        }
        return ctl;
    }

    /**
     * Returns null when no child's text matches; callers that click the result would then throw.
     */
    private static View childWithText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++)
            if (text.equals(label(group.getChildAt(i))))
                return group.getChildAt(i);
        return null;
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** 控件上的文字 */
    protected static String label(View view) {
        // The view must be a TextView or the cast throws; the text is turned into a String.
        return String.valueOf(((TextView) view).getText());
    }

    protected static String text(Activity activity, int id) {
        return label(activity.findViewById(id));
    }

    protected static String text(View parent, int id) {
        return label(parent.findViewById(id));
    }

    protected static String loadedUrl(Activity page) {
        // The shadow returns the last URL given to the WebView with id R.id.webview.
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** 网页界面加载的地址：在后端替身上（服务器设置），GET 它得到 200 */
    protected String servedUrl(Activity page) {
        String url = loadedUrl(page);
        assertTrue(url, url.startsWith(server.origin() + "/"));
        try {
            assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return url;
    }

    /** 列表里的行数（列表的适配器不是 BaseQuickAdapter 时为 -1） */
    protected static int rows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter instanceof BaseQuickAdapter) {
            // -1 lets callers tell a foreign adapter apart from an empty list, which gives 0.
            return ((BaseQuickAdapter<?, ?>) adapter).getData().size();
        }
        return -1;
    }

    /** 界面上可见的全部文字 */
    protected static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons and edit fields are TextViews too, so their text is collected, depth-first
            // in child order, one line each.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * 用应用自己的 RegisterHelper 注册一个用户，并像注册成功时那样记下登录信息。
     * status 为替身中该用户的认证状态（4 为审核通过）。
     */
    protected Accounts.User signedIn(String phone, int status) {
        // Registration here uses no invite code.
        LoginModel.Data data = register(phone, "");
        ACache cache = ACache.get(app);
        cache.put("user_phone", phone);
        cache.put("user_id", data.getR1_UserId());
        cache.put("access_token", data.getR2_AccessToken());
        // Both flags are stored as "true" only for status 4, otherwise "false".
        cache.put("IS_CHECKED", String.valueOf(status == 4));
        cache.put("IS_CHECKED_SUCCESS", String.valueOf(status == 4));
        Accounts.User user = server.accounts.byId(data.getR1_UserId());
        user.status = status;
        return user;
    }

    /** 用应用自己的 RegisterHelper 取验证码并注册（inviteCode 为邀请码，可为空） */
    protected LoginModel.Data register(String phone, String inviteCode) {
        String ts = String.valueOf(System.currentTimeMillis());
        RegisterHelper helper = new RegisterHelper(app);
        // The signature is md5Php of the phone plus the last and third-from-last digits of the
        // timestamp: for a ts ending in "7890" it hashes phone + "08".
        answer("验证码", (ApiCallback<BaseDTOModel> sent) -> helper.sendCode(phone, ts,
                MD5.md5Php(phone + ts.charAt(ts.length() - 1) + ts.charAt(ts.length() - 3)), null, "", sent));
        LoginModel login = answer("注册", (ApiCallback<LoginModel> done) -> {
            // The callback must be set before register(), which reports through it, not through a
            // parameter.
            helper.setCallback(done);
            helper.register(phone, server.accounts.lastSmsCode(phone), inviteCode);
        });
        assertEquals("10000", login.code);
        return login.getData();
    }

    /** 用应用的接口发出 request（回调交给它），等到回答 */
    protected <T> T answer(String what, Consumer<ApiCallback<T>> request) {
        // Only a non-null model counts as an answer; a callback delivering null keeps waitFor
        // going until it times out.
        AtomicReference<T> answer = new AtomicReference<>();
        request.accept(new ApiCallback<T>() {
            @Override
            protected void onApiCallback(HttpResponse response, T model) {
                answer.set(model);
            }
        });
        waitFor(what, () -> answer.get() != null);
        return answer.get();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
