/*
 * Receives WeChat share and login callbacks through the Umeng social SDK's base activity.
 */
package com.obroro.zhipin.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
