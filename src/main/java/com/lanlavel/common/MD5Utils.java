/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 32-character lowercase hex form; the
 * loaders use it to turn URLs into cache file names.
 */
package com.lanlavel.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类
 */
public class MD5Utils {

    /**
     * Private constructor: the class only has static helpers.
     */
    private MD5Utils() {
    }

    /**
     * 字符串按 UTF-8 取 MD5，返回 32 位小写十六进制
     */
    public static String encodeByMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; the 0xf mask drops sign
                // extension, so the byte -1 (0xff) becomes "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5 and UTF-8, so these branches should not run; they
            // turn checked exceptions into unchecked ones.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
