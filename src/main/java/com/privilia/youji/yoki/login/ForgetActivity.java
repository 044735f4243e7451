/*
 * Takes the account name for password recovery and sends it to LoginVerifyActivity as an email or
 * phone verification. Tapping the send button trims the input. It shows a toast when the input is
 * empty or is neither an email nor a phone number. Otherwise it opens the verification screen and
 * finishes this one. The RequestListener callbacks only log or show a toast, and this class sends
 * no request itself.
 */
package com.privilia.youji.yoki.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.utils.YokiUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class ForgetActivity extends Activity implements View.OnClickListener,RequestManager.RequestListener{
	private EditText mUserName;
	private TextView mSendCodeBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initView();
	}
	private void initView(){
		mUserName = (EditText) findViewById(R.id.forget_username_edit);
		mSendCodeBtn = (TextView) findViewById(R.id.forget_main_send_verifycode_btn);
		mSendCodeBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.forget_main_send_verifycode_btn:
			commitForget();
			break;
		default:
			break;
		}
	}
	private void commitForget(){
		String username = mUserName.getText().toString().trim();
		if(StringUtils.isEmpty(username)){
			Toast.makeText(this, "账号不能为空！", Toast.LENGTH_LONG).show();
		}else{
			// The email check runs first, so input that passes both checks takes the email route.
			if(YokiUtils.isEmail(username)){
				startEmailRegiter();
			}else if(YokiUtils.isPhone(username)){
				startPhoneVerifyActivity();
			}else{
				Toast.makeText(this, "用户名格式不对！", Toast.LENGTH_LONG).show();
			}
		}
	}
	private void startEmailRegiter(){
		Intent intent = new Intent();
		intent.setClass(this, LoginVerifyActivity.class);
		// LoginVerifyActivity reads the account from "_username" and the flow from "_verify_type".
		intent.putExtra("_username", mUserName.getText().toString().trim());
		intent.putExtra("_verify_type", LoginVerifyActivity.VERIFY_TYPE_FORGET_EMAIL);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back from the verification screen
		// does not return here.
		finish();
	}
	/**
	 * It is reached only after isEmail failed and isPhone passed on the same trimmed text, so its
	 * own check in practice puts VERIFY_TYPE_FORGET_PHONE.
	 */
	private void startPhoneVerifyActivity(){
		String forgetUserName = mUserName.getText().toString().trim();
		Intent intent = new Intent();
		intent.setClass(this, LoginVerifyActivity.class);
		if(YokiUtils.isEmail(forgetUserName)){
			intent.putExtra("_verify_type", LoginVerifyActivity.VERIFY_TYPE_FORGET_EMAIL);
		}else if(YokiUtils.isPhone(forgetUserName)){
			intent.putExtra("_verify_type", LoginVerifyActivity.VERIFY_TYPE_FORGET_PHONE);
		}
		intent.putExtra("_username", forgetUserName);
		startActivity(intent);
		finish();
	}
	@Override
	public void onSuccess(String response, Map<String, String> headers,
			String url, int actionId) {
		Log.e("test", "response="+response);
	}

	@Override
	public void onRequest() {
		
	}

	@Override
	public void onError(String errorMsg, String url, int actionId) {
		Toast.makeText(this, "error.msg="+errorMsg, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can record the time spent on
		// this page.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
