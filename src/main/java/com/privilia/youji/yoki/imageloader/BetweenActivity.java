/*
 * Acts as a short-lived screen that opens the camera for a caller and passes the result back
 * through a callback. OpenBetweenActivity stores the callback, task type and optional save path in
 * static fields and starts this activity. onCreate reads them and, for TASK_PHOTO, starts the
 * camera. Because the state is static, a second call before the first result arrives replaces the
 * earlier callback and path.
 */
package com.privilia.youji.yoki.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privilia.youji.yoki.utils.IntentUtils;

/**
 * 中间 activity，用于打开相机并把结果回传给调用方
 *
 */

public class BetweenActivity extends Activity {
	
	public static final String TASK_PHOTO = "task_photo";
	private static final int OPEN_CAMERA = 1001;
	/**
	 * Static so that the instance the system creates can read what the launching instance stored.
	 */
	private static String type;
	private static BetweenActivityOnBackInterface OnBackinterface;
	private static String sSaveFilePath = null;

	public void OpenBetweenActivity(Context context, String openType,BetweenActivityOnBackInterface OnBackinterfaces) {
		OnBackinterface = OnBackinterfaces;
		type = openType;
		sSaveFilePath = null;
		Intent openBAc = new Intent();
		openBAc.setClass(context, BetweenActivity.class);
		context.startActivity(openBAc);
	}

	public void OpenBetweenActivity(Context context, String openType,BetweenActivityOnBackInterface OnBackinterfaces,String path) {
		OnBackinterface = OnBackinterfaces;
		type = openType;
		sSaveFilePath = path;
		Intent openBAc = new Intent();
		openBAc.setClass(context, BetweenActivity.class);
		context.startActivity(openBAc);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openWhat();
	}

	private void openWhat() {
		if (type != null) {
			if (type.equals(TASK_PHOTO)) {
				OpenCamera();
			}
		}

	}

	private void OpenCamera() {
		IntentUtils.startCamera(BetweenActivity.this, OPEN_CAMERA, sSaveFilePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code just closes the screen without calling back.
		switch (requestCode) {
		case OPEN_CAMERA:
			// 进程被回收后恢复时回调已不在
			if (resultCode == RESULT_OK && OnBackinterface != null) {
				OnBackinterface.onBackItent(data);
			}
			OnBackinterface = null;
			finish();
			break;
		default:
			finish();
			break;
		}
	}

	public interface BetweenActivityOnBackInterface {

		public void onBackItent(Intent data);

	}
}
