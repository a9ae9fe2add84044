/*
 * Draws a round delete badge: a filled circle with a white cross turned 45 degrees into an X.
 * Size, fill color and stroke width come from density-scaled defaults unless layout attributes
 * override them. Every constructor runs init, and onMeasure and onDraw both read the values it
 * sets.
 */
package com.obroro.zhipin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.obroro.zhipin.R;

public class DeleteButton extends View {

    /**
     * Opaque grey fill used when no background attribute is given.
     */
    int default_bg_color = 0xFF8F8E94;

    int defaultWidth; //默认宽
    int defaultHeight;
    int defaultStrokeWidth;

    double density;

    int bgColor;
    int deleteIconStrokeWidth;

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DeleteButton(Context context) {
        super(context);
        init(context, null, 0,0);
    }

    public DeleteButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0,0);
    }

    public DeleteButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr,0);
    }

    @SuppressLint("NewApi")
    public DeleteButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr,defStyleRes);


    }

    public void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes){

        // Defaults are in density-independent units: at density 2.0 the view is 26 by 26 px and
        // the stroke 6 px, since 13.4 × 2 = 26.8 truncates to 26.
        density = context.getResources().getDisplayMetrics().density;
        defaultWidth = (int)(13.4f * density);
        defaultHeight = (int)(13.4f * density);
        defaultStrokeWidth = (int)(3 * density);



        if (null == attrs) {

            bgColor = default_bg_color;
            deleteIconStrokeWidth = defaultStrokeWidth;

        } else {
            // The TypedArray is recycled once both values have been read, below.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DeleteButton,defStyleAttr, defStyleRes);

            //颜色值
            bgColor = a.getColor(R.styleable.DeleteButton_background,default_bg_color);
            // getDimension returns pixels as a float, and the cast drops any fraction.
            deleteIconStrokeWidth = (int)a.getDimension(R.styleable.DeleteButton_image_stroke_width,defaultStrokeWidth);

            a.recycle();

        }


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthResult = widthSize;
        int heightResult = heightSize;



        // EXACTLY keeps the given size, AT_MOST takes the default capped by the bound, and
        // UNSPECIFIED takes the default. Example: a default of 26 under AT_MOST 20 yields 20.
        if(widthMode != MeasureSpec.EXACTLY){
            if(widthMode == MeasureSpec.AT_MOST){
                widthResult = defaultWidth<widthSize?defaultWidth:widthSize;
            } else {
                widthResult = defaultWidth;
            }
        }


        if(heightMode != MeasureSpec.EXACTLY){
            if(heightMode == MeasureSpec.AT_MOST){
                heightResult = defaultHeight<heightSize?defaultHeight:heightSize;
            } else {
                heightResult = defaultHeight;
            }

        }

        setMeasuredDimension(widthResult,heightResult);
    }

    @Override
    protected void onDraw(Canvas canvas) {



        // The smaller side sets the circle, so a non-square view still gets a round, centred
        // badge.
        int size = getWidth() < getHeight() ? getWidth() : getHeight();
        float deleteButtonSize = 2f/3f * size;
        // Each cross arm is two thirds of that size less the stroke width: size 26 and stroke 6
        // give 17.33 − 6 ≈ 11.33 px.
        float LineLength = deleteButtonSize - deleteIconStrokeWidth;

        // Translate and rotate are bracketed by save and restore so they do not carry over into
        // later drawing on this canvas.
        canvas.save();
        canvas.translate(getWidth() / 2,getHeight() / 2);
        canvas.rotate(45);
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(0,0,size / 2,paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(deleteIconStrokeWidth);


        // Drawn as a plus around the origin; the earlier 45-degree rotation turns it into an X.
        canvas.drawLine(0,-LineLength/2, 0 ,LineLength / 2, paint);
        canvas.drawLine(-LineLength/2, 0, LineLength / 2,0, paint);

        canvas.restore();


    }
}
