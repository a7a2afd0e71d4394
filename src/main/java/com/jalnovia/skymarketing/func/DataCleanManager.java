/*
 * Sums file sizes under a folder into a readable string, and empties the app's internal cache
 * folder while keeping the folder itself.
 */
package com.jalnovia.skymarketing.func;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存的大小统计与清理
 */
public class DataCleanManager {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * 目录下所有文件的总大小，如"512B"、"1.50KB"
     */
    public static String getCacheSize(File file) throws Exception {
        double size = getFolderSize(file);
        int unit = 0;
        // Divides by 1024 while the size is at least 1024 and below GB, so 1536 bytes gives 1.50KB
        // and 512 gives 512B; sizes past GB stay in GB.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + UNITS[0] : String.format(Locale.ROOT, "%.2f%s", size, UNITS[unit]);
    }

    /**
     * 清除本应用内部缓存目录中的内容
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        // listFiles is null for a plain file or an unreadable folder, which then counts as 0.
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteContents(f);
                }
                // Children go first, so each folder is empty when it is deleted; failed deletes
                // are ignored.
                f.delete();
            }
        }
    }
}
