/*
 * Registers a user on the test server, stores the access token in ACache, and calls getUserStatus
 * through ApiHelper, which signs the request with that token; a wrong token gets code 10001 back.
 * A call with a null delegate still reaches its callback.
 */
package com.obroro.zhipin.http;

import android.widget.Toast;

import com.obroro.zhipin.JobTest;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.model.LoginModel;
import com.obroro.zhipin.model.UserStatusModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.Refer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * ApiHelper 经 HttpWrapper 到后端替身，再回到模型：注册、带 hmac 的调用、token 不对被拒、后台服务的空代理。
 */
public class ApiHelperTest extends JobTest {

    @Test
    public void aSignedCallComesBackAsItsModelAndAWrongTokenIsRefused() {
        LoginModel.Data data = register("13900000001", "");
        assertEquals("1", data.getR3_Certification());
        HttpUIDelegate delegate = new DefaultHttpUIDelegate(app, new Refer<Toast>());

        // The token is read from ACache when the request is signed, so it must be stored before
        // the call.
        ACache.get(app).put("access_token", data.getR2_AccessToken());
        UserStatusModel status = answer("认证状态",
                cb -> new ApiHelper(app).getUserStatus(data.getR1_UserId(), delegate, "", cb));
        assertEquals("1", status.getData().getR1_Status());

        ACache.get(app).put("access_token", "not-the-token");
        status = answer("认证状态", cb -> new ApiHelper(app).getUserStatus(data.getR1_UserId(), delegate, "", cb));
        assertEquals("10001", status.code);
    }

    @Test
    public void aCallWithoutDelegateStillReachesItsCallback() {
        ACache.get(app).put("access_token", "none");
        BaseDTOModel answer = answer("上传位置",
                cb -> new ApiHelper(app).sendRidingLocation("1001", "1000000001", 39.9, 116.4, null, "", cb));
        // The stored token "none" is not a real one, so the server refuses with 10001, yet the
        // callback still runs.
        assertEquals("10001", answer.code);
    }
}
