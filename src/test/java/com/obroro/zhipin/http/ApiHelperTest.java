package com.obroro.zhipin.http;

import android.os.Looper;
import android.widget.Toast;

import com.obroro.zhipin.App;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.LoginModel;
import com.obroro.zhipin.model.UserStatusModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.MD5;
import com.obroro.zhipin.util.Refer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * ApiHelper 经 HttpWrapper 到后端替身，再回到模型：注册、带 hmac 的调用、token 不对被拒、后台服务的空代理。
 */
@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

    private BackendServer server;
    private App app;
    private HttpUIDelegate delegate;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0);
        System.setProperty("zhipin.server", server.origin());
        app = (App) RuntimeEnvironment.getApplication();
        delegate = new DefaultHttpUIDelegate(app, new Refer<Toast>());
    }

    @After
    public void tearDown() {
        System.clearProperty("zhipin.server");
        server.stop();
    }

    @Test
    public void aSignedCallComesBackAsItsModelAndAWrongTokenIsRefused() {
        String phone = "13900000001";
        String ts = String.valueOf(System.currentTimeMillis());
        AtomicReference<BaseDTOModel> sent = new AtomicReference<>();
        RegisterHelper register = new RegisterHelper(app);
        register.sendCode(phone, ts, MD5.md5Php(phone + ts.charAt(ts.length() - 1) + ts.charAt(ts.length() - 3)),
                delegate, "", callback(sent));
        assertEquals("10000", await(sent).code);

        AtomicReference<LoginModel> login = new AtomicReference<>();
        register.setDelegate(delegate);
        register.setCallback(callback(login));
        register.register(phone, server.accounts.lastSmsCode(phone), "");
        LoginModel.Data data = await(login).getData();
        assertEquals("1", data.getR3_Certification());

        ACache.get(app).put("access_token", data.getR2_AccessToken());
        AtomicReference<UserStatusModel> status = new AtomicReference<>();
        new ApiHelper(app).getUserStatus(data.getR1_UserId(), delegate, "", callback(status));
        assertEquals("1", await(status).getData().getR1_Status());

        ACache.get(app).put("access_token", "not-the-token");
        status.set(null);
        new ApiHelper(app).getUserStatus(data.getR1_UserId(), delegate, "", callback(status));
        assertEquals("10001", await(status).code);
    }

    @Test
    public void aCallWithoutDelegateStillReachesItsCallback() {
        AtomicReference<BaseDTOModel> answer = new AtomicReference<>();
        ACache.get(app).put("access_token", "none");
        new ApiHelper(app).sendRidingLocation("1001", "1000000001", 39.9, 116.4, null, "", callback(answer));
        assertEquals("10001", await(answer).code);
    }

    private static <T> ApiCallback<T> callback(final AtomicReference<T> into) {
        return new ApiCallback<T>() {
            @Override
            protected void onApiCallback(HttpResponse response, T model) {
                into.set(model);
            }
        };
    }

    private static <T> T await(AtomicReference<T> ref) {
        for (int i = 0; i < 250 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertNotNull(ref.get());
        return ref.get();
    }
}
