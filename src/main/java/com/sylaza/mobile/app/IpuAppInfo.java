/*
 * Builds the paths where this app keeps its files. The app path comes from MobileConfig, with the
 * app name used when the configured value is an empty string. That path is then joined under the
 * sdcard root or under "assets". A shared "ipu" directory on the sdcard is also provided: its path
 * is computed once and cached, and the directory is created if it is missing.
 */
package com.sylaza.mobile.app;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.app.AppInfoUtil;
import com.sylaza.mobile.frame.config.MobileConfig;

import java.io.File;

/**
 * 获取当前应用的信息
 */
public class IpuAppInfo {

    /**
     * @return 获取应用路径名，未配置时使用应用名
     */
    public static String getAppPath() {
        String path = MobileConfig.getInstance().getAppPath();
        // Only an exact empty string falls back to the app name; null is returned as it is.
        if ("".equals(path)) {
            path = AppInfoUtil.getAppName();
        }
        return path;
    }

    /**
     * 获取app在sdcard中存放的位置
     *
     * @return app在sdcard中存放的位置
     */
    public static String getSdcardAppPath() {
        String path = getAppPath();
        return AppInfoUtil.getSdcardPath() + File.separator + path;
    }

    /**
     * 获取app在asset中存放的位置
     *
     * @return app在asset中存放的位置
     */
    public static String getAssetsAppPath() {
        String path = getAppPath();
        // Relative path, for example app path "demo" gives "assets/demo".
        return "assets" + File.separator + path;
    }

    /**
     * Cached after the first call.
     */
    private static String ipuCommonDir;
    /**
     * 获取app公用数据目录
     *
     * @return app公用的数据目录
     */
    public static String getIpuCommonDir() {
        if (ipuCommonDir == null) {
            ipuCommonDir = FileUtil.connectFilePath(AppInfoUtil.getSdcardPath(),
                    "ipu");
        }
        // 如果路径不存在则进行创建
        if (!FileUtil.checkDir(ipuCommonDir)) {
            FileUtil.createDir(ipuCommonDir);
        }
        return ipuCommonDir;
    }
}
