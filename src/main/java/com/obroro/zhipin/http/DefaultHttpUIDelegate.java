/*
 * Default UI side of an API call. It shows a progress dialog keyed by its message, toasts an error
 * category when a response fails, and supplies the handler that results are delivered on.
 * showDialog records the message, so hideDialog dismisses only when given the same message. One
 * shared Toast holder is reused, so repeated errors replace its text instead of stacking new
 * toasts.
 */
package com.obroro.zhipin.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.obroro.zhipin.App;
import com.obroro.zhipin.R;
import com.obroro.zhipin.common.BaseActivity;
import com.obroro.zhipin.common.BaseFragmentActivity;
import com.obroro.zhipin.common.BaseHandler;
import com.obroro.zhipin.controller.map.CustomAlertDialog;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.util.Refer;

public class DefaultHttpUIDelegate implements HttpUIDelegate {

    ProgressDialog progressDialog;
    private CustomAlertDialog customAlertDialog;
    Context context;
    String message;
    Refer<Toast> toast;
    BaseHandler mHandler;


    public DefaultHttpUIDelegate(Context context, Refer<Toast> toast) {
        this.context = context;
        this.toast = toast;
    }

    public void setToast(Refer<Toast> toast) {
        this.toast = toast;
    }

    @Override
    public void showDialog(String message) {
        // A new dialog is built only when none is showing. While one is visible it is shown again,
        // and the stored message is still overwritten by the new one.
        if (customAlertDialog == null || !customAlertDialog.isShowing()) {
            customAlertDialog = new CustomAlertDialog(context, message);
        }
        customAlertDialog.show();
        this.message = message;
    }

    @Override
    public void hideDialog(HttpResponse response, String message) {
        // Dismisses only when the message matches the one last shown, so a result for a different
        // request leaves the dialog up. A null message never matches.
        if (customAlertDialog != null && this.message != null && this.message.equals(message)) {
            customAlertDialog.dismiss();
            this.message = null;
        }
    }

    @Override
    public void end(HttpResponse response) {
        if (!response.isSuccessful()) {
            // Status -1 maps to the no-network text, 500 and above to the service error, and every
            // other failure to the client error. For example, 404 gives error_client.
            if (response.getStatusCode() == -1) {
                toastText(R.string.error_not_network);
            } else if (response.getStatusCode() >= 500) {
                toastText(R.string.error_service);
            } else {
                toastText(R.string.error_client);
            }
        }
    }

    public void toastText(@StringRes int resid) {
        // The first toast is created and kept in the shared Refer. Later errors reuse it through
        // setText, so only one toast object exists per holder.
        if (toast.obj == null) {
            toast.obj = Toast.makeText(context, resid, Toast.LENGTH_SHORT);
            toast.obj.show();
        } else {
            toast.obj.setText(resid);
            toast.obj.show();
        }
    }

    @Override
    public BaseHandler getResultHandler() {
        // Resolved once and cached. An activity-made handler is tried first; the app-wide handler
        // is the fallback when the context is neither activity type or its makeHandler returned
        // null.
        if (mHandler == null) {
            if (context instanceof BaseActivity) {
                mHandler = ((BaseActivity) context).makeHandler(BaseHandler.NULL);
            }
            if (mHandler == null && context instanceof BaseFragmentActivity) {
                mHandler = ((BaseFragmentActivity) context).makeHandler(BaseHandler.NULL);
            }
            if (mHandler == null) {
                mHandler = App.self().getHandler();
            }
        }
        return mHandler;
    }

}
