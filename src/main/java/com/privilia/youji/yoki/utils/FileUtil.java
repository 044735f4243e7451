/*
 * Creates a directory, with any missing parents, under the external storage root.
 */
package com.privilia.youji.yoki.utils;

/**
 * 应用启动时建 SD 卡目录
 */
public class FileUtil {

    /**
     * 在外部存储下建目录（相对路径）
     */
    public static void createDirInSDCard(String path) {
        // The mkdirs result is ignored, and a directory that already exists is left as it is.
        FileUtils.createFilePath(FileUtils.getSDCardPath() + "/" + path);
    }
}
