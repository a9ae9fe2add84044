// Stand-in for the GridPasswordView library: a row of cells showing what is typed into a hidden EditText.
// Views are built in code; the layout attribute gpvPasswordLength (a number or @integer) sets the number
// of cells (default 6).
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GridPasswordView extends LinearLayout {

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    protected TextView[] mViewArr;
    private EditText mInputView;
    private int mPasswordLength = 6;
    private boolean mPasswordVisible;
    private OnPasswordChangedListener mListener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Only gpvPasswordLength is read here; the library also reads attributes such as gpvTextColor,
     * gpvTextSize, gpvGridColor, gpvLineColor and gpvPasswordType, which this stub ignores, so
     * every cell keeps the fixed look from setCustomAttr and input stays numeric.
     */
    private void init(Context context, AttributeSet attrs) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("gpvPasswordLength".equals(attrs.getAttributeName(i))) {
                int resId = attrs.getAttributeResourceValue(i, 0);
                mPasswordLength = resId != 0 ? context.getResources().getInteger(resId)
                        : attrs.getAttributeIntValue(i, mPasswordLength);
            }
        }
        inflaterViews(context);
    }

    protected void inflaterViews(Context context) {
        setOrientation(HORIZONTAL);
        mInputView = new EditText(context);
        mInputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mPasswordLength)});
        mInputView.setBackgroundColor(Color.TRANSPARENT);
        mInputView.setCursorVisible(false);
        addView(mInputView, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        mViewArr = new TextView[mPasswordLength];
        for (int i = 0; i < mPasswordLength; i++) {
            TextView cell = new TextView(context);
            setCustomAttr(cell);
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            mViewArr[i] = cell;
        }
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCells();
                String psw = s.toString();
                if (mListener != null) {
                    mListener.onTextChanged(psw);
                    if (psw.length() == mPasswordLength) {
                        mListener.onInputFinish(psw);
                    }
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mInputView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    protected void setCustomAttr(TextView textView) {
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(1, Color.GRAY);
        textView.setBackground(border);
    }

    private void showCells() {
        String psw = getPassWord();
        for (int i = 0; i < mViewArr.length; i++) {
            String cell = i < psw.length() ? (mPasswordVisible ? String.valueOf(psw.charAt(i)) : "●") : "";
            mViewArr[i].setText(cell);
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    public String getPassWord() {
        return mInputView.getText().toString();
    }

    public void setPasswordVisibility(boolean visible) {
        mPasswordVisible = visible;
        showCells();
    }

    public void togglePasswordVisibility() {
        setPasswordVisibility(!mPasswordVisible);
    }
}
