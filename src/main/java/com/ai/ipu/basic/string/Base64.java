/*
 * Encodes bytes as standard Base64 text with padding and no line breaks.
 */
package com.ai.ipu.basic.string;

/**
 * Base64编码
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
