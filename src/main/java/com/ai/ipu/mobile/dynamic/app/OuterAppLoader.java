/*
 * Checks whether another installed app is present and opens one of its activities. When the app is
 * missing, it downloads the apk through the system DownloadManager and starts the installer once
 * that download completes. After enqueueing, a background thread polls the download row every 500
 * ms and posts progress to a Handler that draws a horizontal ProgressDialog. A broadcast receiver
 * waits for the completion broadcast carrying the same download id. The downloadId and dialog
 * fields are shared by the polling thread, the handler and the receiver, so a later downloadApk
 * call replaces the id the receiver matches.
 */
package com.ai.ipu.mobile.dynamic.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.ui.HintUtil;

import java.io.File;

/**
 * 动态装载第三方apk
 */
public class OuterAppLoader {
    /**
     * Request code passed to startActivityForResult, so the caller's onActivityResult can
     * recognise the result coming back from the other app.
     */
    public static final int REQUEST_CODE_OUTAPP = 101;
    /**
     * Bundle keys under which the polling thread passes the total and downloaded byte counts to
     * the handler.
     */
    private static final String TOTAL_SIZE = "totalsize";
    private static final String SOFAR_SIZE = "sofarSize";
    private DownloadManager downloadMgr;
    private Activity context;
    /**
     * Id returned by enqueue; the polling query and the completion receiver both compare against
     * it, so only the latest download is followed.
     */
    private long downloadId;
    private BroadcastReceiver receiver;
    private ProgressDialog dialog;

