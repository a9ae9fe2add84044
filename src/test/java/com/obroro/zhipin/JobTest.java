package com.obroro.zhipin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroro.zhipin.controller.main.MainActivity_;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.RegisterHelper;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.LoginModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.Accounts;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 任务测试的共同部分：每个测试起一个后端替身并让应用指向它，从 MainActivity_ 起步，等待网络与主线程。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected BackendServer server;
    protected App app;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer().start(0);
        System.setProperty("zhipin.server", server.origin());
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        System.clearProperty("zhipin.server");
        server.stop();
    }

    /** 像点图标一样启动首页 */
    protected MainActivity_ startMain() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, launch).setup().get();
        settle();
        return main;
    }

    /** 启动 from 刚打开的下一个界面 */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("没有打开下一个界面", intent != null);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** 让后台请求回来、主线程排空 */
    protected void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** 等到条件成立（至多 10 秒），期间推进主线程 */
    protected void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        assertTrue("等不到: " + what, condition.getAsBoolean());
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("找不到控件 " + id, view != null);
        assertTrue("控件不可点 " + id, view.performClick());
        settle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        settle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** 界面上可见的全部文字 */
    protected static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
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
        String ts = String.valueOf(System.currentTimeMillis());
        RegisterHelper helper = new RegisterHelper(app);
        AtomicReference<BaseDTOModel> sent = new AtomicReference<>();
        helper.sendCode(phone, ts, MD5.md5Php(phone + ts.charAt(ts.length() - 1) + ts.charAt(ts.length() - 3)),
                null, "", into(sent));
        waitFor("验证码", () -> sent.get() != null);
        AtomicReference<LoginModel> login = new AtomicReference<>();
        helper.setCallback(into(login));
        helper.register(phone, server.accounts.lastSmsCode(phone), "");
        waitFor("注册", () -> login.get() != null);
        assertEquals("10000", login.get().code);
        LoginModel.Data data = login.get().getData();
        ACache cache = ACache.get(app);
        cache.put("user_phone", phone);
        cache.put("user_id", data.getR1_UserId());
        cache.put("access_token", data.getR2_AccessToken());
        cache.put("IS_CHECKED", String.valueOf(status == 4));
        cache.put("IS_CHECKED_SUCCESS", String.valueOf(status == 4));
        Accounts.User user = server.accounts.byId(data.getR1_UserId());
        user.status = status;
        return user;
    }

    protected static <T> ApiCallback<T> into(final AtomicReference<T> ref) {
        return new ApiCallback<T>() {
            @Override
            protected void onApiCallback(HttpResponse response, T model) {
                ref.set(model);
            }
        };
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
