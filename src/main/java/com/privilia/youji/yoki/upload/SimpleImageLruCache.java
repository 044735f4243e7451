/*
 * Keeps decoded bitmaps in one shared in-memory LRU cache, keyed by string. Both its size limit
 * and each entry's cost are measured in KB.
 */
package com.privilia.youji.yoki.upload;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，占应用内存的 1/8（以 KB 计）
 */
public class SimpleImageLruCache extends LruCache<String, Bitmap> {
    private static SimpleImageLruCache sInstance;

    private SimpleImageLruCache(int maxKb) {
        super(maxKb);
    }

    public static synchronized SimpleImageLruCache getInstance(Context context) {
        if (sInstance == null) {
            int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // getMemoryClass is in MB, so 64 MB gives 64 * 1024 / 8 = 8192 KB. The first caller's
            // context fixes this limit for the whole process.
            sInstance = new SimpleImageLruCache(memoryClass * 1024 / 8);
        }
        return sInstance;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Integer division by 1024 means a bitmap under 1 KB costs 0 against the limit.
        return value.getByteCount() / 1024;
    }

    public void clearAll() {
        evictAll();
    }
}
