/*
 * A phone-number and SMS-code login screen that, after login, also steps the user through a
 * certification flow. initUI adds text watchers that restyle the next button and enable the verify
 * link as the inputs change. onVerifyClick requests a code with a timestamp signature, and count
 * drives a 60-second resend countdown through mHandler. Login stores the user id, token and
 * certification flags in ACache; checkStatus then either lets the screen post the login data on
 * EventBus and close, or opens the verify, bank-binding or review screen and keeps the data in
 * postData. onActivityResult handles those screens' results, refreshes the status from the server
 * and posts postData before closing.
 */
package com.obroro.zhipin.controller.login;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseActivity;
import com.obroro.zhipin.controller.TagAndCode;
import com.obroro.zhipin.controller.my.UserGuideActivity_;
import com.obroro.zhipin.http.ApiCallback;
import com.obroro.zhipin.http.LoginApiHelper;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.LoginModel;
import com.obroro.zhipin.model.UserStatusModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.EventUtil;
import com.obroro.zhipin.util.MD5;
import com.obroro.zhipin.util.StatusUtil;
import com.obroro.zhipin.util.StringUtils;
import com.obroro.zhipin.util.VerUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_phoneno_register)
public class LoginActivity extends BaseActivity implements TagAndCode {

    /**
     * Holds the login data while the certification screens run; onActivityResult later updates its
     * certification value and posts it. It stays null until a login needs further steps.
     */
    LoginModel.Data postData;

    protected ACache mACache;

    @ViewById(R.id.tv_verify)
    TextView mTvVerify;

    @ViewById(R.id.et_code)
    EditText mEtCode;

    @ViewById(R.id.button_next)
    Button mLayNext;

    @ViewById(R.id.et_phone)
    EditText mEtPhone;

    /**
     * User id from the last successful login; it is used to fetch the user status when a
     * certification screen returns OK.
     */
    String userId;


