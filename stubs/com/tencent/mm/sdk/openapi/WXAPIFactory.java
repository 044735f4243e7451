/*
 * Stand-in for the old WeChat SDK (plain stand-in): no WeChat here. sendReq of a PayReq starts
 * <packageName>.wxapi.WXPayEntryActivity with an extra that marks the intent as this stand-in's,
 * and handleIntent turns a marked intent into a PayResp for onResp: errCode -2 (user cancelled)
 * unless a test called setPaidForTest(true) (then 0).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_STAND_IN = "_wxapi_stand_in";
    private static volatile boolean paid;

    public static void setPaidForTest(boolean p) {
        paid = p;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra(EXTRA_STAND_IN, true);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.getBooleanExtra(EXTRA_STAND_IN, false)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = paid ? 0 : -2;
                resp.errStr = paid ? null : "用户取消";
                handler.onResp(resp);
                return true;
            }
        };
    }
}
