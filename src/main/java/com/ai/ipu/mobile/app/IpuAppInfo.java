/*
 * Derives the app's directory names from configuration: the configured app path, or the app name
 * when that is empty, is joined under the SD card root or an "assets" prefix. It also returns a
 * shared "ipu" directory on the SD card, computing its path once and creating the directory if it
 * is missing.
 */
package com.ai.ipu.mobile.app;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.frame.config.MobileConfig;

import java.io.File;

/**
 * APP信息
 *
 */
public class IpuAppInfo
{
    /**
     * 取APP路径
     *
     * @return APP路径
     */
    public static String getAppPath()
    {
        String appPath = MobileConfig.getInstance().getAppPath();
        // Only an empty string triggers the fallback; the configured value is returned as is
        // otherwise.
        if ("".equals(appPath))
        {
            appPath = AppInfoUtil.getAppName();
        }

        return appPath;
    }

    /**
     * 获取SdCard App路径
     *
     * @return SdCard App路径
     */
    public static String getSdcardAppPath()
    {
        String appPath = getAppPath();
        return AppInfoUtil.getSdcardPath() + File.separator + appPath;
    }

    /**
     * 取Assets App路径
     *
     * @return Assets App路径
     */
    public static String getAssetsAppPath()
    {
        String appPath = getAppPath();
        // With "/" as separator and app path demo this gives assets/demo.
        return "assets" + File.separator + appPath;
    }

    /**
     * IPU通用目录
     */
    private static String ipuCommonDir;

    /**
     * 取IPU通用目录
     *
     * @return IPU通用目录
     */
    public static String getIpuCommonDir()
    {
        // The path is computed once and cached for later calls.
        if (ipuCommonDir == null)
        {
            ipuCommonDir = FileUtil.connectFilePath(AppInfoUtil.getSdcardPath(),
                    "ipu");
        }
        // The existence check runs on every call, so a deleted directory is recreated.
        if (!FileUtil.checkDir(ipuCommonDir))
        {
            FileUtil.createDir(ipuCommonDir);
        }
        return ipuCommonDir;
    }

}
