/*
 * Runs the same ride-finish, gift and invitation flow as its parent on a layout without the gift
 * panel and with the share icons placed directly on the page. initUI repeats the parent setup
 * without looking up the red-package views, and both methods that touch layoutRedPacakge are
 * emptied, so that field is never used. A found POI therefore only sets the cached riding status,
 * and claiming a gift only shows the amount dialog.
 */
package com.obroro.zhipin.controller.lock;

import android.annotation.SuppressLint;
import android.view.View;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.obroro.zhipin.R;
import com.obroro.zhipin.controller.main.CamelBikeFragment;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@SuppressLint("Registered")
@EActivity(R.layout.activity_ride_finish2)
public class RideFinishActivity2 extends RideFinishActivity {

    @Override
    @AfterViews
    protected void initUI() {
        // Omits the parent's lookups of tv_red_package and layout_gift, which this layout may not
        // provide.
        CamelBikeFragment.flag = 1;
        mACache = ACache.get(this);
        userId = mACache.getAsString("user_id");

        StatusUtil.setStatus(this, "#FFFFFF", true);

        getRideFinishInfo();
        getInvitation();
    }

    @Override
    protected void showOpenGift() {
    }

    @Override
    protected void hidRedRedPackage() {
    }

    /**
     * The parent's onClick runs first; its switch has no case for these icon ids, so only the
     * share below acts on them, using getWeb(), which returns null until the invitation code has
     * loaded.
     */
    @Override
    @Click({R.id.iv_pengyou, R.id.iv_qq_zone, R.id.iv_qq, R.id.iv_weixin})
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.iv_weixin:
                new ShareAction(RideFinishActivity2.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(getWeb())
                        .setCallback(umShareListener)
                        .share();
                break;

            case R.id.iv_pengyou:
                new ShareAction(RideFinishActivity2.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(getWeb())
                        .setCallback(umShareListener)
                        .share();
                break;

            case R.id.iv_qq:
                new ShareAction(RideFinishActivity2.this).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(getWeb())
                        .setCallback(umShareListener)
                        .share();
                break;

            case R.id.iv_qq_zone:
                new ShareAction(RideFinishActivity2.this).setPlatform(SHARE_MEDIA.QZONE)
                        .withMedia(getWeb())
                        .setCallback(umShareListener)
                        .share();
                break;
        }
    }
}
