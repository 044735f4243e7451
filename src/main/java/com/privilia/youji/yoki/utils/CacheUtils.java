/*
 * Measures and empties the app's internal and external cache directories. Size is the recursive
 * sum of file lengths under a directory, and cleaning delegates to FileUtils.delDir with the root
 * directories kept.
 */
package com.privilia.youji.yoki.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存目录的大小和清理
 */
public class CacheUtils {

    public static long getInternalStorageCacheSize(Context context) {
        return getSize(context.getCacheDir());
    }

    public static long getExternalStorageCacheSize(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable; getSize then
        // returns 0.
        return getSize(context.getExternalCacheDir());
    }

    /**
     * 清空内部和外部缓存目录（目录本身保留）
     */
    public static void cleanAppCaches(Context context) {
        File[] dirs = {context.getCacheDir(), context.getExternalCacheDir()};
        for (File dir : dirs) {
            if (dir != null) {
                FileUtils.delDir(dir.getAbsolutePath(), false);
            }
        }
    }

    private static long getSize(File file) {
        if (file == null) {
            return 0;
        }
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion with that entry's own length.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
