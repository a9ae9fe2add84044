/*
 * Sends GET and form POST requests through one shared OkHttpClient without blocking. Each call
 * first retargets its URL through toServer and is then enqueued. The caller later receives an
 * HttpResponse through HttpCallback, and can use the returned HttpCancel to stop or inspect the
 * call. Network failures and unreadable bodies both arrive as HttpResponse.NULL, so callers check
 * isSuccessful instead of catching exceptions.
 */
package com.obroro.zhipin.http.core;

import com.alibaba.fastjson.JSON;
import com.obroro.zhipin.http.HttpRequestParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp 的异步 GET/POST。系统属性 zhipin.server（如 http://127.0.0.1:8080）设置时，
 * 每个 URL 的协议、主机和端口换成它的，路径和参数不变。
 */
public class HttpWrapper {
    public static final String SERVER_PROPERTY = "zhipin.server";

    /**
     * One client serves every request, so all calls share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static HttpCancel get(String url, HttpCallback callback) {
        return enqueue(new Request.Builder().url(toServer(url)).build(), callback);
    }

    /** 参数以表单（UTF-8）发送：字符串和数字原样，其他值转 JSON；null 值不发送 */
    public static HttpCancel post(String url, HttpRequestParams params, HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object value = e.getValue();
            if (value == null) {
                continue;
            }
            // For example, an Integer 5 is sent as "5", while a list of 1 and 2 is sent as the
            // JSON text [1,2].
            form.add(e.getKey(), value instanceof String || value instanceof Number
                    ? value.toString() : JSON.toJSONString(value));
        }
        return enqueue(new Request.Builder().url(toServer(url)).post(form.build()).build(), callback);
    }

    /** 图片等其他地址也按同一设置改换；不是 http(s) 地址时原样返回 */
    public static String toServerUrl(String url) {
        // Null or unparsable input is returned unchanged before toServer is reached, because
        // toServer needs a URL that parses.
        return url == null || HttpUrl.parse(url) == null ? url : toServer(url).toString();
    }

    private static HttpUrl toServer(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String server = System.getProperty(SERVER_PROPERTY);
        // When the property is unset or empty, the URL is only parsed and not changed.
        if (server == null || server.isEmpty()) {
            return httpUrl;
        }
        HttpUrl origin = HttpUrl.parse(server);
        // When the property names no port, port() on the parsed server gives the scheme's default,
        // for example 80 for http.
        return httpUrl.newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build();
    }

    private static HttpCancel enqueue(Request request, final HttpCallback callback) {
        final Call call = CLIENT.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and calls cancelled through HttpCancel both end up here, so
                // the callback sees NULL in either case. It runs on an OkHttp worker thread, not
                // the caller's thread.
                callback.onCallback(HttpResponse.NULL);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResponse result;
                try {
                    // Every status, including 4xx and 5xx, is passed on with its body. Reading the
                    // body can still fail partway, and that failure is reported as NULL.
                    result = new HttpResponse(response.code(), response.body().string());
                } catch (IOException e) {
                    result = HttpResponse.NULL;
                }
                callback.onCallback(result);
            }
        });
        return new HttpCancel() {
            @Override
            public void cancel() {
                call.cancel();
            }

            @Override
            public boolean isCanceled() {
                return call.isCanceled();
            }

            @Override
            public boolean isExecuted() {
                return call.isExecuted();
            }
        };
    }
}
