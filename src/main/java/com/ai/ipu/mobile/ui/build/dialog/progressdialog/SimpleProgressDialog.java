/*
 * Chain-style wrapper around a single ProgressDialog created in the constructor. Each setter
 * applies its value to that dialog and returns this. build and getProgressDialog both return the
 * same object.
 */
package com.ai.ipu.mobile.ui.build.dialog.progressdialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * ProgressDialog的链式构建器；对话框在构造时即创建，getProgressDialog()在build()前也可用
 */
public class SimpleProgressDialog {

    private ProgressDialog progressDialog;

    public SimpleProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
    }

    public SimpleProgressDialog setMessage(String message) {
        progressDialog.setMessage(message);
        return this;
    }

    public SimpleProgressDialog setTitle(String title) {
        progressDialog.setTitle(title);
        return this;
    }

    /**
     * 进度条风格，如ProgressDialog.STYLE_HORIZONTAL；须在对话框显示前设置
     */
    public SimpleProgressDialog setProgressStyle(int style) {
        progressDialog.setProgressStyle(style);
        return this;
    }

    /**
     * 进度数字格式，如"%1d/%2d"
     */
    public SimpleProgressDialog setProgressNumberFormat(String format) {
        // In the format, %1d is the current progress and %2d is the maximum, shown for example as
        // 30/100.
        progressDialog.setProgressNumberFormat(format);
        return this;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * 返回构建好的对话框（尚未显示）
     */
    public ProgressDialog build() {
        // Returns the same instance on every call, so calling build twice does not create a second
        // dialog.
        return progressDialog;
    }
}
