/*
 * Wraps an AlertDialog so that show() blocks its caller until the user picks a button or cancels
 * the dialog. show() adds a button for each label that is not null and displays the dialog, then
 * runs a nested message loop on the calling thread. Each button, and cancellation, goes through
 * dismissDialog, which stores the result and posts a message; the handler throws on that message,
 * show() catches the throw, and the loop ends. The caller then reads the outcome with getResult().
 * Labels must be set before show(), because the buttons are only attached there.
 */
package com.ai.ipu.mobile.ui.comp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 封装AlertDialog，可同步等待用户返回结果
 *
 */
public class ConfirmBlockDialog extends AlertDialog {
    /**
     * 用户点击的结果
     */
    public enum Result {
        /**
         * OK, CANCEL and MIDDLE map to the positive, negative and neutral buttons.
         */
        OK, CANCEL, MIDDLE
    }

    // 用户点击的结果
    private Result result;

    // 取得用户点击的结果
    public Result getResult() {
        return result;
    }

    // 确定文本
    private String okLabel = "确定";

    // 取消文本
    private String cancelLabel = "取消";

    // 中间文本
    private String middleLabel;

    // 消息处理器
    private Handler mHandler;

    // 初始化基本信息：activity/title/message
    public ConfirmBlockDialog(Activity context, String title, String tip) {
        super(context);
        setOwnerActivity(context);
        if (title != null)
            this.setTitle(title);
        if (tip != null)
            this.setMessage(tip);
    }

    // 自定义按钮显示文本
    public ConfirmBlockDialog(Activity context, String title, String tip, String okLabel, String cancelLabel) {
        this(context, title, tip);
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
    }

    // 自定义按钮显示文本
    public ConfirmBlockDialog(Activity context, String title, String tip, String okLabel, String cancelLabel, String middleLabel) {
        this(context, title, tip);
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
        this.middleLabel = middleLabel;

    }

    /**
     * 开启消息循环处理，阻塞直到用户点击按钮，结果可通过getResult()取得
     */
    @Override
    public void show() {
        // The no-argument Handler binds to the calling thread's Looper, so its message is
        // dispatched by the nested loop below. Throwing from handleMessage is the only way out of
        // that loop, so show() must run on a thread that has a Looper.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // throw一个RuntimeException，是为了跳出Looper.loop()的无限循环
                throw new RuntimeException();
            }
        };

        // 若显示文本不为空
        if (okLabel != null) {
            // 点击确定按钮
            this.setButton(DialogInterface.BUTTON_POSITIVE, okLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog(Result.OK);

                }
            });
        }

        // A null label leaves that button off the dialog entirely.
        if (cancelLabel != null) {

            // 点击取消按钮
            this.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog(Result.CANCEL);
                }
            });
        }

        if (middleLabel != null) {
            // 点击中间按钮
            this.setButton(DialogInterface.BUTTON_NEUTRAL, middleLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog(Result.MIDDLE);
                }
            });
        }

        // 返回键或点击外部关闭时没有结果，同样让show()返回
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissDialog(null);
            }
        });

        // The dialog must be shown before the loop starts, because Looper.loop() does not return
        // until a result has been posted.
        super.show();

        try {
            Looper.getMainLooper();
            // The nested loop keeps dispatching UI events, including the button clicks, while the
            // caller stays blocked. It ends only through the RuntimeException caught below.
            Looper.loop();
        } catch (RuntimeException e) {
        }
    }

    /**
     * The result is stored before the message is sent so it is already set when the loop unwinds
     * and show() returns. A dialog closed by back or an outside touch comes here with a null
     * result.
     */
    private void dismissDialog(Result result) {
        this.result = result;
        // dismissDialog is only reached from listeners attached in show(), so mHandler has been
        // set by the time this runs.
        Message m = mHandler.obtainMessage();
        // 只是使消息队列中添加一个消息，为了使Looper循环一次
        mHandler.sendMessage(m);
        // The posted message is handled only after this listener returns to the loop, so the
        // dismiss finishes before show() unwinds.
        super.dismiss();
    }

    /**
     * Like setCancelLabel, this takes effect only if called before show(), because the buttons are
     * built there.
     */
    public void setOkLabel(String okLabel) {
        this.okLabel = okLabel;
    }

    public void setCancelLabel(String cancelLabel) {
        this.cancelLabel = cancelLabel;
    }

}
