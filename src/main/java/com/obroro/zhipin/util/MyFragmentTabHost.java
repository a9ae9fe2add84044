/*
 * Subclass of the support FragmentTabHost that adds no behaviour of its own. The two-argument
 * constructor is the one layout inflation uses when the view is declared in XML.
 */
package com.obroro.zhipin.util;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 主界面底部导航的 TabHost（布局 activity_main 中的 @android:id/tabhost）
 */
public class MyFragmentTabHost extends FragmentTabHost {
    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
