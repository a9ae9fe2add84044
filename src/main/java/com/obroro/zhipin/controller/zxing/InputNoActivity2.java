/*
 * Full-screen variant of the number-entry screen that keeps the click and torch handling of
 * InputNoActivity but uses its own layout. Its initUI replaces the parent's without calling super,
 * so it only makes the bar immersive and shows the typed characters, and the confirm-background
 * listener is not installed.
 */
package com.obroro.zhipin.controller.zxing;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.WindowManager;

import com.obroro.zhipin.R;
import com.obroro.zhipin.util.StatusUtil;
import com.obroro.zhipin.util.WindowInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 用于手动输入车辆编号（全屏沉浸式）
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_inputno2)
public class InputNoActivity2 extends InputNoActivity{


    @Override
    public void onAttachedToWindow() {
        WindowInfo windowInfo = new WindowInfo(this);
        int wmWidth = windowInfo.getWidth();
        int wmHeight = windowInfo.getHeight();
        int statusHeight = StatusUtil.getStatusHeight(this);
        View decorView = getWindow().getDecorView();
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
        layoutParams.width = wmWidth;
        // The window is stretched to include the status bar, so a 1920-pixel window with a
        // 72-pixel bar becomes 1992 pixels tall.
        layoutParams.height = wmHeight+statusHeight;
        getWindowManager().updateViewLayout(decorView,layoutParams);
    }

    @Override
    @AfterViews
    void initUI() {
        StatusUtil.statusBarImmersive(this, false);
        mPwdView.setPasswordVisibility(true);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again each time the window regains focus.
        if(hasFocus){
            StatusUtil.statusBarImmersive(this, false);
        }
    }
}
