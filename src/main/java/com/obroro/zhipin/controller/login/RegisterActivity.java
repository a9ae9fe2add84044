/*
 * Registration screen that extends the login screen with an invite code, an agreement checkbox and
 * its own send-code and register requests. initUI, run after views are bound, reads
 * TAG_NEED_INVITE_CODE from the start intent and, when an invite code is needed, opens
 * InviteCodeActivity_ for a result that fills inviteCode and refreshes the next button. Pressing
 * next checks the inputs, then register sends phone, code and invite code through registerHelper,
 * whose callback caches phone, user id, token and check flags in mACache. isNextClick blocks
 * repeat presses and is cleared on failure, mostly after a 2-second delay posted on
 * registerHandler, which onDestroy empties.
 */
package com.obroro.zhipin.controller.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.controller.TagAndCode;
import com.obroro.zhipin.controller.my.UserGuideActivity_;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.RegisterHelper;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.LoginModel;
import com.obroro.zhipin.util.MD5;
import com.obroro.zhipin.util.StringUtils;
import com.obroro.zhipin.util.VerUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * <p>注册界面</p>
 */
@EActivity(R.layout.activity_register)
public class RegisterActivity extends LoginActivity implements TagAndCode {

    @ViewById(R.id.cb_accept)
    CheckBox cbAccept;
    /**
     * Filled from the invite-code screen's result; while isNeedInviteCode is true, a null or empty
     * value blocks both the button and register.
     */
    String inviteCode ;

    /**
     * Set only when a register request is actually sent, so the success callback caches the phone
     * that was submitted.
     */
    String phoneNo;

    /**
     * Created in onCreate; runs the delayed flag resets and is emptied in onDestroy.
     */
    Handler registerHandler;

    RegisterHelper registerHelper;

    /**
     * 获取注册码请求码
     */

    final int REQUEST_GO_INVITE_CODE = 0X05;

