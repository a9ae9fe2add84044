/*
 * Shows a four-item service menu. Each tap closes the dialog and then passes the tapped view to
 * the listener, which tells the items apart by id.
 */
package com.obroro.zhipin.controller.map;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obroro.zhipin.R;

/**
 * 客服底部菜单：违章停车、开不了锁、车辆故障、更多。点一项先关闭再回调
 */
public class ServiceDialog extends Dialog implements View.OnClickListener {
    private final OnClickDialogListener listener;

    public ServiceDialog(Context context, OnClickDialogListener listener) {
        super(context, R.style.custom_dialog);
        this.listener = listener;
        setContentView(R.layout.dialog_service);
        findViewById(R.id.layout_illegally_park).setOnClickListener(this);
        findViewById(R.id.layout_unlocking).setOnClickListener(this);
        findViewById(R.id.layout_trouble).setOnClickListener(this);
        findViewById(R.id.layout_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener must not be null; otherwise the tap throws after the dialog has already
        // closed.
        dismiss();
        listener.back(v);
    }

    public interface OnClickDialogListener {
        void back(View v);
    }
}
