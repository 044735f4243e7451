/*
 * Signs a user in either with an account name and password or through WeChat, QQ or Sina Weibo
 * OAuth using the Umeng share SDK. Both paths post to the server through RequestManager and pass
 * the JSON reply to operateLogin, which decides where to go next. A successful login opens
 * PersonalActivity when the picture id or nickname is missing, and CloudIslandActivity otherwise.
 * onCreate also starts a Umeng update check, and Back closes the screen and runs the app-destroy
 * command.
 */
package com.privilia.youji.yoki.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.privilia.youji.yoki.utils.DeviceInfoUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.utils.YokiUtils;
import com.privilia.youji.yoki.volley.manager.RequestManager;
import com.privilia.youji.yoki.volley.manager.RequestMap;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.update.UmengUpdateAgent;

import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener{
	private TextView mLoginBtn;
	private TextView mRegisterBtn;
	private TextView mForgetBtn;
	private EditText mUserName;
	private EditText mPassword;
	private UMShareAPI mShareAPI;
	private ImageView mWeixinBtn;
	private ImageView mTecentBtn;
	private ImageView mWeiboBtn;
	/**
	 * Shared by all three OAuth buttons. onComplete maps the platform to the info key that holds
	 * its user id and to a uidType: WEIXIN gives openid and 1, QQ gives uid and 2, SINA gives uid
	 * and 3. It then starts the server login.
	 */
	private UMAuthListener mAuthListener = new UMAuthListener(){

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int arg1,
				Map<String, String> info) {
			Log.e("test", "arg1=" + arg1);
			String uid = "";
			// Any other platform keeps the defaults of key openid and uidType 0. If info lacks the
			// key, uid stays "" and startOtherLogin is still called with it.
			int uidType = 0;
			String keyStr = "openid";
			if(platform.name().equals(SHARE_MEDIA.WEIXIN.name())){
				keyStr = "openid";
				uidType = 1;
			}else if(platform.name().equals(SHARE_MEDIA.QQ.name())){
				keyStr = "uid";
				uidType = 2;
			}else if(platform.name().equals(SHARE_MEDIA.SINA.name())){
				keyStr = "uid";
				uidType = 3;
			}
			for (String key : info.keySet()) {
				if(StringUtils.isNotEmptyString(key)&&keyStr.equals(key)){
					uid = info.get(key);
				}
				// values may hold access tokens, so only the key is logged
				Log.e("test", "key= " + key);
			}
			startOtherLogin(uid, uidType);
			Log.e("test", "uidType="+uidType+"   arg0.name()="+platform.name());
		}
		@Override
		public void onError(SHARE_MEDIA platform, int arg1, Throwable t) {
			Log.e("test", "error arg1=" + arg1);
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);	
		initView();
		// Must be set before any OAuth button or onActivityResult uses mShareAPI.
		mShareAPI = UMShareAPI.get(this);
		// Lets the update check run over mobile data as well as Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}
	
	private void initView(){
		mLoginBtn = (TextView) findViewById(R.id.login_main_loginbtn);
		mLoginBtn.setOnClickListener(this);
		mRegisterBtn = (TextView) findViewById(R.id.login_register_btn);
		mRegisterBtn.setOnClickListener(this);
		mForgetBtn = (TextView) findViewById(R.id.login_forget_btn);
		mForgetBtn.setOnClickListener(this);
		mUserName = (EditText) findViewById(R.id.login_username_edit);
		mPassword = (EditText) findViewById(R.id.login_password_edit);
		mWeixinBtn = (ImageView) findViewById(R.id.login_weixin_btn);
		mWeixinBtn.setOnClickListener(this);
		mTecentBtn = (ImageView) findViewById(R.id.login_tecent_btn);
		mTecentBtn.setOnClickListener(this);
		mWeiboBtn = (ImageView) findViewById(R.id.login_weibo_btn);
		mWeiboBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.login_main_loginbtn:
			commitLogin();
			break;
		case R.id.login_register_btn:
			startRegister();
			break;
		case R.id.login_forget_btn:
			startForget();
			break;
		case R.id.login_weixin_btn:
			loginWeixin();
			break;
		case R.id.login_tecent_btn:
			loginTecent();
			break;
		case R.id.login_weibo_btn:
			loginSinaWeibo();
			break;
		default:
			break;
		}
	}
	private void commitLogin(){
		String username = mUserName.getText().toString().trim();
		String  password = mPassword.getText().toString().trim();
		// Both fields are trimmed, so input of only spaces counts as empty.
		if(StringUtils.isEmpty(username)||StringUtils.isEmpty(password)){
			Toast.makeText(this, "账号或密码不能为空！", Toast.LENGTH_LONG).show();
		}else{
			if(YokiUtils.isEmail(username)||YokiUtils.isPhone(username)){
				// Only the value from encryptUserPassword, which also takes the user name, goes
				// into the request. The typed text itself is never put in params.
				String encryptedPassword = UrlConfig.encryptUserPassword(username, password);
				RequestMap params = new RequestMap();
				params.put("userName", username);
				params.put("password",encryptedPassword);
				params.put("deviceId", DeviceInfoUtils.getDeviceId(this));
				RequestManager.getInstance().postWithHeader(UrlConfig.getLoginUrl(),
						params, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(String response, Map<String, String> headers,
							String url, int actionId) {
						Log.e("test", "response="+response);
						operateLogin(response);
					}

					@Override
					public void onRequest() {
						
					}

					@Override
					public void onError(String errorMsg, String url, int actionId) {
						Toast.makeText(LoginActivity.this, "error.msg="+errorMsg, Toast.LENGTH_SHORT).show();
					}
				},1);
			}else{
				Toast.makeText(this, "用户名格式不对！", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void operateLogin(String response) {

		UserVo userVo = JSON.parseObject(response.toString(), UserVo.class);
		// Error code 0 saves the user locally before navigating. Code 2 means the account is not
		// allowed to log in. Any other code shows the server's message.
		if (userVo.getErrorCode() == 0) {
			YokiDBUtils.getInstance().saveUserLoginInfo(userVo);
			loginSuccess(userVo);
		} else if(userVo.getErrorCode() == 2){
			startNotAllowed();
		}else {
			Toast.makeText(this, userVo.getErrorMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}
	private void loginSuccess(UserVo user) {
		// A null picture id or a null nickname sends the user to complete the profile first.
		// INTENT_FROM_LOGIN tells PersonalActivity where it was opened from.
		if(user.getUserPicId()==null||user.getNickName()==null){
			Toast.makeText(this, "请设置头像和用户名", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this,PersonalActivity.class);
			intent.putExtra("_INTENT_KEY_FROM", PersonalActivity.INTENT_FROM_LOGIN);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(this, CloudIslandActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Unlike the other navigations this does not finish, so Back from the not-allowed screen
	 * returns to the filled-in login form.
	 */
	private void startNotAllowed(){
		Intent intent = new Intent();
		intent.setClass(this, LoginNotAllowedActivity.class);
		intent.putExtra("_INTENT_KEY_NOTALLOWED_USERNAME", mUserName.getText().toString().trim());
		startActivity(intent);
	}
	/**
	 * Finishing here means leaving registration does not bring back this instance.
	 */
	private void startRegister(){
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		startActivity(intent);
		finish();
	}
	private void startForget(){
		Intent intent = new Intent();
		intent.setClass(this, ForgetActivity.class);
		startActivity(intent);
		finish();
	}
	private void loginWeixin(){
		SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
		mShareAPI.doOauthVerify(this, platform, mAuthListener);
	}
	private void loginTecent(){
		SHARE_MEDIA platform = SHARE_MEDIA.QQ;
		mShareAPI.doOauthVerify(this, platform, mAuthListener);
	}
	private void loginSinaWeibo(){
		SHARE_MEDIA platform = SHARE_MEDIA.SINA;
		mShareAPI.doOauthVerify(this, platform, mAuthListener);
	}
	/**
	 * Builds a nickname from a platform prefix and the last 8 digits of the current time in
	 * milliseconds. For example, uidType 2 at time 1234567890123 gives tecent_67890123. The login
	 * name is the nickname plus a fixed suffix. uidType 0 gets no prefix.
	 */
	private void startOtherLogin(String uid,int uidType){
		String timeStr = String.valueOf(System.currentTimeMillis());
		timeStr = timeStr.substring(timeStr.length()-8,timeStr.length());
		String nameType = "";
		if(uidType==1){
			nameType = "weixin_";
		}else if(uidType==2){
			nameType = "tecent_";
		}else if(uidType==3){
			nameType = "weibo_";
		}
		String nickName = nameType+timeStr;
		String loginName = nickName+ "@mail.example";
		RequestMap params = new RequestMap();
		params.put("uid", uid);
		params.put("nickName", nickName);
		params.put("loginName", loginName);
		params.put("deviceId",DeviceInfoUtils.getDeviceId(this));
		params.put("uidType",""+uidType);
		RequestManager.getInstance().postWithHeader(
				UrlConfig.getOtherLogin(), params,
				new RequestManager.RequestListener() {

					@Override
					public void onSuccess(String response,
							Map<String, String> headers, String url,
							int actionId) {
						Log.e("test", "response=" + response);
						operateLogin(response);
					}

					@Override
					public void onRequest() {

					}

					@Override
					public void onError(String errorMsg, String url,
							int actionId) {
						Toast.makeText(LoginActivity.this,
								"error.msg=" + errorMsg, Toast.LENGTH_SHORT)
								.show();
					}
				}, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the Umeng SDK, which is how OAuth flows that return through an
		// activity result reach mAuthListener.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed ;
		// Only the first Back event, with repeat count 0, is handled. It finishes the screen and
		// runs COMMAND_APP_DESTROY in place of the default Back behaviour. Repeats of a held key
		// fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            CommandsCenter.execute(CommandIds.COMMAND_APP_DESTROY);
            return true;
		}else{
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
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
