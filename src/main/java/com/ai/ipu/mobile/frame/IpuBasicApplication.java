/*
 * Application base class. At process start it registers itself with ApplicationManager, then runs
 * an overridable init hook that sets up the Mustache template engine. It also holds process-wide
 * state: a shared cache map, the current IIpuMobile and a PluginManager that is created on first
 * use.
 */
package com.ai.ipu.mobile.frame;

import android.app.Application;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.engine.impl.MustacheTemplateEngine;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 移动应用管理框架公共父类，提供移动应用管理框架所支持的共同的属性，方法等
 */
public class  IpuBasicApplication extends Application implements IIpuBasicApplication {

    private static final String TAG = IpuBasicApplication.class.getName();

    /**
     * 用于保存程序运行过程中产生的数据(或者是中间结果等)
     */
    private Map<String, Object> cacheMap = new HashMap<String, Object>();
    /**
     * 当前的mobile对象
     */
    private IIpuMobile currentIpuMobile;

    /**
     * 插件管理对象
     */
    private PluginManager pluginManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationManager.initApplication(this);
        // Subclasses extend startup by overriding init, which runs after ApplicationManager
        // already has this instance.
        this.init();
    }

    /**
     * 应用在启动初始化行为的扩展点
     */
    protected void init()
    {
        IpuMobileLog.d(TAG, "IpuBasicApplication init");
        //采用 Mustache 模板引擎
        MustacheTemplateEngine.init();
    }

    @Override
    public Map<String, Object> getGlobalCacheMap() {
        // The same mutable map is returned each time, so all callers share its entries.
        return cacheMap;
    }

    @Override
    public IIpuMobile getCurrentIpuMobile() {
        return currentIpuMobile;
    }

    @Override
    public void setCurrentIpuMobile(IIpuMobile mobile) {
        this.currentIpuMobile = mobile;
    }

    @Override
    public PluginManager getPluginManager() throws Exception {
        // Created on the first request and then reused for the life of the application.
        if (null == pluginManager) {
            pluginManager = new PluginManager(this);
        }
        return pluginManager;
    }
}
