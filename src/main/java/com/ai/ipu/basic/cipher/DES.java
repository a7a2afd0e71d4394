/*
 * Derives an 8-byte DES key from a password, encrypts UTF-8 text to Base64, and decrypts Base64
 * back to text. Decryption needs a key made from the same password, and each call builds its own
 * Cipher.
 */
package com.ai.ipu.basic.cipher;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密，密文为Base64文本
 */
public class DES {

    private static final String ALGORITHM = "DES";

    /**
     * 由任意长度的口令生成8字节DES密钥
     */
    public static Key getKey(String password) throws Exception {
        byte[] bytes = password.getBytes("UTF-8");
        // A password of 8 or more bytes keys on its first 8 UTF-8 bytes, so "password123" keys as
        // "password". A shorter one is hashed to 16 bytes and cut to 8.
        if (bytes.length < 8) {
            bytes = MessageDigest.getInstance("MD5").digest(bytes);
        }
        return new SecretKeySpec(Arrays.copyOf(bytes, 8), ALGORITHM);
    }

    public static String encryptString(Key key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    public static String decryptString(Key key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(text)), "UTF-8");
    }
}
