/*
 * Shows a centred, horizontal progress dialog for an APK download. show() creates the
 * SimpleProgressDialog, and setMax, setProgress and dismiss all act on the dialog it builds, so
 * show() must be called before any of them.
 */
package com.ai.ipu.mobile.ui.comp.dialog.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;

import com.ai.ipu.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.ai.ipu.mobile.ui.comp.dialog.IUpdateDialog;
import com.ai.ipu.mobile.util.Messages;

/**
 * Apk 更新下载进度条对话框
 */
public class DefaultUpdateDialog implements IUpdateDialog {
    private SimpleProgressDialog progressDialog;
    private Context context;

    public DefaultUpdateDialog(Context context) {
        this.context = context;
    }

    @Override
    public void show() {
        // 初始化默认下载进度条对话框
        progressDialog = new SimpleProgressDialog(context);
        progressDialog.setTitle(Messages.UPDATE_APK);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.getProgressDialog().getWindow().setGravity(Gravity.CENTER); // 使进度条居中于屏幕

        // The progress and the maximum fill the two fields, so 512 out of 2048 reads as "512
        // kb/2048 kb". Callers should therefore pass sizes in kilobytes.
        progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
        progressDialog.build().show();
    }

    @Override
    public void setMax(int maxSize) {
        progressDialog.getProgressDialog().setMax(maxSize);
    }

    @Override
    public void setProgress(int progressSize) {
        progressDialog.getProgressDialog().setProgress(progressSize);
    }

    @Override
    public void dismiss() {
        progressDialog.getProgressDialog().dismiss();
    }

}
