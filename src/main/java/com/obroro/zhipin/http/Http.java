/*
 * Static entry points for API calls. get and post wrap the caller's ApiCallback in
 * ApiHttpCallbackWarpper, show the delegate's dialog, optionally add an hmac param and hand off to
 * HttpWrapper. Offline, they deliver HttpResponse.NULL at once and return null. cacheApi first
 * consults DataSaveManager for a stored model and otherwise goes to the network. mCacheApi wraps
 * the callback so that successful OK-coded models are stored under a key built from method, url
 * and onlyKey. getParamHmac signs the sorted params with the stored access token.
 */
package com.obroro.zhipin.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obroro.zhipin.Config;
import com.obroro.zhipin.App;
import com.obroro.zhipin.data.DataSaveManager;
import com.obroro.zhipin.http.core.HttpCancel;
import com.obroro.zhipin.http.core.HttpCannerWrapper;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.http.core.HttpWrapper;
import com.obroro.zhipin.model.BaseDTOModel;
import com.obroro.zhipin.pref.ACache;
import com.obroro.zhipin.util.MD5;
import com.obroro.zhipin.util.NetUtil;

import java.util.Iterator;

public abstract class Http {

    private static String logPath = " Http    ";

    /**
     * Returns the HttpCancel for the request, or null when offline, so callers must null-check
     * before cancelling.
     */
    public static <T> HttpCancel get(Context context, String url
            , HttpRequestParams params, HttpUIDelegate delegate, String message, boolean isAddHmac, Class<T> clazz, ApiCallback<T> callback) {
        ApiHttpCallbackWarpper<T> warpper = new ApiHttpCallbackWarpper<T>(clazz, context, delegate, message, callback);
        if (NetUtil.isNetConnected(context)) {
            if (delegate != null && !TextUtils.isEmpty(message)) {
                delegate.showDialog(message);
            }
            // Unlike post, the params and hmac travel in the query string built by getUrl.
            return HttpWrapper.get(getUrl(url, params, isAddHmac), warpper);
        } else {//网络未连接处理
            // Offline, the result is still delivered through the wrapper, so the callback and
            // delegate.end run as for any failed response; no dialog was shown to hide.
            warpper.onCallback(HttpResponse.NULL);
            return null;
        }
    }


    public final static <T> HttpCancel post(Context context, String url
            , HttpRequestParams params, HttpUIDelegate delegate, String message, boolean isAddHmac, Class<T> clazz, ApiCallback<T> callback) {
        ApiHttpCallbackWarpper<T> warpper = new ApiHttpCallbackWarpper<T>(clazz, context, delegate, message, callback);
        if (NetUtil.isNetConnected(context)) {
            if (delegate != null && !TextUtils.isEmpty(message)) {
                delegate.showDialog(message);
            }
            // The hmac is computed over the params before it is put in, so it does not sign
            // itself. With no stored token nothing is added.
            if (isAddHmac) {
                String hmac = getParamHmac(params);
                if (hmac != null) {
                    params.put("hmac", hmac);
                }
            }
            // aUrl only prefixes the host; the params go to HttpWrapper.post as a map rather than
            // in the URL.
            return HttpWrapper.post(aUrl(url), params, warpper);
        } else {
            warpper.onCallback(HttpResponse.NULL);
            return null;
        }
    }


