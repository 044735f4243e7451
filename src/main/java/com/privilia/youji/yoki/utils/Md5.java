/*
 * Computes the hex MD5 digest of a string's UTF-8 bytes.
 */
package com.privilia.youji.yoki.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class Md5 {

    /**
     * 字符串（UTF-8）的 MD5，32 位小写十六进制
     */
    public static String stringMD5(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a byte such as -1 print as "ff" instead of a
                // sign-extended value, and %02x pads single digits, so the 16 digest bytes always
                // give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
