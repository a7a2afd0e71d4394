/*
 * Gets plugin APKs onto local storage and loads them through DLPluginManager. Plugin metadata
 * comes from DynamicPluginManager's map. checkPlugin combines file presence with the version
 * recorded by DynamicPluginVersionManager, and a null path means the plugin must be downloaded.
 * loadPlugin downloads and loads synchronously, loadPluginWithAsync downloads in an AsyncTask and
 * reports through LoadPluginListener, and downloadAllPlugins fetches every known plugin on a
 * thread pool without loading any. Every download POSTs to the same URL with the plugin's path as
 * the file selector, and a local version is recorded only after the file has been written.
 */
package com.ai.ipu.dynamic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;
import com.sylaza.mobile.app.IpuAppInfo;
import com.sylaza.mobile.util.Constant;
import com.ai.ipu.mobile.util.http.UnirestUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 动态插件加载下载管理类
 * 
 */
public class DynamicPluginLoadManager {

    /**
     * 加载插件
     * 
     * @param context 上下文
     * @param pluginName 插件名
     * @return 插件
     * @throws Exception
     */
    public static DynamicPlugin loadPlugin(final Context context, String pluginName) throws Exception {
        // The name must already be in DynamicPluginManager's map, which initPluginsConfig fills;
        // checkPlugin dereferences the same lookup.
        DynamicPlugin plugin = DynamicPluginManager.getDynamicPlugin(pluginName);
        // 校验插件是否存在
        String pluginPath = DynamicPluginLoadManager.checkPlugin(pluginName);
        if (pluginPath == null) {// 不存在进行下载，带上指明插件文件的下载参数
            // Reached when the file is missing or its recorded version differs from the configured
            // one. In the missing case checkPlugin has already created the parent directory.
            InputStream in = UnirestUtil.downloadByPost(DynamicPluginLoadManager.getDownloadUrl(plugin),
                    DynamicPluginLoadManager.getDownloadParam(plugin));
            try {
                FileUtil.writeFile(in, DynamicPluginLoadManager.getLocalPath(plugin));
            } finally {
                // The stream is closed even when writing fails; the exception then propagates
                // before any version is recorded.
                in.close();
            }
            // 设置本地版本
            DynamicPluginVersionManager.setLocalVersion(plugin.getName(), plugin.getVersion());
            // Run again so that, with the new version now recorded, the version check passes and
            // the path is non-null.
            pluginPath = DynamicPluginLoadManager.checkPlugin(pluginName);
        }

        // 加载插件
        DLPluginPackage dlPluginPackage = DLPluginManager.getInstance(context).loadApk(pluginPath);
        // The package is stored on the shared DynamicPlugin object from the map, so later lookups
        // of this name see it too.
        plugin.setDlPluginPackage(dlPluginPackage);

        return plugin;
    }

    /**
     * 加载插件
     * 异步加载下载安装
     * 
     * @param context 上下文
     * @param pluginName 插件名
     * @param listener 监听器
     * @throws Exception
     */
    public static void loadPluginWithAsync(final Context context, String pluginName,
            final LoadPluginListener listener) throws Exception {
        final DynamicPlugin plugin = DynamicPluginManager.getDynamicPlugin(pluginName);
        // 校验插件是否存在
        String pluginPath = DynamicPluginLoadManager.checkPlugin(pluginName);
        // When a download is needed this returns at once. The listener is called later from
        // onPostExecute on the UI thread, and only if both the download and the load succeed.
        if (pluginPath == null) {// 不存在进行下载
            // 下载
            downloadPlugin(context, plugin, listener);
        } else {
            // 加载
            DLPluginPackage dlPluginPackage = DLPluginManager.getInstance(context).loadApk(pluginPath);
            plugin.setDlPluginPackage(dlPluginPackage);
            if (listener != null) {
                // On this branch the listener runs before the method returns, so callers must
                // handle both timings.
                listener.onComplete(plugin);
            }
        }
    }

