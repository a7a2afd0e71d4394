/*
 * Shows Toasts and single-button alert dialogs from any thread. The UI work runs directly when
 * already on the main thread and is otherwise posted to the main looper. When posted, the message
 * appears later and the call returns at once.
 */
package com.ai.ipu.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具：Toast提示与单按钮警告框，可在任意线程调用（在主线程显示）
 */
public class HintUtil {

    /**
     * 短时Toast提示
     */
    public static void tip(Context context, String msg) {
        tip(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Toast提示，duration为Toast.LENGTH_SHORT或Toast.LENGTH_LONG
     */
    public static void tip(final Context context, final String msg, final int duration) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }

    /**
     * 只有一个确定按钮的警告框
     */
    public static void alert(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The OK button has no listener, so clicking it only dismisses the dialog.
                new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
            }
        });
    }

    // Callers run on worker threads and in AsyncTask.doInBackground, where no dialog or Toast may be shown.
    private static void runOnMain(Runnable task) {
        // Comparing loopers tells whether this is the main thread; a thread without a looper gets
        // null and so posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
