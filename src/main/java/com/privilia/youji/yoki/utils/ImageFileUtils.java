package com.privilia.youji.yoki.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * 拍照、裁剪用的临时图片文件
 */
public class ImageFileUtils {

    /**
     * 缓存目录下的图片文件的 file:// Uri；fileName 为 null 时按时间取名
     */
    public static Uri getImageTempFileUri(Context context, String fileName) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        if (fileName == null) {
            // The name comes from the current millisecond, so two calls within the same
            // millisecond get the same file.
            fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        }
        // Only the Uri is built; the file itself is not created.
        return Uri.fromFile(new File(dir, fileName));
    }
}
