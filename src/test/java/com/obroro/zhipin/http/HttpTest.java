package com.obroro.zhipin.http;

import com.obroro.zhipin.pref.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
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
        assertNull(Http.getParamHmac(params()));

        cache.put("access_token", "T");
        // 即 md5("p1_UserId=7&p2_Count=3&token=T") 的大写
        assertEquals("56A1FA725969B13410AB9C5D2B50BB1A", Http.getParamHmac(params()));
    }

    @Test
    public void getUrlAppendsSortedParams() throws Exception {
        Method getUrl = Http.class.getDeclaredMethod("getUrl", String.class, HttpRequestParams.class, boolean.class);
        getUrl.setAccessible(true);
        assertEquals("https://app.service.example/home/a.html&p1_UserId=7&p2_Count=3&p3_Empty=",
                getUrl.invoke(null, "/home/a.html", params(), false));
    }
}
