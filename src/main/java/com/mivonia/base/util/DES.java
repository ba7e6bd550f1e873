/*
 * Runs DES with a key fixed at construction. The constructor derives the SecretKey once; Encode
 * and Decode each get a fresh Cipher from doFinal and convert between cipher bytes and uppercase
 * hex. Checked crypto exceptions are rethrown as unchecked ones, so callers need no throws clause.
 * A bad key fails at construction rather than on first use.
 */
package com.mivonia.base.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密解密 (DES/ECB/PKCS5Padding, 8位密钥), 密文以十六进制大写字符串表示
 */
public class DES {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private SecretKey secretKey;

    public DES(String key) {
        try {
            // DESKeySpec uses the first 8 bytes of the key; a shorter key throws
            // InvalidKeyException, which is reported as IllegalArgumentException.
            DESKeySpec keySpec = new DESKeySpec(key.getBytes(UTF8));
            secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("DES key: " + e.getMessage(), e);
        }
    }

    /**
     * 加密
     * @param text 明文
     * @return 十六进制密文
     */
    public String Encode(String text) {
        byte[] bytes = doFinal(Cipher.ENCRYPT_MODE, text.getBytes(UTF8));
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // & 0x0F removes the sign extension, so byte -1 gives "FF" instead of an out-of-range
            // index.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * 解密
     * @param encoded 十六进制密文
     * @return 明文
     */
    public String Decode(String encoded) {
        // Two hex digits per byte, so an odd length is rejected before any decoding.
        if (encoded.length() % 2 != 0) {
            throw new IllegalArgumentException("DES: odd hex length");
        }
        byte[] bytes = new byte[encoded.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(encoded.charAt(i * 2), 16);
            int low = Character.digit(encoded.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("DES: not a hex string");
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        // A wrong key or broken padding surfaces from doFinal as IllegalStateException.
        return new String(doFinal(Cipher.DECRYPT_MODE, bytes), UTF8);
    }

    private byte[] doFinal(int mode, byte[] input) {
        try {
            // A new Cipher on each call means calls share nothing but the key, so no cipher state
            // carries over from one call to the next.
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, secretKey);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("DES: " + e.getMessage(), e);
        }
    }
}
