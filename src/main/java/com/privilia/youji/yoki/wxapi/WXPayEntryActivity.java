/*
 * Receives the result of a WeChat payment through the SDK's event handler. The API object built in
 * onCreate passes the launching intent, and any later intent delivered to this activity, to
 * onResp. onResp runs a command on success or shows a toast otherwise, and then closes the screen.
 */
package com.privilia.youji.yoki.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.privilia.youji.yoki.commandcenter.CommandsCenter;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页：支付成功执行命令106（VoicePayActivity收到后返回结果），否则提示未完成
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same app id as VoicePayActivity.initPayAPI.
		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newer intent, not the one that first created the
		// activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// An errCode of 0 means success; any other code, such as a cancel or a failure, takes the
		// toast branch.
		if (resp.errCode == 0) {
			CommandsCenter.execute(106);
		} else {
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
		}
		// The screen only carries the result, so it finishes whichever branch ran.
		finish();
	}
}
