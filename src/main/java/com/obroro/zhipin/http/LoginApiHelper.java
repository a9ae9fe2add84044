/*
 * Sends a phone login as a POST without an hmac field to the login endpoint. It turns the
 * arguments into p1 to p6 params and delivers a LoginModel to the callback.
 */
package com.obroro.zhipin.http;

import android.content.Context;

import com.obroro.zhipin.model.LoginModel;

/**
 * 登录
 */
public class LoginApiHelper extends ApiHelper {

    private String inviteCode;

    public LoginApiHelper(Context context) {
        super(context);
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * 登录
     */
    @Override
    public void Login(String phone, String verificationCode, String appVersion,
                      String deviceName, int source, String sdkVersion,
                      HttpUIDelegate delegate, String message, ApiCallback<LoginModel> callback) {

        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_Phone", phone);
        params.put("p2_VerificationCode", verificationCode);
        params.put("p3_AppVersion", appVersion);
        params.put("p4_DeviceName", deviceName);
        params.put("p5_Source", source);
        params.put("p6_SDKVersion", sdkVersion);
        // isAddHmac is false, so the params go out without an hmac field.
        post("/home/login/login.html", params, delegate, message, false, LoginModel.class, callback);

    }

}
