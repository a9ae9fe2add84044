/*
 * Invite-friends screen. After views are bound, initUI reads the stored user_id, asks the API for
 * that user's invitation code, and fills the code text and a highlighted invite sentence. The code
 * is kept in the invitation field, which every share button checks before it gets one cached UMWeb
 * link from getWeb and shares it to WeChat, WeChat Moments, QQ or QZone through the share SDK. A
 * share panel is opened by the invite button and closed by back, by the listener's result, error
 * and cancel callbacks, or when no code is loaded yet.
 */
package com.obroro.zhipin.controller.my;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseActivity;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.MyInvitationModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.StatusUtil;

import java.net.URLEncoder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 邀请好友
 *
 */
@EActivity(R.layout.actvityt_invite)
public class InviteFriendActivity extends BaseActivity {
    @ViewById(R.id.tv_invitation)
    TextView mTvInvitation;
    @ViewById(R.id.tv_invite_text)
    TextView mTvInviteText;
    /**
     * Share panel, looked up in initUI, so it is null until then; the listener and onBackPressed
     * check for null for that reason, and a subclass whose initUI never sets it leaves it null.
     */
    View layoutShare;
    /**
     * Link built once by getWeb and reused for every share; later changes to invitation do not
     * rebuild it.
     */
    private UMWeb web;
    /**
     * Invitation code from the last successful API reply; null or empty makes every share button
     * refuse.
     */
    protected String invitation = null;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, getResources().getColor(R.color.app_style), true);
        ACache mACache = ACache.get(this);
        if (!TextUtils.isEmpty("access_token")) {
            // A missing user_id yields null, which getInvitation ignores.
            String user_id = mACache.getAsString("user_id");
            getInvitation(user_id);
        }
        layoutShare = findViewById(R.id.layout_share);
        // The panel starts hidden; the invite button only ever shows it, and every other path
        // hides it.
        layoutShare.setVisibility(View.GONE);
        findViewById(R.id.button_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutShare.getVisibility() != View.VISIBLE) {
                    layoutShare.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void getInvitation(String u_id) {
        if (u_id == null)
            return;
        // The callback updates the views when the reply arrives; a failed request or a code other
        // than Config.API_CODE_OK leaves invitation and the texts as they were.
        apiHelper.myInvitation(u_id, getHttpUIDelegate(), "加载中", new ApiCallback<MyInvitationModel>() {
            @Override
            protected void onApiCallback(HttpResponse httpResponse, MyInvitationModel response) {
                super.onApiCallback(httpResponse, response);
                if (httpResponse.isSuccessful() && response.code.equals(Config.API_CODE_OK)) {
                    invitation = response.getData().getR1_Invitation();
                    mTvInvitation.setText(response.getData().getR1_Invitation());
                    // The count plus unit is spliced between the two text resources, then found
                    // again in the joined text so it can be colored.
                    String inviteNum = response.getData().getSendnum() + getString(R.string.coupon_unit);
                    String text = getText(R.string.invite_text_1).toString() + inviteNum + getText(R.string.invite_text_2).toString();
                    SpannableString ss = new SpannableString(text);
                    // indexOf returns the first match, so if invite_text_1 already contains the
                    // same characters the color lands there. Example: a 10-character first part
                    // and a 3-character inviteNum give start 10 and end 13, with end exclusive.
                    int start = text.indexOf(inviteNum);
                    int end = start + inviteNum.length();
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color8)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTvInviteText.setText(ss);
                }
            }
        });
    }

    @Click({R.id.iv_back, R.id.iv_weixin, R.id.iv_pengyou, R.id.iv_qq, R.id.iv_qq_zone})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_weixin:
                // With no code there is nothing to share, so the user is warned and the panel is
                // closed.
                if (TextUtils.isEmpty(invitation)) {
                    toast(R.string.no_invitation_code);
                    layoutShare.setVisibility(View.GONE);
                    return;
                }
                UMWeb web = getWeb();
                if (web != null) {
                    // Only the WeChat share also sends the code as plain text beside the link.
                    new ShareAction(InviteFriendActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(web).withText(invitation).setCallback(umShareListener).share();
                }
                break;

            case R.id.iv_pengyou:
                if (TextUtils.isEmpty(invitation)) {
                    toast(R.string.no_invitation_code);
                    layoutShare.setVisibility(View.GONE);
                    return;
                }
                UMWeb weiWeb = getWeb();
                if (weiWeb != null) {
                    new ShareAction(InviteFriendActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(weiWeb).setCallback(umShareListener).share();
                }
                break;
            case R.id.iv_qq:
                if (TextUtils.isEmpty(invitation)) {
                    toast(R.string.no_invitation_code);
                    layoutShare.setVisibility(View.GONE);
                    return;
                }
                UMWeb qqWeb = getWeb();
                if (qqWeb != null) {
                    new ShareAction(InviteFriendActivity.this).setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(qqWeb).setCallback(umShareListener).share();
                }
                break;
            case R.id.iv_qq_zone:
                if (TextUtils.isEmpty(invitation)) {
                    toast(R.string.no_invitation_code);
                    layoutShare.setVisibility(View.GONE);
                    return;
                }
                UMWeb qWeb = getWeb();
                if (qWeb != null) {
                    new ShareAction(InviteFriendActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                            .withMedia(qWeb).setCallback(umShareListener).share();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by all four share buttons; the result, error and cancel callbacks each close the
     * panel if it is open.
     */
    protected UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            toast("分享成功啦");
            if (layoutShare != null && layoutShare.getVisibility() == View.VISIBLE) {
                layoutShare.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            toast("分享失败了");
            if (layoutShare != null && layoutShare.getVisibility() == View.VISIBLE) {
                layoutShare.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            toast("分享取消了");
            if (layoutShare != null && layoutShare.getVisibility() == View.VISIBLE) {
                layoutShare.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes an open share panel and leaves the screen only when the panel is
        // already hidden or absent.
        if (layoutShare != null && layoutShare.getVisibility() == View.VISIBLE) {
            layoutShare.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    public UMWeb getWeb() {
        // The link is built only the first time a non-empty code exists; after that the cached
        // link is returned even if the code has changed.
        if (web == null && !TextUtils.isEmpty(invitation)) {
           // The encoded code is written back into invitation, so after the first call the field
           // holds the URL-encoded form, and that form is what the WeChat withText sends; for
           // example, a space in the code becomes a plus.
           invitation = URLEncoder.encode(invitation);
           web = new UMWeb("http://app.example/home/Notice/index.html?file=share_download&code=" + invitation);
            web.setTitle("好友邀请");//标题
            web.setThumb(new UMImage(InviteFriendActivity.this, R.mipmap.icon));  //缩略图
            web.setDescription("结伴骑行，相约旧识的路。");//描述
        }
        return web;
    }
}
