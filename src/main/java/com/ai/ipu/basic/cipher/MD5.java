/*
 * Computes a file's MD5 digest as 32 lowercase hex characters, reading 8 KB chunks so memory stays
 * fixed whatever the file size.
 */
package com.ai.ipu.basic.cipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5摘要，输出小写十六进制
 */
public class MD5 {

    public static String hexDigestByFile(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buff = new byte[8192];
            int len;
            while ((len = in.read(buff)) != -1) {
                digest.update(buff, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking with 0xff maps the signed byte to 0–255, so -1 gives "ff" and 5 gives "05".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static String hexDigestByFilePath(String path) throws Exception {
        return hexDigestByFile(new File(path));
    }
}
