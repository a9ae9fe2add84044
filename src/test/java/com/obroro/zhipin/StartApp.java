package com.obroro.zhipin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroro.zhipin.controller.main.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动命令 (README): 起后端替身，在 Robolectric 中像点图标一样启动 MainActivity_，
 * 打印首屏可见文字，并把首屏截图存到 target/first-screen.png。
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer().start(0);
        // The server origin is published before the activity is built.
        System.setProperty("zhipin.server", server.origin());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity main = Robolectric.buildActivity(MainActivity_.class, launch).setup().get();
            settle();
            View root = main.getWindow().getDecorView();
            StringBuilder text = new StringBuilder();
            visibleText(root, text);
            System.out.println("首屏 (" + main.getClass().getSimpleName() + "):" + text);
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File png = new File("target/first-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("截图: " + png.getAbsolutePath());
            // The first activity the main screen started, if any, is reported, or "无" when there
            // is none.
            Intent next = shadowOf(main).getNextStartedActivity();
            System.out.println("启动引导打开: " + (next == null ? "无" : next.getComponent().getClassName()));
        } finally {
            server.stop();
        }
    }

    private static void settle() throws InterruptedException {
        // 30 rounds of idling the main looper and sleeping 100 ms give background threads about 3
        // s of real time to post their results.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Then the looper clock moves 3 s ahead, so delayed messages posted meanwhile run too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    private static void visibleText(View view, StringBuilder out) {
        // A hidden view is skipped together with all its children, so only text on screen is
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty TextView adds its text in brackets, in depth-first order through the
            // tree.
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
