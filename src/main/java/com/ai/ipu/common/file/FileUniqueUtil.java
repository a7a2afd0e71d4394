/*
 * Computes MD5 digests as lowercase hexadecimal text from a stream, a File or a path, each
 * overload narrowing to the stream version, which reads all bytes into memory before hashing.
 */
package com.ai.ipu.common.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.poi.util.IOUtils;

/**
 * 文件（流）的唯一性验证。比较常用的有MessageDigest(信息摘要)，或其他第三方类库
 *
 **/
public class FileUniqueUtil
{
    /**
     * 获取文件流的散列值
     * 
     * @param fis
     *            文件流
     * @return
     * @throws IOException
     */
    public static String md5HexDigest(FileInputStream fis) throws IOException
    {
        // Reads the stream to its end but leaves it open; closing it is the caller's job.
        return DigestUtils.md5Hex(IOUtils.toByteArray(fis));
    }

    /**
     * 获取文件流的散列值
     * 
     * @param file
     *            文件
     * @return
     * @throws IOException
     */
    public static String md5HexDigest(File file) throws IOException
    {
        FileInputStream fis = null;
        String md5;
        try
        {
            // This overload owns the stream it opens and closes it in the finally block, also when
            // reading throws.
            fis = new FileInputStream(file);
            md5 = md5HexDigest(fis);
        }
        finally
        {
            if (fis != null)
            {
                IOUtils.closeQuietly(fis);
            }
        }
        return md5;
    }

    /**
     * 获取文件流的散列值，文件不存在时返回null
     * 
     * @param filePath
     *            文件路径
     * @return
     * @throws IOException
     */
    public static String md5HexDigest(String filePath) throws IOException
    {
        File file = new File(filePath);
        // A missing path yields null instead of the FileNotFoundException the File overload would
        // throw.
        if (!file.exists())
        {
            return null;
        }
        return md5HexDigest(file);
    }

    /**
     * 文件比较，当前始终返回false
     * 
     * @param file1
     *            文件1
     * @param file2
     *            文件2
     * @return
     */
    public static boolean equalFile(File file1, File file2)
    {
        return false;
    }
}
