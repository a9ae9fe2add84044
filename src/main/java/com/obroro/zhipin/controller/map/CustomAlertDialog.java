/*
 * Shows a loading dialog in a fixed style with the given message. Touches outside do not close it,
 * so it goes away only through dismiss or a cancel such as the back key.
 */
package com.obroro.zhipin.controller.map;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obroro.zhipin.R;

/**
 * 加载中对话框
 */
public class CustomAlertDialog extends Dialog {

    public CustomAlertDialog(Context context, String message) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        setCanceledOnTouchOutside(false);
    }
}
