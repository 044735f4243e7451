/*
 * Shows which account was refused login, read from the INTENT_KEY_NOTALLOWED_USERNAME extra, and
 * closes when the back button is tapped.
 */
package com.privilia.youji.yoki.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privilia.youji.yoki.R;

/**
 * 账号被禁止登录的提示页，返回按钮回到登录页
 */
public class LoginNotAllowedActivity extends Activity implements View.OnClickListener {

	public static final String INTENT_KEY_NOTALLOWED_USERNAME = "_INTENT_KEY_NOTALLOWED_USERNAME";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_not_allowed);
		// Without the extra this is null, and the text reads "账号 null 已被禁止登录", because string
		// concatenation prints null as "null".
		String userName = getIntent().getStringExtra(INTENT_KEY_NOTALLOWED_USERNAME);
		((TextView) findViewById(R.id.login_not_allowed_text)).setText("账号 " + userName + " 已被禁止登录");
		findViewById(R.id.login_not_allowed_backbtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view given this listener, so every click finishes the
		// activity.
		finish();
	}
}
