/*
 * Handler that keeps its callback and a destroyed flag, so an owning activity can recognise its
 * shared no-op handler and mark handlers dead when it is destroyed.
 */
package com.obroro.zhipin.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class BaseHandler extends Handler {
    /**
     * Returns false, so messages fall through to Handler.handleMessage, which does nothing by
     * default.
     */
    public static Callback NULL =new Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };

    public BaseHandler(Handler.Callback callback) {
        this(Looper.myLooper(), callback);
    }

    public BaseHandler(Looper looper, Handler.Callback callback) {
        // Looper choice: the given looper, else the calling thread's, else the main looper.
        super(looper == null?(Looper.myLooper() != null?Looper.myLooper():Looper.getMainLooper()):looper, callback);
        this.callback = callback;
    }

    public boolean isDestroy;
    public final Handler.Callback callback;

}
