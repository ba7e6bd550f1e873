/*
 * Encrypts UTF-8 text with AES and writes each cipher byte as two uppercase hex digits; decode
 * reverses this, checking length and digits before decrypting. Both build a new Cipher on every
 * call from the key's UTF-8 bytes, so the methods share no state.
 */
package com.mivonia.base.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密 (AES/ECB/PKCS5Padding), 密钥为16/24/32字节的字符串, 密文以十六进制大写字符串表示
 */
public class AESCode {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 加密
     * @param plain 明文
     * @param key   密钥
     * @return 十六进制密文
     */
    public static String encode(String plain, String key) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble comes first. & 0x0F removes the sign extension that >> gives
            // negative bytes, so byte -1 (0xFF) becomes "FF".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * 解密
     * @param encoded 十六进制密文
     * @param key     密钥
     * @return 明文
     */
    public static String decode(String encoded, String key) throws Exception {
        // Each byte needs two digits, so an odd length can never be valid.
        if (encoded.length() % 2 != 0) {
            throw new IllegalArgumentException("AES: odd hex length");
        }
        byte[] bytes = new byte[encoded.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit accepts upper- and lowercase hex and returns -1 for any other
            // character.
            int high = Character.digit(encoded.charAt(i * 2), 16);
            int low = Character.digit(encoded.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("AES: not a hex string");
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // SecretKeySpec takes the raw key bytes; a key of another length, say 10 bytes, fails in
        // init with InvalidKeyException.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