    /**
     * 插件是否存在
     * 
     * @param pluginName 插件名
     * @return 插件本地路径，不存在或版本不匹配时为null
     */
    public static String checkPlugin(String pluginName) {
        DynamicPlugin plugin = DynamicPluginManager.getDynamicPlugin(pluginName);
        // The configured relative path is resolved under the common IPU directory, the same way
        // getLocalPath builds the download target.
        String pluginPath = FileUtil.connectFilePath(IpuAppInfo.getIpuCommonDir(), plugin.getPath());
        File f = new File(pluginPath);
        boolean isExists = true;
        if (!f.exists()) {// 不存在则创建所在目录
            // Everything before the last separator is kept as the parent directory. It is created
            // now so that a later write to this path has a directory to go into.
            String path = pluginPath.substring(0, pluginPath.lastIndexOf(Constant.FILE_SEPARATOR));
            if (!FileUtil.checkDir(path)) {
                FileUtil.createDir(path);
            }
            isExists = false;
        } else {
            // 判断版本是否匹配
            if (!plugin.getVersion().equals(DynamicPluginVersionManager.getLocalVersion(pluginName))) {
                isExists = false;
            }
        }
        if (!isExists) {
            pluginPath = null;
        }
        return pluginPath;
    }

    /**
     * 插件下载的地址
     * 
     * @param plugin 插件
     * @return 下载的地址
     */
    public static String getDownloadUrl(DynamicPlugin plugin) {
        // All plugins use one endpoint; which file comes back is chosen by FILE_PATH in the post
        // data, not by the URL.
        return DynamicPluginManager.getPluginManagerUrl() + "/wlwdata";
    }

    /**
     * 下载参数
     * 
     * @param plugin 插件
     * @return 参数
     */
    public static Map<String, String> getDownloadParam(DynamicPlugin plugin) {
        Map<String, String> postData = new HashMap<String, String>();
        // The post carries two fields: action, naming the download service, and data, a DataMap
        // serialised with toString whose FILE_PATH is the plugin's relative path.
        postData.put("action", DynamicPluginManager.PLUGIN_DOWNLOAD_ACTION);
        IData dataParam = new DataMap();
        dataParam.put("FILE_PATH", plugin.getPath());
        postData.put("data", dataParam.toString());
        return postData;
    }

    /**
     * 应用保存到本地的地址
     * 
     * @param plugin 插件
     * @return 本地保存的地址
     */
    public static String getLocalPath(DynamicPlugin plugin) {
        String path = plugin.getPath();
        String dirPath = IpuAppInfo.getIpuCommonDir();
        return FileUtil.connectFilePath(dirPath, path);
    }

    /**
     * 异步下载文件
     * 
     * @param context 上下文
     * @param plugin 插件
     * @param listener 监听器
     */
    private static void downloadPlugin(final Context context, final DynamicPlugin plugin,
            final LoadPluginListener listener) {
        // Built before the task starts and captured by doInBackground, which only reads it.
        final Map<String, Object> postData = new HashMap<String, Object>();
        postData.putAll(getDownloadParam(plugin));

        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread, so the dialog is shown before the background
                // download starts.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("加载中，请稍后...");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // The params come from the execute call below, in the order download URL then
                // local save path.
                String downloadUrl = params[0];
                String savePath = params[1];
                try {
                    InputStream in = UnirestUtil.downloadByPost(downloadUrl, postData);
                    // The parent directory is created here too. If creating it fails, the failure
                    // is only reported and the write is still attempted.
                    File saveDir = new File(savePath).getParentFile();
                    if (!saveDir.exists()) {
                        if (!saveDir.mkdirs()) {
                            IpuMobileUtility.error("创建下载文件夹失败!");
                        }
                    }
                    FileUtil.writeFile(in, savePath);
                } catch (Exception e) {
                    // context is cast to Activity for the hint, so callers must pass an Activity.
                    HintUtil.tip((Activity) context, "保存插件[" + savePath + "]异常:" + e.getMessage());
                    // A null result tells onPostExecute that the download failed.
                    savePath = null;
                }
                return savePath;
            }

