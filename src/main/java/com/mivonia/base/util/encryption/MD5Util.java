/*
 * Hashes a string's bytes in a chosen charset with MD5 and writes the 16-byte digest as 32
 * uppercase hex characters.
 */
package com.mivonia.base.util.encryption;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5Util {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 32位MD5 (十六进制大写)
     * @param data    原文
     * @param charset 原文编码, 例如 UTF-8, GBK
     * @return 32个字符的十六进制摘要
     */
    public static String code32(String data, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(charset));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask drops sign-extended bits: byte 0xA3 is -93, -93 >> 4 is -6, and -6 &
                // 0x0F is 10, giving 'A'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX[digest[i] & 0x0F];
            }
            return new String(out);
        } catch (Exception e) {
            throw new IllegalStateException("MD5: " + e.getMessage(), e);
        }
    }
}
