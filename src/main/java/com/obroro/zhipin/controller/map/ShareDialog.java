/*
 * Shows a four-target share menu. A tap closes the dialog and then passes the tapped image view to
 * the listener, which tells the targets apart by id.
 */
package com.obroro.zhipin.controller.map;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obroro.zhipin.R;

/**
 * 分享底部菜单：微信、朋友圈、QQ、QQ空间。点一项先关闭再回调
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private final OnClickDialogListener listener;

    public ShareDialog(Context context, OnClickDialogListener listener) {
        super(context, R.style.custom_dialog);
        this.listener = listener;
        setContentView(R.layout.dialog_share);
        findViewById(R.id.iv_weixin).setOnClickListener(this);
        findViewById(R.id.iv_pengyou).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
        findViewById(R.id.iv_qq_zone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so the dialog is gone before the listener runs; a null listener
        // throws here.
        dismiss();
        listener.back(v);
    }

    public interface OnClickDialogListener {
        void back(View v);
    }
}
