/*
 * Single-button message dialog inflated from n_dialog_prompt. setMessage and setConfirmClick
 * return the dialog so they chain before show(), and the confirm button either forwards the click
 * to the listener or dismisses the dialog.
 */
package com.obroro.zhipin.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obroro.zhipin.R;

public class PromptDialog extends Dialog {
    TextView tv_message;
    Button bt_confirm;
    DialogInterface.OnClickListener clickListener;
    public PromptDialog(Context context) {
        super(context, R.style.ThemeHoloLightDialogAlert_Custom);
        setContentView(R.layout.n_dialog_prompt);
        tv_message = findViewById(R.id.tv_message);
        bt_confirm = findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a listener is set the dialog is no longer dismissed automatically, so the
                // listener has to dismiss it; it receives 0 as the which argument.
                if(clickListener!= null)
                    clickListener.onClick(PromptDialog.this, 0);
                else
                    dismiss();
            }
        });
    }

    public PromptDialog setMessage(String msg){
        tv_message.setText(msg);
        return this;
    }

    public PromptDialog setConfirmClick(DialogInterface.OnClickListener listener){
        clickListener = listener;
        return this;
    }
}
