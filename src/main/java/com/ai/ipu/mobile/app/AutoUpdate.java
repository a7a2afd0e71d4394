/*
 * Offers an application update, downloads the new APK with progress shown in a dialog, launches
 * the system installer and then kills the app's own process. update shows a non-cancelable prompt;
 * confirming runs executeUpdate, which opens the progress dialog and starts a background thread
 * for downloadAPK. The download callbacks change the shared size fields on that thread and post
 * codes to a handler that updates the dialog in kilobytes. checkApkVersion and storeApkVersion are
 * public hooks that let an existing download be reused and a finished one be recorded.
 */
package com.ai.ipu.mobile.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.comp.dialog.IUpdateDialog;
import com.ai.ipu.mobile.ui.comp.dialog.impl.DefaultUpdateDialog;
import com.ai.ipu.mobile.util.Messages;

import java.io.File;
import java.util.List;

/**
 * 升级类
 *
 */
public class AutoUpdate
{
    protected static final String TAG = "AutoUpdate";

    /**
     * 上下文
     */
    private Activity context;

    /**
     * 临时apk文件名,下载的文件名
     */
    private String tempApkName;

    /**
     * 升级状态显示框
     */
    private IUpdateDialog updateDialog;

    /**
     * 需要杀死App的进程名
     */
    private String processName;

    /**
     * 文件大小
     */
    private int fileSize;

    /**
     * 已下载大小
     */
    private int downloadSize = 0;

    /**
     * 最后一次的进度
     */
    private int lastProgress = 0;

    /**
     * 升级构造函数,使用默认的状态显示框IUpdateDialog updateDialog = new
     * DefaultUpdateDialog(context)
     *
     * @param context
     *            上下文
     * @param tempApkName
     *            临时apk文件名,下载的文件名
     */
    public AutoUpdate(Activity context, String tempApkName)
    {
        // Shortcut that uses DefaultUpdateDialog as the progress display.
        this(context, tempApkName, new DefaultUpdateDialog(context));
    }

    /**
     * 升级构造函数
     *
     * @param context
     *            上下文
     * @param tempApkName
     *            临时apk文件名
     * @param updateDialog
     *            升级状态显示框
     */
    public AutoUpdate(Activity context, String tempApkName, IUpdateDialog updateDialog)
    {
        this.context = context;
        this.tempApkName = tempApkName;
        // 取进程名
        this.processName = AppInfoUtil.getProcessName();
        this.updateDialog = updateDialog;
    }

