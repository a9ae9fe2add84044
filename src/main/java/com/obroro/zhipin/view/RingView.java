/*
 * Passes each of the three standard View constructor forms straight to RoundView and overrides
 * nothing. It exists as a separate type that layouts can name.
 */
package com.obroro.zhipin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 开锁界面的圆环，绘制和属性同 RoundView
 */
public class RingView extends RoundView {

    public RingView(Context context) {
        super(context);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
