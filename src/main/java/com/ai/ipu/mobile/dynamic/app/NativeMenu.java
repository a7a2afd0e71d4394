/*
 * Holds the settings for one dynamically loaded native app: an id, the local APK path, the
 * expected version, the download URL, a package name, a target activity, a parameter string, a
 * parameter map and a type. NativeMenuManager reads these fields to decide whether to download,
 * which activity to start and which extras to send. getIntent turns the parameter map into string
 * extras for the PluginManager path.
 */
package com.ai.ipu.mobile.dynamic.app;

import android.content.Intent;

import com.ailk.common.data.IData;

import java.util.Iterator;
import java.util.Set;

/**
 * @Title: NativeMenu
 * @Description:动态插件菜单配置类
 */
public class NativeMenu
{
    /**
     * Keys both the NATIVE_MENU_APP_VERSION preference and NativeMenuManager's static plugin
     * cache, so two menus with the same id share one stored version and one cached plugin.
     */
    private String appId;// 用于唯一标识app
    private String apkPath;// 用户跳转的native应用在本地手机中存放的路径，外部传入。
    private String version;// 用于跳转的native应用的App版本，外部传入。
    private String downloadUrl;// 用于跳转的native应用的App在服务器中的下载地址，外部传入。
    /**
     * Read only on the installed-app path, where it is used for the package lookup and as the
     * package half of the target class name.
     */
    private String pkgName;// 用户跳转的native应用内部的包名（原生本地跳转用）。
    private String targetActivity;// 用于跳转的native应用的App要远程加载的界面的名字（全名），外部传入。
    /**
     * When non-empty, it is sent as EXTRA_PARAMS inside NATIVE_MENU_BUNDLE on the installed-app
     * and RePlugin paths.
     */
    private String dyParam;// 单独用于一些参数串的场景。
    /**
     * The PluginManager path sends every entry through getIntent. The other two paths copy only
     * ACCOUNT and TOKEN_ID.
     */
    private IData params;// 用于和外部APP进行交互的数据。
    /**
     * The seven- and six-argument constructors set this to 0. The eight- and nine-argument
     * constructors take it from the caller.
     */
    private int type;// 引用的动态应用的类型。

    public NativeMenu(String appId, String apkPath, String version, String downloadUrl, String pkgName, String targetActivity, IData params)
    {
        this(appId, apkPath, version, downloadUrl, pkgName, targetActivity, params, 0);
    }

    /**
     * 使用默认的包名加载
     * 
     * @param appId
     * @param apkPath
     * @param version
     * @param downloadUrl
     * @param targetActivity
     * @param params
     */
    public NativeMenu(String appId, String apkPath, String version, String downloadUrl, String targetActivity, IData params)
    {
        this(appId, apkPath, version, downloadUrl, null, targetActivity, params, 0);
    }

    public NativeMenu(String appId, String apkPath, String version, String downloadUrl, String pkgName, String targetActivity, IData params, int type)
    {
        this.appId = appId;
        this.apkPath = apkPath;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.pkgName = pkgName;
        this.targetActivity = targetActivity;
        this.params = params;
        this.type = type;
    }

    /**
     * This is the only constructor that sets dyParam; the others leave it null, so EXTRA_PARAMS is
     * skipped unless a setter fills it in.
     */
    public NativeMenu(String appId, String apkPath, String version, String downloadUrl, String pkgName, String targetActivity, String dyParam, IData params, int type)
    {
        this.appId = appId;
        this.apkPath = apkPath;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.pkgName = pkgName;
        this.targetActivity = targetActivity;
        this.dyParam = dyParam;
        this.params = params;
        this.type = type;
    }
    public String getAppId()
    {
        return appId;
    }

    public String getApkPath()
    {
        return apkPath;
    }

    public String getVersion()
    {
        return version;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public String getTargetActivity()
    {
        return targetActivity;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public void setApkPath(String apkPath)
    {
        this.apkPath = apkPath;
    }

    public void setTargetActivity(String targetActivity)
    {
        this.targetActivity = targetActivity;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }

    public String getDyParam()
    {
        return dyParam;
    }

    public void setDyParam(String dyParam)
    {
        this.dyParam = dyParam;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * 外部动态app的参数
     * 
     * @return
     */
    public IData getParams()
    {
        return params;
    }

    public void setParams(IData params)
    {
        this.params = params;
    }

    /**
     * 外部动态app的包名
     * 
     * @return
     */
    public String getPkgName()
    {
        return pkgName;
    }

    public void setPkgName(String pkgName)
    {
        this.pkgName = pkgName;
    }

    /**
     * @Title getIntent
     * @Description 获取动态app的intent对象
     * @return
     */
    public Intent getIntent()
    {
        Intent intent = null;
        if (params == null)
        {
            intent = null;
        }
        else
        {
            intent = new Intent();
            Set<String> set = params.keySet();
            Iterator<String> it = set.iterator();
            while (it.hasNext())
            {
                String key = it.next();
                intent.putExtra(key, params.getString(key));
            }
        }
        return intent;
    }
}