    /**
     * 升级程序
     */
    public void update()
    {
        MobileConfig config = MobileConfig.getInstance();
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(Messages.UPDATE_APK);
        dialog.setMessage(Messages.FOUND_NEW_VERSION);
        dialog.setCancelable(false);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
                executeUpdate();
            }
        });
        // A cancel button is only added when updates are not forced; cancelling closes the
        // activity through finish.
        if (!config.isForceUpdate())
        {
            dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    finish();
                }
            });
        }
        dialog.create();
        dialog.show();
    }

    /**
     * 执行更新操作
     */
    private void executeUpdate()
    {
        updateDialog.show();
        new IpuThread(AutoUpdate.class.toString())
        {
            @Override
            protected void execute() throws Exception
            {
                boolean isContinue = downloadAPK();
                if (!isContinue)
                {
                    finish();
                }
            }

            // A download or configuration failure is logged and shown as an alert with the
            // exception message appended to the failure text.
            protected void error(Exception e)
            {
                Log.w(TAG, e.getMessage(), e);
                HintUtil.alert(context, Messages.DOWNLOAD_FAILED + e.getMessage());
            }
        }.start();
    }

    /**
     * 发送消息
     */
    private void sendMsg(Handler h, int flag)
    {
        h.sendEmptyMessage(flag);
    }

    /**
     * 下载APK
     *
     * @return 是否继续执行
     * @throws Exception
     */
    private boolean downloadAPK() throws Exception
    {
        String updateUrl = MobileConfig.getInstance().getUpdateUrl();
        if (updateUrl == null)
        {
            // An update cannot proceed without a configured download URL.
            throw new RuntimeException(Messages.UPDATE_CONFIG_URL);
        }
        // The APK goes to the SD card root under the temporary name, the same path installAPK
        // opens.
        String fileName = AppInfoUtil.getSdcardPath() + File.separator + tempApkName + ".apk";

        File file = new File(fileName);
        // With the base checkApkVersion returning false this always downloads; an override
        // returning true together with an existing file skips straight to installation.
        if (!file.exists() || !checkApkVersion())
        {
            HttpTool.httpDownload(updateUrl, fileName, 5000, new HttpTool.DownloadOper()
            {
                @Override
                public void startDownload(int fileSize)
                {
                    AutoUpdate.this.fileSize = fileSize;
                    sendMsg(handler, 0);
                }

                @Override
                public void downloading(int fileSize, int count)
                {
                    downloadSize += count;
                    // Percentage computed in long arithmetic so large byte counts times 100 do not
                    // overflow int.
                    int result = (int) ((downloadSize * 100L) / fileSize);
                    if (lastProgress != result)
                    {
                        sendMsg(handler, 1);
                        lastProgress = result;
                        try
                        {
                            // The download thread pauses 30 ms each time the percentage changes,
                            // adding at most about three seconds over a whole download.
                            Thread.sleep(30);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void endDownload(boolean flag, String response)
                {
                    // The dialog is dismissed whether or not the download succeeded; only success
                    // goes on to install.
                    updateDialog.dismiss();
                    if (flag)
                    {
                        HintUtil.tip(context, Messages.INSTALL_APK);
                        // The installer is launched before the process is killed, and
                        // storeApkVersion runs in between so a subclass can record the finished
                        // APK.
                        installAPK();
                        storeApkVersion();
                        killProcess();
                    }
                }
            });
        }
        else
        {
            updateDialog.dismiss();
            installAPK();
            killProcess();
        }
        return true;
    }

    /**
     * 结束进程
     */
    private void killProcess()
    {
        ActivityManager activityMan = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> process = activityMan.getRunningAppProcesses();
        int len = process.size();
        // Kills every running process whose name equals the one captured at construction, which
        // includes this app's own process.
        for (int i = 0; i < len; i++)
        {
            if (process.get(i).processName.equals(processName))
            {
                android.os.Process.killProcess(process.get(i).pid);
            }
        }
    }

    /**
     * 检查APK是否重复下载
     *
     * @return 是否已经下载过APK
     * @throws Exception
     */
    public boolean checkApkVersion() throws Exception
    {
        // Base hook returning false, which forces a fresh download; subclasses can override it to
        // report an APK already on disk.
        return false;
    }

    /**
     * 存储下载完成的apk调用的接口
     */
    public void storeApkVersion()
    {
    }

    /**
     * 安装APK
     */
    private void installAPK()
    {
        String fileName = AppInfoUtil.getSdcardPath() + File.separator + tempApkName + ".apk";

        // 得到下载文件之后,就要调用系统打开安装APK
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file URI with the package-archive MIME type makes the system open its package
        // installer.
        intent.setDataAndType(Uri.fromFile(new File(fileName)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Handler() binds to the looper of the thread constructing AutoUpdate, so the object must be
     * created on a looper thread such as the UI thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (!Thread.currentThread().isInterrupted())
            {
                switch (msg.what)
                {
                    case 0:
                        // Sizes are shown in kilobytes, so 5,242,880 bytes gives a maximum of
                        // 5120.
                        updateDialog.setMax(fileSize / 1024);
                        updateDialog.setProgress(downloadSize / 1024);
                        break;
                    case 1:
                        updateDialog.setProgress(downloadSize / 1024);
                        break;
                    case -1:
                        String error = msg.getData().getString("error");
                        HintUtil.tip(context, error);
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 退出
     */
    public void finish()
    {
        // Marks the current thread interrupted, which makes the handler skip messages when handled
        // on that same thread.
        Thread.currentThread().interrupt();
        context.finish();
    }
}
