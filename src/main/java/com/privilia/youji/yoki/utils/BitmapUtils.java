/*
 * Rewrites an image file turned by a given angle: it decodes the file at full size, rotates it
 * through BaseBitmapUtils and saves the result as JPEG at quality 90.
 */
package com.privilia.youji.yoki.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * 图片文件旋转
 */
public class BitmapUtils {

    /**
     * 把 srcPath 的图片旋转 degree 度后以 JPEG 写到 destPath（0 度也写），成功返回 true
     */
    public static boolean rotaingImageView(int degree, String srcPath, String destPath) {
        // There is no sampling, so the whole image is held in memory; null means the file could
        // not be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(destPath);
            // The source is fully decoded before the stream opens, so destPath may equal srcPath.
            boolean ok = BaseBitmapUtils.rotaingImageView(degree, bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
