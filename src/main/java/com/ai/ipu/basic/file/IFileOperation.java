/*
 * Callbacks for a directory walk: name filters for files and subdirectories, and hooks run for a
 * directory and for each file.
 */
package com.ai.ipu.basic.file;

import java.io.File;

/**
 * 目录遍历时对文件和目录的操作
 */
public interface IFileOperation {

    boolean fileFliter(File dir, String name);

    boolean dirFliter(File dir, String name);

    void beforeDirDo(File dir) throws Exception;

    void dirDo(File dir) throws Exception;

    void fileDo(File file) throws Exception;
}