    /**
     * Defaults to true; initIntent changes it only when the start intent carries the extra.
     */
    boolean isNeedInviteCode = true;
    /**
     * Stops a second agreement page from opening on repeated taps; onPause clears it so the link
     * works again after returning.
     */
    boolean isAgreementClick = false;
    /**
     * True from a next press until a failure path clears it; a sent request keeps it true unless
     * its callback fails.
     */
    boolean isNextClick = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is made after the parent's onCreate; in RegisterActivity_ the layout, and so
        // initUI, is set only after this method returns.
        super.onCreate(savedInstanceState);
        registerHandler = new Handler();
    }

    @Override
    protected void createApiHelper() {
        super.createApiHelper();
        // registerHelper carries the app version, device model and SDK level along with the UI
        // delegate, progress text and result callback.
        this.registerHelper = new RegisterHelper(this);
        String mVersionName = VerUtil.getVer(this);
        String deviceName = Build.MODEL;
        int sdkVersion = Build.VERSION.SDK_INT;
        registerHelper.setAppVersion(mVersionName);
        registerHelper.setDeviceName(deviceName);
        registerHelper.setSdkVersion(String.valueOf(sdkVersion));
        registerHelper.setDelegate(getHttpUIDelegate());
        registerHelper.setProcessMsg(getString(R.string.process_reister));
        registerHelper.setCallback(new ApiCallback<LoginModel>() {
            @Override
            protected void onApiCallback(HttpResponse http, LoginModel model) {
                super.onApiCallback(http, model);
                // Success needs a successful HTTP response, a non-null model and a code equal to
                // Config.API_CODE_OK.
                if (http.isSuccessful() && null != model && Config.API_CODE_OK.equals(model.code)) {
                    toast(R.string.register_scuccess);
                    mACache.put("user_phone", phoneNo);
                    mACache.put("user_id", model.getData().getR1_UserId());
                    mACache.put("access_token", model.getData().getR2_AccessToken());

                    // Certification "0" to "3" sets both flags to "false", "4" sets both to
                    // "true", "5" sets IS_CHECKED "true" and IS_CHECKED_SUCCESS "false"; any other
                    // value leaves earlier cached flags as they were.
                    String certification = model.getData().getR3_Certification();
                    if ("0".equals(certification) || "1".equals(certification)) {
                        mACache.put("IS_CHECKED_SUCCESS", "false");
                        mACache.put("IS_CHECKED", "false");
                    } else if ("2".equals(certification)) {
                        //审核中
                        mACache.put("IS_CHECKED_SUCCESS", "false");
                        mACache.put("IS_CHECKED", "false");
                    } else if ("3".equals(certification)) {
                        //被拒绝
                        mACache.put("IS_CHECKED_SUCCESS", "false");
                        mACache.put("IS_CHECKED", "false");
                    } else if ("4".equals(certification)) {
                        //已完善
                        mACache.put("IS_CHECKED", "true");
                        mACache.put("IS_CHECKED_SUCCESS", "true");
                    } else if ("5".equals(certification)) {
                        //未完善
                        mACache.put("IS_CHECKED", "true");
                        mACache.put("IS_CHECKED_SUCCESS", "false");
                    }

                    // userId and postData are inherited fields; postData is set only when
                    // checkStatus accepts the certification value.
                    userId = model.getData().getR1_UserId();
                    /*跳转完善资料*/
                    if (checkStatus(model.getData().getR3_Certification())) {
                        postData = model.getData();
                    }
                } else {
                    // Shows the server's codeMsg when there is one, otherwise the generic failure
                    // text.
                    if (null != model && !TextUtils.isEmpty(model.codeMsg)) {
                        toast(model.codeMsg);
                    } else {
                        toast(R.string.failed_register);
                    }
                    // Next is accepted again only 2 seconds after a failed request, so it cannot
                    // be resubmitted straight away.
                    registerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isNextClick = false;
                        }
                    }, 2000);
                }

            }
        });


    }

    @Override
    public void requestReRegister() {
        // Clears the inputs, flags and invite code so a new registration starts from scratch,
        // reopening the invite screen when one is needed.
        mEtPhone.setText(null);
        mEtCode.setText(null);
        isNextClick = false;
        isGoVerify = false;
        inviteCode = null;
        if(isNeedInviteCode){
            goToGetInviteCode();
        }
    }

    @Override
    void initUI() {
        super.initUI();
        // Uses the new checked state passed in rather than reading the checkbox, via the overload
        // that takes it.
        cbAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showButtonEnabled(shouldButtonEnabled(isChecked));
            }
        });
        initAcceptText();
        // Must run before the isNeedInviteCode check below, or the intent's value would be ignored
        // for this decision.
        initIntent();

        if (isNeedInviteCode) {
            goToGetInviteCode();
        }

    }

    public void goToGetInviteCode() {
        Intent intent = new Intent(this, InviteCodeActivity_.class);
        // The result comes back in onActivityResult under REQUEST_GO_INVITE_CODE.
        startActivityForResult(intent, REQUEST_GO_INVITE_CODE);

    }

    public void initIntent() {
        Intent intent = getIntent();
        // Without the extra the current value, true by default, stays.
        if (intent.hasExtra("TAG_NEED_INVITE_CODE")) {
            isNeedInviteCode = intent.getBooleanExtra("TAG_NEED_INVITE_CODE", true);
        }
    }

    public void initAcceptText() {
        String tag = getString(R.string.accept_tag);
        String reght = getString(R.string.user_service_agreement);
        // Spans index into tag followed by the agreement text: with a 4-character tag and
        // 6-character agreement, the tag styles cover 0 to 4 and the agreement spans 4 to 10.
        SpannableString spannableString = SpannableString.valueOf(tag + reght);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zhi_pin_text_color2)), 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_2)), 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = tag.length();
        int end = start + reght.length();
        spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_2)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the agreement part in the theme color without the usual link underline.
                ds.setColor(getResources().getColor(R.color.zhi_pin_color_theme));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                //跳转到用户协议页面
                if (!isAgreementClick) {
                    // Set before opening so fast repeat taps open only one page until onPause
                    // clears it.
                    isAgreementClick = true;
                    skipToWeb("UserAgreement", getText(R.string.user_treay).toString());
                }
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cbAccept.setText(spannableString);
        // Without a movement method the ClickableSpan would not receive taps.
        cbAccept.setMovementMethod(new LinkMovementMethod());
    }

    @Override
    @Click(R.id.bt_back_to_login)
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_next:

                if (!isNextClick) {
                    // Set before the checks; each failing check schedules its own reset, and
                    // register either sends or schedules one.
                    isNextClick = true;
                    String str_phone = mEtPhone.getText().toString();
                    String str_code = mEtCode.getText().toString();
                    // Checks run only when the button should not be enabled; otherwise the inputs
                    // go straight to register. They run in order empty phone, empty code, phone
                    // not 11 characters, code not 6 characters, agreement unchecked, and the first
                    // failure shows its message and returns. If all pass, register still catches a
                    // missing invite code.
                    if (!shouldButtonEnabled()) {

                        if (TextUtils.isEmpty(str_phone)) {
                            toast("请输入手机号");
                            registerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isNextClick = false;
                                }
                            }, 2000);
                            return;
                        }

                        if (TextUtils.isEmpty(str_code)) {
                            toast("请输入验证码");
                            registerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isNextClick = false;
                                }
                            }, 2000);
                            return;
                        }

                        if (str_phone.length() != 11) {
                            toast("请输入正确的手机号");
                            registerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isNextClick = false;
                                }
                            }, 2000);
                            return;
                        }

                        if (str_code.length() != 6) {
                            toast("请输入正确的验证码");
                            registerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isNextClick = false;
                                }
                            }, 2000);
                            return;
                        }

                        if (!cbAccept.isChecked()) {
                            toast("请阅读并同意" + getString(R.string.user_service_agreement));
                            registerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isNextClick = false;
                                }
                            }, 2000);
                            return;
                        }
                    }
                    register(str_phone, str_code);
                }

                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_back_to_login:
                // Result code 17 is passed back to the caller; onActivityResult forwards the same
                // code from the invite screen.
                setResult(17);
                finish();
                break;
            case R.id.tv_verify:
                onVerifyClick(v);
                break;
        }
    }

    @Override
    protected void onVerifyClick(View v) {
        // Disabled for the request; every failure path re-enables it, while success calls count
        // instead.
        mTvVerify.setEnabled(false);
        String phone = mEtPhone.getText().toString();
        // The phone must be non-empty, exactly 11 characters and accepted by
        // StringUtils.checkMobileNO.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11 && StringUtils.checkMobileNO(phone)) {
            String time = String.valueOf(System.currentTimeMillis());
            // Appends the last and third-from-last characters of the millisecond time to the
            // phone: a time ending in 456 appends 6 then 4. The result is hashed by MD5.md5Php and
            // sent with the time.
            String codeMd5 = phone + time.charAt(time.length() - 1) + time.charAt(time.length() - 3);
            //请求网络获取验证码
            registerHelper.sendCode(phone, time, MD5.md5Php(codeMd5), getHttpUIDelegate(), getString(R.string.geting_verify), new ApiCallback<BaseDTOModel>() {
                @Override
                protected void onApiCallback(HttpResponse http, BaseDTOModel model) {
                    super.onApiCallback(http, model);
                    if (http.isSuccessful()) {
                        //发送验证码成功
                        if (model.code.equals(Config.API_CODE_OK)) {

                            toast(R.string.verify_sucess);
                            count();
                        } else {
                            if (!TextUtils.isEmpty(model.codeMsg)) {
                                toast(model.codeMsg);
                            } else {
                                toast("获取验证码失败");
                            }
                            mTvVerify.setEnabled(true);
                        }
                    } else {
                        // An HTTP failure re-enables the button without a message.
                        mTvVerify.setEnabled(true);
                    }
                }
            });

        } else {
            mTvVerify.setEnabled(true);
            toast("请输入正确的手机号");
        }

    }


    void register(String phoneNo, String verifyCode) {
        // When an invite code is needed but missing, the message shows now and after 2 seconds the
        // invite screen reopens and next is unlocked.
        if (isNeedInviteCode && TextUtils.isEmpty(inviteCode)) {
            toast(R.string.error_empty_invite_code);
            registerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToGetInviteCode();
                    isNextClick = false;
                }
            }, 2000);
            return;
        } else {
            this.phoneNo = phoneNo;
            // isNextClick stays true here; only the callback's failure branch clears it.
            registerHelper.register(phoneNo, verifyCode, inviteCode);
        }


    }


    @Override
    protected void onPause() {
        super.onPause();
        // Lets the agreement link open again once the user comes back from the page it opened.
        isAgreementClick = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token drops every pending delayed reset and reopen so none run after the screen
        // is gone.
        registerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean shouldButtonEnabled() {
        if (super.shouldButtonEnabled()) {

            if (TextUtils.isEmpty(inviteCode) && isNeedInviteCode) {
                return false;
            }

            return cbAccept.isChecked();
        }
        return false;
    }

    /**
     * Same rule as above, but the agreement state comes from the caller, as the checkbox listener
     * passes the new value.
     */
    public boolean shouldButtonEnabled(boolean isAccpetEnabled) {
        if (super.shouldButtonEnabled()) {

            if (TextUtils.isEmpty(inviteCode) && isNeedInviteCode) {
                return false;
            }

            return isAccpetEnabled;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GO_INVITE_CODE:
                // RESULT_OK stores the invite code and refreshes the button; result 17 is
                // forwarded and this screen closes; any other result leaves the screen as it is.
                if (resultCode == RESULT_OK) {
                    inviteCode = data.getStringExtra("TAG_INVITE_CODE");
                    showButtonEnabled(shouldButtonEnabled());
                } else if (resultCode == 17) {
                    setResult(17);
                    finish();
                }
                break;
        }
    }


    /**
     * 跳转web进行页面加载
     *
     * @param url
     */
    private void skipToWeb(String url, String title) {
        // The given page name becomes the file query value of a fixed address, sent with the title
        // as extras to UserGuideActivity_.
        Intent intent = new Intent(this, UserGuideActivity_.class);


        intent.putExtra("url", "http://app.agreement.example/home/Notice/index.html?file=" + url);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
