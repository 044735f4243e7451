/*
 * Maps a file id and name to a path under one cache directory that is chosen once, in the
 * constructor.
 */
package com.privilia.youji.yoki.upload;

import java.io.File;

/**
 * 下载文件的磁盘缓存，文件名为 "文件id_文件名"
 */
public class FileDiskCache {
    private final File mCacheDir;

    /**
     * cacheDir 建不了时用 reserveCacheDir（可为 null）
     */
    public FileDiskCache(File cacheDir, File reserveCacheDir) {
        // If cacheDir is not a directory and can't be created, the reserve is used. With a null
        // reserve, cacheDir is kept anyway.
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs() && reserveCacheDir != null) {
            cacheDir = reserveCacheDir;
        }
        mCacheDir = cacheDir;
    }

    /**
     * 缓存中该文件的位置，文件不一定存在
     */
    public File getFile(String fileId, String fileName) {
        // For example, id "12" and name "a.mp3" give "12_a.mp3".
        return new File(mCacheDir, fileId + "_" + fileName);
    }
}
