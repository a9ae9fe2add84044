// Stand-in for the Umeng share service: no platform app or network here, so share() logs what would be
// shared and reports onStart, then onResult (onError when there is nothing to share), on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMWeb web;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean empty = platform == null || (web == null && (text == null || text.isEmpty()));
                Log.i("ShareAction", "分享到 " + platform + ": " + web + " " + text);
                if (listener == null) {
                    return;
                }
                listener.onStart(platform);
                if (empty) {
                    listener.onError(platform, new IllegalArgumentException("没有可分享的内容"));
                } else {
                    listener.onResult(platform);
                }
            }
        });
    }
}
