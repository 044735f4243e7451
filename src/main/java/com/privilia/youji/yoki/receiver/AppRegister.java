/*
 * On every broadcast it receives, creates a WeChat IWXAPI for the receiving context and registers
 * the app id with it.
 */
package com.privilia.youji.yoki.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // 将APP_ID换成自己的appid，到微信开放平台申请即可。
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

}
