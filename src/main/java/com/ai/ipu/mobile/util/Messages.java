/*
 * Fixed Chinese prompt texts shown to users, covering exit confirmation, network and server
 * failures, missing handlers or templates, resource initialisation and app version updates.
 */
package com.ai.ipu.mobile.util;

/**
 * 框架提示信息
 */
public class Messages {
    public static final String ACTION_NOT_SPECIFY = "未配置对应的处理方法";
    public static final String CONFIRM_CLOSE = "确定要退出应用吗？";
    public static final String CONN_SERVER_FAILED = "连接服务器失败，请检查网络后重试";
    /**
     * Ends with a colon so that the failure detail can be appended after it.
     */
    public static final String DOWNLOAD_FAILED = "下载失败：";
    public static final String FOUND_NEW_VERSION = "发现新版本，是否立即更新？";
    public static final String INSTALL_APK = "下载完成，正在安装新版本";
    public static final String NETWORK_UNSTABLE = "网络不稳定，页面加载失败";
    public static final String NO_TEMPLATE = "未找到页面模板";
    public static final String RES_INIT = "正在初始化应用资源……";
    public static final String TRY_AGAIN = "重试";
    public static final String UPDATE_APK = "版本更新";
    public static final String UPDATE_CONFIG_URL = "未配置版本更新地址";
}
