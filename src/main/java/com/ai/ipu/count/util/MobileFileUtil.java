/*
 * Resolves paths inside the app's private files directory. getInstance returns one shared instance
 * and refreshes its context from IpuCount on every call. getDirectionInSandbox joins a relative
 * path onto the absolute path of getFilesDir().
 */
package com.ai.ipu.count.util;

import android.content.Context;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.count.IpuCount;

/**
 * 文件处理帮助类
 * 文件的读写操作在App的沙箱目录中进行
 * 类中参数均为沙箱目录中的相对路径
 */
public class MobileFileUtil {
    private Context context;

    private MobileFileUtil() {}

    private static class InstanceHolder {
        private static MobileFileUtil instance = new MobileFileUtil();
    }

    /**
     * 获取文件帮助实例
     *
     * @return
     */
    public static MobileFileUtil getInstance() {
        MobileFileUtil instance = InstanceHolder.instance;
        // The context is re-read on every call, so paths follow whatever context IpuCount holds at
        // that moment.
        instance.context = IpuCount.getContext();
        return instance;
    }

    /**
     * 获取文件沙箱路径
     *
     * @return
     */
    public String getSandboxPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 获取文件的绝对路径
     *
     * @param filePath
     * @return
     */
    public String getDirectionInSandbox(String filePath) {
        return FileUtil.connectFilePath(getSandboxPath(), filePath);
    }

}
