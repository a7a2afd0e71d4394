/*
 * Finds and installs native libraries by CPU architecture: CPU_ARCHITECTURE_PATH names the asset
 * folder for this device's ABI, and copyAssetsLib copies one asset into the app's private libs
 * directory.
 */
package com.ai.ipu.mobile.util;

import android.content.Context;
import android.os.Build;

import com.ai.ipu.basic.file.FileUtil;

import java.io.File;
import java.io.InputStream;

/**
 * 按CPU架构区分的本地库
 */
public class CpuArchitecture {

    /** 资源中本地库的目录 */
    public static final String LIBS_PATH = "libs/";

    /** 当前CPU架构的本地库目录 */
    public static final String CPU_ARCHITECTURE_PATH = LIBS_PATH + Build.SUPPORTED_ABIS[0] + "/";

    /**
     * 把assets中的库复制到应用目录libs下的destPath
     */
    public static void copyAssetsLib(Context context, String assetName, String destPath) throws Exception {
        File dest = new File(new File(context.getFilesDir(), "libs"), destPath);
        InputStream in = context.getAssets().open(assetName);
        try {
            FileUtil.writeFile(in, dest.getAbsolutePath());
        } finally {
            // Closing in finally frees the asset stream even when the write throws, and the
            // exception still reaches the caller.
            in.close();
        }
    }
}
