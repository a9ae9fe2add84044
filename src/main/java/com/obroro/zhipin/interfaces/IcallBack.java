/*
 * Callback that receives a list of Android WebView instances in one call.
 */
package com.obroro.zhipin.interfaces;

import android.webkit.WebView;

import java.util.List;

public interface IcallBack {
    void callback(List<WebView> list);
}
