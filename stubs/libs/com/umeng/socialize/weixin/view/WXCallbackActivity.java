// Stand-in for the Umeng share SDK's WeChat callback screen: the share stand-in never goes through WeChat,
// so a callback that arrives has no pending share to report to and the screen just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
