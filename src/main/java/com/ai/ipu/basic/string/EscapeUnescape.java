/*
 * Encodes text in the percent style of JavaScript escape(), one escape per char.
 */
package com.ai.ipu.basic.string;

/**
 * 与JavaScript的escape()一致的编码，页面端以unescape()还原
 */
public class EscapeUnescape {

    private static final String SAFE = "@*_+-./";

    public static String escape(String src) {
        // Six chars per input char, the length of the longest form "%uXXXX".
        StringBuilder buff = new StringBuilder(src.length() * 6);
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            // ASCII letters and digits and the characters in SAFE pass through unchanged.
            if (Character.isLetterOrDigit(c) && c < 128 || SAFE.indexOf(c) >= 0) {
                buff.append(c);
            } else if (c < 256) {
                buff.append('%');
                if (c < 16) {
                    buff.append('0');
                }
                buff.append(Integer.toHexString(c).toUpperCase());
            } else {
                buff.append("%u");
                String hex = Integer.toHexString(c).toUpperCase();
                for (int j = hex.length(); j < 4; j++) {
                    buff.append('0');
                }
                buff.append(hex);
            }
        }
        return buff.toString();
    }
}
