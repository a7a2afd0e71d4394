/*
 * Opens a NativeMenu in one of three ways: as a PluginManager APK plugin (openNativeMenu), as an
 * installed Android app (openNativeInstallApp), or as a RePlugin plugin (openNativeReApp). Each
 * path first checks that the APK file exists and that the version stored under
 * NATIVE_MENU_APP_VERSION for the menu's app id equals the menu's version. If either check fails,
 * downloadApk fetches the APK behind a progress dialog and the path continues in a
 * DownloadCompListener callback. PlugInfo loaded through PluginManager is cached in a static map
 * by app id. initPluginManager initializes PluginManager with the application, and the plugin path
 * then reaches it through getSingleton.
 */
package com.ai.ipu.mobile.dynamic.app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;

import androidx.pluginmgr.PluginManager;
import androidx.pluginmgr.environment.PlugInfo;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.qihoo360.replugin.utils.FileUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * @Title: NativeMenuManager
 * @Description: 本地应用加载程序
 */
public class NativeMenuManager
{
    private static final String TAG = NativeMenuManager.class.getName();
    /**
     * These request codes go to startActivityForResult, so the host activity can tell which launch
     * path a result came from.
     */
    public static final int REQ_INSTALL_CODE = 101;
    public static final int REQ_PLUGMGR_CODE = 102;
    public static final int REQ_REPLUGIN_CODE = 103;

    /**
     * Written after every PluginManager load and overwritten after every download.
     * loadPluginActivity reads it, so callers must store the entry before calling that method.
     */
    private static Map<String, PlugInfo> plugInfoMap = new HashMap<String, PlugInfo>();

    public static void initPluginManager(Application application)
    {
        PluginManager.init(application);
    }

    /**
     * 打开app（apk插件方式加载）
     * 
     * @param context
     * @param menu
     * @throws Exception
     */
    public static void openNativeMenu(final Context context, final NativeMenu menu) throws Exception
    {
        if (menu == null)
        {
            // Every alert in this class casts the context to Activity, so callers must pass an
            // Activity.
            HintUtil.alert((Activity) context, "未找到菜单对应配置信息");
            return;
        }
        String apkPath = menu.getApkPath();// 用户跳转的native应用在本地手机中存放的路径，外部传入。
        final File apkFile = new File(apkPath);

        // Only the file name's suffix is checked. For example, dir/app.apk passes, while
        // dir/app.zip is rejected with an alert and nothing is deleted.
        if (!apkFile.getName().endsWith(".apk"))
        {
            HintUtil.alert((Activity) context, "菜单文件类型不正确");
            return;
        }

        // A version is recorded only after a successful start, so the first open, or an open after
        // the menu's version changes, takes the download branch.
        String version = SharedPrefUtil.get("NATIVE_MENU_APP_VERSION", menu.getAppId(), "");
        // 如果本手机存在该文件并且版本对的上，则不需要重新下载。
        if (apkFile != null && apkFile.exists() && version.equals(menu.getVersion()))
        {
            // Reuses the PlugInfo cached earlier in this process for this id; otherwise the APK is
            // loaded and the first plugin it yields is cached.
            PlugInfo plugInfo = plugInfoMap.get(menu.getAppId());
            if (plugInfo == null)
            {
                PluginManager nativeMgr = PluginManager.getSingleton(); // 通过apk路径加载APK插件，获得插件信息
                Collection<PlugInfo> plugins = nativeMgr.loadPlugin(apkFile);
                // Calling next() assumes loadPlugin returns at least one plugin for the file.
                plugInfo = plugins.iterator().next();
                plugInfoMap.put(menu.getAppId(), plugInfo);
            }
            loadPluginActivity(context, menu);
        }
        else
        {// 如果本地没有，则需要下载最新的文件
            // The download writes to the menu's APK path. onSuccess runs from onPostExecute on the
            // UI thread and always reloads the plugin, replacing any cached PlugInfo for this id.
            downloadApk(context, menu, new DownloadCompListener()
            {
                @Override
                public void onSuccess()
                {
                    try
                    {
                        PluginManager nativeMgr = PluginManager.getSingleton(); // 通过apk路径加载APK插件，获得插件信息
                        Collection<PlugInfo> plugins = nativeMgr.loadPlugin(apkFile);
                        PlugInfo plugInfo = plugins.iterator().next();
                        plugInfoMap.put(menu.getAppId(), plugInfo);
                        loadPluginActivity(context, menu);
                    }
                    catch (Exception e)
                    {
                        // Load errors are turned into an alert because openNativeMenu has already
                        // returned by the time this callback runs, so there is no caller to throw
                        // to.
                        HintUtil.alert((Activity) context, "加载失败:" + e.getMessage());
                    }
                }

                @Override
                public void onFailed()
                {
                    HintUtil.alert((Activity) context, "下载失败");
                }
            });
        }
    }

