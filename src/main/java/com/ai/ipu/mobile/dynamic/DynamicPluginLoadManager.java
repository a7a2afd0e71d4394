/*
 * Makes sure a dynamic plugin's APK is present locally at its current version, downloads it by
 * HTTP POST when needed, then loads it through DLPluginManager and attaches the package to the
 * DynamicPlugin. checkPlugin decides this: it returns the local path only when the file exists and
 * the recorded version equals the plugin's version, otherwise null. loadPlugin does the work on
 * the calling thread. loadPluginWithAsync downloads in an AsyncTask behind a progress dialog and
 * reports through LoadPluginListener. downloadAllPlugins fetches every registered plugin on a
 * ten-thread pool. Plugins must already be registered in DynamicPluginManager.
 */
package com.ai.ipu.mobile.dynamic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.Constant;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.http.UnirestUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 动态加载插件管理器
 */
public class DynamicPluginLoadManager {

    /**
     * Called after the plugin's package is set. When the APK was already local, an exception
     * thrown here propagates to the caller of loadPluginWithAsync. When the APK came from the
     * async download, the exception is caught and shown as a tip instead.
     */
    public interface LoadPluginListener {
        void onComplete(DynamicPlugin dlPlugin) throws Exception;
    }

    /**
     * 同步加载插件
     *
     * @param context
     * @param pluginName
     * @throws Exception
     */
    public static DynamicPlugin loadPlugin(Context context, String pluginName) throws Exception {
        // The name must already be registered through DynamicPluginManager.initPluginsConfig,
        // because checkPlugin and the download steps read the plugin's path and version.
        DynamicPlugin plugin = DynamicPluginManager.getDynamicPlugin(pluginName);
        String pluginPath = checkPlugin(pluginName);

        // Null means the file is missing or stale. The file is downloaded to the same path
        // checkPlugin computes, and the version is recorded. checkPlugin is then called again, and
        // now finds both the file and a matching version.
        if (pluginPath == null) {
            String url = getDownloadUrl(plugin);
            String path = getLocalPath(plugin);
            InputStream in = UnirestUtil.downloadByPost(url, getDownloadParam(plugin));
            // The stream is closed even if writeFile throws. The exception then propagates, and no
            // version is recorded.
            try {
                FileUtil.writeFile(in, path);
            } finally {
                in.close();
            }
            // This must come before the second checkPlugin, which compares the recorded version
            // with plugin.getVersion() and would otherwise return null again.
            DynamicPluginVersionManager.setLocalVersion(plugin.getName(), plugin.getVersion());
            pluginPath = checkPlugin(pluginName);
        }

        DLPluginPackage dlPluginPackage = DLPluginManager.getInstance(context).loadApk(pluginPath);
        plugin.setDlPluginPackage(dlPluginPackage);
        return plugin;
    }

    /**
     * 异步加载插件
     *
     * @param context
     * @param pluginName
     * @param listener
     * @throws Exception
     */
    public static void loadPluginWithAsync(Context context, String pluginName, LoadPluginListener listener) throws Exception {
        DynamicPlugin plugin = DynamicPluginManager.getDynamicPlugin(pluginName);
        String pluginPath = checkPlugin(pluginName);
        if (pluginPath == null) {
            downloadPlugin(context, plugin, listener);
        } else {
            DLPluginPackage dlPluginPackage = DLPluginManager.getInstance(context).loadApk(pluginPath);
            plugin.setDlPluginPackage(dlPluginPackage);
            if (listener != null) {
                listener.onComplete(plugin);
            }
        }
    }

    /**
     * 检测插件是否存在
     *
     * @param pluginName
     * @return 若不存在，返回null;
     */
    public static String checkPlugin(String pluginName) {
        boolean isPluginExists = true;
        DynamicPlugin plugin = DynamicPluginManager.getDynamicPlugin(pluginName);
        String pluginPath = FileUtil.connectFilePath(IpuAppInfo.getIpuCommonDir(), plugin.getPath());
        //1、本地判断
        File pluginFile = new File(pluginPath);

        // For a missing file, the directory is the part of the path before the last
        // Constant.FILE_SEPARATOR. It is created so that a later write has a folder to land in.
        if (!pluginFile.exists()) {
            //插件目录不存在,创建
            String dirPath = pluginPath.substring(0, pluginPath.lastIndexOf(Constant.FILE_SEPARATOR));
            if (!FileUtil.checkDir(dirPath)) {
                FileUtil.createDir(dirPath);
            }
            isPluginExists = false;
        } else {
            //2、比较插件版本号与本地记录的版本号
            String lastVersion = plugin.getVersion();
            String localVersion = DynamicPluginVersionManager.getLocalVersion(pluginName);
            // Example: the file exists, the plugin version is "2" and the recorded version is "1",
            // so the path is dropped, null is returned and the caller downloads again. When no
            // version has been recorded, equals(null) is false and the plugin also counts as
            // stale.
            if (!lastVersion.equals(localVersion)) {
                isPluginExists = false;
            }
        }
        if (!isPluginExists) {
            pluginPath = null;
        }
        return pluginPath;
    }


    /**
     * 获取下载地址
     *
     * @param plugin
     * @return
     */
    public static String getDownloadUrl(DynamicPlugin plugin) {
        // Every plugin uses the same endpoint, the manager URL plus /wlwdata. Which file comes
        // back is chosen by the POST fields from getDownloadParam.
        String pluginManagerUrl = DynamicPluginManager.getPluginManagerUrl();
        return pluginManagerUrl + "/wlwdata";
    }

