/*
 * A settings screen wired through AndroidAnnotations: the view is injected, initUI runs after
 * layout, and one handler serves all the listed clicks. Most rows open an in-app web page by file
 * name, and the contact row asks for confirmation before it opens the dialer. The version row
 * starts an upgrade check. Logout is offered only when the user is logged in and not riding; once
 * confirmed, it calls the server, clears cached session data and posts a logout event before
 * closing.
 */
package com.obroro.zhipin.controller.my;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseActivity;
import com.obroro.zhipin.controller.map.MyCustomDialog;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.EventUtil;
import com.obroro.zhipin.util.StatusUtil;
import com.obroro.zhipin.util.VerUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActiviy extends BaseActivity {
    @ViewById(R.id.tv_app_ver)
    TextView mTvAppVer;

    private MyCustomDialog mDialog;
    /**
     * The event value posted through EventUtil after a successful logout.
     */
    private String LOG_OUT = "LOG_OUT_MANUAL";
    private ACache mACache;

    @AfterViews
    void initUI() {
        mACache = ACache.get(this);
        StatusUtil.setStatus(this, "#FFFFFF", true);
        // Shows the app name string followed by the version from VerUtil.
        mTvAppVer.setText(getString(R.string.english_name) + " " + VerUtil.getVer(this));
    }


    @Click({R.id.iv_back, R.id.layout_recharge, R.id.layout_contact_us, R.id.layout_about_camel,
            R.id.layout_appver, R.id.layout_cash, R.id.layout_use_treaty, R.id.btn_logout})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_recharge:
                // 跳转到充值协议
                skipToWeb("RechargeAgreement", getText(R.string.pay_treay).toString());
                break;
            case R.id.layout_cash:
                // 跳转押金介绍
                skipToWeb("DepositRefund", getText(R.string.deposite_introduce).toString());
                break;
            case R.id.layout_use_treaty:
                skipToWeb("UserAgreement", getText(R.string.user_treay).toString());
                // 跳转到用户协议
                break;
            case R.id.layout_about_camel:
                // 跳转到小骆驼介绍
                skipToWeb("AboutUs", getText(R.string.about_camel).toString());
                break;

            case R.id.layout_contact_us:
                // 打电话
                mDialog = new MyCustomDialog(this, new String[]{"取消", "确定"}, "联系我们", "确定拨打客服电话: " + getString(R.string.service_phone), new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(View v) {
                        if (v.getId() == R.id.btn_confirmd) {
                            // 确认拨打电话
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + getString(R.string.service_phone));
                            intent.setData(data);
                            startActivity(intent);
                        }

                    }
                });
                mDialog.show();
                break;
            case R.id.layout_appver:
                // Asks Bugly's Beta module to check for a newer app version.
                Beta.checkUpgrade();
                break;
            case R.id.btn_logout:
                // 退出
                // Logged in and not in a ride.
                if (!TextUtils.isEmpty(mACache.getAsString("access_token")) && !"1".equals(mACache.getAsString("riding_status"))) {
                    mDialog = new MyCustomDialog(this, new String[]{"取消", "确定"}, "退出登录", "确认退出登陆么？", new MyCustomDialog.OnCustomDialogListener() {
                        @Override
                        public void back(View v) {
                            if (v.getId() == R.id.btn_confirmd) {
                                // 确认退出登陆

                                LogOut();

                            }

                        }
                    });
                    mDialog.show();

                } else {
                    toast("当前无法退出");
                }
                break;
        }
    }

    /**
     * Returns at once if no user_id is cached. Local data is cleared only when the server answers
     * with the OK code. A failed HTTP response shows nothing, and any other code shows only a
     * failure toast.
     */
    private void LogOut() {
        String userId = mACache.getAsString("user_id");
        if (TextUtils.isEmpty(userId))
            return;
        apiHelper.LogOut(userId, getHttpUIDelegate(), "", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel result) {
                super.onApiCallback(response, result);
                if (response.isSuccessful()) {
                    if (result.code.equals(Config.API_CODE_OK)) {
                        // The session keys are removed before the event is posted and the screen
                        // is closed.
                        mACache.remove("user_id");
                        mACache.remove("user_phone");
                        mACache.remove("user_info");
                        mACache.remove("access_token");
                        mACache.remove("0");
                        mACache.remove("coupon_size");
                        EventUtil.post(LOG_OUT);
                        finish();
                        toast("退出成功");
                    } else {
                        toast("退出失败");

                    }


                }
            }
        });
    }


    /**
     * Opens UserGuideActivity_ with the notice page for the given file name and title; for
     * example, "AboutUs" is passed as file=AboutUs.
     */
    private void skipToWeb(String fileName, String title) {
        Intent intent = new Intent(this, UserGuideActivity_.class);
        intent.putExtra("url", "http://app.bikeshare.example/home/Notice/index.html?file=" + fileName);
        intent.putExtra("title", title);
        startActivity(intent);

    }

}
