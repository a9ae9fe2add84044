/*
 * ViewPager that pages vertically: a transformer moves each page from its horizontal slot to a
 * vertical one, and touches are mapped into swapped coordinates for the parent's horizontal logic.
 */
package com.obroro.zhipin.common.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 纵向翻页的 ViewPager：页面按纵向排开，触摸事件交换横纵坐标后交给 ViewPager 的横向逻辑
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // 抵消横向位移，改成纵向
                page.setTranslationX(page.getWidth() * -position);
                // For position 1 the page is pulled left one width and pushed down one height, so
                // the next page sits directly below.
                page.setTranslationY(page.getHeight() * position);
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Scales y into the width and x into the height; on a 1080x1920 view a touch at (100, 480)
        // becomes (270, about 178).
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swaps back so children still get the original coordinates when the event is not
        // intercepted.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