    /**
     * 获取参数
     *
     * @param plugin
     * @return
     */
    public static Map<String, String> getDownloadParam(DynamicPlugin plugin) {
        // action names the download operation. data carries a DataMap, serialized with toString,
        // whose FILE_PATH is the plugin's path relative to the common directory.
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("action", DynamicPluginManager.PLUGIN_DOWNLOAD_ACTION);
        IData dataParam = new DataMap();
        dataParam.put("FILE_PATH", plugin.getPath());
        postData.put("data", dataParam.toString());
        return postData;
    }

    /**
     * 获取本地保存地址
     *
     * @param plugin
     * @return
     */
    public static String getLocalPath(DynamicPlugin plugin) {
        // This is the same path that checkPlugin inspects, so a file written here is what the next
        // checkPlugin finds.
        String pluginPath = plugin.getPath();
        return FileUtil.connectFilePath(IpuAppInfo.getIpuCommonDir(), pluginPath);
    }

    // 异步任务下载file--参考AsyncTask使用
    private static void downloadPlugin(final Context context, final DynamicPlugin plugin, final LoadPluginListener listener) {
        final Map<String, Object> postData = new HashMap<String, Object>();
        postData.putAll(getDownloadParam(plugin));
        new AsyncTask<String, Integer, String>() {
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread, so context must be able to host a dialog.
                // The same context is later cast to Activity for tips.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("加载中，请稍后...");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // The params are the two arguments given to execute below: index 0 is the download
                // URL and index 1 the local save path.
                String downloadUrl = params[0];
                String savePath = params[1];
                InputStream in = null;


                try {
                    in = UnirestUtil.downloadByPost(downloadUrl, postData);
                    File file = new File(savePath);
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        boolean isMakseOk = parentFile.mkdirs();
                        if (!isMakseOk) {
                            IpuMobileUtility.error("创建下载文件夹失败!");
                        }
                    }
                    FileUtil.writeFile(in, savePath);
                } catch (Exception e) {
                    // Returning null is how onPostExecute learns that the download or save failed.
                    HintUtil.tip((Activity) context, "保存插件[" + savePath + "]异常:" + e.getMessage());
                    return null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return savePath;
            }

            @Override
            protected void onPostExecute(String pluginPath) {
                // The dialog is dismissed before either outcome is handled.
                if (progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (pluginPath != null) {
                    //成功下载
                    try {
                        // The APK is loaded and the listener notified before the version is
                        // recorded. If either step throws, the version stays unrecorded, so the
                        // next checkPlugin treats the file as stale and it is downloaded again.
                        DLPluginPackage dlPluginPackage = DLPluginManager.getInstance(context).loadApk(pluginPath);
                        plugin.setDlPluginPackage(dlPluginPackage);
                        if (listener != null) {
                            listener.onComplete(plugin);
                        }
                        //记录插件版本
                        DynamicPluginVersionManager.setLocalVersion(plugin.getName(), plugin.getVersion());
                    } catch (Exception e) {
                        e.printStackTrace();
                        HintUtil.tip((Activity) context, "动态插件[" + pluginPath + "]执行异常" + e.getMessage());
                    }
                } else {
                    //下载失败
                    HintUtil.tip((Activity) context, "动态插件[ " + pluginPath + "]下载失败");
                }
            }
        }.execute(getDownloadUrl(plugin), getLocalPath(plugin));

    }


    public static void downloadAllPlugins(Context context) throws InterruptedException {
        // Returns as soon as the work is queued. Callers get no completion signal beyond the
        // dialog closing.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载插件中，请稍后...");
        progressDialog.show();

        // At most ten downloads run at once. shutdown below lets the queued tasks finish but
        // accepts no new ones.
        ExecutorService executorService = Executors.newFixedThreadPool(10);

        Map<String, DynamicPlugin> plugins = DynamicPluginManager.getAllDynamicPlugins();

        // The count equals the number of plugins, and each runnable counts down once in its
        // finally block. await therefore returns after every download has ended, whether it
        // succeeded or failed. With no plugins the count is zero and await returns at once.
        final CountDownLatch latch = new CountDownLatch(plugins.size());

        Collection<DynamicPlugin> values = plugins.values();
        for (DynamicPlugin plugin : values) {
            executorService.execute(new PluginDownloadRunnable(latch, plugin));
        }
        executorService.shutdown();
        // the wait runs off the calling (UI) thread, so the dialog shows while the downloads run
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }).start();
    }

    static class PluginDownloadRunnable implements Runnable {

        DynamicPlugin plugin;
        CountDownLatch latch;

        private PluginDownloadRunnable(CountDownLatch latch, DynamicPlugin plugin) {
            this.latch = latch;
            this.plugin = plugin;
        }

        @Override
        public void run() {

            try {
                // Unlike loadPlugin there is no checkPlugin step: every plugin is fetched, and its
                // version is recorded only when the write succeeds.
                String url = DynamicPluginLoadManager.getDownloadUrl(plugin);
                String path = DynamicPluginLoadManager.getLocalPath(plugin);
                InputStream in = UnirestUtil.downloadByPost(url, DynamicPluginLoadManager.getDownloadParam(plugin));
                try {
                    FileUtil.writeFile(in, path);
                } finally {
                    in.close();
                }
                String pluginName = plugin.getName();
                //记录插件版本
                String version = plugin.getVersion();
                DynamicPluginVersionManager.setLocalVersion(pluginName, version);
            } catch (Exception e) {
                // 下载失败的插件不记录版本，使用时再下载；异常不抛出下载线程
                e.printStackTrace();
            } finally {
                latch.countDown();
            }
        }
    }

}
