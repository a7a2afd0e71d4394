/*
 * Static helpers for paths and local files: joining path segments, testing and creating
 * directories, deleting recursively, and writing streams to files. Writes go through getFile, so a
 * missing parent directory and the file are created first.
 */
package com.ai.ipu.basic.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 以"/"连接路径（也用于URL），去掉重复的分隔符
     */
    public static String connectFilePath(String path, String subPath) {
        if (path == null || path.length() == 0) {
            return subPath;
        }
        if (subPath == null || subPath.length() == 0) {
            return path;
        }
        // ("a/", "/b"), ("a", "/b") and ("a", "b") all give "a/b". Only one separator is dropped,
        // so ("a//", "/b") gives "a//b".
        boolean end = path.endsWith("/");
        boolean start = subPath.startsWith("/");
        if (end && start) {
            return path + subPath.substring(1);
        } else if (end || start) {
            return path + subPath;
        }
        return path + "/" + subPath;
    }

    public static boolean checkDir(String path) {
        return new File(path).isDirectory();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the directory already exists or was created. False when the path names an
        // existing file or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 删除文件或目录（含其内容）
     */
    public static boolean deleteFile(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles is null for a plain file or on an I/O error, which ends the recursion.
        // Children go first because File.delete refuses a non-empty directory, and only the
        // top-level result is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * 取文件，不存在时创建上级目录和空文件
     */
    public static File getFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            file.createNewFile();
        }
        return file;
    }

    public static void copyFile(String src, String dest) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            writeFile(in, dest);
        } finally {
            in.close();
        }
    }

    public static void writeFile(InputStream in, String path) throws IOException {
        // Overwrites any existing content. The caller keeps ownership of in and must close it, as
        // copyFile does.
        OutputStream out = new FileOutputStream(getFile(path));
        try {
            byte[] buff = new byte[8192];
            int len;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
        } finally {
            out.close();
        }
    }
}
