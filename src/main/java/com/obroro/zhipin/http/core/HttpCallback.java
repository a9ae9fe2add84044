/*
 * Callback interface through which an HttpResponse is handed to a listener.
 */
package com.obroro.zhipin.http.core;

public interface HttpCallback {
    void onCallback(HttpResponse response);
}
