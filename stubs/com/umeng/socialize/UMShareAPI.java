/*
 * Stand-in for Umeng social sign-in (plain stand-in): no WeChat, QQ or Weibo app here, so
 * doOauthVerify completes on the main looper with a uid made from the platform and the device
 * (ANDROID_ID, else an id kept per install), under the keys "uid" and "openid".
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            SharedPreferences sp = activity.getSharedPreferences("umeng_stand_in", Context.MODE_PRIVATE);
            device = sp.getString("install_id", null);
            if (device == null) {
                device = UUID.randomUUID().toString();
                sp.edit().putString("install_id", device).commit();
            }
        }
        final Map<String, String> data = new HashMap<String, String>();
        String uid = platform.name().toLowerCase() + "_" + device;
        data.put("uid", uid);
        data.put("openid", uid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 0, data);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
