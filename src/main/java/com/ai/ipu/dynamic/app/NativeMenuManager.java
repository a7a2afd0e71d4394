/*
 * Downloads, caches and launches plugin APKs that NativeMenu objects describe. openNativeMenu
 * checks the menu and its file suffix. It then either downloads the APK in a background task and
 * loads it when the download succeeds, or loads an APK already on disk straight away. Both paths
 * end in loadPluginActivity, which stores the version in shared preferences and starts the target
 * activity. The static plugInfoMap is shared across calls and keyed by menu name, and every load
 * path fetches the PluginManager singleton that initPluginManager sets up.
 */
package com.ai.ipu.dynamic.app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.pluginmgr.PluginManager;
import androidx.pluginmgr.environment.PlugInfo;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.ui.HintUtil;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class NativeMenuManager {
    // 插件的缓存
    private static Map<String, PlugInfo> plugInfoMap = new HashMap<String, PlugInfo>();

    /**
     * 初始化PluginManager
     */
    public static void initPluginManager(Application application) {
        PluginManager.init(application);
    }

    /**
     * 打开菜单
     */
    public static void openNativeMenu(final Context context, final NativeMenu menu) throws Exception {
        // The context is cast to Activity for every alert, so callers must pass an Activity.
        if (menu == null) {
            HintUtil.alert((Activity) context, "未找到菜单对应配置信息");
        } else {
            String apkPath = menu.getApkPath();
            final File apkFile = new File(apkPath);
            // Only the file name suffix is checked; for example, "menu.zip" is rejected before any
            // download starts.
            if (!apkFile.getName().endsWith(".apk")) {
                HintUtil.alert((Activity) context, "菜单文件类型不正确");
            } else {
                // 比较版本
                String version = SharedPrefUtil.get("NATIVE_MENU_STORAGE", menu.getName(), "");
                // A download happens when the file is missing or the stored version differs. With
                // no stored entry the default "" never matches a non-empty menu version, so the
                // first open of a menu always downloads.
                if (apkFile == null || !apkFile.exists() || !version.equals(menu.getVersion())) {
                    // 未缓存插件则重新下载并加载
                    downloadApk(context, menu, new DownloadCompListener() {
                        @Override
                        public void onSuccess() {
                            try {
                                PluginManager pluginManager = PluginManager.getSingleton();
                                Collection<PlugInfo> plugInfos = pluginManager.loadPlugin(apkFile);
                                // Only the first PlugInfo from the load is kept; an empty
                                // collection throws here, and the catch below shows that as a
                                // load-failure alert.
                                PlugInfo plugInfo = plugInfos.iterator().next();
                                plugInfoMap.put(menu.getName(), plugInfo);
                                loadPluginActivity(context, menu);
                            } catch (Exception e) {
                                HintUtil.alert((Activity) context, "加载失败:" + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailed() {
                            HintUtil.alert((Activity) context, "下载失败");
                        }
                    });
                } else {
                    // 从缓存中加载
                    PlugInfo plugInfo = plugInfoMap.get(menu.getName());
                    // An APK left on disk from an earlier process is not yet in the map, so it is
                    // loaded once and cached. Exceptions on this path reach the caller rather than
                    // an alert.
                    if (plugInfo == null) {
                        PluginManager pluginManager = PluginManager.getSingleton();
                        Collection<PlugInfo> plugInfos = pluginManager.loadPlugin(apkFile);
                        plugInfo = plugInfos.iterator().next();
                        plugInfoMap.put(menu.getName(), plugInfo);
                    }
                    loadPluginActivity(context, menu);
                }
            }
        }
    }

    /**
     * 下载APK文件
     */
    private static void downloadApk(final Context context, final NativeMenu menu, final DownloadCompListener listener) {
        // execute below passes (downloadUrl, apkPath) as params[0] and params[1]. The Integer
        // result is 0 for success and 1 for failure, and onPostExecute maps it to the listener.
        new AsyncTask<String, Integer, Integer>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("加载中...请稍后");
                progressDialog.show();
            }

            @Override
            protected Integer doInBackground(String... params) {
                String downloadUrl = params[0];
                String apkPath = params[1];
                try {
                    File apkFile = new File(apkPath);
                    File apkFileParent = apkFile.getParentFile();
                    if (!apkFileParent.exists()) {
                        boolean success = apkFileParent.mkdirs();
                        if (!success) {
                            HintUtil.tip((Activity) context, "下载文件夹创建失败!");
                            return 1;
                        }
                    }
                    // The download writes straight to the menu's apkPath, which is the same file
                    // that openNativeMenu checks and loads.
                    HttpTool.httpDownload(downloadUrl, apkPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The dialog is dismissed before the listener runs, so the plugin launch or
                // failure alert is not covered by it.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (result == 0) {
                    listener.onSuccess();
                } else if (1 == result) {
                    listener.onFailed();
                }
            }
        }.execute(menu.getDownloadUrl(), menu.getApkPath());
    }

    /**
     * 加载模块
     */
    private static void loadPluginActivity(Context context, NativeMenu menu) {
        // 保存已加载的版本
        SharedPrefUtil.put("NATIVE_MENU_STORAGE", menu.getName(), menu.getVersion());
        // Both callers put an entry for this menu name before calling, so the lookup finds the
        // plugin just loaded.
        PlugInfo plugInfo = plugInfoMap.get(menu.getName());
        String targetActivity = menu.getTargetActivity();
        // With no targetActivity configured, the class name of the plugin's main activity is used.
        if (targetActivity == null) {
            targetActivity = plugInfo.getMainActivity().activityInfo.name;
        }
        PluginManager pluginManager = PluginManager.getSingleton();
        // The menu's Intent carries the params and dyParams Bundles into the launched plugin
        // activity.
        pluginManager.startActivity(context, plugInfo, targetActivity, menu.getIntent());
    }

    interface DownloadCompListener {
        void onSuccess();

        void onFailed();
    }
}
