// Stand-in for RePlugin (not served): its file helper.
package com.qihoo360.replugin.utils;

import java.io.File;

public class FileUtils {

    public static boolean deleteQuietly(File file) {
        // A non-empty directory stays, unlike RePlugin's, which like commons-io deletes its
        // contents first.
        return file != null && file.delete();
    }
}
