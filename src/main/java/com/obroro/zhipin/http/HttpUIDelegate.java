/*
 * UI hooks for an API call: a dialog shown and hidden by message, end after a delivered result
 * while the screen lives, and the handler that results are posted to.
 */
package com.obroro.zhipin.http;

import com.obroro.zhipin.common.BaseHandler;
import com.obroro.zhipin.http.core.HttpResponse;

public interface HttpUIDelegate {

    void showDialog(String message);
    void hideDialog(HttpResponse httpResponse, String message);

    void end(HttpResponse httpResponse);
    BaseHandler getResultHandler();

}
