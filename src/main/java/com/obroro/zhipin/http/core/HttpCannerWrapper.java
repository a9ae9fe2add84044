/*
 * Keeps a cancel request made before the real HttpCancel exists, and passes it on once setWarpper
 * attaches one. Until a delegate is set, cancel only records the local flag and the status queries
 * return the local flags. After that, every call goes to the delegate.
 */
package com.obroro.zhipin.http.core;

public class HttpCannerWrapper implements HttpCancel {
    boolean isCancel;

    boolean isExecuted;

    HttpCancel warpper;

    public HttpCannerWrapper() {
    }

    public HttpCannerWrapper(HttpCancel warpper) {
        this.warpper = warpper;
    }

    public synchronized void setWarpper(HttpCancel warpper) {
        this.warpper = warpper;
        // Replays an earlier cancel on the new delegate. The call is skipped if the delegate
        // already reports itself canceled.
        if(isCancel && this.warpper != null && !this.warpper.isCanceled()) {
            this.warpper.cancel();
        }
    }

    @Override
    public synchronized void cancel() {
        isCancel = true;
        if(warpper != null) {
            warpper.cancel();
        }
    }

    @Override
    public synchronized boolean isExecuted() {
        if(warpper != null) {
            return warpper.isExecuted();
        }
        return isExecuted;
    }

    @Override
    public synchronized boolean isCanceled() {
        if(warpper != null) {
            return warpper.isCanceled();
        }
        return isCancel;
    }
}
