/*
 * Extends GridPasswordView so that the cell of the most recently typed character shows as
 * selected. A password listener, installed before the superclass inflates its cells, moves the
 * selected state from lastSelectedView to the cell at index length − 1 on each change. The first
 * cell starts out selected once inflation has run, and each cell also gets a custom background.
 */
package com.obroro.zhipin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.obroro.zhipin.R;

public class GridePasswordView2 extends GridPasswordView{
    /**
     * The cell currently shown as selected; it is the only one cleared when the selection moves.
     */
    View lastSelectedView;
    public GridePasswordView2(Context context) {
        super(context);
    }

    public GridePasswordView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridePasswordView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GridePasswordView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void inflaterViews(Context context) {

        this.setOnPasswordChangedListener(new OnPasswordChangedListener() {
            @Override
            public void onInputFinish(String psw) {

            }

            @Override
            public void onTextChanged(String psw) {

                int len = psw.length();
                // The bound check keeps a length past the cell count from indexing outside
                // mViewArr. Example: going from 3 characters to 2 selects cell 1 and clears cell
                // 2.
                if (len >= 1 && len - 1 < mViewArr.length) {

                    mViewArr[len - 1].setSelected(true);
                    if(null == lastSelectedView){
                        lastSelectedView = mViewArr[len - 1];
                    } else {
                        if (lastSelectedView != mViewArr[len - 1]) {

                            lastSelectedView.setSelected(false);
                            lastSelectedView = mViewArr[len - 1];

                        }
                    }
                } else if(len == 0) {
                    // An emptied password marks the first cell selected and makes it
                    // lastSelectedView.
                    mViewArr[0].setSelected(true);
                    lastSelectedView = mViewArr[0];
                }
            }
        });

        super.inflaterViews(context);
        // mViewArr is touched here only after super.inflaterViews has returned, so the first cell
        // starts selected and tracked.
        mViewArr[0].setSelected(true);
        lastSelectedView = mViewArr[0];
    }

    @Override
    protected void setCustomAttr(TextView textView) {
        super.setCustomAttr(textView);
        // Applied to each cell passed in, after the superclass's own attributes, so this
        // background is the one kept.
        textView.setBackgroundResource(R.drawable.gride_pass_bg);

    }
}
