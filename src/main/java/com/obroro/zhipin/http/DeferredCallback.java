/*
 * Bridges API results into a jdeferred promise. A success whose model code equals
 * Config.API_CODE_OK resolves it, and every other delivered result rejects it. Both carry the
 * response and model wrapped in a DeferredModel. A result dropped because the screen was destroyed
 * settles nothing, so the promise stays pending.
 */
package com.obroro.zhipin.http;

import com.obroro.zhipin.Config;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.model.BaseDTOModel;

import org.jdeferred.Deferred;
import org.jdeferred.impl.DeferredObject;

public class DeferredCallback<T extends BaseDTOModel> extends ApiCallback<T> {

    public interface DeferredBuilder<T> {
        void build(Deferred<DeferredModel<T>, DeferredModel<T>, DeferredModel<T>> deferred);
    }

    public static class DeferredModel<T> {
        public HttpResponse response;
        public T data;

        public DeferredModel(HttpResponse resp, T t) {
            this.response = resp;
            this.data = t;
        }
    }

    private Deferred<DeferredModel<T>, DeferredModel<T>, DeferredModel<T>> deferred;

    public DeferredCallback(Deferred<DeferredModel<T>, DeferredModel<T>, DeferredModel<T>> deferred) {
        this.deferred = deferred;
    }

    /**
     * The builder receives the fresh deferred before any result can arrive, so handlers it
     * attaches are in place in time.
     */
    public DeferredCallback(DeferredBuilder<T> builder) {
        deferred = new DeferredObject<DeferredModel<T>, DeferredModel<T>, DeferredModel<T>>();
        builder.build(deferred);
    }


    @Override
    public void onApiCallback(HttpResponse httpResponse, T model, boolean isOnDestroy) {
        super.onApiCallback(httpResponse, model, isOnDestroy);
    }

    @Override
    protected void onApiCallback(HttpResponse httpResponse, T model) {
        // model.code is read only after isSuccessful. ApiHttpCallbackWarpper replaces a successful
        // response that has a null model with status 500.
        if (httpResponse.isSuccessful() && Config.API_CODE_OK.equals(model.code)) {
            deferred.resolve(new DeferredModel<T>(httpResponse, model));
        } else {
            deferred.reject(new DeferredModel<T>(httpResponse, model));
        }
    }

}
