/*
 * Verifies a one-time code for a user who is registering or resetting a password, by phone or by
 * email, as chosen by the integer type in the starting intent. Phone codes go through SMSSDK,
 * whose callbacks are forwarded to mHandler. Email codes and final registrations are
 * RequestManager posts whose replies return to onSuccess, told apart by action id. A successful
 * registration stores the returned user and opens the personal screen, while a reset hands the
 * username (and, for email, the typed code) to the reset-password screen. A TimeCount locks the
 * resend button for sixty seconds after each code is sent.
 */
package com.privilia.youji.yoki.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import com.alibaba.fastjson.JSON;
import com.privilia.youji.yoki.R;
import com.privilia.youji.yoki.commandcenter.CommandIds;
import com.privilia.youji.yoki.commandcenter.CommandsCenter;
import com.privilia.youji.yoki.dao.YokiDBUtils;
import com.privilia.youji.yoki.model.UserVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.ui.PersonalActivity;
import com.privilia.youji.yoki.utils.DeviceInfoUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.privilia.youji.yoki.volley.manager.RequestMap;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class LoginVerifyActivity extends Activity implements View.OnClickListener,RequestManager.RequestListener {

	/**
	 * mUserName is the phone number or email address, used as the SMS target or the "email"
	 * parameter. When started from RegisterActivity, mPsw is the value already returned by
	 * UrlConfig.encryptUserPassword, and mInvidecode may be empty.
	 */
	private String mUserName;
	private String mPsw;
	private String mInvidecode;

	private TextView mVerifyTopText;
	private TextView mPhoneText;
	private TextView mResendBtn;
	private TextView mSecondText;
	private EditText mInputEdit;
	private TextView mLoginBtn;

	/**
	 * The starting intent carries one of these under "_verify_type". Any other value, including
	 * the default 0, matches no branch, so no code is sent and both buttons do nothing.
	 */
	public static final int VERIFY_TYPE_REGISTER_PHONE=103;
	public static final int VERIFY_TYPE_REGISTER_EMAIL=104;
	public static final int VERIFY_TYPE_FORGET_PHONE=101;
	public static final int VERIFY_TYPE_FORGET_EMAIL=102;

	private int currentType;

	/**
	 * Action ids handed to RequestManager and passed back to onSuccess so each reply reaches its
	 * own handler.
	 */
	private static final int VOLLEY_POST_PHONE_REGISTER = 1;
	private static final int VOLLEY_POST_REGISTER_VERIFYCODE = 2;
	private static final int VOLLEY_POST_EMAIL_VERIFYCODE= 3;
	private static final int VOLLEY_POST_EMAIL_REGISTER = 4;

	/**
	 * Holds the countdown most recently started; onDestroy cancels it so its ticks stop touching
	 * the views.
	 */
	private TimeCount mTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		// Order matters: the extras must be read before initView shows mUserName, and the views
		// must exist before initDataView sets their text.
		getIntentData();
		initView();
		initDataView();
	}

	private void getIntentData(){
		mUserName=getIntent().getStringExtra("_username");
		mPsw=getIntent().getStringExtra("_password");
		mInvidecode=getIntent().getStringExtra("_invidecode");
		currentType=getIntent().getIntExtra("_verify_type", 0);
	}
	private void initView(){
		mPhoneText=(TextView)findViewById(R.id.verify_telephone_text);
		mPhoneText.setText(mUserName);
		
		mResendBtn=(TextView)findViewById(R.id.verify_resendmsg_btn);
		mResendBtn.setOnClickListener(this);
		
		mSecondText=(TextView)findViewById(R.id.verify_second_text);
		
		mInputEdit=(EditText)findViewById(R.id.verify_inputcode_edit);
		
		mLoginBtn=(TextView)findViewById(R.id.verify_loginbtn);
		mLoginBtn.setOnClickListener(this);
		
		mVerifyTopText=(TextView)findViewById(R.id.verify_top_text);
	}
	/**
	 * Picks the channel for the first code and sets the heading and button label. The email types
	 * post at once with codeType "2" for a reset and "1" for registration, the same values
	 * startVerifyCode reuses.
	 */
	private void initDataView(){
		if(currentType == VERIFY_TYPE_FORGET_PHONE){
			initSms();
			mVerifyTopText.setText("验证码已发送到您的手机号:");
			mLoginBtn.setText("确认");
		}else if(currentType==VERIFY_TYPE_FORGET_EMAIL){
			mVerifyTopText.setText("验证码已发送到您的邮箱:");
			mLoginBtn.setText("确认");
			sendEmailCode("2");
		}else if(currentType==VERIFY_TYPE_REGISTER_PHONE){
			initSms();
			mVerifyTopText.setText("验证码已发送到您的手机号:");
			mLoginBtn.setText("登录");
		}else if(currentType==VERIFY_TYPE_REGISTER_EMAIL){
			mVerifyTopText.setText("验证码已发送到您的邮箱:");
			mLoginBtn.setText("登录");
			sendEmailCode("1");
		}
	}
	
	private void initSms() {
		// The event handler is registered before the code is requested so the send result is
		// delivered; "86" is the country code sent with the phone number.
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET",false);
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// Packs the event, result and payload into a Message so handleMessage can show
				// toasts and change views on the handler's thread.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);
		SMSSDK.getSupportedCountries();
		SMSSDK.getVerificationCode("86", mUserName);
	}
    /**
     * Created when the activity is constructed on the main thread, so it handles messages on the
     * main looper.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			// On success, a submitted code leads to verifySuccess and a sent code starts the
			// countdown. On failure the payload is read as a Throwable whose message is JSON; a
			// non-empty "detail" field is shown and handling stops.
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					verifySuccess();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 验证码已发送
					Toast.makeText(getApplicationContext(), "验证码已经发送",
							Toast.LENGTH_SHORT).show();
					// 60000 ms in 1000 ms steps gives a tick every second for one minute.
					mTime=new TimeCount(60000, 1000);
					mTime.start();
				}
			} else {
				// 根据服务器返回的网络错误，给toast提示
				try {
					((Throwable) data).printStackTrace();
					Throwable throwable = (Throwable) data;
					JSONObject object = new JSONObject(
							throwable.getMessage());
					String des = object.optString("detail");
					object.optInt("status");
					if (!TextUtils.isEmpty(des)) {
						Toast.makeText(LoginVerifyActivity.this, des,
								Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					SMSLog.getInstance().w(e);
				}
				// Reached when "detail" is empty or the message could not be parsed as JSON, so
				// the raw payload is shown instead.
				Toast.makeText(LoginVerifyActivity.this, "error.msg=" + data, Toast.LENGTH_SHORT).show();
			}
		}
    };
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.verify_resendmsg_btn:
			startVerifyCode();
			break;
		case R.id.verify_loginbtn:
			register();
			break;
		}
	}
	/**
	 * Resends on the same channel initDataView chose. The button stays clickable until the first
	 * countdown starts ticking.
	 */
	private void startVerifyCode(){
		if(currentType== VERIFY_TYPE_FORGET_PHONE){
			SMSSDK.getVerificationCode("86", mUserName);
		}else if(currentType==VERIFY_TYPE_FORGET_EMAIL){
			sendEmailCode("2");
		}else if(currentType== VERIFY_TYPE_REGISTER_PHONE){
			SMSSDK.getVerificationCode("86", mUserName);
		}else if(currentType==VERIFY_TYPE_REGISTER_EMAIL){
			sendEmailCode("1");
		}
	}
	
	/**
	 * The server's plain-string reply to this post is read by emailVerifyCodeSuccess.
	 */
	private void sendEmailCode(String codeType){
		RequestMap params=new RequestMap();
		params.put("email", mUserName);
		params.put("codeType", codeType);
		RequestManager.getInstance().postWithHeader(UrlConfig.sendEmailVerificationCode(), params, this, VOLLEY_POST_EMAIL_VERIFYCODE);
	
	}
	
	/**
	 * Both phone types submit the code to SMSSDK and wait for mHandler. A reset by email goes
	 * straight to the reset screen without contacting the server, and registration by email posts
	 * the code with the account.
	 */
	private void register(){
		if(currentType==VERIFY_TYPE_FORGET_PHONE){
			registerPhone();
		}else if(currentType==VERIFY_TYPE_FORGET_EMAIL){
			startResetEmailPsw();
		}else if(currentType==VERIFY_TYPE_REGISTER_PHONE){
			registerPhone();
		}else if(currentType==VERIFY_TYPE_REGISTER_EMAIL){
			quickRegister();
		}
	}
	
	/**
	 * A trimmed, blank code only shows a toast. Otherwise the code, the email, the stored password
	 * and the device id go out in one post, and the reply is handled by emailRegisterSuccess.
	 */
	private void quickRegister(){
		String verificationCode=mInputEdit.getText().toString().trim();
		if(StringUtils.isEmpty(verificationCode)){
			Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
		}else{
			RequestMap params=new RequestMap();
			params.put("email", mUserName);
			params.put("verificationCode", verificationCode);
			params.put("password", mPsw);
			params.put("deviceId",DeviceInfoUtils.getDeviceId(this));
			RequestManager.getInstance().postWithHeader(UrlConfig.quickRegister(), params, this, VOLLEY_POST_EMAIL_REGISTER);
		}
	}
	
	private void registerPhone(){
		String verificationCode=mInputEdit.getText().toString().trim();
		if(StringUtils.isEmpty(verificationCode)){
			Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
		}else{
			// The result comes back asynchronously through mHandler, which calls verifySuccess
			// only when the SDK reports the submission complete.
			SMSSDK.submitVerificationCode("86", mUserName, verificationCode);
		}
	}
	
	/**
	 * The email code is not checked here; it travels as "_email_verify_code" for the reset screen
	 * to use.
	 */
	private void startResetEmailPsw(){
		String verificationCode=mInputEdit.getText().toString().trim();
		if(StringUtils.isEmpty(verificationCode)){
			Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent=new Intent();
			intent.setClass(this, ResetPswActivity.class);
			intent.putExtra("_reset_username", mUserName);
			intent.putExtra("_email_verify_code", verificationCode);
			startActivity(intent);
			this.finish();
		}
	}
	@Override
	public void onSuccess(String response, Map<String, String> headers,
			String url, int actionId) {
		Log.e("test", "response=" + response);
		if (actionId == VOLLEY_POST_PHONE_REGISTER) {
			registerPhoneSuccess(response);
		} else if(actionId==VOLLEY_POST_REGISTER_VERIFYCODE){
			mTime=new TimeCount(60000, 1000);
			mTime.start();
		}else if(actionId==VOLLEY_POST_EMAIL_VERIFYCODE){
			emailVerifyCodeSuccess(response);
		}else if(actionId==VOLLEY_POST_EMAIL_REGISTER){
			emailRegisterSuccess(response);
		}
	}

	@Override
	public void onRequest() {
		
	}

	/**
	 * Every action id gets the same toast, so a failed send, registration or code request looks
	 * alike to the user.
	 */
	@Override
	public void onError(String errorMsg, String url, int actionId) {
		Toast.makeText(this, "error.msg=" + errorMsg, Toast.LENGTH_SHORT)
		.show();
		
	}
	
	/**
	 * An errorCode of 0 means the account was created: the user is saved locally before the
	 * personal screen opens. Any other code shows the server's message and leaves the user here to
	 * retry.
	 */
	private void registerPhoneSuccess(String response){
		UserVo userVo = JSON.parseObject(response.toString(),
				UserVo.class);
		if (userVo.getErrorCode() == 0) {
			YokiDBUtils.getInstance().saveUserLoginInfo(userVo);
			loginSuccess();
		} else {
			Toast.makeText(this, userVo.getErrorMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A reply of "0" starts the countdown, and "1" means the address is already taken, so the user
	 * goes back to the register screen. Anything else, including an empty reply, is treated as a
	 * failure.
	 */
	private void emailVerifyCodeSuccess(String response){
		if(StringUtils.isNotEmptyString(response)){
			if(response.equals("0")){
				mTime=new TimeCount(60000, 1000);
				mTime.start();
				Toast.makeText(this, "邮箱验证码已发送！", Toast.LENGTH_SHORT).show();
			}else if(response.equals("1")){
				Toast.makeText(this, "该邮箱已经注册过！", Toast.LENGTH_LONG).show();
				startRegisterActivity();
			}else{
				Toast.makeText(this, "获取邮箱验证码失败", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "获取邮箱验证码失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void startRegisterActivity(){
		Intent intent=new Intent();
		intent.setClass(this, RegisterActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	private void emailRegisterSuccess(String response){
		UserVo userVo = JSON.parseObject(response.toString(), UserVo.class);
		if (userVo.getErrorCode() == 0) {
			YokiDBUtils.getInstance().saveUserLoginInfo(userVo);
			loginSuccess();
		} else {
			Toast.makeText(this, userVo.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void loginSuccess() {
		Intent intent=new Intent();
		intent.setClass(this, PersonalActivity.class);
		intent.putExtra("_INTENT_KEY_FROM", PersonalActivity.INTENT_FROM_REGISTER);
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * A reset by phone needs only the username. A phone registration is sent only now, after
	 * SMSSDK accepted the code, using the stored encrypted password and the device id.
	 */
	private void verifySuccess() {
		if(currentType==VERIFY_TYPE_FORGET_PHONE){
			startResetActivity();
		}else if(currentType==VERIFY_TYPE_REGISTER_PHONE){
			RequestMap params = new RequestMap();
			params.put("userName", mUserName);
			params.put("password",mPsw);
			// The invite code is sent only when one was entered; otherwise the parameter is left
			// out.
			if(!StringUtils.isEmpty(mInvidecode)&&mInvidecode!="")
			params.put("invite", mInvidecode);
			params.put("deviceId",DeviceInfoUtils.getDeviceId(this));
			RequestManager.getInstance().postWithHeader(UrlConfig.getRegisterUrl(), params, this, VOLLEY_POST_PHONE_REGISTER);	
		}
		
	}
	private void startResetActivity(){
		Intent intent=new Intent();
		intent.setClass(this, ResetPswActivity.class);
		intent.putExtra("_reset_username", mUserName);
		startActivity(intent);
		this.finish();
	}
	
    /**
     * A first press of back (repeat count 0) closes this screen, runs the app-destroy command and
     * consumes the event; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		LoginVerifyActivity.this.finish();
    		CommandsCenter.execute(CommandIds.COMMAND_APP_DESTROY);
    		flag = true;
    	}else{
    		flag = super.onKeyDown(keyCode, event);
    	}
    	return flag;
    }
    
    /**
     * The MobclickAgent resume and pause calls are paired so the analytics session covers the time
     * this screen is visible.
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
		if (mTime != null) {
			mTime.cancel();
		}
		// Email flows reach this point without initSms having run, so any exception from
		// unregistering is caught and printed.
		try{
			SMSSDK.unregisterAllEventHandler();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mResendBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The resend button stays locked and shows the whole seconds left; 42500 ms shows
			// "(42)". At 1 second the text is cleared, and onFinish unlocks the button.
			mResendBtn.setClickable(false);
			mSecondText.setText("(" + millisUntilFinished / 1000+")");
			if(millisUntilFinished / 1000==1){
				mSecondText.setText("");
			}
		}
	}
}
