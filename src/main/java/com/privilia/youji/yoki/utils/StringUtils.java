/*
 * Emptiness checks for strings: isEmpty is strict, and isEmptyString also treats blanks and the
 * text "null" as empty.
 */
package com.privilia.youji.yoki.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null、空白或文本 "null" 为空（空的标题和内容保存为 "null"）
     */
    public static boolean isEmptyString(String str) {
        // "  " is empty after trim, and the "null" match is case-sensitive, so "NULL" does not
        // count as empty.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    public static boolean isNotEmptyString(String str) {
        return !isEmptyString(str);
    }
}
