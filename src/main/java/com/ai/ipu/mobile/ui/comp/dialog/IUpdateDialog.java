/*
 * Progress dialog contract for an update download: show it, set the maximum and the current
 * progress, then dismiss it.
 */
package com.ai.ipu.mobile.ui.comp.dialog;

/**
 * Apk 更新下载进度对话框接口
 */
public interface IUpdateDialog {

    void show();

    void setMax(int maxSize);

    void setProgress(int progressSize);

    void dismiss();
}
