/*
 * Opens a native app as a dynamically loaded menu. The JSON entry point reads a menu name and a
 * serialized parameter map and forwards them to the typed method. That method builds a NativeMenu
 * from the map's APK_NAME, DOWNLOAD_URL, VERSION and ACTIVITY_NAME entries. It then hands the menu
 * to NativeMenuManager.openNativeMenu, which loads the APK as a PluginManager plugin.
 */
package com.ai.ipu.mobile.dynamic.app;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

/**
 * @Title: DynamicApp
 * @Description: 动态app插件：用于加载动态app
 */
public class DynamicApp extends Plugin
{
    public DynamicApp(IIpuMobile ipumobile)
    {
        super(ipumobile);
    }

    /**
     * 加载动态app
     * 
     * @param params
     * <pre>
     * 动态app菜单名字,动态app菜单参数IDATA格式
     * </pre>
     * 
     * @throws Exception
     */
    public void openNativeActivity(JSONArray params) throws Exception
    {
        // Index 0 is the menu name and index 1 is a string parsed into a DataMap. The menu name
        // later becomes the app id, which keys the stored version and the cached plugin info.
        String menuName = params.getString(0);
        IData appParams = new DataMap(params.getString(1));
        openNativeActivity(menuName, appParams);
    }
    
    /**
     * 加载动态app
     * 
     * @param menuName
     *            动态app的菜单名
     * @param appParams 动态app菜单参数
     * 
     * @throws Exception
     */
    public void openNativeActivity(String menuName, IData appParams) throws Exception
    {
        IData appInfo = appParams;
        // The APK file name is joined onto the common directory, so every menu's APK lands in one
        // shared folder. Two menus with the same APK_NAME therefore share one file.
        String apkPath = FileUtil.connectFilePath(IpuAppInfo.getIpuCommonDir(), appInfo.getString("APK_NAME"));// 用户跳转的native应用在本地手机中存放的路径，外部传入。
        String downloadUrl = appInfo.getString("DOWNLOAD_URL");// 用于跳转的native应用的App在服务器中的下载地址，外部传入。
        String version = appInfo.getString("VERSION");// 用于跳转的native应用的App版本，外部传入。
        String activityName = appInfo.getString("ACTIVITY_NAME");;// 用于跳转的native应用的App要远程加载的界面的名字（全名），外部传入。
        // A blank name must become null here, because loadPluginActivity falls back to the
        // plugin's main activity only when the target is null.
        if (isNull(activityName))
        {
            activityName = null;
        }

        // 创建菜单，包含对应的本地存储路径，下载地址，版本号，菜单URL（要加载的界面），参数。
        NativeMenu menu = new NativeMenu(menuName, apkPath, version, downloadUrl, activityName, appParams);
        NativeMenuManager.openNativeMenu(context, menu);
    }

}
