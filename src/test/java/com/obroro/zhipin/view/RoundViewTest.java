/*
 * Under Robolectric, checks that stop() called right after startRotate at full progress does not
 * throw, even once the main looper is drained and the posted frames run.
 */
package com.obroro.zhipin.view;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoundViewTest {

    /** 进度满时旋转的第一帧已排好结束动画；随即 stop() 也不会崩溃 */
    @Test
    public void stopRightAfterAFullTurnBegins() {
        RoundView view = new RoundView(RuntimeEnvironment.getApplication());
        view.setProgress(1);
        view.startRotate(1000);
        view.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
