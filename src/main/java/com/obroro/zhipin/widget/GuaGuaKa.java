/*
 * Draws a gray cover bitmap over the view and erases it along the finger's path. Touch moves
 * extend one shared Path, which is redrawn onto the cover with an erasing paint; on finger-up,
 * checkComplete counts fully transparent pixels. Once the cleared share reaches COMPLETE_PERCENT,
 * isComplete stops drawing and touch handling, and the listener is called a single time. The cover
 * exists only after onSizeChanged reports a nonzero size, and touches before that are refused.
 */
package com.obroro.zhipin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 刮刮卡：盖住下面内容的灰色涂层，手指刮过处变透明，刮开六成后整层消失并回调 complete()
 */
public class GuaGuaKa extends View {
    /**
     * The required percentage of fully transparent pixels, compared with integer arithmetic in
     * checkComplete.
     */
    private static final int COMPLETE_PERCENT = 60;

    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * Never reset once true, so the cover and touch handling stay off for the life of the view.
     */
    private boolean isComplete = false;
    private OnGuaGuaKaCompleteListener mListener;

    public GuaGuaKa(Context context) {
        this(context, null);
    }

    public GuaGuaKa(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuaGuaKa(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // A 20 dp stroke converted to pixels, for example 60 px at density 3.
        mPaint.setStrokeWidth(20 * getResources().getDisplayMetrics().density);
        // DST_OUT removes destination alpha wherever the stroke lands, so drawing on mCanvas makes
        // the gray cover transparent instead of painting a colour.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setOnGuaGuaKaCompleteListener(OnGuaGuaKaCompleteListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap rejects a zero size, so the cover is built only for a real size.
        if (w > 0 && h > 0) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(Color.GRAY);
            // Replaying mPath on the fresh gray cover keeps earlier scratches when the view is
            // resized.
            mCanvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // After completion the cover is skipped, leaving what lies beneath visible.
        if (!isComplete && mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before the cover exists, or after completion, leaves the touch
        // unconsumed by this view.
        if (isComplete || mCanvas == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a new subpath in the same Path, so all strokes accumulate.
                mPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(event.getX(), event.getY());
                // The whole path is redrawn on every move; erasing already-cleared pixels again
                // changes nothing, so only the new segment has a visible effect.
                mCanvas.drawPath(mPath, mPaint);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Counting reads every pixel of the cover, so it runs only on finger-up, not on
                // each move.
                checkComplete();
                break;
        }
        // Returning true for ACTION_DOWN is what makes the following MOVE and UP events arrive
        // here.
        return true;
    }

    private void checkComplete() {
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        int[] pixels = new int[w * h];
        mBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int cleared = 0;
        for (int pixel : pixels) {
            // Only pixels erased to value 0 count; the anti-aliased edges of a stroke stay partly
            // opaque and are left out.
            if (pixel == 0) {
                cleared++;
            }
        }
        // Multiplying instead of dividing avoids rounding: a 200×100 cover has 20000 pixels and
        // needs at least 12000 cleared.
        if (cleared * 100 >= COMPLETE_PERCENT * pixels.length) {
            isComplete = true;
            invalidate();
            if (mListener != null) {
                // The listener is optional; completion still hides the cover without one.
                mListener.complete();
            }
        }
    }

    public interface OnGuaGuaKaCompleteListener {
        void complete();
    }
}