    /**
     * Turns countdown messages into verify-link state, where msg.what is the number of seconds
     * left, sent by count from 60 down to 0. It is created on the thread that builds the activity,
     * so its cases run there and may touch the views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 0 is the last message, so the link becomes clickable again with the resend text.
                case 0:
                    mTvVerify.setText("重新发送");
                    mTvVerify.setEnabled(true);
                    break;

                // 60 only disables the link and leaves its text alone; if the link is already
                // disabled, the handler returns early and skips super.handleMessage.
                case 60:
                    if (mTvVerify.isEnabled()) {
                        mTvVerify.setEnabled(false);
                    } else {
                        //按钮已不可用时直接返回
                        return;
                    }
                    break;

                // Any other value, e.g. 42, shows "42s后重发" and keeps the link disabled.
                default:
                    mTvVerify.setText(msg.what + "s" + "后重发");
                    if (mTvVerify.isEnabled()) {
                        mTvVerify.setEnabled(false);
                    }
                    break;

            }
            super.handleMessage(msg);
        }

        ;

    };

    private String logPath = "    LoginActivity   ";

    /**
     * Opens UserGuideActivity_ with a page address built from the file name, plus the title as an
     * extra.
     */
    private void skipToWeb(String file, String title) {
        Intent intent = new Intent(this, UserGuideActivity_.class);
        intent.putExtra("url", "http://app.example/home/Notice/index.html?file=" + file);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @AfterViews
    void initUI() {
        apiHelper = new LoginApiHelper(this);
        // The verify link starts disabled; the phone watcher enables it once an 11-character
        // number passes checkMobileNO.
        mTvVerify.setEnabled(false);

        mACache = ACache.get(this);

        // A stored access_token closes the screen at once, before any watcher is attached.
        if (mACache.getAsString("access_token") != null) {
            finish();
            return;
        }
        StatusUtil.setStatus(this, getResources().getColor(R.color.white), true);

        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes to the code only restyle the button from the full check; they never
                // touch the verify link.
                if (!shouldButtonEnabled()) {
                    showButtonEnabled(false);
                } else {
                    showButtonEnabled(true);
                }
            }
        });

        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();

                // While the full check fails, an 11-character phone is checked for format: a bad
                // one gives an error toast and disables the verify link, and a good one enables
                // it. The button style then follows the code length; e.g. a valid phone with code
                // "12345" enables the link but keeps the button looking disabled.
                if (!shouldButtonEnabled()) {
                    if (phone.length() == 11) {
                        String code = mEtCode.getText().toString();
                        if (!StringUtils.checkMobileNO(phone)) {
                            toast(getString(R.string.err_phone));
                            showButtonEnabled(false);
                            mTvVerify.setEnabled(false);
                        } else {
                            mTvVerify.setEnabled(true);
                        }
                        if (!TextUtils.isEmpty(code) && code.length() == 6) {
                            showButtonEnabled(true);
                        } else {
                            showButtonEnabled(false);
                        }
                    } else {
                        showButtonEnabled(false);
                        mTvVerify.setEnabled(false);
                    }
                } else {
                    // When both inputs already pass, only the button style changes and the verify
                    // link keeps its current state.
                    showButtonEnabled(true);
                }
            }
        });
    }

    /**
     * Both toast overloads use Toast.LENGTH_LONG.
     */
    @Override
    public void toast(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    @Override
    public void toast(int resid) {
        toast(resid, Toast.LENGTH_LONG);
    }

    /**
     * Only the background drawable changes; the button's enabled state is never set, so it stays
     * clickable and onClick repeats the checks. The log line prints that unchanged enabled state.
     */
    public void showButtonEnabled(boolean isEnabled) {
        if (isEnabled) {
            mLayNext.setBackgroundResource(R.drawable.shape_4);
        } else {
            mLayNext.setBackgroundResource(R.drawable.shape_4_unable);
        }
        Log.d("showButtonEnabled", Boolean.toString(mLayNext.isEnabled()));
    }


    protected void onVerifyClick(View v) {
        // The link is disabled first so a second tap cannot send another request while this one
        // runs; the callback re-enables it when the send fails or is rejected.
        mTvVerify.setEnabled(false);

        String phone = mEtPhone.getText().toString();
        if (TextUtils.isEmpty(phone) || phone.length() != 11 || !StringUtils.checkMobileNO(phone)) {
            toast("请输入正确的手机号");
            return;
        }

        String ts = String.valueOf(System.currentTimeMillis());
        // The signature is MD5.md5Php of the phone followed by the last and the third-from-last
        // characters of the millisecond timestamp. For example, a timestamp ending in "567"
        // appends "75". ts and sign are sent together to sendCode.
        String sign = MD5.md5Php(phone + String.valueOf(ts.charAt(ts.length() - 1)) + String.valueOf(ts.charAt(ts.length() - 3)));


        apiHelper.sendCode(phone, ts, sign, getHttpUIDelegate(),getString(R.string.geting_verify), new ApiCallback<BaseDTOModel>() {

            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel model) {
                super.onApiCallback(response, model);
                // Only a successful response with Config.API_CODE_OK starts the countdown, which
                // keeps the link disabled; any other outcome re-enables it for another try.
                if (response.isSuccessful()) {
                    if (model.code.equals(Config.API_CODE_OK)) {
                        toast(R.string.verify_sucess);
                        //启动倒计时
                        count();
                    } else {
                        toast(model.codeMsg);
                        mTvVerify.setEnabled(true);
                    }
                } else {
                    mTvVerify.setEnabled(true);
                }
            }

        });
    }

    /**
     * Returns true only when checkMobileNO accepts the phone and the code has exactly 6
     * characters; the code's characters themselves are not checked.
     */
    public boolean shouldButtonEnabled() {
        boolean phoneNoOK = StringUtils.checkMobileNO(mEtPhone.getText().toString());
        if (!phoneNoOK) {
            return false;
        }

        String code = mEtCode.getText().toString();

        if (TextUtils.isEmpty(code) || code.length() != 6) {
            return false;
        }

        return true;
    }

    /**
     * Handles the next button, the back icon and the verify link; Login2Activity overrides this to
     * add the register button.
     */
    @Click(value = {R.id.button_next, R.id.iv_back, R.id.tv_verify})
    void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.button_next: {
                String phone = mEtPhone.getText().toString();
                String code = mEtCode.getText().toString();
                // The hints are checked in order, so only the first failing rule is reported, e.g.
                // an empty phone.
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
        }
    }


    /**
     * Back and the back icon both finish with RESULT_CANCELED; Login2Activity replaces both with
     * 13.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }


    /**
     * Sends the phone, code, app version, device model, a fixed 0 and the SDK level as text. If
     * any of the first four inputs is null, it returns without a request or a message.
     */
    protected void Login(final String phoneNo, String code) {
        String ver = VerUtil.getVer(this);
        String model = Build.MODEL;
        int sdk = Build.VERSION.SDK_INT;

        if (phoneNo == null || code == null || ver == null || model == null)
            return;

        apiHelper.Login(phoneNo, code, ver, model, 0, String.valueOf(sdk),getHttpUIDelegate(), "登录中", new ApiCallback<LoginModel>() {

            @Override
            protected void onApiCallback(HttpResponse response, LoginModel model) {
                super.onApiCallback(response, model);
                if (response.isSuccessful()) {
                    // A successful login is cached before routing: first the phone, user id and
                    // access_token, then the two certification flags from R3_Certification.
                    if (model.code.equals(Config.API_CODE_OK)) {
                        //存储本地数据--
                        mACache.put("user_phone", phoneNo);
                        mACache.put("user_id", model.getData().getR1_UserId());
                        mACache.put("access_token", model.getData().getR2_AccessToken());
                        String verifyStatus = model.getData().getR3_Certification();
                        // Flags by status: 0 to 3 set both to false, 4 sets both to true, and 5
                        // sets IS_CHECKED to true and IS_CHECKED_SUCCESS to false. Any other value
                        // leaves the cached flags unchanged.
                        if ("0".equals(verifyStatus) || "1".equals(verifyStatus)) {
                            //  认证未通过的和未认证的。
                            mACache.put("IS_CHECKED_SUCCESS", "false");
                            mACache.put("IS_CHECKED", "false");
                        } else if ("2".equals(verifyStatus)) {
                            //实名认证成功,未绑定银行卡信息
                            mACache.put("IS_CHECKED_SUCCESS", "false");
                            mACache.put("IS_CHECKED", "false");
                        } else if ("3".equals(verifyStatus)) {
                            //实名认证成功,并已提交未审核银行卡信息
                            mACache.put("IS_CHECKED_SUCCESS", "false");
                            mACache.put("IS_CHECKED", "false");
                        } else if ("4".equals(verifyStatus)) {
                            //已通过信息认证
                            mACache.put("IS_CHECKED", "true");
                            mACache.put("IS_CHECKED_SUCCESS", "true");
                        } else if ("5".equals(verifyStatus)) {
                            //已通过信息认证未通过审核
                            mACache.put("IS_CHECKED", "true");
                            mACache.put("IS_CHECKED_SUCCESS", "false");
                        }
                        userId = model.getData().getR1_UserId();
                        // checkStatus returns true when it has opened another screen; false means
                        // status 4 or an unknown value, and both count as a finished login.
                        boolean notCompleted = checkStatus(model.getData().getR3_Certification());

                        if (!notCompleted) {
                            toast(R.string.success_login);
                            //登录成功，关闭页面
                            final LoginModel.Data postData = model.getData();
                            // After 2000 ms the data is posted on EventBus and the screen closes.
                            // The Runnable needs the local final copy, which shadows the field and
                            // leaves it unchanged.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(postData);
                                    finish();
                                }
                            }, 2000);
                        } else {
                            //需要继续完成认证流程,暂存数据。
                            LoginActivity.this.postData = model.getData();
                        }

                    } else {
                        toast(R.string.failed_login);
                    }
                }
            }
        });
    }

    /**
     * Opens the review screen for request code 6; goChecking opens the same screen with a
     * "checking" extra.
     */
    public void goVerifyFinish() {
        Intent intent = new Intent(LoginActivity.this, VerifyFinish2Activity_.class);
        startActivityForResult(intent, REQUEST_GO_VERIFY_RESULT);
    }


    /**
     * Maps a certification status to the next screen: 0 or 1 go to identity verification, 2 to
     * bank binding, and 3 or 5 to review. It returns false for 4 and for unknown values such as
     * null or "9"; unknown values are only logged.
     */
    public boolean checkStatus(String status) {
        if ("0".equals(status) || "1".equals(status)) {
            //前往验证
            goVerify();
            return true;
        } else if ("2".equals(status)) {
            //前往绑定银行卡
            goBindBank();
            return true;
        } else if ("3".equals(status) || "5".equals(status)) {
            //正在审核
            goVerifyFinish();
            return true;
        } else if ("4".equals(status)) {
            //登录成功，关闭页面
            return false;
        } else {
            Log.d("checkStatus", "unknown status " + status);
            return false;
        }
    }


    /**
     * onActivityResult treats request codes 6, 7 and 8 as the certification flow; goVerify writes
     * 8 as a literal.
     */
    final int REQUEST_BIND_BANK = 7;

    public void goBindBank() {
        Intent intent = new Intent(LoginActivity.this, BindCard2Activity_.class);
        startActivityForResult(intent, REQUEST_BIND_BANK);
    }


    final int REQUEST_GO_VERIFY_RESULT = 6;

    /**
     * Stops goVerify from opening the verification screen twice; onActivityResult clears it when
     * any certification screen returns.
     */
    boolean isGoVerify = false;

    public void goVerify() {
        if (!isGoVerify) {
            isGoVerify = true;
            Intent intent = new Intent(LoginActivity.this, IdentifyVerify2Activity_.class);
            startActivityForResult(intent, 8);
        }
    }

    /**
     * Does nothing here. It is called for result code 10, and Login2Activity overrides it to start
     * registration.
     */
    public void requestReRegister() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8 || requestCode == REQUEST_BIND_BANK || requestCode == REQUEST_GO_VERIFY_RESULT) {
            // Back from the verification flow: the next status 1 opens verification again.
            isGoVerify = false;

            if (resultCode == RESULT_OK) {
                // An OK result re-reads the status for userId. With an OK code, the fresh status
                // is written into postData, posted with EventUtil, and the screen closes; if
                // postData is null, a dialog is shown and the screen stays open.
                apiHelper.getUserStatus(userId, getHttpUIDelegate(),
                        getString(R.string.process_get_user_status),
                        new ApiCallback<UserStatusModel>() {
                            @Override
                            protected void onApiCallback(HttpResponse response, UserStatusModel responseModel) {
                                super.onApiCallback(response, responseModel);
                                if (response.isSuccessful()&&responseModel!=null&&responseModel.getData()!=null) {
                                    if (Config.API_CODE_OK.equals(responseModel.code)) {
                                        if (postData != null) {
                                            postData.setR3_Certification(responseModel.getData().getR1_Status());
                                            EventUtil.post(postData);
                                            finish();
                                        } else {
                                            dialogMsg(R.string.login_data_is_null);
                                        }
                                    } else {
                                        if (responseModel != null && !TextUtils.isEmpty(responseModel.codeMsg)) {
                                            dialogMsg(responseModel.codeMsg);
                                        } else {
                                            dialogMsg(R.string.get_user_statu_failed);
                                        }
                                        // On an error code or a failed response a dialog is shown;
                                        // after 2000 ms postData is posted as it is and the screen
                                        // closes.
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                EventUtil.post(postData);
                                                finish();
                                            }
                                        }, 2000);
                                    }
                                } else {
                                    if (responseModel!=null&&!TextUtils.isEmpty(responseModel.codeMsg)){
                                        dialogMsg(responseModel.codeMsg);
                                    } else {
                                        dialogMsg(R.string.get_user_statu_failed);
                                    }
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventUtil.post(postData);
                                            finish();
                                        }
                                    }, 2000);
                                }
                            }
                        }
                );
            } else if (resultCode == 10) {
                // Other result codes chain screens: 10 re-registers, 15 opens bank binding, and 14
                // opens the review screen in checking mode. 12 and 13 are returned to the caller
                // unchanged.
                requestReRegister();
            } else if (resultCode == 15) {
                goBindBank();
            } else if (resultCode == 14) {
                goChecking();
            } else if (resultCode == 12) {
                setResult(12);
                finish();
            } else if (resultCode == 13) {
                setResult(13);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled certification screen still reports the held login with RESULT_OK and
                // posts it, but this screen is not finished here.
                if (postData != null) {
                    setResult(RESULT_OK);
                    EventBus.getDefault().post(postData);
                }
            }
        }
    }


    /**
     * Uses request code 6 like goVerifyFinish, so its result goes through the same certification
     * branch.
     */
    public void goChecking() {
        Intent intent = new Intent(LoginActivity.this, VerifyFinish2Activity_.class);
        intent.putExtra("EXTRA_VERIFY_RESULT", "checking");
        startActivityForResult(intent, REQUEST_GO_VERIFY_RESULT);
    }

    //启动倒计时线程
    protected void count() {
        // Runs for about 61 seconds on a background thread, sending one message per second from 60
        // down to 0, which mHandler turns into the countdown text. An interrupted sleep is printed
        // and the loop goes on, so the countdown still reaches 0.
        mTvVerify.setEnabled(false);

        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 60; i >= 0; i--) {
                    mHandler.sendMessage(mHandler.obtainMessage(i));
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
