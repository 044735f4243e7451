/*
 * Resolves an image Uri to a filesystem path. Document Uris are handled by authority:
 * external-storage ones map onto the storage root, and media ones are looked up among MediaStore
 * images by id. Other content Uris are queried for their data column, and everything else falls
 * back to the Uri's own path.
 */
package com.privilia.youji.yoki.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把图库、文档或文件 Uri 转为文件的绝对路径
 */
public class ImageUriUtils {

    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form "type:rest", and only the part after the colon is used
            // below.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // The part after the colon is taken as a path relative to the external storage
                // root.
                return FileUtils.getSDCardPath() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Looks up the image row whose _id equals the id part of the document.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[] {split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        // file:// 或没有 scheme 的路径
        return uri.getPath();
    }

    /**
     * Reads the DATA column of the first row, returning null when the query gives no cursor or no
     * rows; the finally block closes the cursor even if getString throws.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
