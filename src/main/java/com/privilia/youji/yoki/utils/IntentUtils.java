/*
 * Launches the system camera, whose result comes back to the activity's onActivityResult with the
 * given request code.
 */
package com.privilia.youji.yoki.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class IntentUtils {

    /**
     * 打开相机，savePath 不为空时照片存到该路径
     */
    public static void startCamera(Activity activity, int requestCode, String savePath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (savePath != null) {
            // With EXTRA_OUTPUT the full photo is written to that file; without it the camera app
            // returns only a small thumbnail in the result Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(savePath)));
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
