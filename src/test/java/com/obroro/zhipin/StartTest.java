/*
 * Starts the main screen for a user with no account and checks that its visible text shows the
 * scan-to-unlock string and a login label. It then waits until the main screen launches another
 * activity by itself and checks that this is the registration screen.
 */
package com.obroro.zhipin;

import android.app.Activity;

import com.obroro.zhipin.controller.login.RegisterActivity_;
import com.obroro.zhipin.controller.main.MainActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 启动：首屏是地图与扫码、登录按钮；启动引导把新用户带到注册。 */
public class StartTest extends JobTest {

    @Test
    public void aNewUserSeesTheMapAndIsTakenOnToRegistration() {
        MainActivity_ main = startMain();
        String text = visibleText(main.getWindow().getDecorView());
        assertTrue(text, text.contains(app.getString(R.string.scan_to_unlock)));
        assertTrue(text, text.contains("登录"));
        waitFor("注册界面", () -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Activity register = next(main);
        assertEquals(RegisterActivity_.class, register.getClass());
    }
}