            @Override
            protected void onPostExecute(String pluginPath) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The version is recorded only after loadApk and the listener both succeed. If
                // either throws, no version is recorded, so the plugin is downloaded again on next
                // use.
                if (pluginPath != null) {
                    try {
                        // 加载
                        DLPluginPackage dlPluginPackage = DLPluginManager.getInstance(context).loadApk(pluginPath);
                        plugin.setDlPluginPackage(dlPluginPackage);
                        if (listener != null) {
                            listener.onComplete(plugin);
                        }

                        // 设置本地版本
                        DynamicPluginVersionManager.setLocalVersion(plugin.getName(), plugin.getVersion());
                    } catch (Exception e) {
                        e.printStackTrace();
                        HintUtil.tip((Activity) context, "动态插件[" + pluginPath + "]执行异常" + e.getMessage());
                    }
                } else {
                    HintUtil.tip((Activity) context, "动态插件[ " + pluginPath + "]下载失败");
                }
            }
        };

        task.execute(new String[] { getDownloadUrl(plugin), getLocalPath(plugin) });
    }

    /**
     * 加载所有插件数据到本地，不等下载完成即返回，全部完成后关闭进度框
     * 
     * @param context 上下文
     * @throws InterruptedException
     */
    public static void downloadAllPlugins(Context context) throws InterruptedException {
        // The dialog is shown at once and dismissed by a waiting thread after every download has
        // counted down, whether it succeeded or failed.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载插件中，请稍后...");
        progressDialog.show();
        // 10个线程一起下载
        ExecutorService pool = Executors.newFixedThreadPool(10);
        // 所有的插件
        Map<String, DynamicPlugin> plugins = DynamicPluginManager.getAllDynamicPlugins();
        // 计数器
        final CountDownLatch doneSignal = new CountDownLatch(plugins.size());
        // 插件对象
        Collection<DynamicPlugin> values = plugins.values();
        // One task per plugin, with at most ten running at a time. The latch starts at the plugin
        // count, so it reaches zero only after each task has counted down.
        for (DynamicPlugin plugin : values) {
            // 异步下载
            pool.execute(new PluginDownloadRunnable(doneSignal, plugin));
        }
        // 在线程中等待下载完成，界面线程不被阻塞
        new Thread() {
            @Override
            public void run() {
                try {
                    // With no plugins the count starts at zero, so this returns immediately.
                    doneSignal.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }.start();
        // Already queued downloads still run, but no new tasks are accepted; the method returns
        // without waiting for them.
        pool.shutdown();
    }

    /**
     * 插件下载线程
     */
    static class PluginDownloadRunnable implements Runnable {
        /**
         * Shared by every task in the same batch; each task counts it down exactly once, in its
         * finally block.
         */
        CountDownLatch latch;
        DynamicPlugin plugin;

        private PluginDownloadRunnable(CountDownLatch latch, DynamicPlugin plugin) {
            this.latch = latch;
            this.plugin = plugin;
        }

        @Override
        public void run() {
            // Unlike the asynchronous path, nothing is loaded here; the file is only written and
            // its version recorded.
            try {
                // 下载，带上指明插件文件的下载参数
                InputStream in = UnirestUtil.downloadByPost(getDownloadUrl(plugin), getDownloadParam(plugin));
                try {
                    FileUtil.writeFile(in, getLocalPath(plugin));
                } finally {
                    in.close();
                }
                // 处理本地插件的配置
                String pluginName = plugin.getName();
                String version = plugin.getVersion();
                // 设置本地版本
                DynamicPluginVersionManager.setLocalVersion(pluginName, version);
            } catch (Exception e) {
                // 下载失败的插件不记录版本，使用时再下载；异常不抛出下载线程
                e.printStackTrace();
            } finally {
                // 计数器-1
                latch.countDown();
            }
        }
    }

    /**
     * 插件加载监听器
     * 
     */
    public interface LoadPluginListener {
        /**
         * 加载完成回调函数
         * 
         * @param plugin 插件实体
         * @throws Exception
         */
        public void onComplete(DynamicPlugin plugin) throws Exception;
    }

}
