/*
 * Copies an assets path to the file system recursively. A path with children is treated as a
 * directory, and each child is copied under destDir with the same name. Any other path is opened
 * as a file and written to destDir.
 */
package com.ai.ipu.mobile.res.assets;

import android.content.res.AssetManager;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.app.ApplicationManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * assets资源工具
 */
public class AssetsUtil {

    /**
     * 把assets中的目录（含子目录）复制到目标目录，assets中没有该目录时不复制
     */
    public static void copyAssetsDir(String assetsDir, String destDir) throws Exception {
        AssetManager assets = ApplicationManager.getContext().getAssets();
        String[] names = assets.list(assetsDir);
        // list returns no names for a plain file, so an empty directory also falls through to
        // open; that open fails, and nothing is copied.
        if (names != null && names.length > 0) {
            for (String name : names) {
                copyAssetsDir(assetsDir + "/" + name, destDir + File.separator + name);
            }
            return;
        }
        InputStream in;
        try {
            in = assets.open(assetsDir);
        } catch (FileNotFoundException e) {
            // A path that does not exist is skipped without error.
            return;
        }
        try {
            FileUtil.writeFile(in, destDir);
        } finally {
            in.close();
        }
    }
}
