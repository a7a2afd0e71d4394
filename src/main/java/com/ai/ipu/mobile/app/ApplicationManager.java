/*
 * Keeps the process-wide Application in a static field and exposes its context, package manager
 * and application info through it. initApplication stores only the first non-null application,
 * while changeApplication replaces it unconditionally. Every accessor except getApplication
 * dereferences the stored application, so one of the two setters must run first. A separate static
 * flag records whether start information has been sent.
 */
package com.ai.ipu.mobile.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用程序管理类
 *
 */
public class ApplicationManager
{

    /**
     * 应用
     */
    private static Application application;

    /**
     * 是否已经发送启动信息
     */
    private static boolean hasSendStartInfo;

    /**
     * 初始化
     *
     * @param application
     *            应用
     */
    public static void initApplication(Application application)
    {
        // A later call is ignored once an application is stored, so only the first registration
        // counts.
        if (ApplicationManager.application == null)
        {
            ApplicationManager.application = application;
        }
    }

    /***
     * 获取应用
     *
     * @return 应用
     */
    public static Application getApplication()
    {
        return application;
    }

    /***
     * 取上下文
     *
     * @return 上下文
     */
    public static Context getContext()
    {
        // Fails with a NullPointerException if no application has been registered yet.
        return application.getApplicationContext();
    }

    /**
     * 取包管理器
     *
     * @return 包管理器
     */
    public static PackageManager getPackageManager()
    {
        Context context = getContext();
        return context.getPackageManager();
    }

    /**
     * 取应用信息
     *
     * @return 应用信息
     */
    public static ApplicationInfo getApplicationInfo()
    {
        Context context = getContext();
        return context.getApplicationInfo();
    }

    /***
     * 修改应用
     *
     * @param application
     *            应用
     */
    public static void changeApplication(Application application)
    {
        // Unlike initApplication this overwrites any stored application, including with null.
        ApplicationManager.application = application;
    }

    /**
     * @return the hasSendStartInfo
     */
    public static boolean isHasSendStartInfo()
    {
        return hasSendStartInfo;
    }

    /**
     * @param hasSendStartInfo
     *            the hasSendStartInfo to set
     */
    public static void setHasSendStartInfo(boolean hasSendStartInfo)
    {
        ApplicationManager.hasSendStartInfo = hasSendStartInfo;
    }

}
