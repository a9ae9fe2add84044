/*
 * Holds the status code and raw body of one finished call. Success means a 2xx code, and bodyJson
 * turns the body into a model class through fastjson.
 */
package com.obroro.zhipin.http.core;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

/**
 * 一次请求的结果：HTTP 状态码和响应体。状态码 -1 表示无网络或请求未完成。
 */
public class HttpResponse {
    /** 无网络：不成功，状态码 -1 */
    public static final HttpResponse NULL = new HttpResponse(-1, null);
    /** 命中缓存：算作成功，没有响应体 */
    public static final HttpResponse CACHE = new HttpResponse(200, null);

    /**
     * The -1 in NULL lies outside the 2xx range, so isSuccessful rejects it, while the 200 in
     * CACHE passes.
     */
    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public boolean isSuccessful() {
        // The range is half-open: codes 200 through 299 pass, so 204 succeeds while 300, 404 and
        // -1 fail.
        return statusCode >= 200 && statusCode < 300;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** 响应体按 JSON 解析为 clazz；空响应体为 null，解析不了时抛 IOException */
    public <T> T bodyJson(Class<T> clazz) throws IOException {
        try {
            return JSON.parseObject(body, clazz);
        } catch (RuntimeException e) {
            // Parse errors come out as a checked IOException that carries the raw body, so callers
            // handle them the same way as network errors.
            throw new IOException("无法解析的响应: " + body, e);
        }
    }
}
