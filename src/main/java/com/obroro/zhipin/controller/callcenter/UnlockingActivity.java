/*
 * Reuses UserGuideActivity's web screen and overrides only getUrl, which returns
 * Config.BASE_WEB_URL joined with Config.rideIssue.
 */
package com.obroro.zhipin.controller.callcenter;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.controller.my.UserGuideActivity;

import org.androidannotations.annotations.EActivity;

/**
 * 开锁问题：显示开锁相关的帮助网页
 */
@EActivity(R.layout.n_activity_webview)
public class UnlockingActivity extends UserGuideActivity {

    @Override
    protected String getUrl() {
        return Config.BASE_WEB_URL + Config.rideIssue;
    }
}
