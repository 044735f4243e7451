/*
 * Null-tolerant emptiness checks for lists; isNotNull is the exact negation of isNull.
 */
package com.privilia.youji.yoki.utils;

import java.util.List;

/**
 * 列表工具，null 和空列表都算空
 */
public class ListUtils {

    public static boolean isNull(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotNull(List<?> list) {
        return !isNull(list);
    }
}
