/*
 * Delegate for unlocking a lock. In end, a success does nothing, and a network failure (status -1)
 * sends a CHECK_LOCK message carrying the lock number to the given handler. Other failures toast
 * the service or client error as the default delegate does.
 */
package com.obroro.zhipin.http;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.obroro.zhipin.R;
import com.obroro.zhipin.controller.lock.LockingActivity;
import com.obroro.zhipin.http.core.HttpResponse;
import com.obroro.zhipin.util.Refer;

public class UnlockHttpDelegate extends DefaultHttpUIDelegate {
    private static final long RECHECK = 2000;
    private int times = 0;
    private Handler handler = null;
    private String lock_number;

    /**
     * handler must be non-null, since end uses it without a check when the status is -1.
     */
    public UnlockHttpDelegate(Context context, Refer<Toast> toast, Handler handler, String lock_no) {
        super(context, toast);
        this.handler = handler;
        lock_number = lock_no;
    }

    @Override
    public void end(final HttpResponse httpResponse) {
        if (httpResponse.isSuccessful()) {

        } else {
            if (httpResponse.getStatusCode() == -1) {
                // no network: report the failed unlock of this lock to the handler
                handler.obtainMessage(LockingActivity.CHECK_LOCK, lock_number).sendToTarget();
            } else if (httpResponse.getStatusCode() >= 500) {
                toastText(R.string.error_service);
            } else {
                toastText(R.string.error_client);
            }
        }
    }

}