    public OuterAppLoader(Activity context) {
        this.context = context;
        // The no-argument Handler binds to the Looper of the constructing thread, so the loader
        // must be built on the UI thread for the dialog updates to run there.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                switch (msg.what) {
                    case 1: // update progress bar

                        // The dialog is created on the first progress message, and again whenever
                        // it has been dismissed.
                        if (dialog == null || dialog.isShowing() == false) {
                            createCustomProgress();
                        }
                        int sofarSize=b.getInt(SOFAR_SIZE);
                        // Byte counts are shown in whole MiB by integer division: 5,242,880 bytes
                        // gives 5, and an unknown total of -1 gives a max of 0.
                        dialog.setMax(b.getInt(TOTAL_SIZE)/1048576);
                        dialog.setProgress(sofarSize/1048576);
                        Log.i("DownloadMgr", "sofarSizeProgress"+sofarSize);
                        break;
                }
            }
        };
    }

    /**
     * Callback that checkOuterAppInfo runs when the package is not installed.
     */
    interface NoAppHandler {
        void handleNoApp();
    }

    /**
     * 打开第三方执行的页面
     */
    public void openOuterAppForResult(final NativeMenu menu) {
        String pkgName = menu.getPkgName();
        String clsName = menu.getTargetActivity();
        String params = menu.getDyParam();
        // step - 1: check if the app exists
        PackageInfo pi = this.checkOuterAppInfo(pkgName, new NoAppHandler() {
            @Override
            public void handleNoApp() {
                downloadApk(menu.getDownloadUrl(), menu.getApkPath());
            }
        });
        if (pi == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClassName(pkgName, clsName);
        // The parameters travel as one string extra, added only when non-empty.
        if (!StringUtil.isEmpty(params)) {
            intent.putExtra("EXTRA_PARAMS", params);// 自定义传入参数内容
        }
        // The other app's result returns to the activity's onActivityResult with
        // REQUEST_CODE_OUTAPP.
        context.startActivityForResult(intent, REQUEST_CODE_OUTAPP);
    }

    /**
     * 打开第三方执行的页面
     */
    public void openOuterApp(final NativeMenu menu) {
        // Same flow as openOuterAppForResult, but the activity is started without expecting a
        // result.
        String pkgName = menu.getPkgName();
        String clsName = menu.getTargetActivity();
        String params = menu.getDyParam();
        // step - 1: check if the app exists
        PackageInfo pi = this.checkOuterAppInfo(pkgName, new NoAppHandler() {
            @Override
            public void handleNoApp() {
                downloadApk(menu.getDownloadUrl(), menu.getApkPath());
            }
        });
        if (pi == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClassName(pkgName, clsName);
        if (!StringUtil.isEmpty(params)) {
            intent.putExtra("EXTRA_PARAMS", params);// 自定义传入参数内容
        }
        context.startActivity(intent);
    }

    /**
     * 打开动态加载app的首页
     *
     * @param pkgName
     */
    public void openOuterLanuchPage(String pkgName, NoAppHandler appHandler) {
        // The supplied handler decides what happens when the package is absent; with null, only
        // the toast is shown.
        PackageInfo pi = this.checkOuterAppInfo(pkgName, appHandler);
        if (pi != null) {
            // invoke the launch mainActivity of the app
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            // Starts the package's launcher entry activity as returned by the package manager.
            context.startActivity(intent);
        }
    }

    /**
     * 检查安装的app是否存在
     *
     * @param pkgName
     */
    public PackageInfo checkOuterAppInfo(String pkgName, NoAppHandler appHandler) {
        PackageInfo pi = null;
        // check app is installed
        PackageManager pm = context.getPackageManager();
        try {
            // GET_ACTIVITIES also fills the activity list of the returned info; a missing package
            // throws NameNotFoundException rather than returning null.
            pi = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            if (appHandler != null) {
                appHandler.handleNoApp();
            }
            // The toast is shown after the handler has run, so it appears even while a download is
            // being started.
            Toast.makeText(context, "未安装此app", Toast.LENGTH_LONG).show();
        }
        return pi;
    }

    /**
     * Enqueues the apk download unless the system download provider is disabled. An empty
     * destFileName sends the file to the app's external downloads directory, under the url's last
     * path segment.
     */
    public void downloadApk(final String downloadUrl, final String destFileName) {
        if (downloadMgr == null) {
            downloadMgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(downloadUrl));
        req.setVisibleInDownloadsUi(true);
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The name is everything after the last slash, e.g. "a/b/app.apk" gives "app.apk"; a url
        // without a slash is used whole because lastIndexOf returns -1.
        String apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);

        req.setTitle(apkName);
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        String fullDestPath = destFileName;
        // Any of the three disabled states means the download provider cannot run the request, so
        // the user is sent to its settings page and no download starts.
        int downloadMgrState = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        if (downloadMgrState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || downloadMgrState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                || downloadMgrState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            // the system download manager is disabled, let the user enable it
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:com.android.providers.downloads"));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Falls back to the general application list when the details screen cannot be
                // opened.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                context.startActivity(intent);
                Toast.makeText(context, "未找到下载管理器", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (StringUtil.isEmpty(destFileName)) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Uses the app-specific external downloads directory, which is null when that
                // storage is unavailable; in that case the path is not set here.
                File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (file != null) {
                    fullDestPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + apkName;
                }
            }
        } else {
            // For an explicit destination the parent directories are created first; if creation
            // fails, the download is abandoned with a hint.
            File file = new File(destFileName).getParentFile();
            if (!file.exists()) {
                boolean success = file.mkdirs();
                if (!success) {
                    // 创建失败
                    HintUtil.tip(context, "下载文件夹创建失败!");
                    return;
                }
            }
        }
        File destinationApk = new File(fullDestPath);
        req.setDestinationUri(Uri.fromFile(destinationApk));
        // enqueue returns at once; the download proceeds in the system service and is tracked only
        // through this id.
        downloadId = downloadMgr.enqueue(req);
        // poll the download state and report progress to the handler
        new Thread(new Runnable() {
            @Override
            public void run() {
                //构造查询条件
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

                downloadMgr.query(query);
                // The loop ends on success, failure, a missing row or interruption; pending and
                // paused statuses match no case and are polled again on the next pass.
                boolean isDownloading = true;
                Bundle b = new Bundle();
                while (isDownloading) {
                    Cursor cursor = downloadMgr.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        int tmpStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        Log.i("columnstatus", tmpStatus + "");
                        switch (tmpStatus) {
                            case DownloadManager.STATUS_RUNNING:
                                //在这里更新UI
                                int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                int downloadSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                Log.i("DownloadMgr", ";downloadsize" + downloadSize);
                                // Each poll that finds the download running posts message 1, which
                                // the handler turns into dialog max and progress in MiB.
                                Message updateProgress=new Message();
                                b.putInt(TOTAL_SIZE, totalSize);
                                b.putInt(SOFAR_SIZE, downloadSize);
                                updateProgress.what=1;
                                updateProgress.setData(b);
                                handler.sendMessage(updateProgress);
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                // Toasts must be shown from the UI thread, hence runOnUiThread
                                // from this worker thread.
                                isDownloading = false;
                                //在这里提示下载完毕
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "下载成功", Toast.LENGTH_LONG).show();
                                    }
                                });
                                break;
                            case DownloadManager.STATUS_FAILED:
                                isDownloading = false;
                                //在这里提示下载失败
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                                break;
                        }
                    } else {
                        // the download was removed (cancelled): nothing left to follow
                        isDownloading = false;
                    }
                    // The cursor is closed on every pass, including when no row was found.
                    if (cursor != null) {
                        cursor.close();
                    }
                    try {
                        // a pending or paused download is polled again later, not in a busy loop
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        isDownloading = false;
                    }
                }
            }
        }).start();
        // Registered right after enqueue; the receiver installs this file once a completion
        // broadcast carries the current download id.
        registerDownloadApkReceiver(destinationApk);
    }

    /**
     * Looks only at the first pending or running download row and reports whether its uri equals
     * downloadUrl.
     */
    private boolean isDownloading(String downloadUrl, DownloadManager downloadMgr, long downloadId) {
        boolean isDownloading = false;
        DownloadManager.Query query = new DownloadManager.Query();
        //正在下载中
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        Cursor cursor = downloadMgr.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)).equals(downloadUrl)) {
                isDownloading = true;
            }
        }
        return isDownloading;
    }

    /**
     * Horizontal, non-cancelable dialog whose number format shows progress and max as the MiB
     * values set by the handler.
     */
    private void createCustomProgress() {
        dialog = new ProgressDialog(context);
        // 设置等待的对话框
        dialog.setTitle("下载提示");
        dialog.setMessage("文件下载中，请稍后...");
        dialog.setIndeterminate(false);
        dialog.setProgressNumberFormat("%1d M/%2d M");

        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        // 显示出提示框
        dialog.show();
    }

    /**
     * A file that does not exist is ignored; from Android 7.0 the file is shared through a
     * FileProvider content uri, and on earlier versions through a file uri.
     */
    public void installApk(File file) {
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                OuterAppLoader.this.installApkAfterL(file);
            } else {
                installApkBeforeL(file);
            }
        }
    }

    /**
     * 安装目标apk
     *
     * @param: file
     */
    private void installApkBeforeL(File file) {
        if (file.exists()) {
            Intent intent_install = new Intent(Intent.ACTION_VIEW);
            intent_install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A file uri can reach the installer only before Android 7.0; from then on, exposing
            // one to another app throws FileUriExposedException.
            intent_install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent_install);
        }
    }

    /**
     * android 7.0+ 安装apk
     *
     * @param: file
     */
    private void installApkAfterL(File file) {
        if (file.exists()) {
            Intent intent_install = new Intent(Intent.ACTION_VIEW);
            intent_install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority is the app's own package name, so a FileProvider with exactly that
            // authority, and a path covering the file, has to be declared.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName(), file);
            // Grants the installer read access to the content uri.
            intent_install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent_install.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent_install);
        }
    }

    /**
     * Assigned in the constructor; it receives progress messages from the polling thread.
     */
    private Handler handler;
    private void registerDownloadApkReceiver(final File file) {
        IntentFilter intentfilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The dialog is dismissed on any completion broadcast, before the id is compared.
                if (dialog != null) {
                    dialog.dismiss();
                }
                long downloadID = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // The -1 default applies when the extra is missing and matches no enqueued id; on
                // a match the receiver unregisters itself so it acts once, then starts
                // installation.
                if (downloadId == downloadID) {
                    OuterAppLoader.this.context.unregisterReceiver(this);
                    installApk(file);
                }
            }
        };
        context.registerReceiver(receiver, intentfilter);
    }

    private class DownloadApkTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    interface CustomProgressShow {
        void showCustomProgress();
    }
}
