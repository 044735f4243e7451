/*
 * Static helpers for the external storage root, directory creation, recursive deletion and path
 * parsing.
 */
package com.privilia.youji.yoki.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 外部存储根目录，末尾没有 "/"
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void createFilePath(String dir) {
        // Missing parents are created too; a false result is ignored.
        new File(dir).mkdirs();
    }

    /**
     * 删除文件或目录下的全部内容，deleteSelf 为 true 时目录本身也删除
     */
    public static void delDir(String path, boolean deleteSelf) {
        File file = new File(path);
        // null for a plain file or a missing path, so only directories recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delDir(child.getAbsolutePath(), true);
            }
        }
        // A top-level plain file is removed even when deleteSelf is false; only a directory root
        // is kept.
        if (deleteSelf || file.isFile()) {
            file.delete();
        }
    }

    /**
     * 路径为空时返回 null
     */
    public static File getFileObject(String path) {
        // Blank strings and the text "null" count as empty as well.
        return StringUtils.isEmptyString(path) ? null : new File(path);
    }

    /**
     * 扩展名，带 "."（如 ".jpg"），没有扩展名时返回 ""
     */
    public static String getFileTypeString(String path) {
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash: "/a/b.jpg" gives ".jpg", "/a.b/c" gives ""
        // because the dot at 2 precedes the slash at 4, and with neither present both indexes are
        // -1, which also gives "".
        return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
    }
}
