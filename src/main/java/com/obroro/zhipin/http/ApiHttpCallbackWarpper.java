/*
 * Adapts a raw HTTP callback into a typed ApiCallback. onCallback parses a successful body into
 * clazz, and callApiCallBack posts the result onto the delegate's result handler. On that thread
 * the callback is always invoked with the handler's destroy flag. Only while the handler is not
 * destroyed does the delegate hide its dialog and get end. The delegate must be non-null at
 * construction, because its handler is fetched there.
 */
package com.obroro.zhipin.http;

import android.content.Context;
import android.text.TextUtils;

import com.obroro.zhipin.common.BaseHandler;
import com.obroro.zhipin.http.core.HttpCallback;
import com.obroro.zhipin.http.core.HttpResponse;

import java.io.IOException;

public class ApiHttpCallbackWarpper<T> implements HttpCallback {
    public static final Object LOG_OUT_PARAM = "LOG_OUT_PARAM";

    private String logPath = "    ApiHttpCallbacjWrapper  ";

    Class<T> clazz;
    Context context;
    HttpUIDelegate delegate;
    String message;
    BaseHandler handler;
    ApiCallback<T> callback;

    @SuppressWarnings("unchecked")
    public ApiHttpCallbackWarpper(Class<T> clazz, Context context
            , HttpUIDelegate delegate, String message, ApiCallback<T> callback) {
        this.clazz = clazz;
        this.context = context;
        this.delegate = delegate;
        this.message = message;
        // The handler is resolved once here and reused for every delivery from this wrapper.
        this.handler = delegate.getResultHandler();
        this.callback = callback;
    }

    @Override
    public void onCallback(final HttpResponse httpResponse) {
        // A body that fails to parse leaves model null, and the next step turns that into a server
        // error.
        T model = null;
        try {
            if (httpResponse.isSuccessful()) {
                model = httpResponse.bodyJson(clazz);
            }
        } catch (IOException e) {

        }
        // A failure always reaches the callback, with a null model. A success whose body did not
        // parse into a model reaches it as a server error, so a success always carries a model.
        callApiCallBack(httpResponse.isSuccessful() && model == null ? new HttpResponse(500, null) : httpResponse, model);
    }


    public void callApiCallBack(final HttpResponse response, final T model) {
        // Posting moves delivery onto the handler's thread, so a response arriving on a network or
        // background thread still reaches the callback there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onApiCallback(response, model, handler.isDestroy);
                if (delegate != null && !handler.isDestroy) {
                    // The dialog is hidden only when a message was given, matching Http.get and
                    // post, which show it only in that case.
                    if (!TextUtils.isEmpty(message)) {
                        delegate.hideDialog(response, message);
                    }
                    delegate.end(response);
                }
            }
        });
    }
}
