/*
 * Draws a white rounded card with a soft shadow behind this FrameLayout's children, since children
 * are drawn after onDraw. Every constructor runs init, which enables drawing, sets a software
 * layer on the shared Paint and caches the screen density. onDraw then turns fixed dp sizes into
 * pixels on each pass, reusing one Paint and one RectF.
 */
package com.obroro.shadowdrawable;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MyFrameLayout extends FrameLayout {

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyFrameLayout(Context context) {
        super(context);
        init();
    }

    public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public MyFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    Paint paint;
    float density;

    public void init() {
        // A ViewGroup skips onDraw by default, so without this the card would never be painted.
        setWillNotDraw(false);
        paint = new Paint();
        // 阴影需要软件绘制
        setLayerType(LAYER_TYPE_SOFTWARE, paint);

        density = getResources().getDisplayMetrics().density;
    }

    RectF rect = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.WHITE);
        paint.setShadowLayer(5 * density, 0, 0, 0x1f000000);

        // The inset matches the 5dp shadow radius so the blur stays inside the view bounds; with
        // density 2 and a width of 200px the card spans 10px to 190px, with a corner radius of
        // 15.36px.
        rect.left = 5 * density;
        rect.top = 5 * density;
        rect.right = getWidth() - 5 * density;
        rect.bottom = getHeight() - 5 * density;

        canvas.drawRoundRect(rect, 7.68f * density, 7.68f * density, paint);
    }
}
