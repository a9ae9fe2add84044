/*
 * Alternative invite screen using activity_invite2 that reuses the parent's invitation loading,
 * cached share link and share listener but replaces initUI and onClick. initUI requests the code
 * only when an access token is cached, scales the invitation card to the screen width, positions
 * its inner views, and then shows the user's photo. The parent's share panel is never looked up
 * here, so layoutShare stays null and all of the parent's panel handling does nothing.
 */
package com.obroro.zhipin.controller.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.obroro.zhipin.R;
import com.obroro.zhipin.model.UserInfoModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.ImageLoaderManager;
import com.obroro.zhipin.util.StatusUtil;
import com.obroro.zhipin.util.WindowInfo;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 邀请好友
 *
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_invite2)
public class InviteFriendActivity2 extends InviteFriendActivity {
    @ViewById(R.id.head_view)
    ImageView headView;
    /**
     * Intent extra key under which a caller may pass the avatar URL; when present and non-empty,
     * it wins over the cached profile.
     */
    public static String keyHeadViewUrl = "keyHeadViewUrl";
    /**
     * Set in initUI and read again by showUserImage, so showUserImage must run after this
     * assignment.
     */
    ACache mACache;

    @Override
    void initUI() {
        StatusUtil.setStatus(this, getResources().getColor(R.color.white), true);
        mACache = ACache.get(this);
        // This tests the cached token value itself, so when no token is stored no request is made.
        if (!TextUtils.isEmpty(mACache.getAsString("access_token"))) {
            String user_id = mACache.getAsString("user_id");
            getInvitation(user_id);
        }
        View backgroundView = findViewById(R.id.invitation_bg);
        // Both parameters refer to the same view, so the background is the card being resized.
        View mainView = backgroundView;
        View centerView = findViewById(R.id.layout_invitation_info);
        initViewSize(backgroundView, mainView, centerView);
        showUserImage();
    }

    public void showUserImage() {
        Intent intent = getIntent();
        String photoUrl = null;
        if (intent.hasExtra(keyHeadViewUrl)) {
            Log.i("mTag", "showLogin: photo from my center");
            photoUrl = intent.getStringExtra(keyHeadViewUrl);
        }
        // Falls back to the cached profile when the extra is absent or empty.
        if (TextUtils.isEmpty(photoUrl)) {
            UserInfoModel.Data user_info = (UserInfoModel.Data) mACache.getAsObject("user_info");
            if (user_info != null && user_info.getR1_User() != null) {
                String old_url = user_info.getR1_User().getImageUrl();
                if (!TextUtils.isEmpty(old_url)) {
                    Log.i("mTag", "showLogin: photo from cache");
                    // Cached URLs may hold escaped slashes; for example, a\/b.png becomes a/b.png.
                    photoUrl = old_url.replace("\\/", "/");
                }
            } else {
                Log.i("mTag", "showLogin: no cache of user info");
            }
        }

        if (!TextUtils.isEmpty(photoUrl)) {
            // Clearing the background removes the placeholder before the photo loads; with no URL
            // the placeholder stays.
            headView.setBackground(null);
            ImageLoaderManager.setLoadPhoto(photoUrl, headView);
        }

    }

    //独立出这个方法，要看屏幕大小,其实就是三个控件的调整
    private void initViewSize(View backgroundView, View mainView, View centerView) {
        WindowInfo windowInfo = new WindowInfo(InviteFriendActivity2.this);
        windowInfo.getHeight();
        int mWidthDevice = windowInfo.getWidth();
        // The card keeps a fixed 1.283 height-to-width ratio; for example, a 1080-pixel-wide
        // screen gives 1385 after truncation.
        int inviteViewHeight = (int) (mWidthDevice * 1.283);

        // The cast requires mainView's parent to be a LinearLayout; its existing params are
        // changed in place.
        LinearLayout.LayoutParams layoutParamsBgView = (LinearLayout.LayoutParams) mainView.getLayoutParams();
        layoutParamsBgView.width = mWidthDevice;
        layoutParamsBgView.height = inviteViewHeight;
        mainView.setLayoutParams(layoutParamsBgView);

        final int center_list_topMargin = (int) (0.13 * inviteViewHeight);
        // Fresh WRAP_CONTENT params replace whatever the layout set for centerView, keeping only
        // the new top margin.
        LinearLayout.LayoutParams layoutParamsCenter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsCenter.topMargin = center_list_topMargin;
        centerView.setLayoutParams(layoutParamsCenter);
        // measure(0, 0) uses an unspecified spec and gives the natural size before layout, so the
        // heights below are available already in initUI.
        mTvInviteText.measure(0,  0);
        final int tv_h = mTvInviteText.getMeasuredHeight();
        int center_totalHeight = (int) (0.26 * inviteViewHeight);
        centerView.measure(0,  0);
        int center_listHeight = centerView.getMeasuredHeight();
        // Centers the text inside a band 26% of the card height. For example, card 1385, band 360,
        // center list 400 and text 60 give 312 + 150 = 462.
        int newTopMargin = (inviteViewHeight - center_totalHeight - center_listHeight) / 2 + (center_totalHeight - tv_h) / 2;

        LinearLayout.LayoutParams layoutParamsInviteInvite = (LinearLayout.LayoutParams) mTvInviteText.getLayoutParams();
        layoutParamsInviteInvite.topMargin = newTopMargin;
        mTvInviteText.setLayoutParams(layoutParamsInviteInvite);
    }
    @Override
    void onClick(View v) {
        // Same dispatch by view id as the parent, but without touching the share panel, which this
        // screen lacks.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_weixin:
                if (TextUtils.isEmpty(invitation)) {
                    toast(R.string.no_invitation_code);
                    return;
                }
                UMWeb web = getWeb();
                if (web != null) {
                    new ShareAction(InviteFriendActivity2.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(web).withText(invitation).setCallback(umShareListener).share();
                }
                break;

            case R.id.iv_pengyou:
                if (TextUtils.isEmpty(invitation)) {
                    toast(R.string.no_invitation_code);
                    return;
                }
                UMWeb weiWeb = getWeb();
                if (weiWeb != null) {
                    new ShareAction(InviteFriendActivity2.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(weiWeb).setCallback(umShareListener).share();
                }
                break;
            case R.id.iv_qq:
                if (TextUtils.isEmpty(invitation)) {
                    toast(R.string.no_invitation_code);
                    return;
                }
                UMWeb qqWeb = getWeb();
                if (qqWeb != null) {
                    new ShareAction(InviteFriendActivity2.this).setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(qqWeb).setCallback(umShareListener).share();
                }
                break;
            case R.id.iv_qq_zone:
                if (TextUtils.isEmpty(invitation)) {
                    toast(R.string.no_invitation_code);
                    return;
                }
                UMWeb qWeb = getWeb();
                if (qWeb != null) {
                    new ShareAction(InviteFriendActivity2.this).setPlatform(SHARE_MEDIA.QZONE)
                            .withMedia(qWeb).setCallback(umShareListener).share();
                }
                break;
            default:
                break;
        }
    }

}
