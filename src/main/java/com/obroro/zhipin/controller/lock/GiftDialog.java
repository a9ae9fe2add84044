/*
 * Dialog that shows a reward amount and tells a listener when it is closed. The constructor stores
 * the amount text and the listener, and applies the custom_dialog style. onCreate inflates the
 * layout, and initView sets the amount only when the text is not null and wires up the close icon.
 * Tapping close dismisses the dialog and calls back(2). complete(), the GuaGuaKa completion
 * callback, only sets the isComplete flag.
 */
package com.obroro.zhipin.controller.lock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroro.zhipin.R;
import com.obroro.zhipin.widget.GuaGuaKa;

/**
 * 抽奖界面
 *
 */
public class GiftDialog extends Dialog implements View.OnClickListener,
        GuaGuaKa.OnGuaGuaKaCompleteListener {

    private Context context;

    private ImageView mIvClose;

    private boolean isComplete = false;

    private OnCustomDialogListener customDialogListener;

    private final String content;

    /**
     * The listener must not be null, because onClick calls it without a check.
     */
    public GiftDialog(Context context, String amount, OnCustomDialogListener customDialogListener) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.customDialogListener = customDialogListener;
        this.content = amount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_dialog);

        initView();
    }

    private void initView() {
        mIvClose = findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(this);
        if(content != null) {
            TextView textView = findViewById(R.id.red_package_value);
            textView.setText(content);
        }
    }

    @Override
    public void complete() {
        isComplete = true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close: // 关闭
                // Dismisses the dialog before notifying the listener, and always passes 2 as the
                // position.
                dismiss();
                customDialogListener.back(2);
                break;
        }
    }

    public interface OnCustomDialogListener {
        public void back(int position);
    }
}
