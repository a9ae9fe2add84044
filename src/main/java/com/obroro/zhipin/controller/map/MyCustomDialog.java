/*
 * Builds a two-button confirm dialog and passes the clicked button view to the listener, which
 * tells cancel from confirm by its id.
 */
package com.obroro.zhipin.controller.map;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obroro.zhipin.R;

/**
 * 确认对话框：buttons 为 {取消, 确定} 的文字，title 为空时不显示标题。点任一按钮先关闭再回调
 */
public class MyCustomDialog extends Dialog implements View.OnClickListener {
    private final OnCustomDialogListener customDialogListener;

    public MyCustomDialog(Context context, String[] buttons, String title, String message, OnCustomDialogListener customDialogListener) {
        super(context, R.style.ThemeHoloLightDialogAlert_Custom);
        this.customDialogListener = customDialogListener;
        setContentView(R.layout.dialog_my_custom);
        TextView tvTitle = findViewById(R.id.tv_title);
        // A null or empty title hides the title view.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        Button cancel = findViewById(R.id.btn_canceld);
        // buttons needs at least two entries; with fewer, the constructor throws
        // ArrayIndexOutOfBoundsException.
        cancel.setText(buttons[0]);
        cancel.setOnClickListener(this);
        Button confirm = findViewById(R.id.btn_confirmd);
        confirm.setText(buttons[1]);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is already closed when back runs; a null listener throws here, only after the
        // dialog has been dismissed.
        dismiss();
        customDialogListener.back(v);
    }

    public interface OnCustomDialogListener {
        void back(View v);
    }
}
