/*
 * Shows an OK/Cancel alert with a title and an optional message. OK calls okEvent, which
 * subclasses override; Cancel only closes the dialog.
 */
package com.ai.ipu.mobile.ui.comp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 确认对话框（确定/取消），点击确定后调用okEvent()，不阻塞调用线程
 */
public class ConfirmDialog {

    private Activity context;
    private String title;
    private String msg;

    /**
     * msg为null时不显示消息
     */
    public ConfirmDialog(Activity context, String title, String msg) {
        this.context = context;
        this.title = title;
        this.msg = msg;
    }

    public void show() {
        // show builds and displays the dialog directly, so it must be called on the UI thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        if (msg != null) {
            builder.setMessage(msg);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                okEvent();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 点击确定后的处理，由子类覆盖
     */
    protected void okEvent() {
    }
}
