/*
 * Gives the current time as millisecond text, or formats a time with one of two fixed patterns.
 */
package com.privilia.youji.yoki.utils;

import java.text.SimpleDateFormat;

/**
 * 时间工具
 */
public class TimeUtils {

    public enum FormatTimeType {
        Date("yyyy-MM-dd"), DateTime("yyyy-MM-dd HH:mm:ss");

        /**
         * SimpleDateFormat pattern used by getStandardTime for this type.
         */
        private final String pattern;

        FormatTimeType(String pattern) {
            this.pattern = pattern;
        }
    }

    /**
     * 当前毫秒数，用作唯一的文件名
     */
    public static String getNowTimeTick() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getNowCurrentTime() {
        return getStandardTime(System.currentTimeMillis(), FormatTimeType.DateTime);
    }

    public static String getStandardTime(long millis, FormatTimeType type) {
        // Builds a new formatter on each call, using the default locale and time zone; millis is
        // boxed to a Long, which DateFormat.format accepts.
        return new SimpleDateFormat(type.pattern).format(millis);
    }
}
