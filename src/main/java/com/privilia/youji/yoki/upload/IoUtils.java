/*
 * Copies one stream to another and reports progress to a listener that can cancel the copy. It
 * also closes streams while ignoring any error.
 */
package com.privilia.youji.yoki.upload;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流复制和关闭
 */
public final class IoUtils {

    public interface CopyListener {
        /**
         * @return false 时停止复制
         */
        boolean onBytesCopied(double current, double total);
    }

    private IoUtils() {
    }

    /**
     * 复制到流末尾返回 true；监听返回 false 时停止并返回 false
     */
    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener,
            int bufferSize, int totalBytes) throws IOException {
        // bufferSize must be positive; each read copies at most that many bytes.
        byte[] buffer = new byte[bufferSize];
        int current = 0;
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
            current += count;
            // When each read fills the buffer, a 4096-byte buffer with totalBytes 10000 reports
            // 4096, 8192 and then 10000. The listener must not be null.
            if (!listener.onBytesCopied(current, totalBytes)) {
                return false;
            }
        }
        // The flush happens only when the end of the stream is reached; a cancelled copy returns
        // without flushing.
        os.flush();
        return true;
    }

    public static void closeSilently(Closeable closeable) {
        try {
            // Exception also covers a NullPointerException, so a null argument is ignored here
            // too.
            closeable.close();
        } catch (Exception e) {
            // ignore
        }
    }
}
