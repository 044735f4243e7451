/*
 * Lets a user set a new password for the account whose username arrives in the launching Intent,
 * optionally with a verification code. onCreate reads the extras, then builds the views. A submit
 * click encrypts the typed password together with the username and posts it to the update-password
 * URL. The RequestManager calls back onSuccess or onError, tagged with the action id. A body of
 * "true" opens LoginActivity and closes this screen; any other body shows a failure toast.
 */
package com.privilia.youji.yoki.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.utils.YokiUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.privilia.youji.yoki.volley.manager.RequestManager.RequestListener;
import com.privilia.youji.yoki.volley.manager.RequestMap;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class ResetPswActivity extends Activity implements OnClickListener,RequestListener{
	private TextView mRegisterBtn;
	private ImageView mPasswordBtn;
	private EditText mUserNameEdit,mPasswordEdit;
	/**
	 * Flipped on each eye-button press in openOrClosePsw; false means the next press will reveal
	 * the text.
	 */
	private boolean isShowPassword = false;
	private String mEmailVerifyCode;
	private String mUserName;
	/**
	 * Passed as the actionId of the post so onSuccess can tell this request's reply apart from any
	 * other.
	 */
	private final static int VOLLEY_POST_RESET_PSW = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpsw);
		// Must run before initView, because initView copies mUserName into the username field.
		getIntentData();
		initView();
	}
	
	private void getIntentData(){
		// Either extra may be missing, leaving the field null.
		mUserName = this.getIntent().getStringExtra("_reset_username");
		mEmailVerifyCode = this.getIntent().getStringExtra("_email_verify_code");
	}
	
	private void initView(){
		mRegisterBtn = (TextView) findViewById(R.id.resetpsw_main_registerbtn);
		mRegisterBtn.setOnClickListener(this);
		mUserNameEdit = (EditText) findViewById(R.id.resetpsw_username_edit);
		// Only fills the field; commitResetPsw sends mUserName, so text typed here does not reach
		// the request.
		mUserNameEdit.setText(mUserName);
		mPasswordEdit = (EditText) findViewById(R.id.resetpsw_password_edit);
	
		mPasswordBtn = (ImageView) findViewById(R.id.resetpsw_password_btn);
		mPasswordBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetpsw_password_btn:
			openOrClosePsw();
			break;
		case R.id.resetpsw_main_registerbtn:
			commitResetPsw();
			break;
		}
	}
	
	private void commitResetPsw(){
		String psw = mPasswordEdit.getText().toString().trim();
		// The text is trimmed first, so a password of only spaces counts as empty and no request
		// is sent.
		if(StringUtils.isEmpty(psw)){
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_LONG).show();
		}else{
			String encryptedPassword = UrlConfig.encryptUserPassword(mUserName, psw);
			RequestMap params = new RequestMap();
			params.put("newPassword", encryptedPassword);
			// Email is tested first; if mUserName matches neither pattern, the request carries
			// only newPassword and, if present, the code.
			if(YokiUtils.isEmail(mUserName)){
				params.put("email", mUserName);
			}else if(YokiUtils.isPhone(mUserName)){
				params.put("mobile", mUserName);
			}
			// The code is sent only when non-empty, so a reset started without an email code omits
			// the key entirely.
			if(StringUtils.isNotEmptyString(mEmailVerifyCode)){
				params.put("verificationCode", mEmailVerifyCode);
			}
			RequestManager.getInstance().postWithHeader(UrlConfig.updatePassword(), params, this, VOLLEY_POST_RESET_PSW);
		}
	}
	
	
	private void openOrClosePsw(){
		// When the password is shown, the next press masks it with the password input type and the
		// open icon; otherwise it switches to plain text.
		if(isShowPassword){
			isShowPassword = false;
			mPasswordBtn.setImageResource(R.drawable.password_open);
			mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			isShowPassword = true;
			mPasswordBtn.setImageResource(R.drawable.password_close);
			mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}
	
	private void startLoginActivity(){
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back from login does not return
		// here.
		this.finish();
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(String response, Map<String, String> headers,String url, int actionId) {
		Log.e("test", "response="+response);
		if (actionId == VOLLEY_POST_RESET_PSW) {
			// Boolean.valueOf gives true only for "true", in any letter case; any other body,
			// including null, falls through to the failure toast.
			boolean flag = Boolean.valueOf(response);
			if(flag){
				startLoginActivity();
			}else{
				Toast.makeText(this, "更新密码失败!", Toast.LENGTH_SHORT).show();
			}
		} 
	}

	@Override
	public void onError(String errorMsg, String url, int actionId) {
		// Shows the raw error text for any failed request.
		Toast.makeText(this, "error.msg="+errorMsg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	    protected void onResume() {
	        super.onResume();//记录Activity
	        // Paired with MobclickAgent.onPause in onPause; both are needed so each session is
	        // opened and closed.
	        MobclickAgent.onResume(this);//开始session的统计
	    }
	@Override
	    protected void onPause() {
	        super.onPause();//暂停当前Activity
	        MobclickAgent.onPause(this);//关闭session统计
	    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