    /**
     * Serves a stored model when DataSaveManager returns one, else calls the network. With byAsync
     * the lookup runs on the background executor and cannerWrapper is returned at once; the real
     * HttpCancel is handed to it later through setWarpper, or never when the cache answered.
     * allowCache decides whether a network result is stored.
     */
    public static final <T> HttpCancel cacheApi(final Context context, final boolean post
            , final String url, final HttpRequestParams params, final HttpUIDelegate delegate, final String message, final boolean isAddHmac, final boolean allowCache
            , boolean byAsync
            , final String onlyKey
            , final Class<T> clazz, final long cacheTime, final ApiCallback<T> callback) {
        if (byAsync) {
            final HttpCannerWrapper cannerWrapper = new HttpCannerWrapper();
            App.getBackExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Key is "p" or "g", then url, then onlyKey when given. For example, a post to
                    // "/a" with onlyKey "7" gives "p/a7". mCacheApi builds the same key when
                    // storing, so the two must change together.
                    String cacheKey = post ? "p" : "g";
                    if (onlyKey != null) {
                        cacheKey = cacheKey + url + onlyKey;
                    } else {
                        cacheKey = cacheKey + url;
                    }
                    // A non-null model is delivered with HttpResponse.CACHE through a fresh
                    // wrapper, skipping the network and the progress dialog.
                    T t = DataSaveManager.MANAGER.get(cacheKey, DataSaveManager.TYPE_API, cacheTime, clazz);
                    if (t != null) {
                        ApiHttpCallbackWarpper<T> warpper = new ApiHttpCallbackWarpper<T>(clazz, context, delegate, message, callback);
                        warpper.callApiCallBack(HttpResponse.CACHE, t);
                    } else {
                        if (allowCache) {
                            cannerWrapper.setWarpper(mCacheApi(context, post, url, params, delegate, message, isAddHmac, onlyKey, clazz, callback));
                        } else {
                            if (post) {
                                cannerWrapper.setWarpper(post(context, url, params, delegate, message, isAddHmac, clazz, callback));
                            } else {
                                cannerWrapper.setWarpper(get(context, url, params, delegate, message, isAddHmac, clazz, callback));
                            }
                        }
                    }
                }
            });
            return cannerWrapper;
        } else {
            // The synchronous branch never reads stored data. allowCache only decides whether the
            // network result gets stored.
            if (allowCache) {
                return mCacheApi(context, post, url, params, delegate, message, isAddHmac, onlyKey, clazz, callback);
            } else if (post) {
                return post(context, url, params, delegate, message, isAddHmac, clazz, callback);
            } else {
                return get(context, url, params, delegate, message, isAddHmac, clazz, callback);
            }
        }
    }

    private static final <T> HttpCancel mCacheApi(final Context context, final boolean post
            , final String url, final HttpRequestParams params, final HttpUIDelegate delegate, final String message, final boolean isAddHmac
            , final String onlyKey
            , final Class<T> clazz, final ApiCallback<T> callback) {
        //数据保存
        ApiCallback<T> proxyCallback = new ApiCallback<T>() {
            // Overrides the three-argument entry, so the result is forwarded with its destroy flag
            // and storage still happens when the caller's screen is gone.
            @Override
            public void onApiCallback(final HttpResponse httpResponse, final T model, boolean isDestroy) {
                callback.onApiCallback(httpResponse, model, isDestroy);
                if (httpResponse.isSuccessful()) {
                    // Models that are not BaseDTOModel, or whose code is not API_CODE_OK, are
                    // never stored. Writing runs on the background executor, after the callback
                    // has already run.
                    if (model instanceof BaseDTOModel
                            && Config.API_CODE_OK.equals(((BaseDTOModel) model).code)) {
                        App.getBackExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                String cacheKey = post ? "p" : "g";
                                if (onlyKey != null) {
                                    cacheKey = cacheKey + url + onlyKey;
                                } else {
                                    cacheKey = cacheKey + url;
                                }
                                DataSaveManager.MANAGER.put(cacheKey, model, DataSaveManager.TYPE_API);
                            }
                        });
                    }
                }
            }

        };
        if (post) {
            return post(context, url, params, delegate, message, isAddHmac, clazz, proxyCallback);
        } else {
            return get(context, url, params, delegate, message, isAddHmac, clazz, proxyCallback);
        }
    }

    /**
     * Every POST goes to this host; getUrl writes the same prefix for GET.
     */
    private final static String aUrl(String url) {
        return "https://app.service.example" + url;
    }

    private static String getUrl(String url, HttpRequestParams params, boolean isAddHmac) {
        // Params follow in sorted key order, after the hmac is added as post adds it. Strings and
        // numbers are written as they are, and other values as JSON, each URL-encoded. The
        // trailing "&" is dropped only when params are non-empty.
        if (isAddHmac) {
            String hmac = getParamHmac(params);
            if (hmac != null) {
                params.put("hmac", hmac);
            }
        }
        StringBuilder sb = new StringBuilder("https://app.service.example").append(url).append("?");

        Iterator<String> keys = params.keySet().iterator();
        String key;
        while (keys.hasNext()) {
            key = keys.next();
            sb.append(key).append("=");
            Object value = params.get(key);
            if (value instanceof String) {
                sb.append(Uri.encode(params.get(key).toString()));
            } else if (value instanceof Number) {
                sb.append(Uri.encode(params.get(key).toString()));
            } else {
                sb.append(Uri.encode(JSON.toJSONString(params.get(key))));
            }
            sb.append("&");
        }

        if (!params.isEmpty()) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Skips null and empty values, and joins the rest as key=value with "&" in key order. It then
     * appends "&token=" plus the stored access_token and returns the uppercased MD5.md5Php digest.
     * For example, {p1_UserId=5, p2_CardNo=""} gives "p1_UserId=5&token=..." before hashing.
     * Returns null when params is null or no token is stored.
     */
    protected static String getParamHmac(HttpRequestParams params) {
        StringBuilder sb = new StringBuilder();
        if (null == params) {
            return null;
        }
        Iterator<String> keys = params.keySet().iterator();
        String key;
        while (keys.hasNext()) {
            key = keys.next();
            if (params.get(key) == null || TextUtils.isEmpty(params.get(key).toString())) {
                continue;
            }
            sb.append(key).append("=");
            Object value = params.get(key);
            if (value instanceof String) {
                sb.append(params.get(key).toString());
            } else if (value instanceof Number) {
                sb.append(params.get(key).toString());
            } else {
                sb.append(JSON.toJSONString(params.get(key)));
            }
            sb.append("&");
        }
        // sb is empty when every value was skipped, and the length check keeps deleteCharAt from
        // failing. In that case the signed text starts with "&token=".
        if (!params.isEmpty()) {
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        String token = ACache.get(App.self().getApplicationContext()).getAsString("access_token");
        if (!TextUtils.isEmpty(token)) {
            sb.append("&token=").append(token);
            return MD5.md5Php(sb.toString()).toUpperCase();
        }
        return null;
    }
}
