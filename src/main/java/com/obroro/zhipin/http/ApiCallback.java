/*
 * Gates results on the screen's lifecycle. The three-argument entry forwards to the overridable
 * two-argument hook only when isOnDestroy is false, and otherwise drops the result.
 */
package com.obroro.zhipin.http;

import android.annotation.SuppressLint;

import com.obroro.zhipin.http.core.HttpResponse;

@SuppressLint("InlinedApi")
public class ApiCallback<T> {
    public void onApiCallback(HttpResponse httpResponse, T model, boolean isOnDestroy) {
        if (!isOnDestroy) {
            onApiCallback(httpResponse, model);
        }
    }

    protected void onApiCallback(HttpResponse httpResponse, T model) {
    }
}
