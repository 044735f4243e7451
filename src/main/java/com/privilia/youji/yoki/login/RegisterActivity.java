/*
 * Collects a username, password and optional invite code, checks whether the username is an email
 * or a phone number, and opens LoginVerifyActivity with the matching register type, which sends
 * the code and creates the account. The password is encrypted here, before it is passed on. Other
 * controls open the login screen, enter CloudIslandActivity as a visitor, or toggle whether the
 * password is visible. RequestListener replies are routed by action id either to parsing a
 * registration result or to opening phone verification.
 */
package com.privilia.youji.yoki.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.commandcenter.CommandIds;
import com.privilia.youji.yoki.commandcenter.CommandsCenter;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.ui.CloudIslandActivity;
import com.privilia.youji.yoki.ui.PersonalActivity;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.utils.YokiUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class RegisterActivity extends Activity implements View.OnClickListener,RequestManager.RequestListener {
	private EditText mUserNameEdit;
	private String mUserName;
	private EditText mPassword;
	private EditText mInvideCodeEdit;
	private String mPsw;
	private String mInvideCode;
	private ImageView mPasswordBtn;
	private TextView mRegisterBtn;
	private TextView mLoginBtn;
	private TextView mVistorBtn;
	/**
	 * Action ids that onSuccess uses to choose between handling an email registration reply and
	 * moving on to phone verification.
	 */
	private static final int VOLLEY_POST_REGISTER_EMAIL=1;
	private static final int VOLLEY_POST_REGISTER_VERIFYCODE=2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	/**
	 * The visitor and login views both get this activity as their click listener; the field is
	 * left holding the login view.
	 */
	private void initView(){
		mLoginBtn=(TextView) findViewById(R.id.register_main_vistorbtn);
		mLoginBtn.setOnClickListener(this);
		
		mLoginBtn=(TextView) findViewById(R.id.register_main_loginbtn);
		mLoginBtn.setOnClickListener(this);
		
		mRegisterBtn=(TextView) findViewById(R.id.register_main_registerbtn);
		mRegisterBtn.setOnClickListener(this);
		
		mUserNameEdit=(EditText)findViewById(R.id.register_username_edit);
		
		mPassword=(EditText)findViewById(R.id.register_password_edit);

		mInvideCodeEdit=(EditText)findViewById(R.id.invide_code_textview);
		
		mPasswordBtn=(ImageView)findViewById(R.id.register_password_btn);
		mPasswordBtn.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.register_password_btn:
			openOrClosePsw();
			break;
		case R.id.register_main_registerbtn:
			commitRegister();
			break;
		case R.id.register_main_loginbtn:
			startLogin();
			break;
		case R.id.register_main_vistorbtn:
			startVistor();
			break;
		}
	}
	private void startLogin(){
		Intent intent=new Intent();
		intent.setClass(RegisterActivity.this, LoginActivity.class);
		startActivity(intent);
		RegisterActivity.this.finish();
	}
	
	/**
	 * Both fields are trimmed and must be non-empty. The password is encrypted together with the
	 * username. The email test runs first, so a value that passes isEmail never reaches isPhone. A
	 * value that passes neither only shows a toast and keeps the user on this screen.
	 */
	private void commitRegister(){
		String username=mUserNameEdit.getText().toString().trim();
		String password=mPassword.getText().toString().trim();
		String invideCode=mInvideCodeEdit.getText().toString().trim();

		if(!StringUtils.isEmpty(username)&&!StringUtils.isEmpty(password)){
			String encryptedPassword=UrlConfig.encryptUserPassword(username,password);
			if(YokiUtils.isEmail(username)){
				mUserName=username;
				mPsw=encryptedPassword;
				mInvideCode=invideCode;
				startEmailRegiter();
			}else if(YokiUtils.isPhone(username)){
				mUserName=username;
				mPsw=encryptedPassword;
				mInvideCode=invideCode;
				startPhoneRegister();
			}else{
				Toast.makeText(this, "用户名格式不对！", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "账号或密码不能为空！", Toast.LENGTH_LONG).show();
		}
		
	}
	private void loginSuccess() {
		Intent intent=new Intent();
		intent.setClass(RegisterActivity.this, PersonalActivity.class);
		intent.putExtra("_INTENT_KEY_FROM", PersonalActivity.INTENT_FROM_REGISTER);
		startActivity(intent);
		RegisterActivity.this.finish();
	}
	
	/**
	 * Tracks whether the password field currently shows plain text; openOrClosePsw flips it
	 * together with the icon.
	 */
	private boolean isShowPassword=false;
	
	/**
	 * Switching to hidden restores the password input type and the password_open icon. Switching
	 * to shown uses plain text with the password_close icon.
	 */
	private void openOrClosePsw(){
		if(isShowPassword){
			isShowPassword=false;
			mPasswordBtn.setImageResource(R.drawable.password_open);
			mPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); 
		}else{
			isShowPassword=true;
			mPasswordBtn.setImageResource(R.drawable.password_close);
			mPassword.setInputType(InputType.TYPE_CLASS_TEXT); 
		}
	}
	@Override
	public void onSuccess(String response, Map<String, String> headers,
			String url, int actionId) {
		Log.e("test", "response="+response);
		if(actionId==VOLLEY_POST_REGISTER_EMAIL){
			registerEmailSuccess(response);
		}else if(actionId==VOLLEY_POST_REGISTER_VERIFYCODE){
			startPhoneRegister();
		}
	}
	@Override
	public void onRequest() {
		
	}
	@Override
	public void onError(String errorMsg, String url, int actionId) {
		Toast.makeText(this, "error.msg=" + errorMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * An errorCode of 0 saves the returned user and opens the personal screen marked as coming
	 * from registration. Any other code shows the server's message.
	 */
	private void registerEmailSuccess(String response) {
		UserVo userVo = JSON.parseObject(response.toString(), UserVo.class);
		if (userVo.getErrorCode() == 0) {
			YokiDBUtils.getInstance().saveUserLoginInfo(userVo);
			loginSuccess();
		} else {
			Toast.makeText(this, userVo.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The extra keys match those LoginVerifyActivity.getIntentData reads. Finishing here means
	 * going back from verification does not return to this form.
	 */
	private void startPhoneRegister(){
		Intent intent=new Intent();
		intent.setClass(RegisterActivity.this, LoginVerifyActivity.class);
		intent.putExtra("_username", mUserName);
		intent.putExtra("_password", mPsw);
		intent.putExtra("_invidecode", mInvideCode);
		intent.putExtra("_verify_type", LoginVerifyActivity.VERIFY_TYPE_REGISTER_PHONE);
		startActivity(intent);
		finish();
	}
	
	private void startEmailRegiter(){
		Intent intent=new Intent();
		intent.setClass(RegisterActivity.this, LoginVerifyActivity.class);
		intent.putExtra("_username", mUserName);
		intent.putExtra("_password", mPsw);
		intent.putExtra("_invidecode", mInvideCode);
		intent.putExtra("_verify_type", LoginVerifyActivity.VERIFY_TYPE_REGISTER_EMAIL);
		startActivity(intent);
		finish();
	}

	/**
	 * The "_INTENT_KEY_VISTOR" flag tells CloudIslandActivity it was entered without an account.
	 */
	private void startVistor(){
		Intent intent=new Intent();
		intent.setClass(RegisterActivity.this, CloudIslandActivity.class);
		intent.putExtra("_INTENT_KEY_VISTOR", true);
		startActivity(intent);
		this.finish();
	}
    /**
     * A first press of back closes this screen and runs the app-destroy command instead of
     * returning to an earlier screen; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		RegisterActivity.this.finish();
    		CommandsCenter.execute(CommandIds.COMMAND_APP_DESTROY);
    		flag = true;
    	}else{
    		flag = super.onKeyDown(keyCode, event);
    	}
    	return flag;
    }
    
    /**
     * The analytics resume and pause calls are paired so the session covers the time this screen
     * is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