    /**
     * 下载新的本地app
     * 
     * @param context
     * @param menu
     * @param listener
     */
    private static void downloadApk(final Context context, final NativeMenu menu, final DownloadCompListener listener)
    {
        // The task receives the download URL and APK path as params[0] and params[1].
        // doInBackground returns 0 for success and 1 for any failure, and onPostExecute maps those
        // codes onto the listener.
        new AsyncTask<String, Integer, Integer>()
        {
            ProgressDialog progressDialog;
            int progress = 0;
            // Set in endDownload. It decides both the result code and whether cancelling deletes
            // the file.
            boolean isDownloaded = false;

            @Override
            protected void onPreExecute()
            {
                SimpleProgressDialog spd = new SimpleProgressDialog(context).setMessage("下载进度...");
                // 设置进度条风格，风格为真实进度条
                spd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // 设置进度条的最大值
                spd.getProgressDialog().setMax(0);
                spd.getProgressDialog().getWindow().setGravity(Gravity.CENTER);
                // The dialog's maximum starts at 0 and is replaced once the download reports its
                // size.
                progressDialog = spd.build();
                // Cancelling the dialog cancels the task and, unless the download had finished,
                // deletes the file so no partial APK is left at the path. A cancelled AsyncTask
                // skips onPostExecute, so the listener is never called in that case.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        cancel(true);
                        if (!isDownloaded)
                        {
                            FileUtil.deleteFile(menu.getApkPath());
                        }
                    }
                });
                progressDialog.show();
            }

            @Override
            protected Integer doInBackground(String... params)
            {
                String downloadUrl = params[0];
                String apkPath = params[1];
                try
                {
                    // The parent folder is created first; if mkdirs fails, the task ends with code
                    // 1 and onFailed runs.
                    File file = new File(apkPath).getParentFile();
                    if (!file.exists())
                    {
                        boolean isSuccess = file.mkdirs();
                        if (!isSuccess)
                        {
                            HintUtil.tip((Activity) context, "下载文件夹创建失败!");
                            return 1;
                        }
                    }

                    // The callbacks below drive the dialog. For example, chunks of 4096 and 2000
                    // bytes accumulate to a progress of 6096 out of the announced size.
                    HttpTool.httpDownload(downloadUrl, apkPath, 5000, new HttpTool.DownloadOper()
                    {
                        @Override
                        public void startDownload(int size)
                        {
                            super.startDownload(size);
                            // The maximum is taken from the size reported at the start of the
                            // download.
                            progressDialog.setMax(size);
                        }

                        @Override
                        public void downloading(int size, int increased)
                        {
                            super.downloading(size, increased);
                            progress += increased;
                            progressDialog.setProgressNumberFormat(Formatter.formatFileSize(context, progress) + "/" + Formatter.formatFileSize(context, size));
                            progressDialog.setProgress(progress);
                        }

                        @Override
                        public void endDownload(boolean isSuccess, String info)
                        {
                            super.endDownload(isSuccess, info);
                            // endDownload dismisses the dialog and clears the field, so the null
                            // check in onPostExecute skips a second dismiss.
                            isDownloaded = isSuccess;
                            if (progressDialog != null && progressDialog.isShowing())
                            {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return 1;
                }
                // If endDownload never reported success before httpDownload returned, isDownloaded
                // is still false and 1 is returned.
                return isDownloaded ? 0 : 1;
            }

            @Override
            protected void onPostExecute(Integer result)
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // The task produces only 0 or 1, so exactly one listener method runs for a task
                // that was not cancelled.
                if (result == 0)
                {
                    listener.onSuccess();
                }
                else if (1 == result)
                {
                    listener.onFailed();
                }
            }
        }.execute(new String[] { menu.getDownloadUrl(), menu.getApkPath() });
    }

    /**
     * Continuation for downloadApk, called from onPostExecute after the dialog is closed.
     */
    interface DownloadCompListener
    {
        /**
         * 下载失败
         */
        public void onFailed();

        /**
         * 下载成功
         */
        public void onSuccess();
    }

    /**
     * 加载plugin的activity
     * 
     * @param context
     * @param menu
     */
    private static void loadPluginActivity(Context context, NativeMenu menu)
    {
        // The version is recorded before the activity starts, so the next openNativeMenu with the
        // same version and an existing file skips the download.
        SharedPrefUtil.put("NATIVE_MENU_APP_VERSION", menu.getAppId(), menu.getVersion());

        // Both callers store this id's entry before calling, so the lookup finds the PlugInfo just
        // loaded.
        PlugInfo plugInfo = plugInfoMap.get(menu.getAppId());
        // 未指定界面时启动插件的主Activity
        String targetActivity = menu.getTargetActivity();
        // DynamicApp turns a blank ACTIVITY_NAME into null, and that case lands here and starts
        // the plugin's main activity.
        if (targetActivity == null)
        {
            targetActivity = plugInfo.getMainActivity().activityInfo.name;
        }
        PluginManager nativeMgr = PluginManager.getSingleton();
        // menu.getIntent() is null when the menu has no params, so no extras intent is passed in
        // that case.
        nativeMgr.startActivity(context, plugInfo, targetActivity, menu.getIntent());
    }

    /**
     * 打开菜单（原生方式加载）
     * 
     * @param context
     * @param menu
     * @param plugin
     */
    public static void openNativeInstallApp(final Context context, final NativeMenu menu, final Plugin plugin)
    {
        if (menu == null)
        {
            HintUtil.alert((Activity) context, "未找到菜单配置信息！");
            return;
        }
        final String apkPath = menu.getApkPath();// 用户跳转的native应用在本地手机中存放的路径，外部传入。
        // A wrong suffix counts as a bad file: the alert is shown and the file at that path is
        // deleted.
        if (!apkPath.endsWith(".apk"))
        {
            HintUtil.alert((Activity) context, "加载的文件类型不对！");
            FileUtil.deleteFile(apkPath);
            return;
        }
        String version = menu.getVersion();// 用于跳转的native应用的App版本，外部传入。
        final File apkFile = new File(apkPath);

        String appVersion = SharedPrefUtil.get("NATIVE_MENU_APP_VERSION", menu.getAppId(), "");
        // A matching stored version and an existing file mean the APK was already downloaded, so
        // openLocalApk starts the app or installs it.
        if (appVersion.equals(version) && apkFile.exists())
        {
            openLocalApk(context, menu, plugin);
        }
        else
        {
            // 如果本地没有查询到这个文件,则需要先下载这个文件，然后再跳转
            downloadApk(context, menu, new DownloadCompListener()
            {
                @Override
                public void onSuccess()
                {
                    // 安装下载好的应用
                    OuterAppLoader outerAppLoader = new OuterAppLoader((Activity) context);
                    outerAppLoader.installApk(apkFile); // 跳转到安装本地Android应用界面。
                    // The version is stored as soon as the installer is launched, before
                    // installation finishes. If the package is still missing on the next open,
                    // openLocalApk's handler installs the saved APK again.
                    SharedPrefUtil.put("NATIVE_MENU_APP_VERSION", menu.getAppId(), menu.getVersion());
                }

                @Override
                public void onFailed()
                {
                    HintUtil.alert((Activity) context, "下载失败，请检测网络");
                }
            });
        }
    }

    /**
     * @param context
     * @param menu
     * @param plugin
     * @Title: openLocalApk
     * @Description: 原生方式加载本地文件
     */
    private static void openLocalApk(final Context context, final NativeMenu menu, final Plugin plugin)
    {
        // 本地文件存在，则可以直接跳转到原生Android应用。
        final OuterAppLoader outerAppLoader = new OuterAppLoader((Activity) context);
        // The handler installs the local APK when it exists and ends in .apk, and otherwise
        // downloads it through OuterAppLoader. A null PackageInfo makes this method return without
        // starting an activity.
        PackageInfo packageInfo = outerAppLoader.checkOuterAppInfo(menu.getPkgName(), new OuterAppLoader.NoAppHandler()
        {
            @Override
            public void handleNoApp()
            {
                String apkPath = menu.getApkPath(); // 用户跳转的native应用在本地手机中存放的路径，外部传入。
                final File apkFile = new File(menu.getApkPath());
                if (apkFile.exists() && apkPath.endsWith(".apk"))
                {// 安装本地已经下载的applicaiton
                    outerAppLoader.installApk(apkFile); // 跳转到安装本地Android应用界面。
                }
                else
                {
                    outerAppLoader.downloadApk(menu.getDownloadUrl(), menu.getApkPath());
                }
            }
        });

        if (packageInfo == null)
        {
            return;
        }

        Intent intent = new Intent();
        // The target is addressed explicitly by pkgName and targetActivity, so both must be set on
        // the menu for this path.
        intent.setClassName(menu.getPkgName(), menu.getTargetActivity());
        Bundle bundle = new Bundle();
        // Only ACCOUNT and TOKEN_ID are copied, each cast to String. Other keys in params are not
        // sent on this path.
        if (menu.getParams() != null)
        {
            bundle.putString("ACCOUNT", (String) menu.getParams().get("ACCOUNT"));
            bundle.putString("TOKEN_ID", (String) menu.getParams().get("TOKEN_ID"));
        }
        // 获取传入的参数字符串（一些经纬度参数等）
        if (!StringUtil.isEmpty(menu.getDyParam()))
        {
            bundle.putString("EXTRA_PARAMS", menu.getDyParam());
        }
        intent.putExtra("NATIVE_MENU_BUNDLE", bundle);
        // The action and the NATIVE_MENU_BUNDLE key are the same in runReApk, so the launched app
        // receives the same extras layout from both paths.
        intent.setAction("NATIVE_MENU_CALLBACK_ACTION");
        ((Activity) context).startActivityForResult(intent, REQ_INSTALL_CODE);// 打开远程的Activity
        // When a plugin is given, it is set as the callback on the host, so the context must then
        // be an IpuMobileActivity.
        if (plugin != null)
        {
            ((IpuMobileActivity) context).setCallbackPlugin(plugin);
        }
    }

    /**
     * apkplugin加载原生app
     * 
     * @param context
     * @param menu
     * @throws Exception
     */
    public static void openNativePluApp(Context context, NativeMenu menu) throws Exception
    {
        // Delegates to openNativeMenu; this path takes no callback plugin.
        openNativeMenu(context, menu);
    }

    /**
     * repulugin加载原生app
     * 
     * @param context
     * @param menu
     * @param plugin
     */
    public static void openNativeReApp(final Context context, final NativeMenu menu, final Plugin plugin)
    {
        if (menu == null)
        {
            HintUtil.alert((Activity) context, "未找到菜单对应配置信息");
            return;
        }
        String verison = menu.getVersion();// 用于跳转的native应用的App版本，外部传入。
        String apkPath = menu.getApkPath();// 用户跳转的native应用在本地手机中存放的路径，外部传入。

        File apkFile = new File(apkPath);
        String appVersion = SharedPrefUtil.get("NATIVE_MENU_APP_VERSION", menu.getAppId(), "");
        // 如果本手机存在该文件并且版本对的上，则不需要重新下载。
        if (apkFile != null && apkFile.exists() && verison.equals(appVersion))
        {
            loadReApk(context, menu, plugin);
        }
        else
        {// 如果本地没有，则需要下载最新的文件
            downloadApk(context, menu, new DownloadCompListener()
            {
                @Override
                public void onSuccess()
                {
                    loadReApk(context, menu, plugin);
                }

                @Override
                public void onFailed()
                {
                    HintUtil.alert((Activity) context, "下载失败,请检测网络");
                }
            });
        }
    }

    /**
     * 开启动态加载
     *
     * @param context
     * @param menu
     * @param plugin
     */
    public static void loadReApk(final Context context, final NativeMenu menu, final Plugin plugin)
    {
        // 设置进度对话框
        final ProgressDialog pd = ProgressDialog.show(context, "应用加载中...", "请稍候...", true, true);
        // The dialog is indeterminate and cancelable. runReApk runs on a new thread so the install
        // does not block the UI, and the finally block closes the dialog even if runReApk throws.
        new Thread(new Runnable()
        {
            public void run()
            {
                // 加载插件和RePlugin.install耗时，因此在后台线程执行，并用一个进度条来告诉用户
                try
                {
                    runReApk(context, menu, plugin);
                }
                finally
                {
                    pd.dismiss();
                }
            }
        }).start();
    }

    /**
     * 运行保存好的本地apk动态程序
     * 
     * @param context
     * @param menu
     * @param plugin
     */
    private static void runReApk(final Context context, final NativeMenu menu, final Plugin plugin)
    {
        String apkPath = menu.getApkPath();
        // For example, /sdcard/ipu/demo.apk gives appName demo.apk and pluginName demo. Only the
        // text before the first dot is kept, so a.b.apk gives a.
        String appName = apkPath.substring(apkPath.lastIndexOf("/") + 1);
        String pluginName = appName.substring(0, appName.indexOf("."));// 获取插件名
        // Any older copy in the app's files directory is deleted first, so the existence check
        // below sees only a fresh copy.
        String pluginPath = context.getFilesDir().getAbsolutePath() + File.separator + appName;
        File pluginFile = new File(pluginPath);
        if (pluginFile.exists())
        {
            FileUtils.deleteQuietly(pluginFile);
        }
        try
        {
            FileUtil.copyFile(apkPath, context.getFilesDir().getAbsolutePath() + File.separator + appName);
        }
        catch (Exception e)
        {
            // A failed copy is only logged. Because the old copy was already deleted, the missing
            // file then leads to the failure branch.
            IpuMobileLog.e(TAG, e.toString());
        }
        final PluginInfo info;
        if (pluginFile.exists())
        {
            info = RePlugin.install(pluginPath); // 安装外置插件到内存
        }
        else
        {
            info = null;
        }
        // info is null when the copy is missing or RePlugin.install returns null. Both cases end
        // in an alert and deletion of the downloaded APK, so the next open downloads it again.
        if (info != null)
        {
            Intent intent = new Intent();
            // pluginName fills the package slot of the ComponentName, and targetActivity names the
            // class.
            intent.setComponent(new ComponentName(pluginName, menu.getTargetActivity()));// PackageName和Activity名

            Bundle bundle = new Bundle();
            if (menu.getParams() != null)
            {
                bundle.putString("ACCOUNT", (String) menu.getParams().get("ACCOUNT"));
                bundle.putString("TOKEN_ID", (String) menu.getParams().get("TOKEN_ID"));
            }
            // 获取传入的参数字符串（一些经纬度参数等）
            if (!StringUtil.isEmpty(menu.getDyParam()))
            {
                bundle.putString("EXTRA_PARAMS", menu.getDyParam());
            }
            intent.putExtra("NATIVE_MENU_BUNDLE", bundle);
            intent.setAction("NATIVE_MENU_CALLBACK_ACTION");
            // The same bundle is sent inside the intent under NATIVE_MENU_BUNDLE and also passed
            // as the last argument.
            RePlugin.startActivityForResult(((Activity) context), intent, REQ_REPLUGIN_CODE, bundle);
            // The version is stored only after the install and start succeed, so a failed run
            // never records it.
            if (plugin != null)
            {
                ((IpuMobileActivity) context).setCallbackPlugin(plugin);
            }
            // 用shareprefe 记录版本号
            SharedPrefUtil.put("NATIVE_MENU_APP_VERSION", menu.getAppId(), menu.getVersion());
        }
        else
        {
            HintUtil.alert((Activity) context, "打开应用加载失败！");
            FileUtil.deleteFile(apkPath);
        }
    }

}
