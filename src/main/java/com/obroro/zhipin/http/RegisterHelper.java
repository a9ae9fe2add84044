/*
 * Handles the registration flow: requesting an SMS code, registering with a phone, code and
 * optional invite code, and asking the server whether an invite code is needed. register(phone,
 * code, invite) reads the device, versions, delegate, progress message and callback set through
 * the setters, so those should be set first. getInviteCodeConfig reduces the server reply to
 * either onSuccess with the needs-invite flag or onFailed with a reason. That result goes to the
 * listener set by setInviteCodeCallback.
 */
package com.obroro.zhipin.http;

import android.content.Context;
import android.util.Log;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.App;
import com.obroro.zhipin.R;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.http.interfaces.IGetInviteCodeConfig;
import com.obroro.zhipin.http.interfaces.IRegister;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.InviteCodeConfig;
import com.obroro.zhipin.model.LoginModel;

public class RegisterHelper extends ApiHelper implements IRegister, IGetInviteCodeConfig {
    /**
     * Fixed value sent as p5_Source by register.
     */
    final int source = 1;
    String deviceName, appVersion;
    HttpUIDelegate delegate;
    String processMsg;
    ApiCallback<LoginModel> callback;
    ApiCallback<InviteCodeConfig> inviteCodeCallback;
    String sdkVersion;
    private IGetInviteConfiResult inviteConfigCallback;

    public RegisterHelper(Context context) {
        super(context);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDelegate(HttpUIDelegate delegate) {
        this.delegate = delegate;
    }

    public void setProcessMsg(String processMsg) {
        this.processMsg = processMsg;
    }

    public void setCallback(ApiCallback<LoginModel> callback) {
        this.callback = callback;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * 获取短信验证码
     */
    @Override
    public void sendCode(String phone, String timestamp, String randomCode,
                         HttpUIDelegate delegate, String message, ApiCallback<BaseDTOModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_Phone", phone);
        // 验证时间戳
        params.put("p2_Time", timestamp);
        params.put("p3_Random", randomCode);
        params.put("p4_Type", "2");
        // Sent with isAddHmac false, so timestamp and random code go as given with no hmac field.
        post("/home/login/sendCode.html", params, delegate, message, false, BaseDTOModel.class, callback);
    }

    /**
     * 注册
     */
    @Override
    public void register(String phone, String verificationCode, String inviteCode) {
        // Fields never set through the setters go out as null params. A null callback or delegate
        // reaches the request code unchanged.
        register(phone, verificationCode, appVersion, deviceName, source, sdkVersion, inviteCode, delegate, processMsg, callback);
    }

    /**
     * 注册接口
     */
    private void register(String phone, String verificationCode, String appVersion,
                          String deviceName, int source, String sdkVersion, String inviteCode,
                          HttpUIDelegate delegate, String message, ApiCallback<LoginModel> callback) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_Phone", phone);
        params.put("p2_VerificationCode", verificationCode);
        params.put("p3_AppVersion", appVersion);
        params.put("p4_DeviceName", deviceName);
        params.put("p5_Source", source);
        params.put("p6_SDKVersion", sdkVersion);
        // A null invite code is put as an empty string, so p7_Invcode always holds a String.
        params.put("p7_Invcode", (inviteCode == null) ? "" : inviteCode);
        post(REGISTER, params, delegate, message, false, LoginModel.class, callback);

    }

    public void setInviteCodeCallback(IGetInviteConfiResult inviteConfigCallback) {
        this.inviteConfigCallback = inviteConfigCallback;
    }

    public IGetInviteConfiResult getInviteCodeCallback() {
        return inviteConfigCallback;
    }

    @Override
    public void getInviteCodeConfig() {
        // Built once and reused by later calls. It reads inviteConfigCallback at delivery time, so
        // a listener set after the request still gets the result.
        if (inviteCodeCallback == null) {
            inviteCodeCallback = new ApiCallback<InviteCodeConfig>() {
                @Override
                protected void onApiCallback(HttpResponse response, InviteCodeConfig inviteCodeConfig) {
                    super.onApiCallback(response, inviteCodeConfig);
                    boolean isNeedInviteCode = true;
                    String failedReason = null;//如果该值有值，说明异常了
                    // Cases: a successful response with a null model gets config3, a non-OK code
                    // gets config4 with the server's codeMsg, and an OK code with null data gets
                    // config1. A failed response gets config2. For example, an OK code with
                    // r1_Status false calls onSuccess(false).
                    if (response.isSuccessful()) {
                        if (inviteCodeConfig == null || !Config.API_CODE_OK.equals(inviteCodeConfig.code)) {
                            failedReason = (inviteCodeConfig == null)
                                    ? App.getInstance().getString(R.string.failed_get_invite_config3)
                                    : String.format(App.getInstance().getString(R.string.failed_get_invite_config4), inviteCodeConfig.codeMsg);
                        } else {
                            if (inviteCodeConfig.getData() == null) {
                                failedReason = App.getInstance().getString(R.string.failed_get_invite_config1);
                            } else {
                                isNeedInviteCode = inviteCodeConfig.getData().getR1_Status();
                            }
                        }
                    } else {
                        failedReason = App.getInstance().getString(R.string.failed_get_invite_config2);
                    }
                    Log.d("getInviteCodeConfig", "result " + " isNeedInviteCode:" + isNeedInviteCode
                            + " failedReason: " + (failedReason == null ? "success" : failedReason));
                    if (failedReason != null) {
                        if (inviteConfigCallback != null) {
                            // onFailed always passes true as its flag, whatever isNeedInviteCode
                            // holds.
                            inviteConfigCallback.onFailed(true, failedReason);
                        }
                    } else {
                        if (inviteConfigCallback != null) {
                            inviteConfigCallback.onSuccess(isNeedInviteCode);
                        }
                    }
                }
            };
        }
        // Posts an empty param map without an hmac, using the delegate field. The progress message
        // comes from resources, and hideDialog matches on that same string.
        post("/home/Login/getInvcodeConfig.html", new HttpRequestParams(), delegate, App.getInstance().getString(R.string.process_get_invite_config), false, InviteCodeConfig.class, inviteCodeCallback);
    }

    /**
     * Listener for getInviteCodeConfig. onSuccess carries whether an invite code is required, and
     * onFailed carries a readable reason.
     */
    public interface IGetInviteConfiResult {
        void onSuccess(boolean isNeedInviteCode);

        void onFailed(boolean isNeedInviteCode, String failedReason);

    }
}
