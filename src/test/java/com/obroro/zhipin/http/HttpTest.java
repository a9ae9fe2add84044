/*
 * Checks request signing, URL building and error handling in ApiHttpCallbackWarpper. Signing sorts
 * the parameters, drops empty ones and appends the access token from ACache before hashing; getUrl
 * is private, so it is reached by reflection. The last test gives the wrapper a 200 answer with an
 * HTML body and checks that the callback gets a 500, the loading dialog closes and the
 * service-error toast shows.
 */
package com.obroro.zhipin.http;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Toast;

import com.obroro.zhipin.R;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.Refer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /**
     * Parameters are added out of order and include an empty value, so both the sorting and the
     * empty-value rule show in the results.
     */
    private static HttpRequestParams params() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p2_Count", 3);
        params.put("p1_UserId", "7");
        params.put("p3_Empty", "");
        return params;
    }

    @Test
    public void hmacSignsSortedNonEmptyParamsWithTheToken() {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.remove("access_token");
        // With no stored token no hmac is computed, and null comes back.
        assertNull(Http.getParamHmac(params()));

        cache.put("access_token", "T");
        // 即 md5("p1_UserId=7&p2_Count=3&token=T") 的大写
        assertEquals("56A1FA725969B13410AB9C5D2B50BB1A", Http.getParamHmac(params()));
    }

    @Test
    public void getUrlPutsSortedEncodedParamsAndTheHmacAfterTheQuestionMark() throws Exception {
        // Invoked with a null target because getUrl is static; the boolean decides whether an hmac
        // is added.
        Method getUrl = Http.class.getDeclaredMethod("getUrl", String.class, HttpRequestParams.class, boolean.class);
        getUrl.setAccessible(true);
        // Without an hmac the query is still sorted and keeps the empty p3_Empty parameter, which
        // signing leaves out.
        assertEquals("https://app.service.example/home/a.html?p1_UserId=7&p2_Count=3&p3_Empty=",
                getUrl.invoke(null, "/home/a.html", params(), false));

        ACache.get(RuntimeEnvironment.getApplication()).put("access_token", "T");
        HttpRequestParams params = params();
        // The space and ampersand are percent-encoded in the URL as %20 and %26, but the hmac is
        // computed over the raw value, as the md5 input shows.
        params.put("p4_Name", "a b&c");
        // hmac 即 md5("p1_UserId=7&p2_Count=3&p4_Name=a b&c&token=T") 的大写
        assertEquals("https://app.service.example/home/a.html?hmac=07425983F81F4BF9F1132104F44563D2"
                        + "&p1_UserId=7&p2_Count=3&p3_Empty=&p4_Name=a%20b%26c",
                getUrl.invoke(null, "/home/a.html", params, true));
    }

    /** 成功的回答解析不出模型时按服务器错误交给回调；请求时显示的加载框随之关闭 */
    @Test
    public void anUnreadableAnswerReachesTheCallbackAsAFailureAndClosesTheLoadingDialog() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        DefaultHttpUIDelegate delegate = new DefaultHttpUIDelegate(screen, new Refer<Toast>());
        AtomicReference<HttpResponse> got = new AtomicReference<>();
        ApiHttpCallbackWarpper<BaseDTOModel> warpper = new ApiHttpCallbackWarpper<>(BaseDTOModel.class, screen, delegate, "加载中",
                new ApiCallback<BaseDTOModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, BaseDTOModel model) {
                        got.set(response);
                    }
                });
        delegate.showDialog("加载中");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // The body parses to no model, so the wrapper reports it as a 500 failure; idling lets any
        // work posted to the main thread run before the dialog and toast are checked.
        warpper.onCallback(new HttpResponse(200, "<html>502</html>"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, got.get().getStatusCode());
        assertFalse(loading.isShowing());
        assertEquals(screen.getString(R.string.error_service), ShadowToast.getTextOfLatestToast());
    }
}
