/*
 * Extends the phone-and-code login screen with a register button and different exit codes. Clicks
 * arrive in onClick, which adds a bt_go_register case to the inherited ones and guards it with
 * isGoRegister. goRegister then asks a RegisterHelper for the invite-code setting and opens
 * RegisterActivity_ for request code 3, passing that flag. When the register screen returns,
 * onActivityResult first lets LoginActivity handle its own request codes, then passes an OK, 12 or
 * 13 result on and closes. Back and the back icon close with result 13 rather than
 * RESULT_CANCELED.
 */
package com.obroro.zhipin.controller.login;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.obroro.zhipin.R;
import com.obroro.zhipin.controller.TagAndCode;
import com.obroro.zhipin.http.RegisterHelper;
import com.obroro.zhipin.http.interfaces.IGetInviteCodeConfig;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_phoneno_register)
public class Login2Activity extends LoginActivity implements TagAndCode {

    /**
     * Request code for the register screen. It differs from the codes 6, 7 and 8 that
     * LoginActivity uses, so the two onActivityResult methods can tell the results apart.
     */
    public static final int requestGoRegister = 3;

    @Override
    void initUI() {
        super.initUI();
    }

    @Override
    public void onBackPressed() {
        setResult(13);
        finish();
    }


    /**
     * Does the same validation and login as the inherited handler, plus the register button; the
     * back icon here finishes with 13 instead of RESULT_CANCELED.
     */
    @Override
    @Click(R.id.bt_go_register)
    void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                setResult(13);
                finish();
                break;
            case R.id.button_next: {
                String phone = mEtPhone.getText().toString();
                String code = mEtCode.getText().toString();
                if (!shouldButtonEnabled()) {
                    //输入不符合要求时给出对应提示。
                    if (TextUtils.isEmpty(phone)) {
                        toast("请输入手机号");
                        return;
                    }
                    if (TextUtils.isEmpty(code)) {
                        toast("请输入验证码");
                        return;
                    }
                    if (phone.length() != 11) {
                        toast("请输入正确的手机号");
                        return;
                    }
                    if (code.length() != 6) {
                        toast("请输入正确的验证码");
                        return;
                    }
                }
                Login(phone, code);
            }
            break;
            case R.id.tv_verify: {
                onVerifyClick(v);
            }
            break;
            case R.id.bt_go_register: {
                // Blocks repeated taps while the invite-code request runs; onPause clears the flag
                // once another screen covers this one, so a later tap can register again.
                if (!isGoRegister) {
                    isGoRegister = true;
                    goRegister();
                }
            }
            break;
        }
    }

    boolean isGoRegister = false;

    IGetInviteCodeConfig getInviteCodeConfigHelper;

    public void goRegister() {
        // The helper and its callback are built once and reused for each later call, including the
        // calls from requestReRegister.
        if (getInviteCodeConfigHelper == null) {
            getInviteCodeConfigHelper = new RegisterHelper(this);
            ((RegisterHelper) getInviteCodeConfigHelper).setDelegate(getHttpUIDelegate());
            ((RegisterHelper) getInviteCodeConfigHelper).setInviteCodeCallback(new RegisterHelper.IGetInviteConfiResult() {
                @Override
                public void onSuccess(boolean needInviteCode) {
                    Intent intent = new Intent(Login2Activity.this, RegisterActivity_.class);
                    intent.putExtra("TAG_NEED_INVITE_CODE", needInviteCode);
                    startActivityForResult(intent, requestGoRegister);
                }

                // On a failed lookup the message is shown, and after 2000 ms the register screen
                // still opens with the default flag that the helper supplies.
                @Override
                public void onFailed(final boolean defaultNeedInviteCode, String msg) {
                    toast(msg);
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Login2Activity.this, RegisterActivity_.class);
                            intent.putExtra("TAG_NEED_INVITE_CODE", defaultNeedInviteCode);
                            startActivityForResult(intent, requestGoRegister);
                        }
                    }, 2000);
                }
            });

            // Created before the first getInviteCodeConfig call, so onFailed has a handler to post
            // on.
            delayHandler = new Handler();
        }
        getInviteCodeConfigHelper.getInviteCodeConfig();

    }

    @Override
    protected void onPause() {
        super.onPause();
        isGoRegister = false;
    }

    Handler delayHandler;


    @Override
    protected void onDestroy() {
        if (delayHandler != null) {
            // Drops a pending delayed register launch so it cannot start an activity after this
            // one is gone.
            delayHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * LoginActivity calls this when a certification screen returns result code 10; here it
     * restarts the invite-code lookup and the register flow.
     */
    @Override
    public void requestReRegister() {
        goRegister();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so request codes 6, 7 and 8 are still handled by LoginActivity's
        // certification logic.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Login2Activity.requestGoRegister) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == 12 || resultCode == 13) {
                setResult(resultCode);
                finish();
            }
        }
    }
}
