/*
 * A text view that draws a progress ring behind its text: a full black circle, then a colored arc
 * of progress × 360 degrees starting at startAngle. startRotate spins the arc's start endlessly
 * and is the only place the sweep is recomputed from progress, so the arc changes only while
 * rotation runs. startGrow animates progress toward a target and writes the percentage as text.
 * stop ends both animators, and detaching from the window calls it. The handler is bound to the
 * thread that constructs the view, and text updates, grow starts and the rotation's end are posted
 * through it.
 */
package com.obroro.zhipin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.obroro.zhipin.R;

public class RoundView extends AppCompatTextView {

    private int viewHeight;
    private int viewWidth;

    /**
     * 绘制起始位置
     */
    private float startAngle = 0;
    /**
     * 绘制起始角度
     */
    private float angle = 15;
    /**
     * 绘制的范围
     */
    private float swipAngle = 0;
    /**
     * 进度
     */
    private float progress = (float)0.1;


    private Handler handler = new Handler();
    /**
     * Defaults are in pixels: radius 100 and stroke 20 give a 240 px square when the view is not
     * sized exactly.
     */
    public final static float DEFAULT_CIRCLE_RADIUS = 100 ;
    public final static float DEFAULT_STROKE_WIDTH = 20 ;
    public final static int DEFAULT_STROKE_COLOR = 0xff0000ff ;

    private float circleRadius = DEFAULT_CIRCLE_RADIUS;
    private float strokeWidth = DEFAULT_STROKE_WIDTH;
    private int strokeColor = DEFAULT_STROKE_COLOR;

    Paint paint = new Paint();

    /**
     * Stores the value only; the ring shows it at the next rotation frame, and values outside 0..1
     * are not clamped here.
     */
    public void setProgress(float progress) {
        this.progress = progress;

    }

    public float getProgress() {
        return progress;
    }

    RectF rectF;

    /**
     * This constructor skips intiView, so radius, stroke and color keep their defaults.
     */
    public RoundView(Context context) {
        super(context);
        rectF = new RectF(getLeft(),getTop(),getRight(),getBottom());
    }

    public RoundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        intiView(context, attrs, 0);
    }

    public RoundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        intiView(context, attrs, defStyleAttr);
    }

    void intiView(Context context, AttributeSet attrs, int defStyleAttr){

        // Radius and stroke are read in pixels through getDimension, and the TypedArray is
        // recycled afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundView, defStyleAttr, 0);

        circleRadius = a.getDimension(R.styleable.RoundView_circle_radius,
                DEFAULT_CIRCLE_RADIUS);

        strokeWidth = a.getDimension(R.styleable.RoundView_circle_stroke_width,
                DEFAULT_STROKE_WIDTH);

        strokeColor = a.getColor(R.styleable.RoundView_circle_stroke_color,
                DEFAULT_STROKE_COLOR);

        paint = new Paint();

        a.recycle();


    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The oval is inset by half the stroke so the stroke stays inside the bounds: a 240 px
        // view with stroke 20 gives an oval from 10 to 230.
        float left = strokeWidth / 2;
        float top = strokeWidth / 2;
        float right = getWidth() -  strokeWidth / 2;
        float bottom = getHeight()-  strokeWidth / 2;
        RectF oval = new RectF(left,top,right,bottom);

        paint.setColor(0xff000000);
        canvas.drawArc(oval,0,360,false,paint);

        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setStyle(Paint.Style.STROKE);

        paint.setAntiAlias(true);

        // The sweep is swipAngle as last set by the rotation listener, not progress directly.
        canvas.drawArc(oval,startAngle,swipAngle,false,paint);

        // Text is drawn last, over the ring.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

       if(widthMode == MeasureSpec.EXACTLY){
            viewWidth = widthSize;
        } else {
            // Any mode but EXACTLY, AT_MOST included, takes the ring's own size: (100 + 20) × 2 =
            // 240 px with the defaults.
            viewWidth = (int)((circleRadius + strokeWidth) * 2);
        }

       if(heightMode == MeasureSpec.EXACTLY){
            viewHeight = heightSize;
        } else {
            viewHeight = (int)((circleRadius + strokeWidth) * 2);
        }



        setMeasuredDimension(viewWidth,viewHeight);

    }

    ValueAnimator valueAnimator;
    ValueAnimator growAnimator;
    public void startRotate(int runtime){

        // A running rotation is ended first, so only one animator drives startAngle.
        if(null != valueAnimator){
            valueAnimator.end();
            valueAnimator = null;
        }

        valueAnimator = ValueAnimator.ofInt(0,360);
        // runtime is the length of one turn, and the animator repeats without limit.
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // startAngle is angle plus the current value; when a turn completes at 360 the sum
                // is reduced mod 360, so with angle 15 the start reaches 375 and angle stays 15
                // for the next turn.
                startAngle = angle + value;
                if(value == 360){
                    angle = startAngle % 360;
                }
                // Recomputed every frame, so a progress change from startGrow or setProgress
                // appears here.
                swipAngle = progress * 360;
                invalidate();

                if(progress == 1) {

                    // end() is posted rather than called inside the animator's own update
                    // callback. It ends this animator only while it runs: stop() may already have
                    // ended and dropped it, and end() fires this callback once more.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (animation.isRunning())
                                animation.end();
                        }
                    });

                }
            }
        });


        valueAnimator.setDuration(runtime);
        valueAnimator.start();
    }


    public void startGrow(final float progress, final int runtime){


        // A grow already in progress is ended, which jumps it to its target, before the new one is
        // built.
        if(null != growAnimator){
            growAnimator.end();
            growAnimator = null;
        }

        // A full ring takes no further growth.
        if(this.progress >= 1){
            return;
        }

        // Clamps the step so progress never passes 1: from 0.8, a step of 0.5 becomes 0.2 and
        // animates 0.8 → 1.0.
        final float changeValue = this.progress + progress >=1 ? 1 - this.progress : progress;


        // The animator is built here, on the thread that created the view, and started through
        // handler, so stop() and a later startGrow() always see it.
        growAnimator = ValueAnimator.ofFloat(RoundView.this.progress,RoundView.this.progress + changeValue);
        growAnimator.setDuration(runtime);
        growAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float progCompute = (float)animation.getAnimatedValue();
                // Values below the current progress are ignored, so progress only moves forward
                // even if it was raised elsewhere in the meantime.
                if(progCompute < RoundView.this.progress) {
                    return;
                }
                RoundView.this.progress = progCompute ;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Truncated to a whole percent: 0.456 shows 45%.
                        setText((int)(RoundView.this.progress*100) + "%");
                    }
                });


            }
        });

        // If stop() runs before this post executes, growAnimator is null and nothing starts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(null != growAnimator)
                    growAnimator.start();
            }
        });



    }


    /**
     * end() jumps each animator to its final value and fires its last update before it is dropped,
     * so a stopped grow still leaves progress at its target.
     */
    public void stop(){
        if(null != growAnimator) {
            growAnimator.end();
            growAnimator = null;
        }

        if(null != valueAnimator) {
            valueAnimator.end();
            valueAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The endless rotation would otherwise keep running, and the view, after its screen closed.
        stop();
    }





}
